/*
 * Results screen for the gap test: it reads the prompt list and the answer HTML list from the
 * hosting activity's intent and hands them to a GapTestPagerAdapter shown in a ViewPager.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pl.calsator.mobile.adapters.GapTestPagerAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

public class GapTestPagerFragment extends Fragment {
	/**
	 * Extra keys that GapTestFragment uses when it puts both lists on the results intent.
	 */
	public static String TEST_MODEL_LIST_TAG="answers_list";
	public static String TEST_MODEL_WORDS_LIST_TAG="words_list";
	public static String PROGRESS_TAG="progress";
	
	private int progress=0;
	private ViewPager mPager;
	private GapTestPagerAdapter wpa;
	private List<String> listWords;
	private List<String> listAnswers; 
	
	public static GapTestPagerFragment newInstance() {
		return new GapTestPagerFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_test_results, container, false);
        
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		// Placeholder adapter with null lists; it is replaced in onActivityCreated once the intent
		// is read, and is not set on the pager.
		wpa = new GapTestPagerAdapter(null, null, getFragmentManager());
	    
		return rootView;
	}


	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));
        
        Intent resultsIntent = getActivity().getIntent();
        // Either list is null if its extra is missing from the intent.
        listWords = resultsIntent.getStringArrayListExtra(TEST_MODEL_WORDS_LIST_TAG);
    	listAnswers = resultsIntent.getStringArrayListExtra(TEST_MODEL_LIST_TAG);
        wpa = new GapTestPagerAdapter(listWords, listAnswers, getFragmentManager());
        mPager.setAdapter(wpa);
    }
}
