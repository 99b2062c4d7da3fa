/*
 * Second step of writing a note: a rich text editor for the note body with undo, redo, bold,
 * italic and font size controls. The note id, name and content arrive as extras on the activity's
 * intent, as AddNoteFragment puts them in its result. On save, the name and the HTML content go
 * into a NoteRequest. It is POSTed to ADD_NOTE for a new note or sent with PUT to UPDATE_NOTE when
 * an id exists, and on success the activity finishes with RESULT_OK. The editor reports the tags
 * at the cursor, and the fragment mirrors them onto the toggle buttons stored in NavigatorHelper.
 */
package pl.calsator.portal.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.ToggleButton;

import org.springframework.http.HttpMethod;

import pl.calsator.controls.richtexteditor.HTMLTags;
import pl.calsator.controls.richtexteditor.NavigatorHelper;
import pl.calsator.controls.richtexteditor.OnTagChangeListener;
import pl.calsator.controls.richtexteditor.RichTextEditor;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Note;
import pl.calsator.portal.json.NoteRequest;

public class AddNoteContentFragment extends Fragment {
	
	/**
	 * Same "noteid" string as AddNoteFragment.NOTE_ID, so the id written by that fragment is found
	 * here.
	 */
	public static String NOTE_ID = "noteid";
	/**
	 * Stays null for a new note. A non-null value switches setNote to PUT on the update URL.
	 */
	private String noteId = null;
	public static final String NOTE_NAME = "name";
	public static final String NOTE_CONTENT = "content";
	/**
	 * Not shown or editable on this screen. It is carried unchanged from the intent into the save
	 * request.
	 */
	private String name;
	/**
	 * Created in the constructor so it exists before onCreateView registers the buttons in it.
	 */
	private NavigatorHelper navigatorHelper;
	
	public AddNoteContentFragment() {
		navigatorHelper = new NavigatorHelper();
	}
	
	public static AddNoteContentFragment newInstance() {
		return new AddNoteContentFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_notecontent, container, false);
		
		if (getActivity().getIntent().hasExtra(NOTE_ID)){
        	// edit note
			noteId = getActivity().getIntent().getExtras().getString(NOTE_ID);
        }
		
		// Final so that the click, spinner and tag listeners below can use it.
		final RichTextEditor noteContent = (RichTextEditor) rootView.findViewById(R.id.noteContent);
		if (getActivity().getIntent().hasExtra(NOTE_NAME)){
        	// edit note
			name = getActivity().getIntent().getExtras().getString(NOTE_NAME);
        }
		// Without this extra the editor starts empty.
		if (getActivity().getIntent().hasExtra(NOTE_CONTENT)){
        	// edit note
			noteContent.setHtml(getActivity().getIntent().getExtras().getString(NOTE_CONTENT));
        }
        
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The HTML is read at click time, so the latest edits are what gets saved.
				String content = noteContent.getHtml();
				setNote(noteId, name, content);
			}
		});
		
		ImageButton undoButton = (ImageButton) rootView.findViewById(R.id.action_undo);
		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteContent.undo();
			}
		});
		
		ImageButton redoButton = (ImageButton) rootView.findViewById(R.id.action_redo);
		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteContent.redo();
			}
		});
		
		ToggleButton bold = (ToggleButton) rootView.findViewById(R.id.action_bold);
		// Buttons are keyed by tag string, so the tag names the editor reports can be looked up
		// directly in the tag listener below.
		navigatorHelper.setButton(HTMLTags.B.getTag(), bold);
		ToggleButton italic = (ToggleButton) rootView.findViewById(R.id.action_italic);
		navigatorHelper.setButton(HTMLTags.I.getTag(), italic);

		navigatorHelper.getButton(HTMLTags.B.getTag()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteContent.setBold();
			}
		});

		navigatorHelper.getButton(HTMLTags.I.getTag()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noteContent.setItalic();
			}
		});
		
		Spinner mSpinnerFontSize = (Spinner) rootView.findViewById(R.id.action_fontsize);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.font_size, R.layout.spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerFontSize.setAdapter(adapter);
		mSpinnerFontSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions start at 0 and editor sizes at 1. For example, position 0
				// gives size 1 and position 2 gives size 3.
				noteContent.setFontSize(position + 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		noteContent.setOnTagChangeListener(new OnTagChangeListener() {
			@Override
			public void onEvent(final String[] selectedTags) {
				// Button changes are posted to the UI thread, so the views are only touched there,
				// whichever thread the editor reports from.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// buttonsUp runs before any button is checked, so only the tags in this
						// event are checked afterwards.
						navigatorHelper.buttonsUp();
						for (String tag : selectedTags){
	                		// Tags with no registered button are skipped; only the bold and italic
	                		// tags have one.
	                		if (navigatorHelper.getButton(tag) != null)
	                			navigatorHelper.getButton(tag).setChecked(true);
	                		Log.d("HTML_TAG", tag);
	                	}
					}
				});
			}
		});

		// Keeps the soft keyboard visible while this screen is shown.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		return rootView;
	}
	
	private void setNote(String noteId, final String name, String content){
		// These defaults are for a new note. An id replaces them with the formatted update URL and
		// PUT.
		String url = Api.ADD_NOTE;
		HttpMethod method = HttpMethod.POST;
		if (noteId != null){
			url = String.format(Api.UPDATE_NOTE, noteId);
			method = HttpMethod.PUT;
		}
		
		HttpRequest<Note> setNoteRequest = new HttpRequest<Note>(getActivity(), url, method, Note.class) {
			@Override
			public void success(Note arg0) {
				Intent intent = new Intent();
		        // activity here is a member of HttpRequest, not this fragment's getActivity().
		        activity.setResult(Activity.RESULT_OK, intent);
		        activity.finish();
			}

			@Override
			public void error(Note arg0) {
			}
		};
		NoteRequest note = new NoteRequest();
		// The request body holds the app id from resources plus the note's name and HTML content.
		note.setAppid(getString(R.string.appid));
		note.setName(name);
		note.setContent(content);
		setNoteRequest.setRequestObject(note);
		setNoteRequest.execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		// The title is the same for adding and editing.
		activity.updateTitle(getString(R.string.note_content));
	}
}
