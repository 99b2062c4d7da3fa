/*
 * Shows each lesson as a row with its name, a round blue level marker and a menu button, and opens
 * the lesson's words when a row is tapped. getView inflates a new row on every call instead of
 * reusing convertView. Each click builds an Intent for BaseActivity that names WordPagerFragment
 * and carries the lesson's id and name, then hands it to LoadIntent. The adapter itself is
 * registered as the context menu listener of every row.
 */
package pl.calsator.portal.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.portal.fragments.WordPagerFragment;
import pl.calsator.portal.json.Lesson;

public class LessonsListAdapter extends ArrayAdapter<Lesson> implements
        View.OnCreateContextMenuListener {
    private final Context context;
    private final ArrayList<Lesson> values;

    public LessonsListAdapter(Context context, ArrayList<Lesson> values) {
        super(context, R.layout.view_lessons_item, values);
        this.context = context;
        this.values = values;
    }

    /**
     * position is final so that the click listener, run later, reads the lesson at this same index
     * when the row is tapped.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.view_lessons_item, parent, false);
        TextView lessonName = (TextView) rowView.findViewById(R.id.lessonName);
        FrameLayout level = (FrameLayout) rowView.findViewById(R.id.level);
        ImageButton contextMenu = (ImageButton) rowView.findViewById(R.id.rowMenu);

        // The menu button only asks for a context menu; the menu itself is built through the row's
        // listener, which is set to this adapter below.
        contextMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.showContextMenu();
            }
        });
        lessonName.setText(this.values.get(position).getName());
        level.setBackgroundResource(R.drawable.button_round_blue);
        rowView.setOnCreateContextMenuListener(this);
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras name the fragment class under BaseActivity's key, and the lesson id
                // and name under WordPagerFragment's keys; the menu index goes under a literal
                // key.
                Intent intent = new Intent(v.getContext(), BaseActivity.class);
                intent.putExtra(
                        BaseActivity.FragmentObjectTag,
                        WordPagerFragment.class
                                .getName());
                intent.putExtra(
                        WordPagerFragment.LESSON_ID,
                        values.get(position).get_id());
                intent.putExtra(
                        WordPagerFragment.PAGE_TITLE,
                        values.get(position).getName());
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
