/*
 * Form for adding a foreign word with its meaning. Typing in the foreign-word field requests
 * autocomplete suggestions from the portal, and picking a suggestion fetches that word's meaning
 * into the meaning field. The add button validates both fields, POSTs a NewWord to ADD_WORD_URL,
 * and on success finishes the activity with RESULT_OK. Any text placed into a request URL first
 * goes through removeUnsupportedSigns and then encodeValue.
 */
package pl.calsator.portal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.NewWord;
import pl.calsator.portal.json.Word;
import pl.calsator.portal.json.WordMeaning;

public class AddWordFragment extends Fragment {
	private AutoCompleteTextView foreignWord;
	private EditText meaning;
	private ArrayList<String> autocompleteWords;
	
	public static AddWordFragment newInstance() {
		return new AddWordFragment();
	}
	
	/**
	 * Encodes the value as one path segment of the request URL, a space as "%20". UTF-8 is always
	 * supported, so the catch is not expected to run.
	 */
	private static String encodeValue(String value) {
		try {
			// A literal "+" in the input has already been encoded as "%2B", so only the pluses
			// URLEncoder produced for spaces are replaced. For example, "a+b c" becomes
			// "a%2Bb%20c".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException ex) {
			throw new RuntimeException(ex.getCause());
		}
	}
	
	/**
	 * The cleaned text is URL-encoded by encodeValue before String.format puts it into the URL.
	 */
	private static String removeUnsupportedSigns(String sentence){
		// replace "?" and "!" with spaces before putting the text into a request url
		sentence = sentence.replaceAll("\\?", " ");
		// The "?" is escaped because replaceAll takes a regex, while "!" is matched literally. For
		// example, "why?!" becomes "why  ", which encodes to "why%20%20".
		sentence = sentence.replaceAll("!", " ");
		return sentence;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_word, container, false);
        meaning = (EditText) rootView.findViewById(R.id.meaningWord);
        foreignWord = (AutoCompleteTextView) rootView.findViewById(R.id.autocomplete_foreignWord);
        foreignWord.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) {			
			}
			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable text) {
				// Runs on every text change. Empty text is filtered out inside
				// getAutocompleteWords.
				getAutocompleteWords(text.toString());
			}
		});

        foreignWord.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 @Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 // The picked suggestion's text is looked up as shown in the list.
				 String word = parent.getItemAtPosition(position).toString();
				 getWordMeaning(word);
			 }
        });
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are checked before the result is used, so both error messages can
				// show at once.
				boolean validInput = true;
				String foreignText = foreignWord.getText().toString().trim();
				String meaningText = meaning.getText().toString().trim();
				
				if (!isValidText(foreignText)) {
					foreignWord.setError(getString(R.string.validator_noword));
					validInput = false;
				}
				if (!isValidText(meaningText)) {
					meaning.setError(getString(R.string.validator_noword));
					validInput = false;
				}
				
				if (validInput) {
					HttpRequest<Word> addWordRequest = new HttpRequest<Word>(getActivity(), Api.ADD_WORD_URL, HttpMethod.POST, Word.class) {
						@Override
						public void success(Word arg0) {
							Intent intent = new Intent();
					        activity.setResult(Activity.RESULT_OK, intent);
					        activity.finish();
						}
	
						@Override
						public void error(Word arg0) {
						}
					};
					NewWord word = new NewWord();
					// The language and app id come from resources; the value and meaning are the
					// trimmed field texts.
					word.setLang(getString(R.string.api_lang));
					word.setAppid(getString(R.string.appid));
					word.setValue(foreignText);
					word.setMeaning(meaningText);
					addWordRequest.setRequestObject(word);
					addWordRequest.execute();
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		activity.updateTitle(getString(R.string.add_word_title));
	}
	
	public void getAutocompleteWords(String wordPart){
		// Empty text sends no request and leaves the previous suggestions in place.
		if (wordPart.length() > 0){
			HttpRequest<String[]> getAutocompleteWordsRequest = new HttpRequest<String[]>(getActivity(), String.format(Api.AUTOCOMPLETE_WORDS_LIST, encodeValue(removeUnsupportedSigns(wordPart))), HttpMethod.GET, String[].class) {
				@Override
				public void success(String[] words) {
					List<String> wordsWithout = new ArrayList<String>();
					for (String word : words){
						// Suggestions containing "?" or "!" are dropped, because picking one would
						// look up a different string once removeUnsupportedSigns turns those signs
						// into spaces.
						if (!word.contains("?") && ! word.contains("!"))
							wordsWithout.add(word);
					}
					
					// A new adapter is built for each response and replaces the field's previous
					// one.
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, wordsWithout);
					foreignWord.setAdapter(adapter);
            		adapter.notifyDataSetChanged();
				}
	
				@Override
				public void error(String[] words) {}
			};
			// This request turns off its progress dialog; the other requests here leave the
			// setting untouched.
			getAutocompleteWordsRequest.showProgressDialog(false);
			getAutocompleteWordsRequest.execute();
		}
	}
	
	public void getWordMeaning(String word){
		HttpRequest<WordMeaning> getWordMeaningRequest = new HttpRequest<WordMeaning>(getActivity(), String.format(Api.GET_MEANING, encodeValue(removeUnsupportedSigns(word))), HttpMethod.GET, WordMeaning.class) {
			@Override
			public void success(WordMeaning meaningWord) {
				// Fills the meaning field with the response's from_value, replacing any text
				// already there.
				meaning.setText(meaningWord.getFrom_value());
			}

			// On failure the meaning field is left unchanged.
			@Override
			public void error(WordMeaning meaningWord) {}
		};
		getWordMeaningRequest.execute();
	}
	
	/**
	 * Returns false for null or empty text. Callers pass trimmed text, so whitespace-only input
	 * fails.
	 */
	private boolean isValidText(String text) {
		return text != null && text.length() > 0;
	}
}
