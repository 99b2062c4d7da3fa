/*
 * Shows a static layout for the user's own lessons and sets the matching title; it holds no state
 * and loads no data.
 */
package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

public class MyLessonsFragment extends Fragment {
	
	public static MyLessonsFragment newInstance() {
        return new MyLessonsFragment();
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mylessons, container, false);
    }

    /**
     * Sets the title only once the activity exists; the cast needs a BaseActivity host.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_mylessons));
    }
}
