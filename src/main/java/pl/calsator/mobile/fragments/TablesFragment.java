/*
 * Shows the table files listed in the tables.xml asset for one group in a ListView through
 * TablesArrayAdapter. setGroup has to be called before the view is created, because onCreateView
 * reads the group once, when parsing. A parse or read failure is only printed, and the list then
 * shows whatever tablesList held before, which at first is empty.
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

public class TablesFragment extends Fragment{
	
	private ListView listView;
	private TablesArrayAdapter mAdapter = null;
	
	private List<FileModel> tablesList = new ArrayList<FileModel>();
	private String group = null;
	
	public static TablesFragment newInstance(){
		return new TablesFragment();
	}
	
	/**
	 * Stored as given, a null included, and used only on the next onCreateView.
	 */
	public void setGroup(String group){
		this.group = group;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		
		listView = (ListView) view.findViewById(R.id.listView);
		
		// If parsing throws, the assignment does not happen and tablesList keeps its previous
		// contents.
		try{
			tablesList = XMLParser.getFilesFromResources(Tools.getXmlPullParserFromAsset(getActivity(), "tables.xml"), group);
		} catch(XmlPullParserException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
		
		listView = (ListView) view.findViewById(R.id.listView);
		// The adapter is given "tables" alongside the list; the fragment keeps it for the life of
		// the view.
		mAdapter = new TablesArrayAdapter(getActivity(), tablesList, "tables");
		listView.setAdapter(mAdapter);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).updateTitle(getString(R.string.menu_tabs));
	}
}
