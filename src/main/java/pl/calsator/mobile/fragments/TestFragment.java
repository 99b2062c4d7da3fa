/*
 * Builds the four-entry test menu: a multiple-choice test and a fill-the-gap test, each in the
 * base and the foreign direction. Each entry points at TestLevelsFragment and carries a map naming
 * the direction tag and the test fragment class, and TestArrayAdapter shows the entries in the
 * list. StandardTestFragment compares the direction with BASE_TAG to choose its question set.
 */
package pl.calsator.mobile.fragments;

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

public class TestFragment extends Fragment{
	
	/**
	 * StandardTestFragment uses base-language questions when the tag equals BASE_TAG or is absent,
	 * and foreign questions for any other value.
	 */
	public static final String BASE_TAG = "base";
	public static final String FOREIGN_TAG = "foreign";
	
	private ListView listView;
	private TestArrayAdapter mAdapter = null;
	
	private List<ListItemModel> menuList = new ArrayList<ListItemModel>();
	
	public static TestFragment newInstance(){
		return new TestFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		
		listView = (ListView) view.findViewById(R.id.listView);
		
		/* podmenu */
        final HashMap<String, String> base 			    = new HashMap<>();
        // Each map holds the extras for one entry: EXTRA_PARAM is the direction and CLASS_NAME the
        // test fragment's name, while the ListItemModel itself names TestLevelsFragment.
        final HashMap<String, String> foreign 			= new HashMap<>();
    	final HashMap<String, String> gapBase			= new HashMap<>();
    	final HashMap<String, String> gapForeign		= new HashMap<>();
        base.put(TestArrayAdapter.EXTRA_PARAM, BASE_TAG);
        base.put(TestArrayAdapter.CLASS_NAME, StandardTestFragment.class.getName());
        foreign.put(TestArrayAdapter.EXTRA_PARAM, FOREIGN_TAG);
        foreign.put(TestArrayAdapter.CLASS_NAME, StandardTestFragment.class.getName());
        gapBase.put(TestArrayAdapter.EXTRA_PARAM, BASE_TAG);
        gapBase.put(TestArrayAdapter.CLASS_NAME, GapTestFragment.class.getName());
        gapForeign.put(TestArrayAdapter.EXTRA_PARAM, FOREIGN_TAG);
        gapForeign.put(TestArrayAdapter.CLASS_NAME, GapTestFragment.class.getName());
        menuList.clear();
        // The first two entries use StandardTestFragment and the last two GapTestFragment, each
        // pair ordered base then foreign.
        menuList.add(new ListItemModel(getString(R.string.menu_test_choose), getString(R.string.menu_test_subchoose1), TestLevelsFragment.class.getName(), base));
        menuList.add(new ListItemModel(getString(R.string.menu_test_choose), getString(R.string.menu_test_subchoose2), TestLevelsFragment.class.getName(), foreign));
        menuList.add(new ListItemModel(getString(R.string.menu_test_fill), getString(R.string.menu_test_subfill1), TestLevelsFragment.class.getName(), gapBase));
        // menuList is a field kept with the fragment, so it is emptied above before a
        // recreated view adds these four entries again.
        menuList.add(new ListItemModel(getString(R.string.menu_test_fill), getString(R.string.menu_test_subfill2), TestLevelsFragment.class.getName(), gapForeign));
		
		// A new adapter is made on every view creation, over the same rebuilt list.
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
