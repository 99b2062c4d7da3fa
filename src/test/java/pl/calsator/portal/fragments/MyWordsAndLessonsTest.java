/*
 * Drives the portal word and lesson screens end to end under Robolectric as a signed-in user. Each
 * test first puts the user's data on the portal with portal.call, then opens a screen and clicks
 * its views. It moves between activities with next, started and returnResult, and uses waitFor to
 * let asynchronous loads finish. It then asserts on both the UI and what a later GET to the portal
 * returns. Word ids from addWord are reused to build lessons, to compare lesson "word" arrays and
 * to read a word's "knows" flag, and DBAdapter is read directly to check the offline dictionary.
 */
package pl.calsator.portal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.pickMenuItem;
import static pl.calsator.mobile.AppScreens.rowText;
import static pl.calsator.mobile.AppScreens.show;
import static pl.calsator.mobile.AppScreens.started;
import static pl.calsator.mobile.AppScreens.text;
import static pl.calsator.mobile.AppScreens.voiceReady;
import static pl.calsator.mobile.AppScreens.waitFor;
import static pl.calsator.portal.PortalTestSession.json;
import static pl.calsator.portal.PortalTestSession.open;
import static pl.calsator.portal.PortalTestSession.screen;
import static pl.calsator.portal.PortalTestSession.returnResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.PortalTestSession;

/**
 * My words and my lessons on the portal, run against the stand-in portal server as a signed-in
 * user: the lists, adding and deleting words, studying, adding, editing and deleting lessons, and
 * the lesson word picker's search and "hide used words".
 */
@RunWith(RobolectricTestRunner.class)
public class MyWordsAndLessonsTest {

    @Rule
    public PortalTestSession portal = new PortalTestSession();

    @Before
    public void signIn() {
        // Runs before every test, so each portal.call below and each opened screen act for the
        // same signed-in user.
        portal.signIn();
    }

    @Test
    public void wordsListFromThePortalMenuAndDeletingAWordThereAlsoLeavesTheOfflineDictionary() {
        addWord("saudade", "tęsknota");
        addWord("obrigado", "dziękuję");
        BaseActivity menu = open(MenuFragment.class);
        // Waiting until the portal word has reached the local dictionary makes the final count of
        // 0 show that deleting removed it, not that it never arrived.
        waitFor(() -> offlineDictionary(menu, "saudade") == 1);
        menu.findViewById(R.id.WordsButton).performClick();
        BaseActivity words = next(menu);
        ListView list = (ListView) words.findViewById(R.id.list);
        // getChildCount counts rows actually laid out, so this waits until both rows exist as
        // views before rowText reads them.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(words.getString(R.string.my_words_title), words.getSupportActionBar().getTitle());
        assertEquals("saudade", rowText(list, 0, R.id.tableWord));
        assertEquals("dziękuję", rowText(list, 1, R.id.tableMeaning));

        // What a long press on the first row does.
        list.showContextMenuForChild(list.getChildAt(0));
        pickMenuItem(words.getString(R.string.item_delete));
        // The adapter count drops only after the delete completes; the server list and the offline
        // dictionary are then checked to have lost the same word.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("obrigado", rowText(list, 0, R.id.tableWord));
        assertEquals(1, get("words").size());
        assertEquals(0, offlineDictionary(words, "saudade"));
    }

    @Test
    public void addWordRefusesEmptyFieldsSuggestsWordsFillsTheMeaningAndReloadsTheList() {
        BaseActivity words = open(WordsFragment.class);
        words.findViewById(R.id.addButton).performClick();
        BaseActivity add = next(words);
        assertEquals(add.getString(R.string.add_word_title), add.getSupportActionBar().getTitle());
        AutoCompleteTextView foreign = (AutoCompleteTextView) add.findViewById(R.id.autocomplete_foreignWord);
        EditText meaning = (EditText) add.findViewById(R.id.meaningWord);

        // Nothing in the word and only spaces in the meaning: both fields get the same error and
        // the screen stays open, so spaces alone count as empty.
        meaning.setText("   ");
        add.findViewById(R.id.addButton).performClick();
        String refused = add.getString(R.string.validator_noword);
        assertEquals(refused, foreign.getError().toString());
        assertEquals(refused, meaning.getError().toString());
        assertFalse(add.isFinishing());

        foreign.requestFocus();
        // "/" is part of the text asked for, and no word starts with "bo/".
        foreign.setText("bo/");
        // The adapter is attached once the suggestion lookup answers; for "bo/" it answers with
        // zero entries rather than leaving the adapter unset.
        waitFor(() -> foreign.getAdapter() != null);
        assertEquals(0, foreign.getAdapter().getCount());
        // For "bo" the lookup returns exactly two suggestions, in the order asserted, although no
        // such words were added to the portal in this test.
        foreign.setText("bo");
        waitFor(() -> foreign.getAdapter() != null && foreign.getAdapter().getCount() == 2);
        assertEquals("boa noite", foreign.getAdapter().getItem(0));
        assertEquals("bom dia", foreign.getAdapter().getItem(1));
        // The window has no focus under Robolectric, so the drop-down is opened by hand.
        foreign.showDropDown();
        idle();
        // Clicking the second suggestion sets the text at once; the meaning arrives later, hence
        // the wait for "dzień dobry".
        shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).performItemClick(1);
        assertEquals("bom dia", foreign.getText().toString());
        waitFor(() -> meaning.getText().toString().equals("dzień dobry"));

        add.findViewById(R.id.addButton).performClick();
        // The add screen finishes with RESULT_OK only after the word is on the server; the word
        // list reloads only once that result is handed back by returnResult.
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals(1, get("words").size());
        assertEquals("dzień dobry", get("words").get(0).get("meaning").asText());
        returnResult(words, add);
        ListView list = (ListView) words.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("bom dia", rowText(list, 0, R.id.tableWord));
    }

    @Test
    public void lessonsListFromThePortalMenuAndDeletingALessonFromItsMenu() {
        // Each lesson is built from the id addWord returned, so the lessons reference real portal
        // words.
        addLesson("Powitania", addWord("bom dia", "dzień dobry"));
        addLesson("Liczby", addWord("dois", "dwa"));
        BaseActivity menu = open(MenuFragment.class);
        menu.findViewById(R.id.LessonsButton).performClick();
        BaseActivity lessons = next(menu);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(lessons.getString(R.string.my_lessons_title), lessons.getSupportActionBar().getTitle());
        assertEquals("Powitania", rowText(list, 0, R.id.lessonName));
        assertEquals("Liczby", rowText(list, 1, R.id.lessonName));

        // Lessons are deleted through the row's menu button, whereas words use a long-press
        // context menu.
        list.getChildAt(0).findViewById(R.id.rowMenu).performClick();
        pickMenuItem(lessons.getString(R.string.item_delete));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Liczby", rowText(list, 0, R.id.lessonName));
        assertEquals(1, get("lessons").size());
        assertEquals("Liczby", get("lessons").get(0).get("name").asText());
    }

    @Test
    public void studyALessonShowsTranslationReadsAloudStoresKnownWordsAndStudyTime() {
        String bomDia = addWord("bom dia", "dzień dobry");
        String obrigado = addWord("obrigado", "dziękuję");
        addLesson("Powitania", bomDia, obrigado);
        BaseActivity lessons = open(LessonsFragment.class);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        // started returns the Intent the lessons screen launched, which is then built into an
        // activity with a controller so it can later be recreated, paused and destroyed.
        Intent started = started(lessons, BaseActivity.class, 400);
        // Taken before the study screen is set up, so any study time it records must be no more
        // than left - opened.
        long opened = System.currentTimeMillis();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, started).setup();
        BaseActivity study = controller.get();
        assertEquals("Powitania", study.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) study.findViewById(R.id.pager);
        // Waits for both the adapter count and a laid-out page, since the pages appear only after
        // the lesson's words load.
        waitFor(() -> pager.getAdapter().getCount() == 2 && page(pager, "bom dia") != null);

        View first = page(pager, "bom dia");
        TextView translation = (TextView) first.findViewById(R.id.translation);
        assertEquals("dzień dobry", translation.getText().toString());
        // The translation starts hidden and becomes visible only through showTranslation.
        assertEquals(View.INVISIBLE, translation.getVisibility());
        first.findViewById(R.id.showTranslation).performClick();
        assertEquals(View.VISIBLE, translation.getVisibility());

        // The text-to-speech engine is ready: the check BaseActivity started passes.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        // voiceReady returns the activity's TextToSpeech once it is ready; readWord then speaks
        // the shown word, which the shadow records as the last spoken text.
        TextToSpeech tts = voiceReady(study);
        first.findViewById(R.id.readWord).performClick();
        assertEquals("bom dia", shadowOf(tts).getLastSpokenText());

        // okButton sets the word's "knows" flag on the server; noButton on the same word clears it
        // again, so the flag follows the last button pressed.
        first.findViewById(R.id.okButton).performClick();
        waitFor(() -> word(bomDia).get("knows").asBoolean());
        study.findViewById(R.id.buttonNext).performClick();
        // Lets the posted page change run before the pager's current item is checked.
        idle();
        assertEquals(1, pager.getCurrentItem());
        page(pager, "obrigado").findViewById(R.id.okButton).performClick();
        waitFor(() -> word(obrigado).get("knows").asBoolean());
        page(pager, "obrigado").findViewById(R.id.noButton).performClick();
        waitFor(() -> !word(obrigado).get("knows").asBoolean());

        // Turned, the screen shows the lesson's words again.
        controller.recreate();
        // After recreate the old activity and pager are gone, so the new activity's pager is
        // looked up again.
        waitFor(() -> page((ViewPager) controller.get().findViewById(R.id.pager), "obrigado") != null);

        // The time from opening to leaving the lesson is recorded.
        controller.pause();
        long left = System.currentTimeMillis();
        // A positive total shows the time is sent when the screen is paused; the bound holds
        // because opened was read before setup and left after pause.
        waitFor(() -> studyTime() > 0);
        assertTrue(studyTime() <= left - opened);
        // Finishes the controller's lifecycle so the activity is not left running after the test.
        controller.stop().destroy();
    }

    @Test
    public void addLessonAsksForANameThenForWordsAndListsTheNewLesson() {
        addWord("bom dia", "dzień dobry");
        String obrigado = addWord("obrigado", "dziękuję");
        BaseActivity lessons = open(LessonsFragment.class);
        lessons.findViewById(R.id.addButton).performClick();
        BaseActivity name = next(lessons);
        assertEquals(name.getString(R.string.add_lesson_title), name.getSupportActionBar().getTitle());

        EditText lessonName = (EditText) name.findViewById(R.id.lessonName);
        // A name of only spaces is refused with the lesson-name error and the screen stays open.
        lessonName.setText("  ");
        name.findViewById(R.id.addButton).performClick();
        assertEquals(name.getString(R.string.validator_lesson_name), lessonName.getError().toString());
        assertFalse(name.isFinishing());
        lessonName.setText("Powitania");
        name.findViewById(R.id.addButton).performClick();
        // The name screen finishes with ADD_LESSON_CODE rather than RESULT_OK; handing that result
        // back makes the lessons screen open the word picker, which next then returns.
        assertEquals(AddLessonFragment.ADD_LESSON_CODE, shadowOf(name).getResultCode());
        returnResult(lessons, name);

        BaseActivity pick = next(lessons);
        ListView words = (ListView) pick.findViewById(R.id.wordsList);
        waitFor(() -> words.getChildCount() == 2);
        assertEquals(pick.getString(R.string.select_word_label), pick.getSupportActionBar().getTitle());
        // Saving with no word picked shows an alert instead of finishing the picker.
        pick.findViewById(R.id.addButton).performClick();
        AlertDialog noWords = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pick.getString(R.string.lesson_no_words), shadowOf(noWords).getMessage().toString());
        noWords.dismiss();

        // Tapping a row toggles its checkbox; row 1 is "obrigado", so the saved lesson's word
        // array holds only that id.
        words.getChildAt(1).performClick();
        assertTrue(((CheckBox) words.getChildAt(1).findViewById(R.id.selectWord)).isChecked());
        pick.findViewById(R.id.addButton).performClick();
        waitFor(pick::isFinishing);
        returnResult(lessons, pick);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Powitania", rowText(list, 0, R.id.lessonName));
        assertEquals("[\"" + obrigado + "\"]", get("lessons").get(0).get("word").toString());
    }

    @Test
    public void editLessonBringsBackItsNameAndWordsAndSavingReplacesIt() {
        String bomDia = addWord("bom dia", "dzień dobry");
        String obrigado = addWord("obrigado", "dziękuję");
        addLesson("Powitanie", bomDia);
        BaseActivity lessons = open(LessonsFragment.class);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.rowMenu).performClick();
        pickMenuItem(lessons.getString(R.string.item_edit));
        BaseActivity name = next(lessons);
        EditText lessonName = (EditText) name.findViewById(R.id.lessonName);
        // The name field is filled in asynchronously with the lesson's current name, so the test
        // waits for it.
        waitFor(() -> lessonName.getText().toString().equals("Powitanie"));
        assertEquals(name.getString(R.string.edit_lesson_title), name.getSupportActionBar().getTitle());
        lessonName.setText("Powitania");
        name.findViewById(R.id.addButton).performClick();
        returnResult(lessons, name);

        BaseActivity pick = next(lessons);
        ListView words = (ListView) pick.findViewById(R.id.wordsList);
        // The lesson's own word is used, so it shows only with used words shown, already picked.
        waitFor(() -> words.getChildCount() == 1);
        // Toggling the menu item with id 202 brings the used words back, with the lesson's own
        // word first and already checked.
        pick.getToolbar().getMenu().performIdentifierAction(202, 0);
        waitFor(() -> words.getChildCount() == 2 && ((CheckBox) words.getChildAt(0).findViewById(R.id.selectWord)).isChecked());
        assertFalse(((CheckBox) words.getChildAt(1).findViewById(R.id.selectWord)).isChecked());
        // Picking the second row adds "obrigado" to the lesson's existing "bom dia".
        words.getChildAt(1).performClick();
        pick.findViewById(R.id.addButton).performClick();
        waitFor(pick::isFinishing);

        returnResult(lessons, pick);
        // Editing replaces the lesson in place: still one row and one lesson on the server, with
        // the word ids in list order, "bom dia" then "obrigado".
        waitFor(() -> "Powitania".equals(rowText(list, 0, R.id.lessonName)));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, get("lessons").size());
        assertEquals("[\"" + bomDia + "\",\"" + obrigado + "\"]", get("lessons").get(0).get("word").toString());
    }

    @Test
    public void wordPickerSearchFiltersByWordOrMeaningAndUsedWordsHideAndShowAgain() {
        addLesson("Podziękowania", addWord("obrigado", "dziękuję"));
        String bomDia = addWord("bom dia", "dzień dobry");
        addWord("boa noite", "dobranoc");
        addWord("sim", "tak");
        // The picker is opened directly with a lesson name extra; "obrigado" already belongs to
        // "Podziękowania", so with used words hidden only three rows show.
        BaseActivity pick = show(screen(AddWordToLessonFragment.class).putExtra(AddLessonFragment.LESSON_NAME, "Nowa"));
        ListView words = (ListView) pick.findViewById(R.id.wordsList);
        waitFor(() -> words.getChildCount() == 3);
        assertEquals(List.of("bom dia", "boa noite", "sim"), shown(words));

        Menu menu = pick.getToolbar().getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // The search matches the word or its meaning regardless of case: "D" finds "bom dia" by
        // its word and "boa noite" by "dobranoc", while "sim"/"tak" has no d.
        search.setQuery("D", false);
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite")));
        search.setQuery("si", false);
        waitFor(() -> shown(words).equals(List.of("sim")));
        search.setQuery("", false);
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite", "sim")));

        // Unchecking item 202 shows the used word "obrigado" too, first in the list; checking it
        // again hides it.
        menu.performIdentifierAction(202, 0);
        assertFalse(menu.findItem(202).isChecked());
        waitFor(() -> shown(words).equals(List.of("obrigado", "bom dia", "boa noite", "sim")));
        menu.performIdentifierAction(202, 0);
        assertTrue(menu.findItem(202).isChecked());
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite", "sim")));

        // Used words hidden again while a search is on stay hidden once it is cleared.
        menu.performIdentifierAction(202, 0);
        search.setQuery("b", false);
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite")));
        menu.performIdentifierAction(202, 0);
        search.setQuery("", false);
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite", "sim")));

        // A word picked before a search is saved though the search hides it.
        words.getAdapter().getView(0, null, words).performClick();
        search.setQuery("s", false);
        waitFor(() -> shown(words).equals(List.of("sim")));
        pick.findViewById(R.id.addButton).performClick();
        waitFor(pick::isFinishing);
        // The new lesson is second on the server, after "Podziękowania", and holds only the word
        // picked before the search.
        assertEquals("[\"" + bomDia + "\"]", get("lessons").get(1).get("word").toString());
    }

    /**
     * Reads every adapter position rather than laid-out children, so the result is exactly what
     * the current filter keeps.
     */
    private static List<String> shown(ListView list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(rowText(list, i, R.id.tableWord));
        }
        return values;
    }

    /** The pager's page that shows the given word, or null. */
    private static View page(ViewPager pager, String word) {
        // Only pages currently laid out as pager children are searched, so callers wait until the
        // page they want exists.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.word);
            if (shown != null && shown.getText().toString().equals(word)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static int offlineDictionary(Context context, String word) {
        // Opens and closes the local database on each call, so it can be polled repeatedly inside
        // waitFor.
        DBAdapter db = new DBAdapter(context).open();
        int found = db.getDictionaryWords(word, true).size();
        db.close();
        return found;
    }

    // The user's data on the portal server.

    private String addWord(String value, String meaning) {
        // Returns the new word's server _id, which addLesson and word() use to refer to it.
        return portal.call("POST", "words", json("lang", "pt", "value", value, "meaning", meaning)).get("_id").asText();
    }

    private void addLesson(String name, String... wordIds) {
        // A lesson stores its words as an array of word ids under "word", which the tests compare
        // as JSON text.
        portal.call("POST", "lessons", json("lang", "pt", "lesson_level", "0", "name", name, "word", wordIds));
    }

    private JsonNode get(String path) {
        return portal.call("GET", path, null);
    }

    private JsonNode word(String id) {
        // Fetches the full word list from the server on every call, so polling it inside waitFor
        // sees each change.
        for (JsonNode word : get("words")) {
            if (word.get("_id").asText().equals(id)) {
                return word;
            }
        }
        // A missing id fails the test instead of returning null.
        throw new AssertionError("no word " + id);
    }

    private long studyTime() {
        // Reads "total" from the first entry of the stats/time list.
        return get("stats/time").get(0).get("total").asLong();
    }
}
