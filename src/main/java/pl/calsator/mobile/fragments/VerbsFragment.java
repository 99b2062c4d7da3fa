/*
 * Builds the verbs list screen. Each time the view is created, the verb list asset named by
 * Tools.VERBS_LIST_FILE is parsed into FileModel entries and bound to the list view through
 * TablesArrayAdapter together with Tools.VERBS_FOLDER. Once the activity exists, the section title
 * is set through BaseActivity.updateTitle, so the host must be a BaseActivity.
 */
package pl.calsator.mobile.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.mobile.adapters.TablesArrayAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.FileModel;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

/**
 * Lists the verb files from verbs.xml in assets; a row opens its file from the verbs folder.
 */
public class VerbsFragment extends Fragment {
    /**
     * Starts as an empty list, so the adapter still gets a list when parsing fails and the
     * assignment below is skipped.
     */
    private List<FileModel> verbsList = new ArrayList<FileModel>();
    private ListView listView;
    private TablesArrayAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        // On a parse or read failure the error is only printed and the list stays empty.
        try {
            // This runs on every onCreateView, so a recreated view parses the asset again rather
            // than reusing the earlier list.
            verbsList = XMLParser.getFilesFromResources(
                    Tools.getXmlPullParserFromAsset(getActivity(), Tools.VERBS_LIST_FILE));
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        listView = (ListView) rootView.findViewById(R.id.listView);
        // The folder is handed to the adapter alongside the listed file names.
        mAdapter = new TablesArrayAdapter(getActivity(), verbsList, Tools.VERBS_FOLDER);
        listView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // If the host is not a BaseActivity, the cast on the next line throws ClassCastException.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_vocab));
    }
}
