package pl.calsator.mobile.fragments;

import android.support.v4.app.Fragment;

import pl.calsator.mobile.learning.app.R;

/**
 * The grammar pages section: one tab per group of grammar.xml, each tab a GrammarFragment limited
 * to that group. Groups and tab titles come from the arrays grammar_groups and
 * grammar_group_titles.
 */
public class GrammarTabsFragment extends GroupTabsFragment {

    public GrammarTabsFragment() {
        super(R.array.grammar_groups, R.array.grammar_group_titles, R.string.menu_grammar);
    }

    @Override
    protected Fragment newPage(String group) {
        GrammarFragment fragment = new GrammarFragment();
        fragment.setGroup(group);
        return fragment;
    }
}
