package pl.calsator.mobile.fragments;

import android.support.v4.app.Fragment;

import pl.calsator.mobile.learning.app.R;

/**
 * The tables section: one tab per group of tables.xml, each tab a TablesFragment limited
 * to that group. Groups and tab titles come from the arrays tables_groups and
 * tables_group_titles.
 */
public class TablesTabsFragment extends GroupTabsFragment {

    public TablesTabsFragment() {
        super(R.array.tables_groups, R.array.tables_group_titles, R.string.menu_tabs);
    }

    @Override
    protected Fragment newPage(String group) {
        TablesFragment fragment = new TablesFragment();
        fragment.setGroup(group);
        return fragment;
    }
}
