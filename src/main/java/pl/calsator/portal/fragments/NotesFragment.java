/*
 * Lists the user's notes from the portal API and lets them add, edit, open or delete them.
 * onCreateView builds the list over a shared ArrayList and loads it with getNotes. The add button
 * and the edit item start BaseActivity hosting AddNoteFragment for a result, and onActivityResult
 * reloads the list when it comes back with RESULT_OK. Open starts NoteFragment without asking for
 * a result, and delete sends a DELETE request and drops the row locally on success. The adapter
 * holds the same list, so each change to it must be followed by notifyDataSetChanged.
 */
package pl.calsator.portal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import pl.calsator.portal.adapters.NotesListAdapter;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Note;

public class NotesFragment extends Fragment {

    private ListView listView;

    private NotesListAdapter mAdapter;

    /**
     * Backing list handed to the adapter by reference; the HTTP callbacks change this same
     * instance instead of replacing it, so the adapter keeps seeing the current notes.
     */
    private ArrayList<Note> objects = new ArrayList<>();

    public static NotesFragment newInstance() {
        return new NotesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_portal_list, container, false);
        // Kept because inside the click listener this refers to the anonymous listener, while
        // forResults needs the fragment itself.
        final Fragment frag = this;
        ImageButton b = (ImageButton) v.findViewById(R.id.addButton);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getActivity(), BaseActivity.class);
                myIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                myIntent.putExtra(BaseActivity.FragmentObjectTag, AddNoteFragment.class.getName());
                new LoadIntent(getActivity(), myIntent).forResults(frag).execute();
            }
        });

        listView = (ListView) v.findViewById(R.id.list);
        mAdapter = new NotesListAdapter(getActivity(), objects);
        listView.setAdapter(mAdapter);
        // Long-pressing a row then calls onCreateContextMenu, and the chosen item reaches
        // onContextItemSelected carrying the row position.
        registerForContextMenu(listView);
        // Notes are loaded on every view creation, so coming back to the fragment refreshes the
        // list.
        getNotes();
        return v;
    }

    // Get list of notes
    private void getNotes() {
        new HttpRequest<Note[]>(getActivity(), Api.GET_NOTES, HttpMethod.GET, Note[].class) {
            @Override
            public void success(Note[] response) {
                // Clearing first makes a reload replace the rows instead of appending to them; an
                // empty response leaves an empty list.
                objects.clear();
                for (Note note : response) {
                    objects.add(note);
                }

                ((NotesListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            // Failures leave the current list as it was.
            @Override
            public void error(Note[] response) {
            }
        }.execute();
    }

    // Delete note by id
    private void delNote(final int position, String id) {
        new HttpRequest<String>(getActivity(), String.format(Api.DEL_NOTE, id), HttpMethod.DELETE, String.class) {
            @Override
            public void success(String response) {
                // The position was captured when the menu item was chosen, and the id sent to the
                // server came from the same row, so both refer to the same note.
                objects.remove(position);

                ((NotesListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void error(String response) {
            }
        }.execute();
    }

    /*
        Context Menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.portal_notes_list_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.editItem:
                // Same target as the add button, but the row's name, content and id are attached.
                Intent myIntent = new Intent(getActivity(), BaseActivity.class);
                myIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                myIntent.putExtra(BaseActivity.FragmentObjectTag, AddNoteFragment.class.getName());
                myIntent.putExtra("name", objects.get(info.position).getName());
                myIntent.putExtra("content", objects.get(info.position).getContent());
                myIntent.putExtra(AddNoteFragment.NOTE_ID, objects.get(info.position).get_id());
                new LoadIntent(getActivity(), myIntent).forResults(this).execute();
                return true;
            case R.id.openItem:
                // Opens NoteFragment with the row's name and content; no result is requested, so
                // returning from it does not reload the list.
                myIntent = new Intent(getActivity(), BaseActivity.class);
                myIntent.putExtra(BaseActivity.FragmentObjectTag, NoteFragment.class.getName());
                myIntent.putExtra("name", objects.get(info.position).getName());
                myIntent.putExtra("content", objects.get(info.position).getContent());
                myIntent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                new LoadIntent(getActivity(), myIntent).execute();
                return true;
            case R.id.deleteItem:
                delNote(info.position, objects.get(info.position).get_id());
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from LoadIntent requests are handled. ADD_NOTE_CODE relaunches the returned
        // intent for another result, and RESULT_OK reloads the notes from the server.
        if (requestCode == LoadIntent.REQUEST_CODE) {
            if (resultCode == AddNoteFragment.ADD_NOTE_CODE) {
                new LoadIntent(getActivity(), data).forResults(this).execute();
            }

            if (resultCode == Activity.RESULT_OK) {
                getNotes();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Update action bar title
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.my_notes_title));
    }
}
