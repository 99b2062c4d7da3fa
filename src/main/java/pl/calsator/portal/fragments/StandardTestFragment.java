/*
 * Runs a multiple-choice vocabulary test: random words are fetched from the portal API, each
 * becomes a three-answer question, and the current question and correct answers are counted as the
 * user taps rows. getTestWords builds the test list and calls refreshTestPage, which binds the
 * question and installs fresh listeners through answerClickListener. Each tap moves to the next
 * question or, after the last one, shows an interstitial ad, posts the score with setStats and
 * shows the summary. The two counters survive recreation through onSaveInstanceState, while the
 * words are requested again; too few words ends the activity through a dialog.
 */
package pl.calsator.portal.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.adapters.TestArrayAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.TestPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TestModel;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.StatsRequest;
import pl.calsator.portal.json.StatsTest;
import pl.calsator.portal.json.Word;

public class StandardTestFragment extends Fragment {

    public static String LANG_TAG = "lang_direction_tag";
    /**
     * Bundle keys under which onSaveInstanceState stores, and onCreateView restores, the two
     * progress counters.
     */
    public static String CURRENT_QUESTION_NB_TAG = "currentQuestion";
    public static String CORRECT_QUESTIONS_NB_TAG = "correctAnswersNb";
    private RelativeLayout progress;
    private LinearLayout answer1btn;
    private LinearLayout answer2btn;
    private LinearLayout answer3btn;
    private TextView word;
    private TextView questionNumber;
    private TextView allQuestions;
    private TextView correctness;
    private TextView answer1;
    private TextView answer2;
    private TextView answer3;
    private LinearLayout summary;
    private FrameLayout middle;
    private View top;
    private ProgressBar progressBar;

    private InterstitialAd interstitial;
    /**
     * Lowest word count the test accepts; it also ensures there are enough distinct words to give
     * every question two wrong answers.
     */
    private final int MIN_WORDS_NO = 10;
    private int currentQuestion;
    private int correctAnswersNb;
    /**
     * Number of words requested and the test length; getTestWords lowers it when fewer words come
     * back, and it is the denominator of every percentage.
     */
    private int questionsNb = 10;

    private List<TestModel> test = new ArrayList<>();
    /**
     * Answer direction from the launching intent: null or "base" asks for the meaning and offers
     * values, anything else asks for the value and offers meanings.
     */
    private String langTag = null;

    public static StandardTestFragment newInstance() {
        return new StandardTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored counters let the test resume at the same question index once the new word list
        // has loaded; a fresh start begins at question 0 with no correct answers.
        if (savedInstanceState != null) {
            currentQuestion = savedInstanceState.getInt(CURRENT_QUESTION_NB_TAG);
            correctAnswersNb = savedInstanceState.getInt(CORRECT_QUESTIONS_NB_TAG);
        } else {
            currentQuestion = 0;
            correctAnswersNb = 0;
        }
        if(getActivity().getIntent().hasExtra(TestArrayAdapter.EXTRA_PARAM)) {
            Bundle b = getActivity().getIntent().getExtras();
            langTag = b.getString(TestArrayAdapter.EXTRA_PARAM);
        }
        Log.d("LANG_TAG", ""+langTag);
        // Configure AdMobs
        interstitial = new InterstitialAd(getActivity());
        // The ad is requested now so it has time to load before the last answer;
        // displayInterstitial shows it only if loading has finished.
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_fullscreen));
        // Add the last known location to the ad request if there is one
        AdRequest adRequest;
        Location location = Tools.getLastKnownLocation(getActivity());
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (location != null) {
            adRequestBuilder.setLocation(location);
        }
        adRequest = adRequestBuilder.build();
        interstitial.loadAd(adRequest);
        final View v = inflater.inflate(R.layout.fragment_test, container, false);
        top = v.findViewById(R.id.top);
        middle = (FrameLayout) v.findViewById(R.id.middle);
        summary = (LinearLayout) v.findViewById(R.id.summary);
        progress = (RelativeLayout) v.findViewById(R.id.progressContainer);

        word = (TextView) v.findViewById(R.id.word);
        questionNumber = (TextView) v.findViewById(R.id.currentQuestion);
        allQuestions = (TextView) v.findViewById(R.id.allQuestions);
        correctness = (TextView) v.findViewById(R.id.correctness);
        answer1 = (TextView) v.findViewById(R.id.answer1);
        answer2 = (TextView) v.findViewById(R.id.answer2);
        answer3 = (TextView) v.findViewById(R.id.answer3);
        answer1btn = (LinearLayout) v.findViewById(R.id.answer1Row);
        answer2btn = (LinearLayout) v.findViewById(R.id.answer2Row);
        answer3btn = (LinearLayout) v.findViewById(R.id.answer3Row);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        // Must come after the views are found, since getTestWords hides them straight away and its
        // callback fills them.
        getTestWords();

        return v;
    }

    /**
     * Binds the question at currentQuestion and its three answers, each a pair of display text and
     * a correctness flag. The visible number is 1-based, so index 0 shows 1 of 10.
     */
    private void refreshTestPage() {
        word.setText(test.get(currentQuestion).getQuestion());
        questionNumber.setText(Integer.toString(currentQuestion + 1));
        allQuestions.setText(Integer.toString(test.size()));

        answer1.setText(test.get(currentQuestion).getAnswers().get(0).first);
        answer2.setText(test.get(currentQuestion).getAnswers().get(1).first);
        answer3.setText(test.get(currentQuestion).getAnswers().get(2).first);

        // Listeners are replaced on every refresh so each row reports the correctness of the
        // current question's answer, not an earlier one.
        answerClickListener(answer1btn, test.get(currentQuestion).getAnswers().get(0).second, 0);
        answerClickListener(answer2btn, test.get(currentQuestion).getAnswers().get(1).second, 1);
        answerClickListener(answer3btn, test.get(currentQuestion).getAnswers().get(2).second, 2);

        top.setVisibility(View.VISIBLE);
        middle.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * A correct tap raises correctAnswersNb, the choice is recorded in the model for the later
     * review, and the question index moves on.
     */
    private void answerClickListener(View answerBtn, final Boolean answer, final int answerNb) {
        answerBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (answer) {
                    correctAnswersNb++;
                }

                test.get(currentQuestion).selectAnswer(answerNb);
                currentQuestion++;
                // Measured against the whole test, not the questions answered so far: 3 correct
                // after 4 taps in a 10-question test gives 30.
                int percentage = (int) ((double) correctAnswersNb * 100.0 / (double) questionsNb);
                correctness.setText(Integer.toString(percentage));
                progressBar.setProgress(percentage);

                // After the last tap currentQuestion equals questionsNb, so the else branch runs
                // once per completed test.
                if (currentQuestion < questionsNb) {
                    refreshTestPage();
                } else {
                    displayInterstitial();
                    // The score is posted here, once, when the test ends; a summary shown again
                    // after recreation does not post it again.
                    setStats(percentage);
                    showSummary();
                }
            }
        });
    }

    /**
     * Confirming and cancelling the dialog both finish the activity, so the user cannot stay on an
     * empty test.
     */
    private void showNotEnoughWordsWindow() {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());

        alertbox.setMessage(getString(R.string.test_not_enough_word, MIN_WORDS_NO));

        alertbox.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                });

        alertbox.setIcon(android.R.drawable.ic_dialog_alert);

        alertbox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().finish();
            }
        });

        alertbox.show();
    }

    /**
     * Picks a cup by final percentage: 50 to 79 brown, 80 to 94 silver, 95 and up gold; below 50
     * the layout's own image stays. For example 8 of 10 gives 80 and the silver cup.
     */
    private void showSummary() {
        int percentage = (int) ((double) correctAnswersNb * 100.0 / (double) questionsNb);
        top.setVisibility(View.GONE);
        middle.setVisibility(View.GONE);
        ImageView cup = (ImageView) summary.findViewById(R.id.cup);
        if (percentage >= 50 && percentage < 80) {
            cup.setImageResource(R.drawable.cup_brown);
        }
        if (percentage >= 80 && percentage < 95) {
            cup.setImageResource(R.drawable.cup_cilver);
        }
        if (percentage >= 95) {
            cup.setImageResource(R.drawable.cup_gold);
        }
        summary.setVisibility(View.VISIBLE);
        final Button checkAnswers = (Button) summary.findViewById(R.id.checkAnswers);
        checkAnswers.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(v.getContext(), BaseActivity.class);
                // The whole list with each recorded choice, plus the number correct, goes to
                // TestPagerFragment so the answers can be reviewed.
                myIntent.putParcelableArrayListExtra(TestPagerFragment.TEST_MODEL_LIST_TAG, (ArrayList<? extends Parcelable>) test);
                myIntent.putExtra(TestPagerFragment.PROGRESS_TAG, correctAnswersNb);
                myIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                myIntent.putExtra(BaseActivity.FragmentObjectTag, TestPagerFragment.class.getName());
                new LoadIntent(getActivity(), myIntent).execute();
            }
        });

        // Both counters show the test length, such as 10 / 10, because currentQuestion has already
        // moved one past the last index.
        questionNumber.setText(Integer.toString(questionsNb));
        allQuestions.setText(Integer.toString(questionsNb));
    }

    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Update action bar title
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt(CORRECT_QUESTIONS_NB_TAG, correctAnswersNb);
        savedInstanceState.putInt(CURRENT_QUESTION_NB_TAG, currentQuestion);
    }

    /**
     * Creates and executes a HTTP request to retrieve random test words
     */
    public void getTestWords() {
        // INVISIBLE rather than GONE keeps the layout's size while the words load; refreshTestPage
        // shows the views again.
        top.setVisibility(View.INVISIBLE);
        middle.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        // The URL carries questionsNb as the number of words wanted.
        new HttpRequest<Word[]>(getActivity(), String.format(Api.RANDOM_WORDS, String.valueOf(questionsNb)), HttpMethod.GET, Word[].class) {
            @Override
            public void success(Word[] result) {
                int count = result.length;
                if (count >= MIN_WORDS_NO) {
                    if (count < questionsNb) {
                        questionsNb = count;
                    }

                    // Each word becomes one question. wrongIndex1 is redrawn until it differs from
                    // i, and wrongIndex2 until it differs from both, so the three answers come
                    // from three different words; with at least 10 words such indices always
                    // exist.
                    for (int i = 0; i < result.length; ++i) {
                        int wrongIndex1 = new Random().nextInt(result.length);
                        int wrongIndex2 = new Random().nextInt(result.length);

                        while (i == wrongIndex1) {
                            wrongIndex1 = new Random().nextInt(result.length);
                        }

                        while (i == wrongIndex2 || wrongIndex1 == wrongIndex2) {
                            wrongIndex2 = new Random().nextInt(result.length);
                        }

                        TestModel current = null;

                        if(langTag != null && !langTag.equals("base")) {
                            current = new TestModel(result[i].getValue());

                            String wrongAnswer1 = result[wrongIndex1].getMeaning();
                            String wrongAnswer2 = result[wrongIndex2].getMeaning();

                            current.addAnswer(result[i].getMeaning(), true);
                            current.addAnswer(wrongAnswer1, false);
                            current.addAnswer(wrongAnswer2, false);

                            current.randomizeAnswers();
                        }
                        else {
                            current = new TestModel(result[i].getMeaning());

                            String wrongAnswer1 = result[wrongIndex1].getValue();
                            String wrongAnswer2 = result[wrongIndex2].getValue();

                            current.addAnswer(result[i].getValue(), true);
                            current.addAnswer(wrongAnswer1, false);
                            current.addAnswer(wrongAnswer2, false);

                            current.randomizeAnswers();
                        }

                        test.add(current);
                    }

                    // Recomputed from the restored counters so a recreated fragment shows the same
                    // progress; on a fresh start this is 0.
                    int percentage = (int) ((double) correctAnswersNb * 100.0 / (double) questionsNb);
                    correctness.setText(Integer.toString(percentage));
                    progressBar.setProgress(percentage);

                    // An index at or past the end means the test had already been finished, so
                    // only the summary is shown.
                    if (currentQuestion < questionsNb) {
                        refreshTestPage();
                    } else {
                        showSummary();
                    }
                } else {
                    showNotEnoughWordsWindow();
                }
            }

            @Override
            public void error(Word[] result) {

            }
        }.execute();
    }

    /**
     * Posts the final score as a test result, with time sent as 0 and the app id taken from
     * resources. Both callbacks are empty, so the outcome never changes the screen.
     */
    private void setStats(int score) {
        HttpRequest<StatsTest> setStats = new HttpRequest<StatsTest>(getActivity(), Api.STATS_SET, HttpMethod.POST, StatsTest.class) {
            @Override
            public void success(StatsTest result) {

            }

            @Override
            public void error(StatsTest result) {

            }
        };
        StatsRequest statsRequest = new StatsRequest();
        statsRequest.setTime(0L);
        statsRequest.setScore(score);
        statsRequest.setTest(true);
        statsRequest.setAppid(getString(R.string.appid));
        setStats.setRequestObject(statsRequest);
        setStats.execute();
    }
}
