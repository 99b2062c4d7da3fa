/*
 * Shows the level-picker screen: it reads the target fragment class name and the language from the
 * launching intent, loads the knowledge sum for each level and the level count from the database,
 * and then sets up each level row or item. Each row is hidden when its tag is not in the
 * supported_levels resource, and clicking it starts BaseActivity with the fragment name, level tag
 * and language. After that, each LevelItem's progress is set from getProgress for the same tag.
 * initProgress must run before any getProgress call because it fills the list that getProgress
 * scans.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.calsator.mobile.adapters.TestArrayAdapter;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.tools.CircularProgressFactory;
import pl.calsator.mobile.view.LevelItem;

public class TestLevelsFragment extends Fragment {

    /**
     * Pairs of a level tag and its summed knowledge value, filled by initProgress.
     */
    private ArrayList<Pair<String,Integer>> list;
    /**
     * Level count from the database, used as the divisor for the ALL average.
     */
    private int availableLevels;
    private String lang = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // StandardTestFragment is the default target unless the intent names another class.
        String fragmentName = StandardTestFragment.class.getName();
        if(getActivity().getIntent().hasExtra(TestArrayAdapter.CLASS_NAME))
        {
            fragmentName = getActivity().getIntent().getExtras().getString(TestArrayAdapter.CLASS_NAME);
        }

        if(getActivity().getIntent().hasExtra(TestArrayAdapter.EXTRA_PARAM))
        {
            // lang stays null when the intent has no language extra, and that null is passed on in
            // every click intent.
            lang = getActivity().getIntent().getExtras().getString(TestArrayAdapter.EXTRA_PARAM);
        }

        View rootView = inflater.inflate(R.layout.fragment_levels, container, false);

        // Loads the data before any getProgress call below, which would otherwise iterate a null
        // list.
        initProgress();

        TableRow fastStart  = (TableRow) rootView.findViewById(R.id.FastStart);
        TableRow a1b        = (TableRow) rootView.findViewById(R.id.A1B);
        TableRow a2b        = (TableRow) rootView.findViewById(R.id.A2B);
        TableRow b1b        = (TableRow) rootView.findViewById(R.id.B1B);
        TableRow b2b        = (TableRow) rootView.findViewById(R.id.B2B);
        TableRow c1b        = (TableRow) rootView.findViewById(R.id.C1B);
        TableRow c2b        = (TableRow) rootView.findViewById(R.id.C2B);
        TableRow bec        = (TableRow) rootView.findViewById(R.id.BEC1);
        TableRow all        = (TableRow) rootView.findViewById(R.id.ALL);
        LevelItem a11       = (LevelItem) rootView.findViewById(R.id.item_A11);
        LevelItem a12       = (LevelItem) rootView.findViewById(R.id.item_A12);
        LevelItem a21       = (LevelItem) rootView.findViewById(R.id.item_A21);
        LevelItem a22       = (LevelItem) rootView.findViewById(R.id.item_A22);
        LevelItem b11       = (LevelItem) rootView.findViewById(R.id.item_B11);
        LevelItem b12       = (LevelItem) rootView.findViewById(R.id.item_B12);
        LevelItem b21       = (LevelItem) rootView.findViewById(R.id.item_B21);
        LevelItem b22       = (LevelItem) rootView.findViewById(R.id.item_B22);
        LevelItem c11       = (LevelItem) rootView.findViewById(R.id.item_C11);
        LevelItem c12       = (LevelItem) rootView.findViewById(R.id.item_C12);
        LevelItem c21       = (LevelItem) rootView.findViewById(R.id.item_C21);
        LevelItem c22       = (LevelItem) rootView.findViewById(R.id.item_C22);

        // The C1B and C2B rows use the tags "CB1" and "CB2", the same strings used for their
        // progress further down; a change to one must be matched in the other.
        setupItem(fastStart,fragmentName,"SS" );
        setupItem(a1b,      fragmentName,"A1B");
        setupItem(a2b,      fragmentName,"A2B");
        setupItem(b1b,      fragmentName,"B1B");
        setupItem(b2b,      fragmentName,"B2B");
        setupItem(c1b,      fragmentName,"CB1");
        setupItem(c2b,      fragmentName,"CB2");
        setupItem(bec,      fragmentName,"BEC1");
        setupItem(all,      fragmentName,"ALL");
        setupItem(a11,      fragmentName,"A11");
        setupItem(a12,      fragmentName,"A12");
        setupItem(a21,      fragmentName,"A21");
        setupItem(a22,      fragmentName,"A22");
        setupItem(b11,      fragmentName,"B11");
        setupItem(b12,      fragmentName,"B12");
        setupItem(b21,      fragmentName,"B21");
        setupItem(b22,      fragmentName,"B22");
        setupItem(c11,      fragmentName,"C11");
        setupItem(c12,      fragmentName,"C12");
        setupItem(c21,      fragmentName,"C21");
        setupItem(c22,      fragmentName,"C22");

        new CircularProgressFactory(getActivity());

        ((LevelItem) rootView.findViewById(R.id.item_SS)).setProgress(getProgress("SS"));
        ((LevelItem) rootView.findViewById(R.id.item_A1B)).setProgress(getProgress("A1B"));
        ((LevelItem) rootView.findViewById(R.id.item_A2B)).setProgress(getProgress("A2B"));
        ((LevelItem) rootView.findViewById(R.id.item_B1B)).setProgress(getProgress("B1B"));
        ((LevelItem) rootView.findViewById(R.id.item_B2B)).setProgress(getProgress("B2B"));
        ((LevelItem) rootView.findViewById(R.id.item_C1B)).setProgress(getProgress("CB1"));
        ((LevelItem) rootView.findViewById(R.id.item_C2B)).setProgress(getProgress("CB2"));
        ((LevelItem) rootView.findViewById(R.id.item_BEC1)).setProgress(getProgress("BEC1"));
        ((LevelItem) rootView.findViewById(R.id.item_ALL)).setProgress(getProgress("ALL"));

        ((LevelItem) rootView.findViewById(R.id.item_A11)).setProgress(getProgress("A11"));
        ((LevelItem) rootView.findViewById(R.id.item_A12)).setProgress(getProgress("A12"));

        ((LevelItem) rootView.findViewById(R.id.item_B11)).setProgress(getProgress("B11"));
        ((LevelItem) rootView.findViewById(R.id.item_B12)).setProgress(getProgress("B12"));

        ((LevelItem) rootView.findViewById(R.id.item_C11)).setProgress(getProgress("C11"));
        ((LevelItem) rootView.findViewById(R.id.item_C12)).setProgress(getProgress("C12"));

        ((LevelItem) rootView.findViewById(R.id.item_A21)).setProgress(getProgress("A21"));
        ((LevelItem) rootView.findViewById(R.id.item_A22)).setProgress(getProgress("A22"));

        ((LevelItem) rootView.findViewById(R.id.item_B21)).setProgress(getProgress("B21"));
        ((LevelItem) rootView.findViewById(R.id.item_B22)).setProgress(getProgress("B22"));

        ((LevelItem) rootView.findViewById(R.id.item_C21)).setProgress(getProgress("C21"));
        ((LevelItem) rootView.findViewById(R.id.item_C22)).setProgress(getProgress("C22"));

        return rootView;
    }

    /**
     * The supported_levels array is read again on every call, and the match is an exact,
     * case-sensitive string match. Hidden items still get the click listener.
     */
    private void setupItem(View item, final String fragmentName, final String levelTag)
    {
        List<String> levels = Arrays.asList(getResources().getStringArray(R.array.supported_levels));

        if (!levels.contains(levelTag))
        {
            item.setVisibility(View.GONE);
        }

        item.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Whatever the target fragment class, the level and language extras use
                // StandardTestFragment's keys, and the menu index is set to the BLANK entry. The
                // intent is handed to LoadIntent with the activity and executed from there rather
                // than started directly.
                Intent intent = new Intent(v.getContext(),BaseActivity.class);
                intent.putExtra(BaseActivity.FragmentObjectTag,fragmentName);
                intent.putExtra(StandardTestFragment.LEVEL_TAG,levelTag);
                intent.putExtra(StandardTestFragment.LANG_TAG,lang);
                intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                new LoadIntent(getActivity(),intent).execute();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_test));
    }

    /**
     * Opens the database, runs both queries and closes it again, so nothing stays open after
     * onCreateView.
     */
    private void initProgress()
    {
        DBAdapter dba = new DBAdapter(getActivity());

        dba.open();
        list = dba.getKnowledgeSumByLevel();
        availableLevels = dba.countLevels();
        dba.close();
    }

    /**
     * Returns the stored sum for level tag. For "ALL", when no entry matches, it averages the sum of
     * every entry over availableLevels: entries of 40, 60 and 20 with 3 levels give 120/3 = 40.
     * Any other missing level gives 0.
     */
    private int getProgress(String tag){
        int progress=0;

        // Returns at the first matching tag; entries before the match have been added to progress
        // but are then ignored.
        for(Pair<String,Integer> pair: list)
        {
            if(pair.first.equals(tag))
            {
                return pair.second;
            }
            else
            {
                progress += pair.second;
            }
        }

        // Only ALL falls back to an average; with no matching entry, progress holds the sum of
        // every entry in the list.
        if(tag.equals("ALL"))
        {
            // Integer division rounds down, for example 130 / 3 = 43; an availableLevels of zero
            // throws ArithmeticException here, so ALL needs at least one level when it has no
            // entry of its own.
            progress = progress/availableLevels;
        }
        else
        {
            progress = 0;
        }

        return progress;
    }

}
