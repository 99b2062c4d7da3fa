/*
 * Lists lesson categories using the lesson row layout, with the same name, progress and
 * level-color display, and hides the row menu button. Tapping a row opens a lessons list filtered
 * to that category.
 */
package pl.calsator.mobile.adapters;

import android.content.Context;
import android.content.Intent;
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
import pl.calsator.mobile.fragments.LessonsListFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.tasks.LoadIntent;

public class LessonsCategoriesArrayAdapter extends ArrayAdapter<LessonsListModel> {
    private final Context context;
    private final ArrayList<LessonsListModel> values;

    public LessonsCategoriesArrayAdapter(Context context, ArrayList<LessonsListModel> values) {
        super(context, R.layout.view_lessons_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call rather than reusing convertView, so the color and
        // visibility changes below never leak between rows.
        View rowView = inflater.inflate(R.layout.view_lessons_item, parent, false);
        TextView lessonName = (TextView) rowView.findViewById(R.id.lessonName);
        FrameLayout level = (FrameLayout) rowView.findViewById(R.id.level);
        ImageButton rowMenu = (ImageButton) rowView.findViewById(R.id.rowMenu);
        ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
        // Read once and used for both the name color and the progress bar.
        int progress = values.get(position).getProgress();

        // Categories show no menu button; GONE also frees its layout space.
        rowMenu.setVisibility(View.GONE);

        lessonName.setText(values.get(position).getName());

        // Progress above 30 turns the name white; at 30 or below, the layout's own color stays.
        if (progress > 30)
            lessonName.setTextColor(context.getResources().getColor(R.color.white));

        // COMPLETED maps to green, IN_PROGRESS to orange and every other level to blue, as in the
        // lessons list.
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

        rowView.setOnClickListener(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View view) {
                                           // Opens BaseActivity hosting LessonsListFragment in
                                           // CATEGORY mode, with this row's name as the category
                                           // and the blank menu index, started through LoadIntent.
                                           Intent intent = new Intent(view.getContext(), BaseActivity.class);
                                           intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                                           intent.putExtra(BaseActivity.FragmentObjectTag, LessonsListFragment.class.getName());
                                           intent.putExtra(LessonsListFragment.LEVEL_TAG, "CATEGORY");
                                           // The category is passed by its display name, not an
                                           // id.
                                           intent.putExtra(LessonsListFragment.CATEGORY_TAG, values.get(position).getName());
                                           new LoadIntent(view.getContext(), intent).execute();
                                       }
                                   }

        );

        return rowView;
    }
}
