/*
 * Supplies autocomplete suggestions by querying the database for dictionary words matching the
 * typed text. The query runs on a filter worker thread, and the result list is swapped in on the
 * UI thread. Rows show each item's word and meaning. getCount, getItem and getView read only the
 * last published result, not the array held by the parent adapter.
 */
package pl.calsator.mobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tools.Tools;

public class DictionaryAutocompleteAdapter extends ArrayAdapter<TableItemModel> implements Filterable {

    private final DBAdapter db;
    private Context context;
    /**
     * Null until the first filter result with values is published; replaced wholesale on each
     * publish.
     */
    private ArrayList<TableItemModel> resultList;
    private int viewResourceId;


    public DictionaryAutocompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        // One DBAdapter per adapter, opened and closed around each query in performFiltering.
        db = new DBAdapter(context);
        this.viewResourceId = textViewResourceId;
        this.context = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; a recycled row is refilled with the item at
        // this position.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(viewResourceId, null);
        }

        TextView word = (TextView) convertView.findViewById(R.id.word);
        TextView meaning = (TextView) convertView.findViewById(R.id.meaning);

        TableItemModel dict = resultList.get(position);

        if (dict != null) {
            word.setText(dict.getWord());
            meaning.setText(dict.getMeaning());
        }

        return convertView;
    }


    public int getCount() {
        return resultList.size();
    }

    public TableItemModel getItem(int position) {
        return resultList.get(position);
    }


    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint returns empty results with null values and a count of zero.
                if (constraint != null) {
                    db.open();
                    // The context must be an Activity, or this cast fails. This runs on a worker
                    // thread, so the words go to publishResults and not into resultList, which the
                    // list reads on the UI thread.
                    ArrayList<TableItemModel> words = db.getDictionaryWords(constraint.toString(), Tools.getDictionaryLang((Activity) context));
                    db.close();

                    filterResults.values = words;
                    filterResults.count = words.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Null values keep the previous list; a zero count then invalidates the data set,
                // while any results notify a change.
                if (results.values != null) {
                    resultList = (ArrayList<TableItemModel>) results.values;
                }
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
