/*
 * Shows one table item in a dialog without a title: its word, its meaning, a button that speaks it
 * aloud, and any HTML sample sentences. The item must be passed in through setTableModel before
 * the view is built; otherwise the placeholder model with null fields is shown. The dialog closes
 * itself when the fragment pauses.
 */
package pl.calsator.mobile.dialog.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tools.TTSManager;

public class TableDialogFragment extends DialogFragment {

    public static final String TableDialogTag = "TableDialogFragment";
    private TableItemModel tm;

    public TableDialogFragment() {
        // Placeholder so that tm is not null before setTableModel is called.
        tm = new TableItemModel(null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_table, container);
        TextView description = (TextView) view.findViewById(R.id.tableWord);
        TextView translation = (TextView) view.findViewById(R.id.tableMeaning);
        ImageButton playic = (ImageButton) view.findViewById(R.id.tablePlay);
        LinearLayout lLayout = (LinearLayout) view.findViewById(R.id.samples);
        description.setText(tm.getWord());
        translation.setText(tm.getMeaning());
        playic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads tm at click time, so it speaks whichever model is current then.
                TTSManager.sayIt(tm.getSpeaking());
            }
        });
        try {
            // Each sample becomes a new TextView with its HTML rendered; when there are no samples
            // the container is hidden.
            for (String sample : tm.getSamples()) {
                TextView textView = new TextView(getActivity());
                textView.setText(Html.fromHtml(sample));
                lLayout.addView(textView);
            }
            if (tm.getSamples().isEmpty()) lLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        // Removes the dialog's title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    /**
     * Passing data to a dialog fragment.
     *
     * @param tableModel
     */
    public void setTableModel(TableItemModel tableModel) {
        tm = tableModel;
    }

    @Override
    public void onPause() {
        super.onPause();
        // getDialog() can be null when the fragment is not shown as a dialog, hence the check.
        if (getDialog() != null && getDialog().isShowing()) {
            this.getDialog().dismiss();
        }
    }
}
