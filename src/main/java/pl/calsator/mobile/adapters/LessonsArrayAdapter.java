/*
 * Lists lessons, showing each one's name, a progress bar and a level color, and opens the lesson's
 * word pager when a row is tapped. Each row also has a menu button that opens its context menu.
 * The adapter registers itself as every row's context-menu listener.
 */
package pl.calsator.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.WordPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.tasks.LoadIntent;

public class LessonsArrayAdapter extends ArrayAdapter<LessonsListModel> implements View.OnCreateContextMenuListener {
    private final Context context;
    private final ArrayList<LessonsListModel> values;

    public LessonsArrayAdapter(Context context, ArrayList<LessonsListModel> values) {
        super(context, R.layout.view_lessons_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, ignoring convertView, so no state from a previous
        // row carries over.
        View rowView = inflater.inflate(R.layout.view_lessons_item, parent, false);
        TextView lessonName = (TextView) rowView.findViewById(R.id.lessonName);
        FrameLayout level = (FrameLayout) rowView.findViewById(R.id.level);
        ImageButton rowMenu = (ImageButton) rowView.findViewById(R.id.rowMenu);
        ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
        // Read once and used for both the text color and the progress bar.
        int progress = values.get(position).getProgress();

        rowMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.showContextMenu();
            }
        });

        lessonName.setText(values.get(position).getName());

        // Progress above 30 turns the name white, so 31 is white and 30 keeps the layout's color;
        // a fresh row needs no reset for lower values.
        if (progress > 30)
            lessonName.setTextColor(context.getResources().getColor(R.color.white));

        // COMPLETED rows get green, IN_PROGRESS orange and any other level blue.
        switch (values.get(position).getLevel()) {
            case COMPLETED:
                level.setBackgroundResource(R.drawable.button_round_green);
                break;
            case IN_PROGRESS:
                level.setBackgroundResource(R.drawable.button_round_orange);
                break;
            default:
                level.setBackgroundResource(R.drawable.button_round_blue);
                break;
        }

        progressBar.setProgress(progress);

        // This adapter builds the context menu for every row.
        rowView.setOnCreateContextMenuListener(this);
        rowView.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           // Opens BaseActivity hosting WordPagerFragment for this
                                           // lesson, passing its id and its name as page title,
                                           // with the blank menu index; the launch goes through
                                           // LoadIntent.
                                           Intent intent = new Intent(view.getContext(), BaseActivity.class);
                                           intent.putExtra(BaseActivity.FragmentObjectTag, WordPagerFragment.class.getName());
                                           // The item is read from the list when the row is
                                           // tapped, so it reflects the list's contents at that
                                           // time.
                                           intent.putExtra(WordPagerFragment.LESSON_ID, values.get(position).getId());
                                           intent.putExtra(WordPagerFragment.PAGE_TITLE, values.get(position).getName());
                                           intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                                           new LoadIntent(view.getContext(), intent).execute();
                                       }
                                   }

        );

        return rowView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }
}
