/*
 * Shows one note: reads its title and HTML content from the host activity's intent, renders the
 * content in a WebView, and uses the title as the activity title.
 */
package pl.calsator.portal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

public class NoteFragment extends Fragment {

    /**
     * Extra keys the launching intent must set; a missing extra comes back as null.
     */
    public static final String NOTE_NAME = "name";
    public static final String NOTE_CONTENT = "content";

    private String title;
    private String text;

    public static NoteFragment newInstance() {
        return new NoteFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        Intent intent = getActivity().getIntent();

        title = intent.getStringExtra(NOTE_NAME);
        text = intent.getStringExtra(NOTE_CONTENT);

        ((BaseActivity) getActivity()).updateTitle(title);

        WebView webView = (WebView) view.findViewById(R.id.text);
        // The content string is rendered as HTML in UTF-8, taken as it is (loadData would read
        // "%" and "#" in it as URL escapes).
        webView.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Applies the title again once the activity's creation has finished.
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).updateTitle(title);
    }

}
