package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

/**
 * A section of tabs, one per group of a data file: the subclass gives the arrays of groups and
 * tab titles, the page fragment made for a group, and the section title.
 */
public abstract class GroupTabsFragment extends Fragment {

    private final int groupsArray;
    private final int titlesArray;
    private final int titleString;

    /**
     * @param groupsArray the string array of the groups
     * @param titlesArray the string array of the tab titles, in the order of the groups
     * @param titleString the string of the section title
     */
    protected GroupTabsFragment(int groupsArray, int titlesArray, int titleString) {
        this.groupsArray = groupsArray;
        this.titlesArray = titlesArray;
        this.titleString = titleString;
    }

    /** A new page fragment limited to the given group. */
    protected abstract Fragment newPage(String group);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        final String[] groups = getResources().getStringArray(groupsArray);
        final String[] titles = getResources().getStringArray(titlesArray);

        // Restored tab fragments have lost their group, so they are dropped and made anew.
        if (savedInstanceState != null && !getChildFragmentManager().getFragments().isEmpty()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commitNow();
        }

        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.tabsPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return newPage(groups[position]);
            }

            @Override
            public int getCount() {
                return groups.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(titleString));
    }
}
