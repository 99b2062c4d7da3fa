/*
 * Collects a lesson name and returns it to the calling activity as a result intent that names
 * BaseActivity hosting AddWordToLessonFragment. When the activity's intent carries a lesson id,
 * the fragment is in edit mode. In that mode it fetches the lesson from the lessons-words endpoint
 * to prefill the name, and it passes the id on in the result. Nothing is saved to the server here.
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

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.LessonWords;

public class AddLessonFragment extends Fragment {
	/**
	 * Passed to setResult as the result code, not used as a request code. It has the same value,
	 * 10, as AddNoteFragment.ADD_NOTE_CODE.
	 */
	public static int ADD_LESSON_CODE = 10;
	/**
	 * The same key is read from the incoming intent and written into the result intent.
	 */
	public static String LESSON_ID = "lesson_id";
	public static String LESSON_NAME = "lesson_name";
	/**
	 * Null in add mode. It is set only from the launching activity's intent extras.
	 */
	private String lessonId;
	private EditText lessonName;
	
	public static AddLessonFragment newInstance() {
		return new AddLessonFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_add_lesson, container, false);
		lessonName = (EditText) rootView.findViewById(R.id.lessonName);
        
		// Edit mode is detected from the activity's intent, not from fragment arguments.
		if (getActivity().getIntent().hasExtra(LESSON_ID)){
        	// edit lesson
        	lessonId = getActivity().getIntent().getExtras().getString(LESSON_ID);
			// The request is asynchronous. The name field is filled when the response arrives,
			// which overwrites anything typed before then.
			getLesson(lessonId);
        }
        
		ImageButton addButton = (ImageButton) rootView.findViewById(R.id.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed so that input of only spaces, for example "   ", becomes "" and fails
				// validation.
				String lessName = lessonName.getText().toString().trim();
				
				if (!isValidText(lessName)) {
					lessonName.setError(getString(R.string.validator_lesson_name));
				}
				else{
					Intent intent = new Intent(getActivity(), BaseActivity.class);
			        // The BLANK menu index and the class name under FragmentObjectTag travel with
			        // the lesson name, so the receiver can open BaseActivity with
			        // AddWordToLessonFragment.
			        intent.putExtra("MENU_INDEX", MainMenu.BLANK.getIndex());
			        intent.putExtra(BaseActivity.FragmentObjectTag, AddWordToLessonFragment.class.getName());
			        intent.putExtra(LESSON_NAME, lessName);
			        // Added only in edit mode, so the receiver can tell editing from adding by
			        // whether LESSON_ID is present.
			        if (lessonId != null){
			        	intent.putExtra(LESSON_ID, lessonId);
			        }
					
					// setResult has to come before finish for the result to reach the caller.
					getActivity().setResult(ADD_LESSON_CODE, intent);
	                getActivity().finish();
				}
			}
		});
		return rootView;
	}
	
	private void getLesson(String lessonId){
		HttpRequest<LessonWords> getLessonRequest = new HttpRequest<LessonWords>(getActivity(), String.format(Api.LESSONS_WORDS_URL, lessonId), HttpMethod.GET, LessonWords.class) {
			@Override
			public void success(LessonWords lessonWords) {
				lessonName.setText(lessonWords.getName());
			}

			// On failure the name field keeps whatever it already holds.
			@Override
			public void error(LessonWords lessonWords) {}
		};
		getLessonRequest.execute();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BaseActivity activity = (BaseActivity) getActivity();
		// lessonId is already set at this point, because onActivityCreated runs after
		// onCreateView.
		activity.updateTitle(lessonId == null ? getString(R.string.add_lesson_title) : getString(R.string.edit_lesson_title));
	}
	
	private boolean isValidText(String text) {
		return text != null && text.length() > 0;
	}
}
