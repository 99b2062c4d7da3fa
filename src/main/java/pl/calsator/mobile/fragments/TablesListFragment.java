/*
 * Shows the rows of one table. The asset path and title come from the hosting activity's intent,
 * under the keys TablesArrayAdapter defines. XMLParser.getListContent parses the file into
 * TableItemModel rows, and ListAdapter displays them. The host must be a ModalActivity, because
 * the title is set on it both when the view is created and when the activity is created.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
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

import pl.calsator.mobile.adapters.ListAdapter;
import pl.calsator.mobile.adapters.TablesArrayAdapter;
import pl.calsator.mobile.learning.app.ModalActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

public class TablesListFragment extends Fragment{
	
	private ListView listView;
	private ListAdapter mAdapter = null;
	
	private List<TableItemModel> objects = new ArrayList<TableItemModel>();
	private String title;
	
	public static TablesListFragment newInstance(){
		return new TablesListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);
		
		Intent intent = getActivity().getIntent();
		// path is null when the intent has no such extra, and it is passed as-is to the asset
		// reader.
		String path = intent.getStringExtra(TablesArrayAdapter.XML_FILE_LOCATION);
		title = intent.getStringExtra(TablesArrayAdapter.TITLE);
		((ModalActivity) getActivity()).updateTitle(title);
		
		// On failure, objects keeps its previous value, at first an empty list, so the list simply
		// shows no rows.
		try{
			objects = XMLParser.getListContent(Tools.getXmlPullParserFromAsset(getActivity(), path));
		} catch(XmlPullParserException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		listView = (ListView) view.findViewById(R.id.listView);
		mAdapter = new ListAdapter(getActivity(), objects);
		listView.setAdapter(mAdapter);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ModalActivity) getActivity()).updateTitle(title);
	}
}
