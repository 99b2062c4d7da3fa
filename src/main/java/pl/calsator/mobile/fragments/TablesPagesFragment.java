/*
 * Shows one page of formatted text. The asset path and title come from the ModalActivity's intent,
 * and readHtml turns the XML asset into an HTML string, which Html.fromHtml renders in a single
 * TextView. readHtml is protected and is the only place the asset is parsed, so a subclass
 * overriding it changes the page content.
 */
package pl.calsator.mobile.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

import pl.calsator.mobile.adapters.TablesArrayAdapter;
import pl.calsator.mobile.learning.app.ModalActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

public class TablesPagesFragment extends Fragment{
	
	/**
	 * Starts empty so that a failed parse still gives Html.fromHtml a non-null string.
	 */
	private String text = "";
	private String title;
	
	public static TablesPagesFragment newInstance(){
		return new TablesPagesFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_text, container, false);

		Intent intent = getActivity().getIntent();
		String path = intent.getStringExtra(TablesArrayAdapter.XML_FILE_LOCATION);
		title = intent.getStringExtra(TablesArrayAdapter.TITLE);
		((ModalActivity) getActivity()).updateTitle(title);
		
		try{
			// If parsing fails, text stays empty and the page shows nothing.
			text =  readHtml(path);
		} catch(XmlPullParserException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
		((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(text));
		
		return view;
	}
	
	/** The HTML of the page in the given asset file. */
	protected String readHtml(String path) throws XmlPullParserException, IOException {
		// Exceptions are not caught here; they propagate to onCreateView, which prints them and
		// keeps the empty text.
		return XMLParser.getVerbHtml(Tools.getXmlPullParserFromAsset(getActivity(), path));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ModalActivity) getActivity()).updateTitle(title);
	}

}
