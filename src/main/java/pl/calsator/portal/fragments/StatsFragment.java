/*
 * Shows four figures from the portal API: known words, word count, latest test score and total
 * time spent. onCreateView starts the four requests together; each fills its text view on success,
 * or with a zero value on error, and then calls hideProgress. A shared counter reveals the card
 * and hides the progress bar once it reaches the number of requests, so the card appears only
 * after every request has answered one way or the other.
 */
package pl.calsator.portal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.StatsTest;
import pl.calsator.portal.json.StatsTime;

public class StatsFragment extends Fragment {

    private TextView knownWords;
    private TextView wordsNo;
    private TextView lastScors;
    private TextView spentTime;
    private CardView cardView;
    private ProgressBar progressBar;
    /**
     * Must match the number of requests that call hideProgress; a larger value would keep the card
     * hidden, a smaller one would show it before all figures arrive.
     */
    private final int apimethods = 4;
    private int counter = 0;
    public static StatsFragment newInstance() {
        return new StatsFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Update action bar title
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.stats_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_stats, container, false);
        knownWords = (TextView) v.findViewById(R.id.known_words);
        wordsNo = (TextView) v.findViewById(R.id.words_no);
        lastScors = (TextView) v.findViewById(R.id.last_scores);
        spentTime = (TextView) v.findViewById(R.id.spent_time);
        cardView = (CardView) v.findViewById(R.id.card_view);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // The reset has to happen before the requests are sent, so that only this view's callbacks
        // are counted.
        counter = 0;
        getKnownWords();
        getWordsNo();
        getLastScores();
        getSpentTime();
        return v;
    }

    private void getKnownWords() {
        HttpRequest<Integer> statsknown = new HttpRequest<Integer>(getActivity(), Api.STATS_COUNT_KNOWNS, HttpMethod.GET, Integer.class) {
            @Override
            public void success(Integer result) {
                knownWords.setText(getString(R.string.stats_private_words, result.toString()));
                hideProgress();
            }

            @Override
            public void error(Integer result) {
                // On failure 0 is shown and the callback still counts toward hideProgress, so a
                // failed request does not keep the card hidden.
                knownWords.setText(getString(R.string.stats_private_words, "0"));
                hideProgress();
            }
        };

        // Each request is built with showProgressDialog(false); the fragment's own progress bar
        // covers loading until hideProgress reveals the card.
        statsknown.showProgressDialog(false);
        statsknown.execute();
    }

    private void getWordsNo() {
        HttpRequest<Integer> statsCount = new HttpRequest<Integer>(getActivity(), Api.STATS_COUNT, HttpMethod.GET, Integer.class) {
            @Override
            public void success(Integer result) {
                wordsNo.setText(getString(R.string.stats_your_words, result.toString()));
                hideProgress();

            }

            @Override
            public void error(Integer result) {
                wordsNo.setText(getString(R.string.stats_your_words, "0"));
                hideProgress();

            }
        };
        statsCount.showProgressDialog(false);
        statsCount.execute();
    }

    private void getLastScores() {
        HttpRequest statsTest = new HttpRequest<StatsTest[]>(getActivity(), Api.STATS_LAST_TEST, HttpMethod.GET, StatsTest[].class) {
            @Override
            public void success(StatsTest[] result) {
                // Only the first element is shown, with a percent sign added, so a score of 85
                // appears as 85%; an empty array shows 0%.
                if (result.length > 0) {
                    lastScors.setText(getString(R.string.stats_test_results, Integer.toString(result[0].getScore()) + "%"));
                } else {
                    lastScors.setText(getString(R.string.stats_test_results, "0%"));
                }
                hideProgress();

            }

            @Override
            public void error(StatsTest[] result) {
                lastScors.setText(getString(R.string.stats_test_results, "0%"));
                hideProgress();

            }
        };

        statsTest.showProgressDialog(false);
        statsTest.execute();

    }

    private void getSpentTime() {
        HttpRequest stats = new HttpRequest<StatsTime[]>(getActivity(), Api.STATS_TIME, HttpMethod.GET, StatsTime[].class) {
            @Override
            public void success(StatsTime[] result) {
                if (result.length > 0) {
                    // Total is in milliseconds; for example 3,723,000 gives 1 h 2 min 3 s. Whole
                    // days count as hours.
                    int t = (int) (result[0].getTotal() / 1000);
                    int sec = t % 60;
                    t = t / 60;
                    int min = t % 60;
                    t = t / 60;
                    int hrs = t;

                    spentTime.setText(getString(R.string.stats_time_spent, hrs, min, sec));
                } else {
                    spentTime.setText(getString(R.string.stats_time_spent, "0", "0", "0"));
                }
                hideProgress();

            }

            @Override
            public void error(StatsTime[] result) {
                spentTime.setText(getString(R.string.stats_time_spent, "0", "0", "0"));
                hideProgress();

            }
        };
        stats.showProgressDialog(false);
        stats.execute();
    }

    // Shows the stats card once all requests have finished
    private void hideProgress() {
        counter++;
        // Uses >= so extra calls leave the card shown; the counter starts again at 0 with each
        // new view.
        if (counter >= apimethods) {
            // All four callbacks reach hideProgress; only the call that brings the counter to
            // apimethods changes what is visible.
            progressBar.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
        }
    }

}
