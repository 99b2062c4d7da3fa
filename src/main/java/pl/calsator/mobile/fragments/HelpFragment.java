/*
 * Help screen that renders the help string resource as HTML and sets the title once attached to
 * its BaseActivity host.
 */
package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

public class HelpFragment extends Fragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        TextView t = (TextView) rootView.findViewById(R.id.help);
        // The help text is stored as HTML, so Html.fromHtml turns its tags into styled spans.
        t.setText(Html.fromHtml(getString(R.string.help)));

        // LinkMovementMethod makes links in the rendered HTML respond to taps.
        t.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_faq));
    }

}
