/*
 * First step of adding or editing a note: it collects the note name and returns a result intent
 * that names BaseActivity hosting AddNoteContentFragment. The intent carries the name, the
 * existing content and, in edit mode, the note id. Edit mode and the prefilled values come from
 * extras on the activity's intent. Nothing is sent to the server here.
 */
package pl.calsator.portal.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;

public class AddNoteFragment extends Fragment {
	/**
	 * Used as the result code. It equals AddLessonFragment.ADD_LESSON_CODE, so a receiver cannot
	 * tell the two apart by code alone.
	 */
	public static int ADD_NOTE_CODE = 10;
	
	public static String NOTE_ID = "noteid";
	/**
	 * Set in onCreateView and read later by the title and the result intent.
	 */
	private String noteId = null;
	public static final String NOTE_NAME = "name";
	public static final String NOTE_CONTENT = "content";
	
	public static AddNoteFragment newInstance() {
		return new AddNoteFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_note, container, false);
		
		if (getActivity().getIntent().hasExtra(NOTE_ID)){
        	// edit note
			noteId = getActivity().getIntent().getExtras().getString(NOTE_ID);
        }
		
		final EditText noteName = (EditText) rootView.findViewById(R.id.noteName);
		// Prefills the name when editing; otherwise the field starts empty.
		if (getActivity().getIntent().hasExtra(NOTE_NAME)){
        	// edit note
			noteName.setText(getActivity().getIntent().getExtras().getString(NOTE_NAME));
        }
        
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = noteName.getText().toString().trim();
				
				if (!isValidText(name)) {
					noteName.setError(getString(R.string.validator_note_name));
				}
				else {
					// Empty for a new note, so the content extra is always present in the result.
					String content = "";
					if (getActivity().getIntent().hasExtra(NOTE_CONTENT)){
			        	// edit note
						content = getActivity().getIntent().getExtras().getString(NOTE_CONTENT);
			        }
					
					Intent intent = new Intent(getActivity(), BaseActivity.class);
			        intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
			        intent.putExtra(BaseActivity.FragmentObjectTag, AddNoteContentFragment.class.getName());
			        intent.putExtra(NOTE_NAME, name);
			        intent.putExtra(NOTE_CONTENT, content);
			        if (noteId != null){
			        	// Uses AddNoteContentFragment's key, whose "noteid" string matches this
			        	// class's NOTE_ID.
			        	intent.putExtra(AddNoteContentFragment.NOTE_ID, noteId);
			        }
					
					// setResult has to come before finish for the result to reach the caller.
					getActivity().setResult(ADD_NOTE_CODE, intent);
	                getActivity().finish();
				}
			}
		});
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		// noteId is already set here, because onActivityCreated runs after onCreateView.
		activity.updateTitle(noteId == null ? getString(R.string.add_note_title) : getString(R.string.edit_note_title));
	}
	
	/**
	 * Returns false for null or empty text. Callers pass trimmed text, so whitespace-only names
	 * fail.
	 */
	private boolean isValidText(String text) {
		return text != null && text.length() > 0;
	}
}
