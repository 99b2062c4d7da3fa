/*
 * Shows a full-window help screen for the dictionary; a tap anywhere on it stores
 * show_dictionary_help as false in the default shared preferences and closes the activity.
 */
package pl.calsator.mobile.learning.app;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

public class HelpDictionaryActivity extends Activity {
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_help_dictionary);
        RelativeLayout helpWindow = (RelativeLayout) findViewById(R.id.HelpWindow);

        helpWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes the preference synchronously, so the flag is stored before
                // finish() runs.
                SharedPreferences preferences =
                        PreferenceManager.getDefaultSharedPreferences(v.getContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("show_dictionary_help", false);
                editor.commit();
                activity.finish();
            }
        });
    }
}
