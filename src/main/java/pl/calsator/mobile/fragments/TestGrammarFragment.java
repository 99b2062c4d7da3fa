/*
 * Runs a gap-filling test screen: it restores the question index and the score from saved state,
 * starts loading a full-screen interstitial ad, inflates the layout and adds a dialog-style
 * spinner of fixed choices to the sentence area. Scoring helpers turn collected points into a
 * percentage, then either rebuild the page for the current question or show a summary with a cup
 * image. The index and score are written by onSaveInstanceState under the same keys that
 * onCreateView reads back, so a recreated fragment resumes at the same question and score.
 */
package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.view.FloatLayout;
import pl.calsator.mobile.view.UnderlinedLettersEditText;

public class TestGrammarFragment extends Fragment {

    public static String LEVEL_TAG = "level_tag";
    public static String LANG_TAG = "lang_direction_tag";
    /**
     * Bundle keys for the two values that survive recreation; onSaveInstanceState writes them and
     * onCreateView reads them.
     */
    public static String CURRENT_QUESTION_NB_TAG = "currentQuestion";
    public static String COLLECTED_POINTS_TAG = "collectedPoints";

    /**
     * Fixed test length, used in the percentage denominator and in the last-question check.
     */
    private int questionsNb = 10;
    private int currentQuestion;
    private int collectedPoints;
    private int points;
    private TextView correctness;
    private TextView questionNumber;
    private TextView allQuestions;
    private ImageButton nextButton;
    private FrameLayout middle;
    private LinearLayout summary;
    private ProgressBar progressBar;
    private final int maxWordPoints = 10;
    private final int tipPoints = 6;
    private ImageButton tipButton;
    private ImageButton answerButton;
    private TextView word ;
    private String levelTag = null;
    private List<WordModel> test = null;
    private UnderlinedLettersEditText underlinedLetters;
    private String langTag = null;
    private View top;
    private LinearLayout textInput;
    private InterstitialAd interstitial;

    public TestGrammarFragment() {
    }

    public static TestGrammarFragment newInstance() {
        return new TestGrammarFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Pans the window rather than resizing it, so a focused input stays visible above the
        // keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Only a recreated fragment has a bundle; a fresh start begins at question 0 with no
        // points.
        if(savedInstanceState != null)
        {
            currentQuestion = savedInstanceState.getInt(CURRENT_QUESTION_NB_TAG);
            collectedPoints = savedInstanceState.getInt(COLLECTED_POINTS_TAG);
        }
        else
        {
            currentQuestion = 0;
            collectedPoints = 0;
        }

        // Loading starts as the view is built, so displayInterstitial can show the ad later if
        // loading has finished by then.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_fullscreen));
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        View rootView = inflater.inflate(R.layout.fragment_test_gaps, container, false);

        FloatLayout sentence = (FloatLayout) rootView.findViewById(R.id.sentenceView);
        // Built in code in MODE_DIALOG, so the choices open as a dialog instead of a dropdown
        // under the field.
        final Spinner spinner = new Spinner(getContext(), Spinner.MODE_DIALOG);

        spinner.setBackgroundResource(R.drawable.spinner_background);
        spinner.setPadding(5,5,5,5);

        List<String> list = new ArrayList<>();
        list.add("");
        list.add("Andorid");
        list.add("IOS");
        list.add("PHP");
        list.add("Java");
        list.add(".Net");
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, list);

        // Rows of the open list use the dropdown layout, while the closed spinner uses
        // simple_spinner_item.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // Every selection, by position, is echoed in a long toast that shows the chosen entry's
        // text.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = parent.getItemAtPosition(position).toString();

                // Showing selected spinner item
                Toast.makeText(parent.getContext(), "Android Custom Spinner Example Output..."+ item, Toast.LENGTH_LONG).show();

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The spinner is appended as a child of the sentence container.
        sentence.addView(spinner);

        return rootView;
    }

    private void nextQuestion()
    {
        // Integer percentage of the best possible score of questionsNb times maxWordPoints, which
        // is 100 here; for example, 73 points gives 100 * 73 / 100 = 73.
        int percent = 100 * collectedPoints / (questionsNb * maxWordPoints);

        correctness.setText(Integer.toString(percent));
        progressBar.setProgress(percent);

        // With 10 questions, indexes 0 to 8 rebuild the page, and index 9 or higher goes to the
        // summary.
        if( currentQuestion < (questionsNb -1))
        {
            refreshTestPage(textInput);
        }
        else
        {
            showSummary();
        }
    }

    private void refreshTestPage(ViewGroup sentence)
    {
        word.setText(test.get(currentQuestion).getWord());
        questionNumber.setText(Integer.toString(currentQuestion + 1));
        allQuestions.setText(Integer.toString(test.size()));
        // A new letter field is built inside the given container for the current word's
        // translation, and create() is called on it before it is used.
        underlinedLetters = new UnderlinedLettersEditText(getActivity(), sentence, test.get(currentQuestion).getTranslation());
        underlinedLetters.create();
        // Each question starts again from the full 10 points.
        points = maxWordPoints;
    }

    private void showSummary()
    {
        int percent = 100 * collectedPoints / (questionsNb * maxWordPoints);
        top.setVisibility(View.GONE);
        middle.setVisibility(View.GONE);

        ImageView iv = (ImageView) summary.findViewById(R.id.cup);

        // Cup bands: 50 to 79 brown, 80 to 94 silver, 95 and up gold; below 50 the image from the
        // layout is left as it is.
        if (percent >= 50 && percent < 80) iv.setImageResource(R.drawable.cup_brown);

        if (percent >= 80 && percent < 95) iv.setImageResource(R.drawable.cup_cilver);

        if (percent >= 95) iv.setImageResource(R.drawable.cup_gold);

        summary.setVisibility(View.VISIBLE);
        // Both counters show the full count, so the header reads as finished.
        questionNumber.setText(Integer.toString(questionsNb));
        allQuestions.setText(Integer.toString(questionsNb));
    }


    /**
     * Does nothing when the ad has not loaded yet; there is no retry here.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * The cast requires the host activity to be a BaseActivity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Stored under the keys that onCreateView reads when the bundle is not null.
        outState.putInt(COLLECTED_POINTS_TAG, collectedPoints);
        outState.putInt(CURRENT_QUESTION_NB_TAG, currentQuestion);
    }
}
