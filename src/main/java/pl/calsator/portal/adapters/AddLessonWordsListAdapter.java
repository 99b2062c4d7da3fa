/*
 * Backs a checkable word list used to build a lesson. Each row shows a word and its meaning, is
 * shaded gray when the word already has lessons, and flips the word's selected flag when tapped.
 * objects holds the rows being shown and is refilled by the filter, while fobjects is a full copy
 * taken at construction that filtering and getSelectedWords read. Both lists hold the same
 * WordListElement instances, so a selection made on a visible row is also seen through fobjects.
 * showAllWords builds a list of hidden indexes for each list, and getCount and getView skip those
 * rows.
 */
package pl.calsator.portal.adapters;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.json.Word;
import pl.calsator.portal.models.WordListElement;

public class AddLessonWordsListAdapter extends ArrayAdapter<WordListElement> implements Filterable {

    private FragmentActivity activity;
    /**
     * Keeps a row's child views in the row's tag, so a recycled row is filled without calling
     * findViewById again.
     */
    static class ViewHolder {
        public TextView word;
        public TextView meaning;
        public CheckBox select;
    }


    private List<WordListElement> objects;
    private List<WordListElement> fobjects;

    /**
     * Indexes into objects that getView skips, kept in ascending order; fhiddenPositions holds the
     * same indexes for fobjects, and an empty filter query restores them.
     */
    private ArrayList<Integer> hiddenPositions = new ArrayList<>();
    private ArrayList<Integer> fhiddenPositions = new ArrayList<>();

    /**
     * The list passed in becomes objects and is also the list given to ArrayAdapter, so the
     * filter's clear and refill change it in place.
     */
    public AddLessonWordsListAdapter(FragmentActivity context, ArrayList<WordListElement> objects) {
        super(context, R.layout.portal_select_word_row, objects);
        this.activity = context;
        this.objects = objects;
        this.fobjects = new ArrayList<>();
        this.fobjects.addAll(this.objects);
    }

    /**
     * Recomputes hiddenPositions from the current objects and fhiddenPositions from fobjects, so
     * both stay right while a filter is active.
     */
    public void showAllWords(Boolean showAll) {

        this.hiddenPositions.clear();
        this.fhiddenPositions.clear();
        // showAll true leaves both lists empty, so every row shows. False hides each word whose
        // hasLessons is true, adding indexes in the ascending order that getView's mapping needs.
        if (!showAll) {
            for (int i = 0 ; i < this.objects.size() ; i++) {
                if (this.objects.get(i).hasLessons()) {
                    this.hiddenPositions.add(i);
                }
            }
            for (int i = 0 ; i < this.fobjects.size() ; i++) {
                if (this.fobjects.get(i).hasLessons()) {
                    this.fhiddenPositions.add(i);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts visible rows only: with 5 words, 2 of them hidden, the list reports 3.
        return this.objects.size() - this.hiddenPositions.size();
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder = null;
        // map the visible position to an index in objects, skipping hidden rows
        int exclusive_position = position;
        // This only works because hiddenPositions is ascending. With hidden [1, 3], visible
        // position 2 passes 1 and becomes 3, then passes 3 and becomes 4, so the row shows
        // objects[4].
        for (Integer hiddenPosition : hiddenPositions) {
            if (hiddenPosition <= exclusive_position) {
                exclusive_position += 1;
            }
        }
       if (row == null) {
           LayoutInflater inflater = this.activity.getLayoutInflater();
           row = inflater.inflate(R.layout.portal_select_word_row, null);
           holder = new ViewHolder();
           holder.word = (TextView) row.findViewById(R.id.tableWord);
           holder.meaning = (TextView) row.findViewById(R.id.tableMeaning);
           holder.select = (CheckBox) row.findViewById(R.id.selectWord);
           row.setTag(holder);
       }
        final ViewHolder finalholder = (ViewHolder) row.getTag();
        finalholder.word.setText(this.objects.get(exclusive_position).getValue());
        finalholder.meaning.setText(this.objects.get(exclusive_position).getMeaning());
        // The background is reset first because a recycled row may still carry the gray of a word
        // it showed before.
        row.setBackgroundColor(Color.TRANSPARENT);

    if (this.objects.get(exclusive_position).hasLessons()) {
        row.setBackgroundColor(ContextCompat.getColor(
                this.getContext(), R.color.light_gray));
    }
        finalholder.select.setTag(exclusive_position);
        // The checkbox is set from the model on every bind, since the same view may have shown a
        // different word before.
        finalholder.select.setChecked(this.objects.get(exclusive_position).getSelected());
        final int finalPosition = exclusive_position;
        // The listener is replaced on each bind, so a recycled row writes to the word it shows
        // now, not the one it first showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalholder.select.setChecked(!finalholder.select.isChecked());
                objects.get(finalPosition).setSelected(finalholder.select.isChecked());
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The hidden rows change here, on the UI thread, together with the list they index.
                hiddenPositions.clear();
                if (charSequence == null || charSequence.length() == 0) {
                    hiddenPositions.addAll(fhiddenPositions);
                }
                objects.clear();
                objects.addAll((List<WordListElement>) filterResults.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<WordListElement> oklist = new ArrayList<WordListElement>();
                // An empty query restores the full list and (in publishResults) its hidden rows; a
                // non-empty query instead drops hidden words from the results, and publishResults
                // clears hiddenPositions, because indexes would no longer line up.
                if (charSequence == null || charSequence.length() == 0) {
                    filterResults.count = fobjects.size();
                    filterResults.values = fobjects;

                } else {
                    // Matching is a case-insensitive prefix test on either the word or its
                    // meaning, in the default locale: the query "Ca" keeps "cat" and "cable" but
                    // not "scat".
                    charSequence = charSequence.toString().toLowerCase();
                    for (int i = 0 ; i < fobjects.size() ; i++) {
                        if (!fhiddenPositions.contains(i)) {
                            WordListElement it = fobjects.get(i);
                            if (it.getValue().toLowerCase().startsWith(charSequence.toString()) || it.getMeaning().toLowerCase().startsWith(charSequence.toString()))
                                oklist.add(it);
                        }
                    }
                    filterResults.count = oklist.size();
                    filterResults.values = oklist;
                }
                return filterResults;
            }
        };
    }

    /**
     * Looks at fobjects, so words selected but currently filtered out are returned too.
     */
    public String[] getSelectedWords() {
        // Ids come out in fobjects order; when nothing is selected the result is an empty array.
        ArrayList<String> selection = new ArrayList<>();
        for (WordListElement word : this.fobjects) {
            if (word.getSelected()) {
                selection.add(word.get_id());
            }
        }
        String[] words = new String[selection.size()];
        for (int i = 0; i < selection.size(); i++) {
            words[i] = selection.get(i);
        }
        return words;
    }

    /**
     * Only sets flags and never clears them. It does not notify the list, so rows already drawn
     * keep their old checkbox until redrawn, and it walks objects, so during a filter only words
     * in the filtered list are marked.
     */
    public void setSelectedWords(Word[] lessonWords) {
        for (Word lessonWord : lessonWords) {
            for (WordListElement word : this.objects) {
                if (word.get_id().equals(lessonWord.get_id())) {
                    word.setSelected(true);
                }
            }
        }
    }


}
