/*
 * Asks the user to rate the app, offering to open the store page or dismiss. Building the dialog
 * clears show_rate_dialog at once, so the dialog counts as shown whichever button is pressed, or
 * if none is.
 */
package pl.calsator.mobile.dialog.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;

import pl.calsator.mobile.learning.app.R;

/**
 * Rate app dialog.
 *
 */
public class RateAppDialogFragment extends DialogFragment {


    public Dialog onCreateDialog(Bundle savedInstanceState) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("show_rate_dialog", false);
        // commit is synchronous, so the flag is stored before the dialog is built.
        edit.commit();

        return new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.rate_title))
                .setMessage(getResources().getString(R.string.rate_text))
                .setPositiveButton(getResources().getString(R.string.rate_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // ACTION_VIEW on the market_url resource lets the system choose an
                                // app to open the link.
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                                        .setData(Uri.parse(getResources().getString(R.string.market_url)));
                                startActivity(goToMarket);
                            }
                        }
                )
                .setNegativeButton(getResources().getString(R.string.rate_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only closes the dialog; the preference already written stays
                                // false.
                                dialog.dismiss();
                            }
                        }
                )
                .create();

    }

}
