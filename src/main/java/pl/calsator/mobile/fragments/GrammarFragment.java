/*
 * Grammar list screen: it parses grammar.xml from the assets into FileModel entries, filtered by
 * group when one is set, and shows them through a TablesArrayAdapter given the string "grammar".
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

public class GrammarFragment extends Fragment {
    private List<FileModel> tablesList = new ArrayList<FileModel>();
    private ListView listView;
    private TablesArrayAdapter mAdapter;
    /**
     * setGroup must be called before the view is created to take effect; a null group is passed on
     * to the parser as is.
     */
    private String group = null;

    public static GrammarFragment newInstance() {
        return new GrammarFragment();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        // On a parse or read error the trace is printed and tablesList keeps its previous value,
        // initially empty, so the screen shows an empty list rather than failing.
        try {
            tablesList = XMLParser.getFilesFromResources(
                    Tools.getXmlPullParserFromAsset(getActivity(), "grammar.xml"), group);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        listView = (ListView) rootView.findViewById(R.id.listView);
        mAdapter = new TablesArrayAdapter(getActivity(), tablesList, "grammar");
        listView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title is set here, after the activity exists, and the cast requires the host to be a
        // BaseActivity.
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_grammar));
    }

}
