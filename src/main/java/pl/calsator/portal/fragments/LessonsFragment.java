/*
 * Shows the user's portal lessons and routes actions on them. The list is loaded from the server
 * into objects, which the adapter displays. The add button and the Edit context item open
 * AddLessonFragment in a new BaseActivity for a result; Open shows the lesson in
 * WordPagerFragment; Delete removes the lesson on the server and then from the list.
 * onActivityResult reloads the list whenever the editor returns RESULT_OK.
 */
package pl.calsator.portal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.portal.adapters.LessonsListAdapter;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Lesson;

public class LessonsFragment extends Fragment {

    private LessonsListAdapter mAdapter;
    /**
     * Wrapped by the adapter. Every change to it is followed by notifyDataSetChanged.
     */
    private ArrayList<Lesson> objects = new ArrayList<>();
    private ListView listView;

    public static LessonsFragment newInstance() {
        return new LessonsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_portal_list, container, false);

        // Captured because `this` inside the click listener is the listener. forResults is given
        // the fragment itself.
        final LessonsFragment fragment = this;

        ImageButton addButton = (ImageButton) view.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent startIntent = new Intent(getActivity(), BaseActivity.class);
                startIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                startIntent.putExtra(BaseActivity.FragmentObjectTag, AddLessonFragment.class.getName());
                LoadIntent loadIntent = new LoadIntent(getActivity(), startIntent);
                loadIntent.forResults(fragment).execute();
            }
        });

        listView = (ListView) view.findViewById(R.id.list);
        mAdapter = new LessonsListAdapter(getActivity(), objects);
        listView.setAdapter(mAdapter);

        // A long press on a row opens the menu built in onCreateContextMenu.
        this.registerForContextMenu(listView);

        addLessons();

        return view;
    }

    private void addLessons() {
        HttpRequest<Lesson[]> request = new HttpRequest<Lesson[]>(getActivity(), Api.LESSONS_LIST_URL, HttpMethod.GET, Lesson[].class) {
            @Override
            public void success(Lesson[] lessons) {
                // Clearing first makes each reload replace the rows instead of appending
                // duplicates.
                objects.clear();
                for (Lesson lesson : lessons) {
                    objects.add(lesson);
                }
                ((LessonsListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void error(Lesson[] lesson) {

            }
        };
        request.execute();
    }

    /**
     * position is the row index taken from the context menu when Delete was chosen. The row's
     * lesson is removed locally only after the server call succeeds, so a failed delete leaves it
     * in place.
     */
    private void delLesson(final int position, final String _id) {
        final Lesson lesson = objects.get(position);
        HttpRequest<String> request = new HttpRequest<String>(getActivity(), String.format(Api.DEL_LESSON_URL, _id), HttpMethod.DELETE, String.class) {
            @Override
            public void success(String s) {
                objects.remove(lesson);
                ((LessonsListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void error(String s) {

            }
        };
        request.execute();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.portal_lessons_list_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.position indexes objects directly, in the same order the adapter shows them.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.openItem: {
                Intent startIntent = new Intent(getActivity(), BaseActivity.class);
                startIntent.putExtra(BaseActivity.FragmentObjectTag, WordPagerFragment.class.getName());
                // Open passes the lesson id and name under the keys WordPagerFragment defines.
                startIntent.putExtra(WordPagerFragment.LESSON_ID, objects.get(info.position).get_id());
                startIntent.putExtra(WordPagerFragment.PAGE_TITLE, objects.get(info.position).getName());
                startIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                LoadIntent loadIntent = new LoadIntent(getActivity(), startIntent);
                loadIntent.execute();
                return true;
            }
            case R.id.deleteItem: {
                delLesson(info.position, objects.get(info.position).get_id());
                return true;
            }
            case R.id.editItem: {
                Intent startIntent = new Intent(getActivity(), BaseActivity.class);
                startIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                startIntent.putExtra(BaseActivity.FragmentObjectTag, AddLessonFragment.class.getName());
                // Edit differs from the add button only by this LESSON_ID extra.
                startIntent.putExtra(AddLessonFragment.LESSON_ID, objects.get(info.position).get_id());
                LoadIntent loadIntent = new LoadIntent(getActivity(), startIntent);
                loadIntent.forResults(this).execute();
                return true;
            }
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled; both checks below are independent.
        if(requestCode == LoadIntent.REQUEST_CODE){
            // The returned intent is launched again as-is for a result, so its outcome comes back
            // through this method.
            if(resultCode == AddLessonFragment.ADD_LESSON_CODE){
                LoadIntent loadIntent = new LoadIntent(getActivity(), data);
                loadIntent.forResults(this).execute();
            }
            // Any RESULT_OK, from adding or editing, triggers a full reload of the list.
            if(resultCode == Activity.RESULT_OK) {
                addLessons();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Sets the activity title to the lessons heading each time the activity is created.
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).updateTitle(getString(R.string.my_lessons_title));
    }

}
