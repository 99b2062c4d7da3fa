/*
 * Lists the user's portal words and lets the user add a word on a separate screen or delete one
 * from a long-press context menu. The objects list backs the WordsListAdapter. getWords refills it
 * from the words endpoint, and delWord removes one entry after the server confirms the delete,
 * also deleting it from the local database by its text. Adding opens BaseActivity hosting
 * AddWordFragment through LoadIntent, with this fragment as the result target, and
 * onActivityResult reloads the list only when that screen returns RESULT_OK.
 */
package pl.calsator.portal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.tasks.LoadIntent;
import pl.calsator.portal.adapters.WordsListAdapter;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Word;

public class WordsFragment extends Fragment {

	private ListView listView;

	/**
	 * The adapter is built over this list, so every change to it is followed by
	 * notifyDataSetChanged on the list's adapter.
	 */
	private ArrayList<Word> objects = new ArrayList<Word>();

	public static WordsFragment newInstance() {
		return new WordsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_portal_list, container, false);

		// Captured for the click listener, where this would mean the listener itself.
		final WordsFragment fragment = this;

		ImageButton addButton = (ImageButton) view.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BaseActivity.class);
				intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
				// BaseActivity receives the add form's class name under FragmentObjectTag along
				// with the BLANK menu index.
				intent.putExtra(BaseActivity.FragmentObjectTag, AddWordFragment.class.getName());
				new LoadIntent(getActivity(), intent).forResults(fragment).execute();
			}
		});

		listView = (ListView) view.findViewById(R.id.list);
		WordsListAdapter adapter = new WordsListAdapter(getActivity(), objects);
		listView.setAdapter(adapter);
		// Long-pressing a row then calls onCreateContextMenu, and the row's position arrives in
		// AdapterContextMenuInfo.
		registerForContextMenu(listView);

		// loading content

		getWords();
		return view;
	}

	private void getWords() {
		new HttpRequest<Word[]>(getActivity(), Api.WORDS_LIST_URL, HttpMethod.GET, Word[].class) {

			@Override
			public void success(Word[] result) {
				// Clearing first makes a reload replace the rows instead of appending: 3 old words
				// plus a response of 4 gives 4 rows, not 7.
				objects.clear();
				Collections.addAll(objects, result);
				((WordsListAdapter) listView.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void error(Word[] result) {
			}
		}.execute();
	}

	/**
	 * The word at position is read before the request and success removes that word, so a list
	 * reloaded in between loses no other word.
	 */
	private void delWord(final int position, final String wordId) {

		final Word item = objects.get(position);
		final String word = item.getValue();
		new HttpRequest<String>(getActivity(), String.format(Api.DEL_WORD_URL, wordId), HttpMethod.DELETE, String.class) {

			@Override
			public void success(String result) {
				objects.remove(item);
				// The local dictionary entry is deleted by the word's text, not by its server id.
				DBAdapter ad = new DBAdapter(WordsFragment.this.getActivity());
				ad.open();
				ad.delPortalDictionaryWord(word);
				ad.close();
				((WordsListAdapter) listView.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void error(String result) {
			}
		}.execute();

	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Any other request code, or a cancelled add, leaves the list unchanged.
		if (requestCode == LoadIntent.REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				getWords();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.portal_words_list_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		
		switch (item.getItemId()) {
		case R.id.deleteItem:
			// The long-pressed position picks the server id here and the Word object inside
			// delWord.
			delWord(menuInfo.position, objects.get(menuInfo.position).get_id());

			break;

		default:
			return super.onContextItemSelected(item);
		}
		// Returning true marks the delete as handled even though the row is only removed later,
		// when the request succeeds.
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity) getActivity()).updateTitle(getString(R.string.my_words_title));
	}
}
