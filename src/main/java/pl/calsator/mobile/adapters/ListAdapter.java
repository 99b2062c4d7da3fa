/*
 * Shows word and meaning rows, each with a speak button, and opens a detail dialog when a row is
 * tapped. Rows can be filtered by prefix. Filtering scans a private copy of the full list made at
 * construction and rewrites the caller's list in place, which the parent adapter also displays.
 * The copy therefore stays the unfiltered source across repeated filters.
 */
package pl.calsator.mobile.adapters;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.calsator.mobile.dialog.fragments.TableDialogFragment;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tools.TTSManager;

public class ListAdapter extends ArrayAdapter<TableItemModel> implements Filterable {

    private FragmentActivity activity;
    /**
     * Unfiltered snapshot taken in the constructor and never changed afterwards, so each filter
     * starts from all items.
     */
    private List<TableItemModel> fobjects;
    /**
     * The caller's list, also handed to the parent adapter; publishResults clears and refills it
     * in place.
     */
    private List<TableItemModel> objects;

    public ListAdapter(FragmentActivity context, List<TableItemModel> objects) {

        super(context, R.layout.tables_row, objects);
        this.activity = context;
        this.fobjects = new ArrayList<>();
        this.objects = objects;
        this.fobjects.addAll(objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are looked up once per inflated row and cached in a holder stored as the row's
        // tag.
        if (convertView == null) {
            convertView = this.activity.getLayoutInflater().inflate(R.layout.tables_row, null);

            ViewHolder holder = new ViewHolder();
            holder.word = (TextView) convertView.findViewById(R.id.tableWord);
            holder.meaning = (TextView) convertView.findViewById(R.id.tableMeaning);
            holder.play = (ImageButton) convertView.findViewById(R.id.tablePlay);
            convertView.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        holder.word.setText(objects.get(position).getWord());
        holder.meaning.setText(objects.get(position).getMeaning());
        // Listeners are rebound on every call because a recycled row may now show a different
        // position.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the word of the item at this position.
                TTSManager.sayIt(objects.get(position).getWord());
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = activity.getSupportFragmentManager();
                TableDialogFragment tableModal = new TableDialogFragment();
                tableModal.setTableModel(objects.get(position));
                tableModal.show(fm, "TableDialogFragment");
            }
        });

        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Changes the caller's list, so any code holding that list sees the filtered
                // items.
                objects.clear();
                objects.addAll((List<TableItemModel>) results.values);
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();
                List<TableItemModel> filteredList = new ArrayList<>();

                // Matching is case-insensitive on a prefix of either the word or the meaning: "ca"
                // keeps Cat and an item meaning car, and an empty constraint keeps all items.
                constraint = constraint.toString().toLowerCase(Locale.ENGLISH);
                for (int i = 0; i < fobjects.size(); i++) {
                    TableItemModel c = fobjects.get(i);
                    if (c.getWord().toLowerCase(Locale.ENGLISH).startsWith(constraint.toString()) || c.getMeaning().toLowerCase(Locale.ENGLISH).startsWith(constraint.toString())) {
                        filteredList.add(c);
                    }
                }

                results.count = filteredList.size();
                results.values = filteredList;
                return results;
            }
        };
    }


    static class ViewHolder {
        public TextView word;
        public TextView meaning;
        public ImageButton play;
    }

}
