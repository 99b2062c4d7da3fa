/*
 * Builds a two-entry menu for the test section and shows it in a ListView through
 * TestArrayAdapter. Both entries point at StandardTestFragment and differ only in their extra map,
 * which holds BASE_TAG or FOREIGN_TAG under EXTRA_PARAM and the target class name under
 * CLASS_NAME. onCreateView fills the list and attaches the adapter, and onActivityCreated then
 * sets the title, which needs the host to be a BaseActivity or the cast throws ClassCastException.
 */
package pl.calsator.portal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.calsator.mobile.adapters.TestArrayAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.ListItemModel;

public class TestFragment extends Fragment {

	private ListView listView;

	/**
	 * Cleared and filled in onCreateView, so a recreated view shows the same two entries.
	 */
	private List<ListItemModel> menuList = new ArrayList<ListItemModel>();
	private TestArrayAdapter mAdapter;

	public static TestFragment newInstance() {

		return new TestFragment();

	}

	/**
	 * These two values under EXTRA_PARAM are the only thing in the extras that tells the two menu
	 * entries apart.
	 */
	public static final String BASE_TAG = "base";
	public static final String FOREIGN_TAG = "foreign";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		listView = (ListView) view.findViewById(R.id.listView);

		HashMap<String, String> extraBase = new HashMap<String, String>();
		extraBase.put(TestArrayAdapter.EXTRA_PARAM, BASE_TAG);
		extraBase.put(TestArrayAdapter.CLASS_NAME, StandardTestFragment.class.getName());

		HashMap<String, String> extraForeign = new HashMap<String, String>();
		extraForeign.put(TestArrayAdapter.EXTRA_PARAM, FOREIGN_TAG);
		extraForeign.put(TestArrayAdapter.CLASS_NAME, StandardTestFragment.class.getName());

		menuList.clear();
		// Both rows share the menu_test_choose title; the subchoose1 and subchoose2 strings give
		// each row its own subtitle.
		menuList.add(new ListItemModel(getString(R.string.menu_test_choose), getString(R.string.menu_test_subchoose1), StandardTestFragment.class.getName(), extraBase));
		menuList.add(new ListItemModel(getString(R.string.menu_test_choose), getString(R.string.menu_test_subchoose2), StandardTestFragment.class.getName(), extraForeign));

		// The adapter receives this list itself, so any later change to menuList must be
		// followed by notifyDataSetChanged.
		mAdapter = new TestArrayAdapter(getActivity(), menuList);

		listView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));
	}

}
