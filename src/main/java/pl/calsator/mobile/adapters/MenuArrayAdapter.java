/*
 * Builds menu rows from an array of models, each with a title and icon, dimming entries that are
 * not enabled.
 */
package pl.calsator.mobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.MenuListModel;

public class MenuArrayAdapter extends ArrayAdapter<MenuListModel> {
    private final Context context;
    private final MenuListModel[] values;

    public MenuArrayAdapter(Context context, MenuListModel[] values) {
        super(context, R.layout.view_menu_button, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.view_menu_button, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.mainText);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.ico);

        textView.setText(values[position].getTitle());
        imageView.setImageResource(values[position].getIcoId());

        // Disabled entries are made clickable so they take the touch themselves and the list's
        // item-click handling does not receive them; enabled ones stay non-clickable and pass taps
        // to the list.
        textView.setClickable(!values[position].getEnabled());
        imageView.setClickable(!values[position].getEnabled());
        rowView.setClickable(!values[position].getEnabled());

        // Disabled rows are drawn at 30% opacity; rows are freshly inflated, so enabled ones need
        // no reset.
        if (!values[position].getEnabled())
            rowView.setAlpha(0.3f);

        return rowView;
    }
}
