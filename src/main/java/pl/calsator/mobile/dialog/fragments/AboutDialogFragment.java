/*
 * Shows a fixed about layout in a dialog titled with the about string.
 */
package pl.calsator.mobile.dialog.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.calsator.mobile.learning.app.R;

public class AboutDialogFragment extends DialogFragment {

    /**
     * DialogFragment needs a public no-argument constructor so the system can recreate the
     * fragment.
     */
    public AboutDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_dialog, container);
        getDialog().setTitle(getResources().getString(R.string.about));
        return view;
    }
}
