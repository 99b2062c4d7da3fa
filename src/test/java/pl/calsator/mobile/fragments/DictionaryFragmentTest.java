/*
 * Opens the dictionary from the main menu under Robolectric and uses it as a user would: typing in
 * the search field, reading and picking drop-down rows, reading the history list and its word
 * dialog, switching direction with toolbar item 102, and going through the first-visit help. The
 * type helper watches the field's adapter with a data-set observer until the search publishes,
 * then opens the drop-down itself and builds each row through the popup's adapter. Speech goes
 * through TTSManager, which is shut down after every test; only the playing test makes a
 * Portuguese voice available.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.sectionController;
import static pl.calsator.mobile.AppScreens.started;
import static pl.calsator.mobile.AppScreens.text;
import static pl.calsator.mobile.AppScreens.voiceReady;
import static pl.calsator.mobile.AppScreens.waitFor;

import android.content.Intent;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.dialog.fragments.TableDialogFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.HelpDictionaryActivity;
import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.TableItemModel;
import pl.calsator.mobile.tools.TTSManager;

/**
 * The dictionary as opened from the main menu: search suggestions, the history list, the word
 * dialog, the search direction and the first-run help.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionaryFragmentTest {

    @Before
    public void setUp() {
        // The start dialog of the main menu counts as already shown in this process.
        LearningApplication.show_info_window = false;
    }

    @After
    public void tearDown() {
        TTSManager.shutdown();
    }

    @Test
    public void searchSuggestsLessonAndPortalWordsByMeaningShortestFirstOrByWordOnceSwitched() {
        // A portal-only entry is stored before the screen opens, so it can appear among the lesson
        // words.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        db.addPortalDictionaryWord(new TableItemModel("cálice", "kieliszek"));
        db.close();

        BaseActivity dictionary = fromMainMenu(R.id.DictionaryButton);

        assertEquals(dictionary.getString(R.string.menu_dictionary), dictionary.getSupportActionBar().getTitle());
        // Meaning direction by default: each meaning holds "sz", shortest first (sześć 5, proszę
        // 6, szpital 7, kieliszek 9, przepraszam 11 letters).
        assertEquals(Arrays.asList("seis – sześć", "por favor – proszę", "hospital – szpital",
                "cálice – kieliszek", "desculpe – przepraszam"),
                type(dictionary, "sz"));

        Menu menu = dictionary.getToolbar().getMenu();
        // Item 102's title names the direction it would switch to, so after the click it shows the
        // other one.
        assertEquals(dictionary.getString(R.string.plen_lang_change), menu.findItem(102).getTitle().toString());
        menu.performIdentifierAction(102, 0);
        idle();

        // The direction is kept in the change_lang preference, true once switched.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(dictionary).getBoolean("change_lang", false));
        assertEquals(dictionary.getString(R.string.enpl_lang_change),
                dictionary.getToolbar().getMenu().findItem(102).getTitle().toString());
        // Now the search runs on words: obri finds obrigado, while dzięk, part of a meaning, finds
        // nothing.
        assertEquals(Collections.singletonList("obrigado – dziękuję"), type(dictionary, "obri"));
        assertEquals(Collections.emptyList(), type(dictionary, "dzięk"));
    }

    @Test
    public void suggestionsChangeOnlyWhenTheSearchHandsThemToTheList() {
        BaseActivity dictionary = fromMainMenu(R.id.DictionaryButton);
        // Four rows here against five above, because this test stores no portal word.
        assertEquals(4, type(dictionary, "sz").size());
        Adapter adapter = ((AutoCompleteTextView) dictionary.findViewById(R.id.dictionaryWord)).getAdapter();
        Filter filter = ((Filterable) adapter).getFilter();
        // The part of the search that runs on a worker thread (Robolectric runs both parts at once)
        Object found = ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                ClassParameter.from(CharSequence.class, "dzięk"));
        // The filtered result exists but has not been published, so the list still holds the four
        // old rows.
        assertEquals(4, adapter.getCount());
        ReflectionHelpers.callInstanceMethod(filter, "publishResults", ClassParameter.from(CharSequence.class, "dzięk"),
                new ClassParameter<>(found.getClass(), found));
        // Only publishResults swaps in the single match for dzięk.
        assertEquals(1, adapter.getCount());
    }

    @Test
    public void pickedSuggestionGoesOnTopOfTheHistoryAndTheFieldIsCleared() {
        BaseActivity dictionary = fromMainMenu(R.id.DictionaryButton);
        // Each pick stores its word in the history, and the later pick is expected above the
        // earlier one.
        type(dictionary, "szp");
        pick(dictionary, 0);
        type(dictionary, "kaw");
        pick(dictionary, 0);

        // Picking empties the field so the next search starts blank.
        assertEquals("", ((TextView) dictionary.findViewById(R.id.dictionaryWord)).getText().toString());
        assertEquals(Arrays.asList("café – kawa", "hospital – szpital"), history(dictionary));
        // The history outlives the screen.
        assertEquals(Arrays.asList("café – kawa", "hospital – szpital"), history(fromMainMenu(R.id.DictionaryButton)));
    }

    @Test
    public void historyRowOpensTheWordDialogAndBothPlayButtonsSpeakTheWord() {
        // Portuguese is added before the screen opens, so the engine check the screen runs can
        // find it.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        BaseActivity dictionary = fromMainMenu(R.id.DictionaryButton);
        // voiceReady hands back the engine the screen ends up with, so its last spoken text can be
        // read.
        TextToSpeech tts = voiceReady(dictionary);
        type(dictionary, "kaw");
        pick(dictionary, 0);

        View row = ((ListView) dictionary.findViewById(R.id.tableList)).getChildAt(0);
        // The row's own play button speaks without opening the dialog.
        row.findViewById(R.id.tablePlay).performClick();
        assertEquals("café", shadowOf(tts).getLastSpokenText());
        // Cleared so the dialog's button has to speak again for the last check to pass.
        shadowOf(tts).clearLastSpokenText();

        row.performClick();
        idle();
        TableDialogFragment dialog = (TableDialogFragment) dictionary.getSupportFragmentManager()
                .findFragmentByTag(TableDialogFragment.TableDialogTag);
        assertTrue(dialog.getDialog().isShowing());
        View view = dialog.getView();
        assertEquals("café", text(view, R.id.tableWord));
        assertEquals("kawa", text(view, R.id.tableMeaning));
        // The samples area is hidden for this entry.
        assertEquals(View.GONE, view.findViewById(R.id.samples).getVisibility());
        view.findViewById(R.id.tablePlay).performClick();
        assertEquals("café", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void helpShowsOverTheFirstVisitOnlyUntilItIsTapped() {
        // The controller is kept so the very same screen can be re-created below.
        ActivityController<BaseActivity> controller = sectionController(R.id.DictionaryButton);
        Intent help = started(controller.get(), HelpDictionaryActivity.class, 1);
        assertNotNull(help);
        // Re-creating the screen (as on rotation) does not bring it back.
        controller.recreate();
        idle();
        assertNull(started(controller.get(), HelpDictionaryActivity.class, 1));

        // The help screen is built from the exact intent the dictionary started.
        HelpDictionaryActivity helpActivity = Robolectric.buildActivity(HelpDictionaryActivity.class, help).setup().get();
        helpActivity.findViewById(R.id.HelpWindow).performClick();

        // One tap closes help and writes show_dictionary_help false, so a fresh dictionary no
        // longer starts it.
        assertTrue(helpActivity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(helpActivity).getBoolean("show_dictionary_help", true));
        assertNull(started(fromMainMenu(R.id.DictionaryButton), HelpDictionaryActivity.class, 1));
    }

    /** Types into the search field and returns the suggestions shown, as "word – meaning". */
    private static List<String> type(BaseActivity dictionary, String text) {
        AutoCompleteTextView field = dictionary.findViewById(R.id.dictionaryWord);
        // A one-element array lets the anonymous observer set a flag that the lambda below can
        // read.
        final boolean[] published = {false};
        DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }

            @Override
            public void onInvalidated() {
                published[0] = true;
            }
        };
        // Registered before setText so the publish for this text is not missed; either callback
        // counts as published.
        field.getAdapter().registerDataSetObserver(observer);
        field.setText(text);
        // Blocks until the flag is set, so the rows read below belong to this text and not the one
        // before.
        waitFor(() -> published[0]);
        // Removed so later searches do not touch this call's flag.
        field.getAdapter().unregisterDataSetObserver(observer);
        // Robolectric reports the window as gone, so the field does not open its drop-down itself.
        field.showDropDown();
        idle();
        ListView list = shadowOf(dictionary.getApplication()).getLatestListPopupWindow().getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through the adapter instead of read from laid-out children, so every
            // suggestion counts.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.word) + " – " + text(row, R.id.meaning));
        }
        return rows;
    }

    private static void pick(BaseActivity dictionary, int position) {
        // Clicks the row at position in the latest popup, as a tap would.
        shadowOf(dictionary.getApplication()).getLatestListPopupWindow().performItemClick(position);
        idle();
    }

    private static List<String> history(BaseActivity dictionary) {
        ListView list = dictionary.findViewById(R.id.tableList);
        List<String> rows = new ArrayList<>();
        // Only laid-out rows are read, enough for the two entries at most that these tests add.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.tableWord) + " – " + text(list.getChildAt(i), R.id.tableMeaning));
        }
        return rows;
    }
}
