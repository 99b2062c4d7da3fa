/*
 * Displays test results in a ViewPager. onCreateView inflates the layout and builds a placeholder
 * adapter with no list and zero progress. onActivityCreated then replaces it with an adapter built
 * from the intent's TestModel list and progress value, and attaches that adapter to the pager.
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

import pl.calsator.mobile.adapters.TestPagerAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TestModel;

public class TestPagerFragment extends Fragment {

    private int progress = 0;
    /**
     * Intent extra keys that the launching screen must use for the results list and the progress
     * value.
     */
    public static String TEST_MODEL_LIST_TAG = "answers_list";
    public static String PROGRESS_TAG = "progress";


    private TestPagerAdapter wpa;
    private ViewPager mPager;
    private List<TestModel> list;


    public static TestPagerFragment newInstance() {
        return new TestPagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_test_results, container, false);
        mPager = (ViewPager) rootView.findViewById(R.id.pager);

        // The placeholder is never attached to the pager; onActivityCreated overwrites it.
        wpa = new TestPagerAdapter(null,0,getFragmentManager());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));

        Intent intent = getActivity().getIntent();
        // The list is null when the extra is missing, and progress falls back to 0.
        list = intent.getParcelableArrayListExtra(TEST_MODEL_LIST_TAG);
        progress = intent.getIntExtra(PROGRESS_TAG, 0);
        wpa = new TestPagerAdapter(list,progress,getFragmentManager());
        // Depends on mPager having been found in onCreateView, which runs before this callback.
        mPager.setAdapter(wpa);
    }
}
