/*
 * Lets the user pick portal words for a lesson and save them. onCreateView reads the lesson name
 * and an optional lesson id from the host activity's intent, then fetches the full word list. When
 * that list arrives, a new adapter is built over it, and if an id was given, the lesson's current
 * words are fetched and marked as selected. The add button posts a new lesson with the selected
 * words; when an id was given, the old lesson is then deleted, so an edit is a create followed by
 * a delete, and the activity finishes with RESULT_OK. A search box filters the list, and a
 * checkable menu item toggles whether used words are shown.
 */
package pl.calsator.portal.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import org.springframework.http.HttpMethod;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.adapters.AddLessonWordsListAdapter;
import pl.calsator.portal.http.Api;
import pl.calsator.portal.http.HttpRequest;
import pl.calsator.portal.json.Lesson;
import pl.calsator.portal.json.LessonRequest;
import pl.calsator.portal.json.LessonWords;
import pl.calsator.portal.json.Word;
import pl.calsator.portal.models.WordListElement;

public class AddWordToLessonFragment extends Fragment {

    /**
     * Reassigned in the success callback of getWords. Later calls such as getSelectedWords and
     * showAllWords go to whichever adapter was assigned last, which is also the one installed on
     * listView.
     */
    private AddLessonWordsListAdapter mAdapter;
    private ListView listView;
    /**
     * Backing list shared by both adapters this fragment builds. Only the success callback of
     * getWords fills it.
     */
    private ArrayList<WordListElement> objects = new ArrayList<>();
    /**
     * Starts empty, so the POST body always carries a name even when the intent has no name extra.
     */
    private String lessonName = "";
    /**
     * Null means a new lesson. A non-null id turns on both the preselection fetch and the delete
     * after saving.
     */
    private String lessonId;

    public static AddWordToLessonFragment newInstance() {
        return new AddWordToLessonFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_add_word_to_lesson, container, false);

        if (getActivity().getIntent().hasExtra(AddLessonFragment.LESSON_NAME)) {
            lessonName = getActivity().getIntent().getExtras().getString(AddLessonFragment.LESSON_NAME);
            ((BaseActivity) getActivity()).updateTitle(lessonName);
        }

        if (getActivity().getIntent().hasExtra(AddLessonFragment.LESSON_ID)) {
            lessonId = getActivity().getIntent().getExtras().getString(AddLessonFragment.LESSON_ID);
        }

        ImageButton addButton = (ImageButton) view.findViewById(R.id.addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lesson with zero selected words is never posted. A dismissable dialog is shown
                // and the click ends here.
                if (mAdapter.getSelectedWords().length == 0) {
                    AlertDialog.Builder alertDialogBuilder;
                    alertDialogBuilder = new AlertDialog.Builder(getContext());
                    alertDialogBuilder.setMessage(getString(R.string.lesson_no_words));
                    alertDialogBuilder.setPositiveButton("OK", null);
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.create().show();
                    return;
                }
                HttpRequest<Lesson> request = new HttpRequest<Lesson>(getActivity(), Api.ADD_LESSON_ULR, HttpMethod.POST, Lesson.class) {
                    @Override
                    public void success(Lesson lesson) {
                        Log.d("RESPONSE", lesson.toString());
                        // A new lesson returns to the caller at once. For an edit, the result is
                        // set only after the old lesson's delete succeeds.
                        if (lessonId == null) {
                            Intent intent = new Intent();
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            delLesson(lessonId);
                        }
                    }

                    // Failures are ignored: the activity stays open and no result is set.
                    @Override
                    public void error(Lesson lesson) {

                    }
                };

                LessonRequest lesson = new LessonRequest();
                lesson.setLang(getString(R.string.api_lang));
                lesson.setAppid(getString(R.string.appid));
                // Every lesson is posted at level "0" and as non-public.
                lesson.setLesson_level("0");
                lesson.setName(lessonName);
                lesson.setLesson_public(false);
                lesson.setWord(mAdapter.getSelectedWords());

                Log.d("NEW_LESSON", lesson.toString());

                request.setRequestObject(lesson);
                request.execute();
            }
        });

        listView = (ListView) view.findViewById(R.id.wordsList);

        // The adapter built below and the one built when the words arrive both wrap the same
        // objects list.
        getWords();

        mAdapter = new AddLessonWordsListAdapter(getActivity(), objects);
        listView.setAdapter(mAdapter);
        setHasOptionsMenu(true);
        return view;
    }

    private void getWords() {
        HttpRequest<Word[]> request = new HttpRequest<Word[]>(getActivity(), Api.WORDS_LIST_URL, HttpMethod.GET, Word[].class) {
            @Override
            public void success(Word[] words) {
                // Words are appended without clearing, so each successful response adds its words
                // once to objects.
                for (Word word : words) {
                    objects.add(new WordListElement(word));
                }

                mAdapter = new AddLessonWordsListAdapter(getActivity(), objects);
                listView.setAdapter(mAdapter);

                // Passing false matches the hide-used-words menu item, which starts out checked.
                mAdapter.showAllWords(false);

                // The lesson's words are requested only after the word list has been loaded, so
                // the selection is applied to an adapter that already holds the entries.
                if (lessonId != null) {
                    getLesson(lessonId);
                }

            }

            @Override
            public void error(Word[] dictionary) {

            }
        };
        request.execute();
    }

    private void getLesson(String _id) {
        HttpRequest<LessonWords> request = new HttpRequest<LessonWords>(getActivity(), String.format(Api.LESSONS_WORDS_URL, _id), HttpMethod.GET, LessonWords.class) {
            @Override
            public void success(LessonWords lessonWords) {
                // The server's word list for this lesson becomes the selection, and the notify
                // call redraws the rows.
                mAdapter.setSelectedWords(lessonWords.getWord());
                ((AddLessonWordsListAdapter) listView.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void error(LessonWords lessonWords) {

            }

        };
        request.execute();
    }

    private void delLesson(String _id) {
        // The id fills Api.DEL_LESSON_URL through String.format; success is the only path that
        // finishes the activity for an edit.
        HttpRequest<String> request = new HttpRequest<String>(getActivity(), String.format(Api.DEL_LESSON_URL, _id), HttpMethod.DELETE, String.class) {
            @Override
            public void success(String s) {
                Intent intent = new Intent();
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }

            @Override
            public void error(String s) {

            }
        };
        request.execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_toolbar, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView;

        MenuItem searchItem = menu.findItem(R.id.menu_search);
        searchView = (SearchView) searchItem.getActionView();

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        // Every change of the query text filters the current adapter. Returning false from both
        // callbacks leaves the default handling to the SearchView.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                ((AddLessonWordsListAdapter) listView.getAdapter()).getFilter().filter(s);
                return false;
            }
        });

        // Item id 202 is the value onOptionsItemSelected matches. The item starts checked, in line
        // with showAllWords(false).
        menu.add(0, 202, 0, R.string.hide_used_words).setCheckable(true).setChecked(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Example: while checked, a tap calls showAllWords(true) and unchecks the item; the next
        // tap calls showAllWords(false) and checks it again.
        if (item.getItemId() == 202) {
            mAdapter.showAllWords(item.isChecked());
            item.setChecked(!item.isChecked());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so this label replaces the lesson-name title set there.
        super.onActivityCreated(savedInstanceState);

        ((BaseActivity) getActivity()).updateTitle(getString(R.string.select_word_label));
    }

}
