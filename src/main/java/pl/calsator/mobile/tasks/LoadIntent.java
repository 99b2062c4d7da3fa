/*
 * Shows an indeterminate progress dialog while an Intent is launched, either from a Fragment that
 * expects a result or directly from a Context. onPreExecute builds and shows the dialog from the
 * weakly held context, doInBackground starts the activity, and onPostExecute dismisses the dialog.
 * forResults must be called before execute for the fragment path to be taken.
 */
package pl.calsator.mobile.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.lang.ref.WeakReference;

import pl.calsator.mobile.learning.app.R;

public class LoadIntent extends AsyncTask<Void, Void, Void> {

    /**
     * Passed to startActivityForResult in result mode, so the fragment's onActivityResult receives
     * this code back.
     */
    public static final int REQUEST_CODE = 1;

    private boolean forResults=false;
    private WeakReference<Context> context;
    private Intent intent;
    private Fragment fragment;
    private ProgressDialog dialog;

    public LoadIntent(Context context, Intent intent) {
        this.context=new WeakReference<Context>(context);
        this.intent=intent;
    }

    public LoadIntent forResults(Fragment fragment){
        this.forResults=true;
        this.fragment=fragment;
        return this;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(context.get());
        dialog.setIndeterminate(true);
        dialog.setMessage(context.get().getString(R.string.loading));
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        try{
            // A failing dismiss is only logged, so the task still finishes normally.
            dialog.dismiss();
        }catch (Exception e){
            Log.d("LOADINTENT", e.toString());
        }

    }

    @Override
    protected Void doInBackground(Void... params) {

        if(forResults)
            fragment.startActivityForResult(intent, REQUEST_CODE);
        else
            context.get().startActivity(intent);
        return null;
    }
}
