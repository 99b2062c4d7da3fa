/*
 * Lists the lessons of one level or one category, chosen by extras on the hosting activity's
 * intent, and shows the known and total word counts in the title. addListObjects is the single
 * loader: it refills lessonsList in place and recomputes both counters. Every refresh path calls
 * it, then notifies the adapter and rewrites the title. A context menu on each lesson either opens
 * its words in a WordPagerFragment or marks all its words known or unknown in the database before
 * reloading.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import pl.calsator.mobile.adapters.LessonsArrayAdapter;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.tasks.LoadIntent;

public class LessonsListFragment extends Fragment {
    public static int REFRESH_LESSONS_LIST_CODE = 876;

    /**
     * Intent extra keys; LEVEL_TAG is set by the levels screen, and a level value of CATEGORY
     * makes CATEGORY_TAG the filter instead.
     */
    public static String LEVEL_TAG = "level_tag";
    public static String CATEGORY_TAG = "category_tag";

    private ListView listView;

    /**
     * The adapter is built on this object, and addListObjects clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<LessonsListModel> lessonsList = new ArrayList<>();

    /**
     * Used unchanged as the level query when the intent has no level extra.
     */
    private String levelTag = "LEVELS";
    private String categoryTag = null;
    /**
     * Totals over the loaded lessons, shown as known/total in the title; two lessons with 30 words
     * and 10 known, and 20 words and 5 known, show (15/50).
     */
    private int wordsNumber = 0;
    private int knownWords = 0;

    public static LessonsListFragment newInstance() {
        return new LessonsListFragment();
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // Reads the extras from the activity's intent, not from fragment arguments, so the tags
        // come from whoever started BaseActivity.
        if(getActivity().getIntent().hasExtra(LEVEL_TAG)) {
            levelTag = getActivity().getIntent().getExtras().getString(LEVEL_TAG);
        }
        if (getActivity().getIntent().hasExtra(CATEGORY_TAG)) {
            categoryTag = getActivity().getIntent().getExtras().getString(CATEGORY_TAG);
        }
        listView = (ListView) rootView.findViewById(R.id.listView);

        // Must run before the adapter is created, so the first layout already holds the lessons
        // and the counters are ready for the title below.
        addListObjects();

        listView.setAdapter(new LessonsArrayAdapter(getActivity(), lessonsList));

        registerForContextMenu(listView);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons) + " (" + knownWords + "/" + wordsNumber + ")");

        return rootView;
    }

    /**
     * Counters are reset before summing so repeated calls do not accumulate; a null levelTag falls
     * through to the level query.
     */
    private void addListObjects() {
        lessonsList.clear();

        DBAdapter db = new DBAdapter(getActivity());
        db.open();

        wordsNumber = 0;
        knownWords = 0;

        if (levelTag != null && levelTag.equals("CATEGORY")) {
            for (LessonsListModel item : db.getLessonsByCategory(categoryTag)) {
                lessonsList.add(item);
                wordsNumber += item.getWordsNumber();
                knownWords += item.getKnownWordsNumber();
            }
        } else {
            for (LessonsListModel item : db.getLessonsByLevel(levelTag)) {
                lessonsList.add(item);
                wordsNumber += item.getWordsNumber();
                knownWords += item.getKnownWordsNumber();
            }
        }
        db.close();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuI) {
        super.onCreateContextMenu(menu, v, menuI);

        getActivity().getMenuInflater().inflate(R.menu.lessons_list_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // info.position indexes lessonsList, which matches the adapter's rows because the adapter
        // was built on that list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The adapter is created for every item but opened only in the two knowledge cases.
        DBAdapter db = new DBAdapter(getActivity());

        switch (item.getItemId()) {

            case R.id.openItem:

                // Opens the word pager for the chosen lesson, passing its id, and its name as the
                // page title.
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                intent.putExtra(BaseActivity.FragmentObjectTag, WordPagerFragment.class.getName());
                intent.putExtra(WordPagerFragment.LESSON_ID, lessonsList.get(info.position).getId());
                intent.putExtra(WordPagerFragment.PAGE_TITLE, lessonsList.get(info.position).getName());

                new LoadIntent(getActivity(), intent).execute();
                return true;

            case R.id.knowItem:
                db.open();
                db.setAllWordsKnowledge(lessonsList.get(info.position).getId(), true);
                db.close();

                // Reloads after the database update so both the rows and the known/total counts in
                // the title reflect the change.
                addListObjects();
                ((LessonsArrayAdapter)listView.getAdapter()).notifyDataSetChanged();

                ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons) + " (" + knownWords + "/" + wordsNumber + ")");
                ((BaseActivity) getActivity()).restoreActionBar();
                return true;

            case R.id.dontKnowItem:
                db.open();
                db.setAllWordsKnowledge(lessonsList.get(info.position).getId(), false);
                db.close();

                addListObjects();
                ((LessonsArrayAdapter)listView.getAdapter()).notifyDataSetChanged();

                ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons) + " (" + knownWords + "/" + wordsNumber + ")");
                ((BaseActivity) getActivity()).restoreActionBar();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Runs after onCreateView, so this plain title replaces the one with counts; onResume, which
     * follows, writes the counts again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every return to the foreground, for example after words were marked in the
        // pager; any exception is caught and ignored, keeping the current rows.
        try {
            addListObjects();
            ((LessonsArrayAdapter)listView.getAdapter()).notifyDataSetChanged();

            ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons) + " (" + knownWords + "/" + wordsNumber + ")");
            ((BaseActivity) getActivity()).restoreActionBar();
        } catch (Exception ex) {
        }
    }
}
