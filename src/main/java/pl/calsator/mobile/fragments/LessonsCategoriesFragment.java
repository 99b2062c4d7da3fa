/*
 * Lesson categories screen: it loads every category from the database into a list shown by a
 * LessonsCategoriesArrayAdapter, and reloads them on each resume so counts stay current. An
 * options item switches the lessons view to levels, recording the switch through Tools and
 * replacing this fragment with LessonsLevelsFragment.
 */
package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import pl.calsator.mobile.adapters.LessonsCategoriesArrayAdapter;
import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.tools.Tools;

public class LessonsCategoriesFragment extends Fragment {
    private ListView listView;
    private ArrayList<LessonsListModel> lessonsList = new ArrayList<LessonsListModel>();
    /**
     * Totals of all categories' word and known-word counts, recomputed from zero on each load.
     */
    private int wordsNumber = 0;
    private int knownWords = 0;

    public static LessonsCategoriesFragment newInstance() {
        return new LessonsCategoriesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        setHasOptionsMenu(true);
        listView = (ListView) rootView.findViewById(R.id.listView);
        addListObjects();
        listView.setAdapter(new LessonsCategoriesArrayAdapter(getActivity(), lessonsList));
        return rootView;
    }

    private void addListObjects() {
        // Clearing first matters because this runs in both onCreateView and onResume; without it
        // categories would be listed twice.
        lessonsList.clear();
        DBAdapter db = new DBAdapter(getActivity());
        db.open();
        wordsNumber = 0;
        knownWords = 0;
        for (LessonsListModel category : db.getCategories()) {
            lessonsList.add(category);
            wordsNumber += category.getWordsNumber();
            knownWords += category.getKnownWordsNumber();
        }
        db.close();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_lessons));
    }

    @Override
    public void onResume() {
        super.onResume();
        // lessonsList is refilled in place and the adapter set in onCreateView is told to redraw;
        // any exception here is swallowed.
        try {
            addListObjects();
            ((LessonsCategoriesArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 102 is the one onOptionsItemSelected checks.
        menu.add(0, 102, 0, R.string.categories_to_levels)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 102) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Tools records the switch first, then LessonsLevelsFragment replaces the current
            // content in the container.
            Tools.changeLessonsCategories(getActivity());

            fragmentManager.beginTransaction().replace(android.support.design.R.id.container, new LessonsLevelsFragment())
                    .commit();
        }
        return super.onOptionsItemSelected(item);
    }
}
