/*
 * Shows the lesson levels screen, where each level row or sub-level item opens a lesson list for
 * its tag and shows a progress value read from the database. onCreateView first loads per-level
 * knowledge sums and the level count through initProgress. It then wires click handlers through
 * setupItem and fills progress through buildProgresses, which looks each tag up in the shared list
 * with getProgress. onResume repeats the load and fill, so progress reflects changes made in other
 * screens. An options menu entry swaps this fragment for the categories view in the activity's
 * container.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.Arrays;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.view.LevelItem;

public class LessonsLevelsFragment extends Fragment
{
    /**
     * Pairs of level tag and summed knowledge value, in the order the database returns them;
     * getProgress scans it linearly, so initProgress must fill it before any progress is built.
     */
    private ArrayList<Pair<String, Integer>> list;
    /**
     * Number of levels reported by the database, used only as the divisor that turns the total of
     * all sums into the value shown for the ALL item.
     */
    private int availableLevels;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_levels, container, false);
        // Needed so the framework calls onCreateOptionsMenu and this fragment can add its
        // switch-to-categories action.
        setHasOptionsMenu(true);
        // Loads list and availableLevels before the views are wired, because buildProgresses at
        // the end of this method reads them.
        initProgress();

        // The rows are the clickable headers for whole levels; the LevelItem views that show their
        // progress are looked up separately in buildProgresses by their own ids.
        TableRow row_SS = (TableRow)rootView.findViewById(R.id.FastStart);
        TableRow row_1B = (TableRow)rootView.findViewById(R.id.A1B);
        TableRow row_2B = (TableRow)rootView.findViewById(R.id.A2B);
        TableRow row_3B = (TableRow)rootView.findViewById(R.id.B1B);
        TableRow row_4B = (TableRow)rootView.findViewById(R.id.B2B);
        TableRow row_5B = (TableRow)rootView.findViewById(R.id.C1B);
        TableRow row_6B = (TableRow)rootView.findViewById(R.id.C2B);
        TableRow row_BEC1 = (TableRow)rootView.findViewById(R.id.BEC1);
        TableRow row_ALL = (TableRow)rootView.findViewById(R.id.ALL);

        // These sub-level items are both click targets here and progress displays in
        // buildProgresses.
        LevelItem item_11 = (LevelItem)rootView.findViewById(R.id.item_A11);
        LevelItem item_12 = (LevelItem)rootView.findViewById(R.id.item_A12);
        LevelItem item_21 = (LevelItem)rootView.findViewById(R.id.item_A21);
        LevelItem item_22 = (LevelItem)rootView.findViewById(R.id.item_A22);
        LevelItem item_31 = (LevelItem)rootView.findViewById(R.id.item_B11);
        LevelItem item_32 = (LevelItem)rootView.findViewById(R.id.item_B12);
        LevelItem item_41 = (LevelItem)rootView.findViewById(R.id.item_B21);
        LevelItem item_42 = (LevelItem)rootView.findViewById(R.id.item_B22);
        LevelItem item_51 = (LevelItem)rootView.findViewById(R.id.item_C11);
        LevelItem item_52 = (LevelItem)rootView.findViewById(R.id.item_C12);
        LevelItem item_61 = (LevelItem)rootView.findViewById(R.id.item_C21);
        LevelItem item_62 = (LevelItem)rootView.findViewById(R.id.item_C22);

        // Each tag is passed unchanged as the level extra of the opened list, and it must also
        // appear in the supported_levels array or the view is hidden; rows five and six use CB1
        // and CB2, the same strings buildProgresses uses for their progress, so a tag changed here
        // must be changed there too.
        setupItem(row_SS, LessonsListFragment.class.getName(), "SS");   // Fast Start
        setupItem(row_1B, LessonsListFragment.class.getName(), "A1B");  // 1 basic
        setupItem(row_2B, LessonsListFragment.class.getName(), "A2B");  // 2 basic
        setupItem(row_3B, LessonsListFragment.class.getName(), "B1B");  // 3 basic
        setupItem(row_4B, LessonsListFragment.class.getName(), "B2B");  // 4 basic
        setupItem(row_5B, LessonsListFragment.class.getName(), "CB1");  // 5 basic
        setupItem(row_6B, LessonsListFragment.class.getName(), "CB2");  // 6 basic
        setupItem(row_BEC1, LessonsListFragment.class.getName(), "BEC1");
        setupItem(row_ALL, LessonsListFragment.class.getName(), "ALL");

        setupItem(item_11, LessonsListFragment.class.getName(), "A11");
        setupItem(item_12, LessonsListFragment.class.getName(), "A12");
        setupItem(item_21, LessonsListFragment.class.getName(), "A21");
        setupItem(item_22, LessonsListFragment.class.getName(), "A22");
        setupItem(item_31, LessonsListFragment.class.getName(), "B11");
        setupItem(item_32, LessonsListFragment.class.getName(), "B12");
        setupItem(item_41, LessonsListFragment.class.getName(), "B21");
        setupItem(item_42, LessonsListFragment.class.getName(), "B22");
        setupItem(item_51, LessonsListFragment.class.getName(), "C11");
        setupItem(item_52, LessonsListFragment.class.getName(), "C12");
        setupItem(item_61, LessonsListFragment.class.getName(), "C21");
        setupItem(item_62, LessonsListFragment.class.getName(), "C22");

        // Runs last so every item's progress is set from the data initProgress loaded above.
        buildProgresses(rootView);

        return rootView;
    }

    /**
     * Hides the view when its tag is missing from the supported_levels resource array; the click
     * handler is attached either way.
     */
    private void setupItem(final View view, final String fragmentName, final String levelTag)
    {
        if (!Arrays.asList(getResources().getStringArray(R.array.supported_levels)).contains(levelTag)) {
            view.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Opens a new BaseActivity in the blank menu state, telling it by class name to
                // host LessonsListFragment and passing the level tag, which that fragment reads
                // from its activity intent to choose its query.
                Intent intent = new Intent(v.getContext(), BaseActivity.class);
                intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                intent.putExtra(BaseActivity.FragmentObjectTag, fragmentName);
                intent.putExtra(LessonsListFragment.LEVEL_TAG, levelTag);

                // The intent is handed to the LoadIntent task rather than started directly here.
                new LoadIntent(getActivity(), intent).execute();
            }
        });
    }

    /**
     * Opens a short-lived database connection, reads the per-level knowledge sums and the level
     * count into the fields, and closes it; callers then rebuild progress from these fields.
     */
    private void initProgress()
    {
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        list = db.getKnowledgeSumByLevel();
        availableLevels = db.countLevels();
        db.close();
    }

    /**
     * Tags here must match the tags stored in the database exactly.
     */
    private void buildProgresses(View view)
    {
        ((LevelItem)view.findViewById(R.id.item_SS)).setProgress(getProgress("SS"));
        ((LevelItem)view.findViewById(R.id.item_A1B)).setProgress(getProgress("A1B"));
        ((LevelItem)view.findViewById(R.id.item_A2B)).setProgress(getProgress("A2B"));
        ((LevelItem)view.findViewById(R.id.item_B1B)).setProgress(getProgress("B1B"));
        ((LevelItem)view.findViewById(R.id.item_B2B)).setProgress(getProgress("B2B"));
        ((LevelItem)view.findViewById(R.id.item_C1B)).setProgress(getProgress("CB1"));
        ((LevelItem)view.findViewById(R.id.item_C2B)).setProgress(getProgress("CB2"));
        ((LevelItem)view.findViewById(R.id.item_BEC1)).setProgress(getProgress("BEC1"));
        ((LevelItem)view.findViewById(R.id.item_ALL)).setProgress(getProgress("ALL"));

        ((LevelItem)view.findViewById(R.id.item_A11)).setProgress(getProgress("A11"));
        ((LevelItem)view.findViewById(R.id.item_A12)).setProgress(getProgress("A12"));
        ((LevelItem)view.findViewById(R.id.item_B11)).setProgress(getProgress("B11"));
        ((LevelItem)view.findViewById(R.id.item_B12)).setProgress(getProgress("B12"));
        ((LevelItem)view.findViewById(R.id.item_C11)).setProgress(getProgress("C11"));
        ((LevelItem)view.findViewById(R.id.item_C12)).setProgress(getProgress("C12"));

        ((LevelItem)view.findViewById(R.id.item_A21)).setProgress(getProgress("A21"));
        ((LevelItem)view.findViewById(R.id.item_A22)).setProgress(getProgress("A22"));
        ((LevelItem)view.findViewById(R.id.item_B21)).setProgress(getProgress("B21"));
        ((LevelItem)view.findViewById(R.id.item_B22)).setProgress(getProgress("B22"));
        ((LevelItem)view.findViewById(R.id.item_C21)).setProgress(getProgress("C21"));
        ((LevelItem)view.findViewById(R.id.item_C22)).setProgress(getProgress("C22"));
    }

    /**
     * Returns the stored value of the first pair whose tag equals the argument. Every pair passed
     * before a match is added to sum, so when nothing matches, sum holds the total of all pairs.
     * For ALL that total is divided by availableLevels with integer division: pairs A1B 40 and A2B
     * 20 with three levels give 60 / 3 = 20. Any other tag that is not found yields 0, and if the
     * data itself holds an ALL pair, its value is returned directly.
     */
    private int getProgress(String tag)
    {
        int sum = 0;
        for (Pair<String, Integer> pair : list) {
            // Given level found
            if (pair.first.equals(tag)) {
                return pair.second;
            }

            // Count sum of known words
            sum += pair.second;
        }

        // Special case, requested total sum of known words.
        if (tag.equals("ALL")) {
            return sum / availableLevels;
        }

        return 0;
    }

    /**
     * Sets the screen title once the hosting activity exists; the activity is cast to
     * BaseActivity, so this fragment must be hosted by one.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).updateTitle(getString(R.string.menu_lessons));
    }

    /**
     * Reloads data and refills progress each time the fragment returns to the foreground, so
     * knowledge changed in a lesson list shows up here. getRootView gives the top of the window's
     * view tree, whose descendants include the level items. Any exception during the reload is
     * caught and discarded, leaving the earlier progress values on screen.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        try { initProgress();
            buildProgresses(getView().getRootView()); }
        catch (Exception ex) {}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 102 is the same literal checked in onOptionsItemSelected; the item is always
        // shown in the action bar.
        menu.add(0, 102, 0, R.string.levels_to_categories).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Calls Tools.changeLessonsCategories and then replaces whatever is in the container with
        // a new LessonsCategoriesFragment; the superclass result is returned even when this item
        // was handled.
        if(item.getItemId() == 102) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            Tools.changeLessonsCategories(getActivity());
            fragmentManager.beginTransaction().replace(R.id.container, new LessonsCategoriesFragment()).commit();
        }

        return super.onOptionsItemSelected(item);
    }
}
