/*
 * Shows words with their meanings in a filterable list. The list given to the constructor is
 * stored as objects and also handed to ArrayAdapter, while fobjects is a copy taken at that
 * moment. The filter searches fobjects and refills objects in place. ArrayAdapter keeps the list
 * it was given, so the inherited count and items follow the filtered list.
 */
package pl.calsator.portal.adapters;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.json.Word;

public class WordsListAdapter extends ArrayAdapter<Word> implements Filterable {

    private FragmentActivity activity;
    static class ViewHolder {
        public TextView word;
        public TextView meaning;
    }

    private List<Word> objects;
    private List<Word> fobjects;

    public WordsListAdapter(FragmentActivity context, List<Word> objects) {
        super(context, R.layout.portal_word_row, objects);
        this.activity = context;
        this.fobjects = new ArrayList<>();
        this.objects = objects;
        this.fobjects.addAll(objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder in its tag, so inflating and looking up
        // views happen only for new rows.
        if (convertView == null) {
            LayoutInflater inflater = this.activity.getLayoutInflater();
            convertView = inflater.inflate(R.layout.portal_word_row, null);
            holder = new ViewHolder();
            holder.word = (TextView) convertView.findViewById(R.id.tableWord);
            holder.meaning = (TextView) convertView.findViewById(R.id.tableMeaning);
            convertView.setTag(holder);
        }
       // The holder is read back from the tag in both cases, so new and recycled rows are filled
       // the same way.
       ViewHolder finalholder = (ViewHolder) convertView.getTag();
            finalholder.word.setText(this.objects.get(position).getValue());
        finalholder.meaning.setText(this.objects.get(position).getMeaning());
       return convertView;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This also clears the caller's list, because objects is the same list the
                // constructor received.
                objects.clear();
                objects.addAll((List<Word>) filterResults.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Word> oklist = new ArrayList<Word>();
                // Lower-casing with Locale.ENGLISH keeps matching independent of the device
                // language. An empty query keeps every word, since every string starts with the
                // empty string.
                charSequence = charSequence.toString().toLowerCase(Locale.ENGLISH);
                    for (int i = 0; i < fobjects.size(); i++) {
                        Word it = fobjects.get(i);
                        // A prefix match on either field: "do" keeps "dog" and "Door" but not
                        // "undo".
                        if (it.getValue().toLowerCase(Locale.ENGLISH).startsWith(charSequence.toString()) || it.getMeaning().toLowerCase(Locale.ENGLISH).startsWith(charSequence.toString()))
                            oklist.add(it);
                    }
                    filterResults.count = oklist.size();
                    filterResults.values = oklist;
                return filterResults;
            }
        };
    }

}
