/*
 * Pages through gap-test words, one fragment per word, showing the word, its HTML-formatted answer
 * and its position out of the total.
 */
package pl.calsator.mobile.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import pl.calsator.mobile.learning.app.R;

public class GapTestPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Static so that page fragments, which receive only an index in their arguments, can read the
     * lists; each new adapter replaces them for all pages.
     */
    private static List<String> words;
    private static List<String> answers;
    private static int progress;

    public GapTestPagerAdapter(List<String> words, List<String> answers, FragmentManager fm) {
        super(fm);
        GapTestPagerAdapter.words = words;
        GapTestPagerAdapter.answers = answers;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Only the position is stored in the arguments; the word and answer are looked up from the
        // static lists when the view is built.
        return WordFragment.init(position);
    }


    public static class WordFragment extends Fragment {

        int fragVal;

        static WordFragment init(int val) {
            WordFragment fragment = new WordFragment();
            Bundle args = new Bundle();
            args.putInt("val", val);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Falls back to index 1 when no arguments were set.
            fragVal = getArguments() != null ? getArguments().getInt("val") : 1;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View v = inflater.inflate(R.layout.fragment_gap_test_answers, container, false);
            TextView word = (TextView) v.findViewById(R.id.word);
            TextView answer = (TextView) v.findViewById(R.id.answer);
            TextView currentQuestion = (TextView) v.findViewById(R.id.currentQuestion);
            TextView allQuestions = (TextView) v.findViewById(R.id.allQuestions);

            word.setText(words.get(fragVal));
            // Answers are parsed as HTML so their markup renders as styled text.
            answer.setText(Html.fromHtml(answers.get(fragVal)));
            // The index is zero-based but shown one-based: position 0 of 5 words shows 1 and 5.
            currentQuestion.setText(String.valueOf(fragVal + 1));
            allQuestions.setText(String.valueOf(words.size()));

            return v;
        }
    }


}
