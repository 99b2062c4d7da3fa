/*
 * Gap-fill vocabulary test: on view creation it draws up to ten random unknown words for the level
 * from the database, then shows them one at a time, each with a gap editor the user fills in.
 * Buttons drive a cycle per question: an optional tip, then show answer, which scores the word,
 * then next, which records the prompt and answer HTML and advances. After the last question an
 * interstitial ad is shown if loaded, a percentage summary with a cup image appears, and a button
 * opens the results pager with the recorded lists. The question counter and points survive
 * recreation through the saved state bundle.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.view.GapEditText;
import pl.calsator.mobile.view.UnderlinedLettersEditText;

public class GapTestFragment extends Fragment {
    public static String LEVEL_TAG = "level_tag";
    public static String LANG_TAG = "lang_direction_tag";
    public static String CURRENT_QUESTION_NB_TAG = "currentQuestion";
    public static String COLLECTED_POINTS_TAG = "collectedPoints";
    /**
     * A word scores maxWordPoints without a tip, tipPoints with one, or 0 when showAnswer returns
     * false.
     */
    private final int maxWordPoints = 10;
    private final int tipPoints = 6;
    private int points;
    /**
     * Set to questionsNb * maxWordPoints once the word list is loaded; the summary percentage is
     * taken against it.
     */
    private int maxPoints = 0;
    /**
     * Set by the tip button and read by the answer button to pick the lower score; cleared after
     * each answer and each next.
     */
    private boolean tip = false;
    private UnderlinedLettersEditText underlinedLetters;
    private ImageButton answerButton;
    private ImageButton nextButton;
    private ImageButton tipButton;
    private TextView questionNumber;
    private TextView allQuestions;
    private TextView word;
    private View top;
    private FrameLayout middle;
    private LinearLayout buttons;
    private LinearLayout summary;
    private TextView summaryMsg;

    GapEditText gapEditText;

    private String levelTag = null;

    private List<WordModel> test = null;
    private String langTag = null;
    private int currentQuestion;
    private int collectedPoints;
    /**
     * Upper bound on the test length, lowered to the number of matching words and then to the size
     * of the list actually returned.
     */
    private int questionsNb = 10;
    private InterstitialAd interstitial;
    /**
     * Parallel lists filled on each next click: the prompt shown and the answer HTML from the gap
     * editor, in question order.
     */
    private ArrayList<String> wordBase = new ArrayList<String>();
    private ArrayList<String> wordAnswer = new ArrayList<String>();

    public static GapTestFragment newInstance() {
        return new GapTestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        Boolean onlyUnknown = true;
        // Only the counters are restored; the word list is drawn afresh below.
        if (savedInstanceState != null) {
            currentQuestion = savedInstanceState.getInt(CURRENT_QUESTION_NB_TAG);
            collectedPoints = savedInstanceState.getInt(COLLECTED_POINTS_TAG);
        } else {
            currentQuestion = 0;
            collectedPoints = 0;
        }
        // Without these extras levelTag and langTag stay null; a null langTag later selects the
        // base direction.
        if (getActivity().getIntent().hasExtra(LEVEL_TAG)) {
            levelTag = getActivity().getIntent().getExtras().getString(LEVEL_TAG);
        }
        if (getActivity().getIntent().hasExtra(LANG_TAG)) {
            langTag = getActivity().getIntent().getExtras().getString(LANG_TAG);
        }

        // Create the interstitial.
        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getString(R.string.ad_unit_id_fullscreen));

        // Create ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        // onlyUnknown is always true here, so only words not yet known are counted and drawn.
        // Example: 4 matching words lower questionsNb from 10 to 4.
        int countWords = db.countWordsByTag(levelTag, onlyUnknown);
        if (countWords < questionsNb) {
            questionsNb = countWords;
        }
        test = db.getRandomWordsList(questionsNb, levelTag, onlyUnknown);
        // questionsNb follows the list size, so maxPoints matches the questions shown; with 4
        // words it is 40.
        questionsNb = test.size();
        maxPoints = questionsNb * maxWordPoints;
        db.close();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With no words left the known-all layout is used and none of the test views or listeners
        // are set up.
        if (test.isEmpty()) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_known_all, container, false);
        } else {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_gap_test, container, false);
            top = rootView.findViewById(R.id.top);
            middle = (FrameLayout) rootView.findViewById(R.id.middle);
            buttons = (LinearLayout) rootView.findViewById(R.id.blayout);
            summary = (LinearLayout) rootView.findViewById(R.id.summary);
            summaryMsg = (TextView) rootView.findViewById(R.id.sumMsg);
            word = (TextView) rootView.findViewById(R.id.word);
            questionNumber = (TextView) rootView.findViewById(R.id.currentQuestion);
            allQuestions = (TextView) rootView.findViewById(R.id.allQuestions);
            gapEditText = (GapEditText) rootView.findViewById(R.id.GapEditText);
            tipButton = (ImageButton) rootView.findViewById(R.id.tipButton);
            answerButton = (ImageButton) rootView.findViewById(R.id.showAnswerButton);
            nextButton = (ImageButton) rootView.findViewById(R.id.nextButton);
            tipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tip calls generate(40) on the gap editor and caps this word's score at
                    // tipPoints; the button hides so a tip is taken at most once per question.
                    gapEditText.generate(40);
                    points = tipPoints;
                    tipButton.setVisibility(View.INVISIBLE);
                    tip = true;
                }
            });
            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Points are settled here, not on "next": 10 if showAnswer returns true,
                    // tipPoints after a tip, otherwise 0.
                    if (gapEditText.showAnswer()) {
                        points = tip ? tipPoints : maxWordPoints;
                    } else {
                        points = 0;
                    }
                    tipButton.setVisibility(View.INVISIBLE);
                    answerButton.setVisibility(View.INVISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    tip = false;
                    // Points are added once per question, here, so next only advances. Example:
                    // answered after a tip, 6 is added.
                    collectedPoints += points;
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipButton.setVisibility(View.VISIBLE);
                    answerButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                    // The prompt and answer are recorded before currentQuestion advances so both
                    // lists stay aligned with question order.
                    wordBase.add(word.getText().toString());
                    wordAnswer.add(gapEditText.getHtmlWordAnswer());
                    points = 0;
                    double a = collectedPoints;
                    double b = maxPoints;
                    // This percentage is only logged; the displayed one is computed again in
                    // showSummary.
                    int prcnt = (int) (a * 100 / b);
                    Log.d("LOG_PRCT", prcnt + " " + collectedPoints + "/" + maxPoints);
                    currentQuestion++;
                    tip = false;
                    nextQuestion();
                }
            });
            // Shows the first question, or the summary if the restored counter is already past the
            // end of the new list.
            nextQuestion();
        }

        return rootView;
    }

    private void nextQuestion() {
        // currentQuestion is zero-based, so the test ends once it equals questionsNb.
        if (currentQuestion < questionsNb) {
            refreshTestPage();
        } else {
            displayInterstitial();
            showSummary();
        }
    }

    private void refreshTestPage() {
        // A null or "base" langTag shows the translation and expects the word in the gap; any
        // other value reverses the direction.
        if (langTag == null || langTag.equals("base")) {
            word.setText(test.get(currentQuestion).getTranslation());
            gapEditText.setWord(test.get(currentQuestion).getWord());
        } else {
            word.setText(test.get(currentQuestion).getWord());
            gapEditText.setWord(test.get(currentQuestion).getTranslation());
        }
        gapEditText.generate();
        // Displayed one-based: index 0 shows 1.
        questionNumber.setText(Integer.toString(currentQuestion+1));
        allQuestions.setText(Integer.toString(test.size()));
        // Each new word starts at full points until a tip or an answer changes it.
        points = maxWordPoints;
    }

    private void showSummary() {
        double stats = collectedPoints;
        double all = maxPoints;
        // maxPoints is at least 10 here, since the summary is reached only when the list is
        // non-empty. Example: 3 words scoring 10, 6 and 0 give 1600 / 30 = 53.33, truncated to 53,
        // which picks the brown cup.
        int prcnt = (int) (stats * 100 / all);
        top.setVisibility(View.GONE);
        middle.setVisibility(View.GONE);
        buttons.setVisibility(View.GONE);
        summaryMsg.setText(getString(R.string.test_summary, prcnt));
        ImageView cup = (ImageView) summary.findViewById(R.id.cup);
        // Below 50 the cup keeps the image from the layout; the three ranges do not overlap.
        if (prcnt >= 50 && prcnt < 80) {
            cup.setImageResource(R.drawable.cup_brown);
        }
        if (prcnt >= 80 && prcnt < 95) {
            cup.setImageResource(R.drawable.cup_cilver);
        }
        if (prcnt >= 95) {
            cup.setImageResource(R.drawable.cup_gold);
        }
        summary.setVisibility(View.VISIBLE);

        Button checkAnswers = (Button) summary.findViewById(R.id.checkAnswers);
        checkAnswers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The results open in a new BaseActivity told to host GapTestPagerFragment, with
                // BLANK as the menu index and both recorded lists as extras; the intent is handed
                // to LoadIntent.
                Intent resultsIntent = new Intent(v.getContext(), BaseActivity.class);
                resultsIntent.putStringArrayListExtra(GapTestPagerFragment.TEST_MODEL_LIST_TAG, wordAnswer);
                resultsIntent.putStringArrayListExtra(GapTestPagerFragment.TEST_MODEL_WORDS_LIST_TAG, wordBase);
                resultsIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                resultsIntent.putExtra(BaseActivity.FragmentObjectTag, GapTestPagerFragment.class.getName());
                new LoadIntent(getActivity(), resultsIntent).execute();
            }
        });
        // Both counters show the total once the test is finished.
        questionNumber.setText(Integer.toString(questionsNb));
        allQuestions.setText(Integer.toString(questionsNb));
    }

    public void displayInterstitial() {
        // If the ad has not finished loading it is skipped and the summary still appears.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys onCreateView reads them from.
        outState.putInt(COLLECTED_POINTS_TAG, collectedPoints);
        outState.putInt(CURRENT_QUESTION_NB_TAG, currentQuestion);
    }

}
