/*
 * Runs a multiple-choice quiz whose question list comes either from saved state or from the
 * database, filtered by the level and language direction taken from the hosting activity's intent.
 * onCreateView resets or restores the counters, starts loading a full-screen ad, caps the question
 * count at the number of words available, and then draws either the current question or the
 * summary. Each answer row's click listener updates the score, records the chosen answer, and
 * moves currentQuestion forward. It then redraws the next question, or, after the last one, shows
 * the ad and the summary. onSaveInstanceState stores the counters and the list, so a recreated
 * fragment resumes at the same point. The summary's button passes the answered list and the score
 * to TestPagerFragment inside BaseActivity.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TestModel;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.tools.Tools;

public class StandardTestFragment extends Fragment {

	/**
	 * The first three keys name entries in the saved-state bundle; LANG_TAG and LEVEL_TAG are read
	 * as extras from the hosting activity's intent.
	 */
	public static String CURRENT_QUESTION_NB_TAG = "currentQuestion";
	public static String CORRECT_QUESTIONS_NB_TAG = "correctAnswersNb";
	public static String TEST_LIST_TAG = "testList";
	public static String LANG_TAG = "lang_direction_tag";
	public static String LEVEL_TAG = "level_tag";
	
	/**
	 * Loaded when the view is created and shown after the last answer only if it has finished
	 * loading by then.
	 */
	private InterstitialAd interstitial;

	/* page */
	private View top;
	/**
	 * top and middle hold the question screen and are hidden when the quiz ends, and summary is
	 * made visible in their place.
	 */
	private FrameLayout middle;
	private LinearLayout summary;
	
	/* top */
	private TextView word;
	private TextView questionNumber;
	private TextView allQuestions;
	private TextView correctness;

	/* question */
	private TextView answer1;
	private TextView answer2;
	private TextView answer3;
	
	/* answer */
	private LinearLayout answer1btn;
	private LinearLayout answer2btn;
	private LinearLayout answer3btn;

	/* pasek postępu */
	private ProgressBar progressBar;

	/* pytania TestModel */
	private List<TestModel> test = null;

	/* current question */
	private int questionsNb = 20;
	/**
	 * currentQuestion indexes the question on screen in test and equals questionsNb once every
	 * question is answered. questionsNb starts at 20 and is lowered in onCreateView when fewer
	 * words exist.
	 */
	private int currentQuestion;
	private int correctAnswersNb;
	/**
	 * Both stay null when the intent lacks the extra; a null langTag selects the base-language
	 * question set.
	 */
	private String levelTag = null;
	private String langTag = null;

	public static StandardTestFragment newInstance() {
		return new StandardTestFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		/* pobranie current question */
		if (savedInstanceState != null) {
			// Restoring both counters and, below, the question list lets a rotated fragment resume
			// at the same question with the same score and answers.
			currentQuestion = savedInstanceState
					.getInt(CURRENT_QUESTION_NB_TAG);
			correctAnswersNb = savedInstanceState
					.getInt(CORRECT_QUESTIONS_NB_TAG);
		} else {
			currentQuestion = 0;
			correctAnswersNb = 0;
		}

		if (getActivity().getIntent().hasExtra(LEVEL_TAG))
			levelTag = getActivity().getIntent().getExtras()
					.getString(LEVEL_TAG);

		if (getActivity().getIntent().hasExtra(LANG_TAG))
			langTag = getActivity().getIntent().getExtras().getString(LANG_TAG);
		
		/* ADS */
		interstitial = new InterstitialAd(getActivity());
		interstitial.setAdUnitId(getString(R.string.ad_unit_id_fullscreen));
		// The location is added to the ad request only when one is known.
		Location l = Tools.getLastKnownLocation(getActivity());
		AdRequest.Builder builder = new AdRequest.Builder();
		if (l != null)
			builder.setLocation(l);
		AdRequest adRequest = builder.build();
        interstitial.loadAd(adRequest);

		/* pobranie listy TestModel */
		DBAdapter mDbAdapter = new DBAdapter(getActivity());
		mDbAdapter.open();

		// Example: if the level has 12 matching words, questionsNb becomes 12, and both the
		// percentage and the end-of-quiz check divide by or compare with 12.
		int max = mDbAdapter.countWordsByTag(levelTag, Tools.showTestKnownWords(getActivity()));
		if( max < questionsNb)
			questionsNb = max;
		
		// The saved list takes priority over the database, so a restored quiz keeps the same
		// questions and the answers already chosen.
		if (savedInstanceState != null && savedInstanceState.containsKey(TEST_LIST_TAG))
			test = savedInstanceState.getParcelableArrayList(TEST_LIST_TAG);
		else if (langTag != null && !langTag.equals(TestFragment.BASE_TAG))
			test = mDbAdapter.getForeignTestWords(questionsNb, levelTag, Tools.showTestKnownWords(getActivity()));
		else
			test = mDbAdapter.getTestWords(questionsNb, levelTag, Tools.showTestKnownWords(getActivity()));

		mDbAdapter.close();

		View view;
		// With no questions, the fragment_known_all layout is shown instead, and none of the view
		// fields are assigned.
		if (!test.isEmpty()) {
			view = inflater.inflate(R.layout.fragment_test, container, false);
			top = view.findViewById(R.id.top);
			middle = (FrameLayout) view.findViewById(R.id.middle);
			summary = (LinearLayout) view.findViewById(R.id.summary);
			
			/* pole tekstowe */
			word = (TextView) view.findViewById(R.id.word);
			questionNumber = (TextView) view.findViewById(R.id.currentQuestion);
			allQuestions = (TextView) view.findViewById(R.id.allQuestions);
			correctness = (TextView) view.findViewById(R.id.correctness);
			answer1 = (TextView) view.findViewById(R.id.answer1);
			answer2 = (TextView) view.findViewById(R.id.answer2);
			answer3 = (TextView) view.findViewById(R.id.answer3);

			/* odpowiedzi buttony */
			answer1btn = (LinearLayout) view.findViewById(R.id.answer1Row);
			answer2btn = (LinearLayout) view.findViewById(R.id.answer2Row);
			answer3btn = (LinearLayout) view.findViewById(R.id.answer3Row);

			/* pasek postępu */
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			// The score is a whole percentage of questionsNb, computed in double and truncated: 1
			// correct of 3 gives 33.33, shown as 33.
			int procBar = (int) (((double) correctAnswersNb)*100 / ((double) questionsNb));

			correctness.setText(Integer.toString(procBar));
			// A restored fragment whose index has already reached questionsNb skips the questions
			// and goes straight to the summary.
			progressBar.setProgress(procBar);
			
			/* pytania */
            if(currentQuestion < questionsNb)
            	refreshTestPage();
            else
            	showSummary();

		} else {
			view = inflater
					.inflate(R.layout.fragment_known_all, container, false);
		}

		return view;
	}

	/* odświeżenie okna z pytaniami o nowe dane */
	private void refreshTestPage() {
		// Expects currentQuestion to be below test.size() and the question to have at least three
		// answers. Each answer is a pair of display text (first) and a correctness flag (second).
		word.setText(test.get(currentQuestion).getQuestion());

		questionNumber.setText(Integer.toString((currentQuestion + 1)));
		// The total shown is the list's size, while the end check uses questionsNb.
		allQuestions.setText(Integer.toString(test.size()));

		answer1.setText(test.get(currentQuestion).getAnswers()
				.get(0).first);
		answer2.setText(test.get(currentQuestion).getAnswers()
				.get(1).first);
		answer3.setText(test.get(currentQuestion).getAnswers()
				.get(2).first);

		/* dodanie listenerów do pytań */
		answerClickListener(answer1btn, test.get(currentQuestion)
				.getAnswers().get(0).second, 0);
		// The listeners are replaced on every refresh, so each row carries the correctness flag of
		// the question now shown.
		answerClickListener(answer2btn, test.get(currentQuestion)
				.getAnswers().get(1).second, 1);
		answerClickListener(answer3btn, test.get(currentQuestion)
				.getAnswers().get(2).second, 2);

	}

	/* dodanie listenera */
	private void answerClickListener(View view, final Boolean answer,
			final int selected) {
		// The answer is recorded before currentQuestion is incremented, so selectAnswer lands on
		// the question just answered rather than the next one.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				/* sprawdzenie odpowiedzi */
				if (answer) {
					/* prawidłowa */
					correctAnswersNb++;
				}

				/* dodaj odpowiedz */
				test.get(currentQuestion).selectAnswer(selected);
				
				/* następne pytanie */
				currentQuestion++;
				
				/* ustaw pasek postępu */
				int procBar = (int) (((double) correctAnswersNb)*100 / ((double) questionsNb));

				correctness.setText(Integer.toString(procBar));
				progressBar.setProgress(procBar);
		           
		        /* jeżeli to nie koniec */
		        if( currentQuestion < questionsNb )
		        	refreshTestPage();
		        else{
		    		// The ad is tried first; if it has not loaded, the summary appears without it.
		    		displayInterstitial();
		        	showSummary();
		        }
				
			}
		});
	}

	/**
	 * Reuses the same percentage formula to pick a cup. For example, 16 of 20 gives 80, which
	 * selects silver.
	 */
	private void showSummary(){
			
		/* obliczenie wyniku */
		int procent = (int) (((double) correctAnswersNb)*100 / ((double) questionsNb));

		/* Top i middle strony chowane */
		top.setVisibility(View.GONE);
		middle.setVisibility(View.GONE);
		
		/* ustawienie pucharu */
		ImageView cup = (ImageView) summary.findViewById(R.id.cup);
		// Below 50 no branch runs, and the cup keeps the image set in the layout; the ranges do
		// not overlap, so at most one image is applied.
		if( procent >= 50 && procent < 80 ) cup.setImageResource(R.drawable.cup_brown);
		if( procent >= 80 && procent < 95 ) cup.setImageResource(R.drawable.cup_cilver);
		if( procent >= 95 ) cup.setImageResource(R.drawable.cup_gold);
		summary.setVisibility(View.VISIBLE);
		
		/* check answers button */
		Button checkAnswers = (Button) summary.findViewById(R.id.checkAnswers);
		// Opens BaseActivity hosting TestPagerFragment and hands it the answered list, with each
		// chosen answer, and the correct-answer count.
		checkAnswers.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* loader */
				Intent intent = new Intent(v.getContext(), BaseActivity.class);
				intent.putParcelableArrayListExtra(TestPagerFragment.TEST_MODEL_LIST_TAG, (ArrayList<? extends Parcelable>) test);
				intent.putExtra(TestPagerFragment.PROGRESS_TAG, correctAnswersNb);			
				intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
				intent.putExtra(BaseActivity.FragmentObjectTag, TestPagerFragment.class.getName());
				
				// The intent is not started here directly but passed to a LoadIntent task.
				new LoadIntent(getActivity(), intent).execute();
			}
		});
		
		/* pytania */
		questionNumber.setText(Integer.toString(questionsNb));
		// Both counters show questionsNb, so the summary reads as all questions done.
		allQuestions.setText(Integer.toString(questionsNb));
		
	}
	
	public void displayInterstitial() {
	    // isLoaded guards against showing an ad that has not finished loading.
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
		// The list is saved with the answers already selected, so a later summary review still has
		// them.
		super.onSaveInstanceState(outState);

		/* zapisz current question */
		outState.putInt(CORRECT_QUESTIONS_NB_TAG, correctAnswersNb);
		outState.putInt(CURRENT_QUESTION_NB_TAG, currentQuestion);
		outState.putParcelableArrayList(TEST_LIST_TAG, (ArrayList<? extends Parcelable>) test);

	}

}
