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
 * The tables section: one tab per group of tables.xml, each tab a TablesFragment limited
 * to that group. Groups and tab titles come from the arrays tables_groups and
 * tables_group_titles.
 */
public class TablesTabsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tabs, container, false);

        final String[] groups = getResources().getStringArray(R.array.tables_groups);
        final String[] titles = getResources().getStringArray(R.array.tables_group_titles);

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
                TablesFragment fragment = new TablesFragment();
                fragment.setGroup(groups[position]);
                return fragment;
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
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_tabs));
    }
}
