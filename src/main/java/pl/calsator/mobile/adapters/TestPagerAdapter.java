/*
 * Pages through the results of a finished test, one fragment per TestModel, showing the question,
 * its three answers and an overall score. The constructor stores the list and the correct-answer
 * count in static fields. The static nested WordFragment reads those fields when it builds its
 * view, so the adapter must be constructed before any page is created, and a new adapter replaces
 * the data for every page. Each page knows only its own index, which it gets through the fragment
 * arguments.
 */
package pl.calsator.mobile.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TestModel;

public class TestPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * These fields are static so that WordFragment, which holds no adapter reference, can read
     * them.
     */
    private static List<TestModel> objects;
    private static int progress;

    public TestPagerAdapter(final List<TestModel> objects, final int progress, final FragmentManager fm) {
        super(fm);
        TestPagerAdapter.objects = objects;
        TestPagerAdapter.progress = progress;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public Fragment getItem(final int position) {
        // Only the position goes into the fragment; the data is looked up again from the static
        // list when the view is built.
        return WordFragment.init(position);
    }

    public static class WordFragment extends Fragment {
        int fragVal;

        static WordFragment init(final int val) {
            WordFragment word = new WordFragment();
            Bundle args = new Bundle();
            args.putInt("val", val);
            word.setArguments(args);
            return word;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // init always sets the argument, so the fallback of 1 applies only to a fragment
            // created some other way.
            fragVal = getArguments() != null ? getArguments().getInt("val") : 1;
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_test, container, false);
            TextView wordContent = v.findViewById(R.id.word);
            TextView currentQuestion = v.findViewById(R.id.currentQuestion);
            TextView allQuestions = v.findViewById(R.id.allQuestions);
            TextView correctnessView = v.findViewById(R.id.correctness);
            TextView answer1 = v.findViewById(R.id.answer1);
            TextView answer2 = v.findViewById(R.id.answer2);
            TextView answer3 = v.findViewById(R.id.answer3);
            FrameLayout firstDot = v.findViewById(R.id.firstDot);
            FrameLayout secondDot = v.findViewById(R.id.secondDot);
            FrameLayout thirdDot = v.findViewById(R.id.thirdDot);
            ProgressBar correctness = v.findViewById(R.id.progressBar);
            // Share of questions answered correctly, truncated to an int; for example, a progress
            // of 7 with 12 questions gives 700.0 / 12 = 58.33, shown as 58.
            int progressInPercent = (int) (progress * 100.0 / objects.size());

            correctness.setProgress(progressInPercent);
            correctnessView.setText(Integer.toString(progressInPercent));

            List<FrameLayout> dots = new ArrayList<>();
            dots.add(firstDot);
            dots.add(secondDot);
            dots.add(thirdDot);

            currentQuestion.setText(Integer.toString(fragVal + 1));
            allQuestions.setText(Integer.toString(objects.size()));
            wordContent.setText(objects.get(fragVal).getQuestion());
            List<Pair<String, Boolean>> answers = objects.get(fragVal).getAnswers();
            // Exactly three answers are read, one for each of the three dots, so every TestModel
            // needs at least three answers.
            answer1.setText(answers.get(0).first);
            answer2.setText(answers.get(1).first);
            answer3.setText(answers.get(2).first);

            // Every correct answer's dot turns green; then, if the selected answer was wrong, its
            // dot is repainted red, while a correct selection stays green.
            for (int i = 0; i < dots.size(); i++) {
                if (answers.get(i).second) {
                    dots.get(i).setBackgroundResource(R.drawable.button_round_green);
                }
            }

            int selection = objects.get(fragVal).getSelection();

            if (!answers.get(selection).second) {
                dots.get(selection).setBackgroundResource(R.drawable.button_round_red);
            }

            return v;
        }

    }
}
