/*
 * Lists notes by name in the lessons row layout, each row with a menu button, and opens a note
 * when its row is tapped. As in the lessons list, every getView call inflates a new row. Each
 * click builds an Intent for BaseActivity that names NoteFragment and carries the note's name and
 * content under the literal keys "name" and "content", then runs it through LoadIntent.
 */
package pl.calsator.portal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.portal.fragments.NoteFragment;
import pl.calsator.portal.json.Note;

public class NotesListAdapter extends ArrayAdapter<Note> implements
        View.OnCreateContextMenuListener {
    private final Context context;
    private final ArrayList<Note> values;

    public NotesListAdapter(Context context, ArrayList<Note> values) {
        // Reuses view_lessons_item, so the note's name goes into that layout's lessonName view.
        super(context, R.layout.view_lessons_item, values);
        this.context = context;
        this.values = values;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.view_lessons_item, parent, false);
        TextView lessonName = (TextView) rowView.findViewById(R.id.lessonName);
        ImageButton contextMenu = (ImageButton) rowView.findViewById(R.id.rowMenu);
        // The menu button opens the context menu, which the row builds through this adapter's
        // listener.
        contextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.showContextMenu();
            }
        });
        lessonName.setText(this.values.get(position).getName());
        rowView.setOnCreateContextMenuListener(this);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a lesson, a note is passed by its name and full content rather than by an
                // id.
                Intent intent = new Intent(v.getContext(), BaseActivity.class);
                intent.putExtra(
                        BaseActivity.FragmentObjectTag,
                        NoteFragment.class.getName());
                intent.putExtra(
                        "name",
                        values.get(position).getName());
                intent.putExtra(
                        "content",
                        values.get(position).getContent());
                intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                new LoadIntent(v.getContext(), intent).execute();
            }
        });
        return rowView;
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
    }
}
