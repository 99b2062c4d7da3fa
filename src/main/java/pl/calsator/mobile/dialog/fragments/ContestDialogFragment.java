/*
 * Shows a contest dialog whose title and HTML body come from the contest.xml asset, with a
 * checkbox that turns off a start-up preference and a button that closes the dialog. The content
 * is parsed each time the view is built. If parsing fails, the empty default pair leaves the title
 * and text blank instead of crashing.
 */
package pl.calsator.mobile.dialog.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

public class ContestDialogFragment extends DialogFragment {

    /**
     * Tag that callers can pass when showing this dialog.
     */
    public static String DIALOG_TAG = "ContestDialogTag";

    public ContestDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contest_dialog, container);
        Pair<String, String> dialogContent = new Pair<>("", "");
        try {
            dialogContent = XMLParser.getDialogContent(Tools.getXmlPullParserFromAsset(getActivity(), "contest.xml"));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        getDialog().setTitle(dialogContent.first);
        TextView contest = (TextView) view.findViewById(R.id.contestText);
        // LinkMovementMethod makes links in the HTML body respond to taps; without it they would
        // render but do nothing.
        contest.setMovementMethod(LinkMovementMethod.getInstance());
        contest.setText(Html.fromHtml(dialogContent.second));
        ((CheckBox) view.findViewById(R.id.checkBox1))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                // Stores show_start_dialog as the box shows it, so checking
                                // the box again sets it back to true.
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(buttonView.getContext());
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putBoolean("show_start_dialog", isChecked);
                                // commit writes synchronously, so the preference is saved
                                // before the listener returns.
                                editor.commit();

                            }
                        }
                );

        ((Button) view.findViewById(R.id.button1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses cancel rather than dismiss, so any cancel listener on the dialog runs too.
                getDialog().cancel();
            }
        });

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
