/*
 * Lists ListItemModel entries with a title and subtitle, and a click on a row opens BaseActivity
 * with the fragment class name taken from the model. The model's params map can add two optional
 * string extras. Each of their keys is used both to look up the value in the map and as the intent
 * extra key.
 */
package pl.calsator.mobile.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.ListItemModel;
import pl.calsator.mobile.tasks.LoadIntent;

public class TestArrayAdapter extends ArrayAdapter<ListItemModel> {
    /**
     * Intent extra keys; EXTRA_PARAM and CLASS_NAME are also the keys looked up in each item's
     * params map.
     */
    public static String TITLE = "title";
    public static String EXTRA_PARAM = "extra";
    public static String CLASS_NAME = "class";

    private final Context context;
    private final List<ListItemModel> values;

    public TestArrayAdapter(final Context context, final List<ListItemModel> values) {
        super(context, R.layout.view_simple_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call, and its click listener captures this position.
        View rowView = inflater.inflate(R.layout.view_simple_item, parent, false);
        TextView name = rowView.findViewById(R.id.name);
        TextView subname = rowView.findViewById(R.id.subname);
        name.setText(values.get(position).getTitle());
        subname.setText(values.get(position).getSubtitle());

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(v.getContext(), BaseActivity.class);
                HashMap<String, Object> params = values.get(position).getParams();

                intent.putExtra(BaseActivity.FragmentObjectTag, values.get(position).getClassName());
                intent.putExtra(TestArrayAdapter.TITLE, values.get(position).getTitle());
                // Only keys present in the map are copied, and each value is sent as its
                // toString() text, so a missing key leaves that extra out of the intent.
                if (params.containsKey(EXTRA_PARAM)) {
                    intent.putExtra(TestArrayAdapter.EXTRA_PARAM, params.get(EXTRA_PARAM).toString());
                }
                if (params.containsKey(CLASS_NAME)) {
                    intent.putExtra(TestArrayAdapter.CLASS_NAME, params.get(CLASS_NAME).toString());
                }
                // This is the same menu index extra the tables adapter sends, set to the BLANK
                // entry.
                intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
                new LoadIntent(v.getContext(), intent).execute();
            }
        });

        return rowView;
    }
}
