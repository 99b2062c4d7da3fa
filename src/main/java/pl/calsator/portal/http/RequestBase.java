/*
 * Shares progress-dialog handling among request classes. It holds the activity, creates one
 * indeterminate ProgressDialog on first use and reuses it afterwards. showProgressDialog(Boolean)
 * turns the dialog off before a request starts. Request tasks call showLoadingProgressDialog in
 * onPreExecute and dismissProgressDialog in onPostExecute.
 */
package pl.calsator.portal.http;

import android.app.Activity;
import android.app.ProgressDialog;

import pl.calsator.mobile.learning.app.R;

public class RequestBase{

    protected Activity activity;
    private Boolean showProgressDialog;
    private ProgressDialog progressDialog;

    RequestBase(Activity activity) {
        this.activity = activity;
        this.showProgressDialog = true;
    }

    void showLoadingProgressDialog() {
        showProgressDialog(activity.getResources().getString(R.string.loading));
    }

    private void showProgressDialog(CharSequence message) {
        if (this.showProgressDialog) {
            // Created on first show and reused afterwards, so repeated requests update one
            // dialog's message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setIndeterminate(true);
            }

            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    void dismissProgressDialog() {
        // Skipped when no dialog was ever created, for example when showing is turned off.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog(Boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }
}
