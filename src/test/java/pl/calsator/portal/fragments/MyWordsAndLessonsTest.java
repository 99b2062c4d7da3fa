package pl.calsator.portal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.stubs.PortalServer;

/**
 * My words and my lessons on the portal, run against the stand-in portal server as a signed-in
 * user: the lists, adding and deleting words, studying, adding, editing and deleting lessons, and
 * the lesson word picker's search and "hide used words".
 */
@RunWith(RobolectricTestRunner.class)
public class MyWordsAndLessonsTest {

    private final ObjectMapper json = new ObjectMapper();
    private PortalServer portal;
    private String token;

    @Before
    public void signIn() throws Exception {
        portal = new PortalServer(18080, "src/main/assets");
        portal.start();
        token = json.readTree(call("POST", "signup", "{\"email\":\"ola@example.com\",\"password\":\"tajne1\","
                + "\"name\":\"Ola\",\"surname\":\"Nowak\"}")).get("token").asText();
        // As the login screen leaves it: the account with its token, the session and the flag.
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("ola@example.com", context.getString(R.string.auth_type));
        AccountManager.get(context).addAccountExplicitly(account, "tajne1", null);
        AccountManager.get(context).setAuthToken(account, "full", token);
        context.getSharedPreferences("private_prefs", Context.MODE_PRIVATE).edit().putString("session", token).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("portal_login", true).commit();
    }

    @After
    public void stopServer() {
        portal.stop();
    }

    @Test
    public void wordsListShowsTheUsersWordsFromThePortalMenu() throws Exception {
        addWord("bom dia", "dzień dobry");
        addWord("obrigado", "dziękuję");
        BaseActivity menu = open(MenuFragment.class, null);
        menu.findViewById(R.id.WordsButton).performClick();
        BaseActivity words = show(started(menu));

        ListView list = (ListView) words.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(words.getString(R.string.my_words_title), words.getSupportActionBar().getTitle());
        assertEquals("bom dia", rowText(list, 0, R.id.tableWord));
        assertEquals("dziękuję", rowText(list, 1, R.id.tableMeaning));
    }

    @Test
    public void addWordSuggestsWordsFillsTheMeaningAndReloadsTheList() throws Exception {
        BaseActivity words = open(WordsFragment.class, null);
        words.findViewById(R.id.addButton).performClick();
        IntentForResult started = started(words);
        BaseActivity add = show(started);
        assertEquals(add.getString(R.string.add_word_title), add.getSupportActionBar().getTitle());

        AutoCompleteTextView foreign = (AutoCompleteTextView) add.findViewById(R.id.autocomplete_foreignWord);
        foreign.requestFocus();
        foreign.setText("bo");
        waitFor(() -> foreign.getAdapter() != null && foreign.getAdapter().getCount() == 2);
        assertEquals("boa noite", foreign.getAdapter().getItem(0));
        assertEquals("bom dia", foreign.getAdapter().getItem(1));
        // The window has no focus under Robolectric, so the drop-down is opened by hand.
        foreign.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(ShadowListPopupWindow.getLatestListPopupWindow().getListView()).performItemClick(1);
        assertEquals("bom dia", foreign.getText().toString());
        EditText meaning = (EditText) add.findViewById(R.id.meaningWord);
        waitFor(() -> meaning.getText().toString().equals("dzień dobry"));

        add.findViewById(R.id.addButton).performClick();
        waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        assertEquals("dzień dobry", get("words").get(0).get("meaning").asText());
        shadowOf(words).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        ListView list = (ListView) words.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("bom dia", rowText(list, 0, R.id.tableWord));
    }

    @Test
    public void addWordRefusesEmptyFields() throws Exception {
        BaseActivity add = open(AddWordFragment.class, null);
        AutoCompleteTextView foreign = (AutoCompleteTextView) add.findViewById(R.id.autocomplete_foreignWord);
        EditText meaning = (EditText) add.findViewById(R.id.meaningWord);
        String refused = add.getString(R.string.validator_noword);

        meaning.setText("   ");
        add.findViewById(R.id.addButton).performClick();
        assertEquals(refused, foreign.getError().toString());
        assertEquals(refused, meaning.getError().toString());

        foreign.setError(null);
        meaning.setError(null);
        foreign.setText("saudade");
        add.findViewById(R.id.addButton).performClick();
        assertNull(foreign.getError());
        assertEquals(refused, meaning.getError().toString());
        settle();
        assertFalse(add.isFinishing());
        assertEquals(0, get("words").size());
    }

    @Test
    public void deleteWordFromItsContextMenuAlsoLeavesTheOfflineDictionary() throws Exception {
        addWord("saudade", "tęsknota");
        addWord("obrigado", "dziękuję");
        BaseActivity menu = open(MenuFragment.class, null);
        waitFor(() -> offlineDictionary(menu, "saudade") == 1);
        menu.findViewById(R.id.WordsButton).performClick();
        BaseActivity words = show(started(menu));
        ListView list = (ListView) words.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);

        // What a long press on the first row does.
        list.showContextMenuForChild(list.getChildAt(0));
        pickFromMenu(words.getString(R.string.item_delete));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("obrigado", rowText(list, 0, R.id.tableWord));
        assertEquals(1, get("words").size());
        assertEquals(0, offlineDictionary(words, "saudade"));
    }

    @Test
    public void lessonsListShowsTheUsersLessonsFromThePortalMenu() throws Exception {
        addLesson("Powitania", addWord("bom dia", "dzień dobry"));
        addLesson("Liczby", addWord("dois", "dwa"));
        BaseActivity menu = open(MenuFragment.class, null);
        menu.findViewById(R.id.LessonsButton).performClick();
        BaseActivity lessons = show(started(menu));

        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(lessons.getString(R.string.my_lessons_title), lessons.getSupportActionBar().getTitle());
        assertEquals("Powitania", rowText(list, 0, R.id.lessonName));
        assertEquals("Liczby", rowText(list, 1, R.id.lessonName));
    }

    @Test
    public void studyALessonShowsTranslationReadsAloudStoresKnownWordsAndStudyTime() throws Exception {
        String bomDia = addWord("bom dia", "dzień dobry");
        String obrigado = addWord("obrigado", "dziękuję");
        addLesson("Powitania", bomDia, obrigado);
        BaseActivity lessons = open(LessonsFragment.class, null);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).performClick();
        IntentForResult started = started(lessons);
        long opened = System.currentTimeMillis();
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class, started.intent).setup();
        BaseActivity study = controller.get();
        assertEquals("Powitania", study.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) study.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter().getCount() == 2 && page(pager, "bom dia") != null);

        View first = page(pager, "bom dia");
        TextView translation = (TextView) first.findViewById(R.id.translation);
        assertEquals("dzień dobry", translation.getText().toString());
        assertEquals(View.INVISIBLE, translation.getVisibility());
        first.findViewById(R.id.showTranslation).performClick();
        assertEquals(View.VISIBLE, translation.getVisibility());

        // The text-to-speech engine is ready: the check BaseActivity started passes.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        IntentForResult ttsCheck = shadowOf(study).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, ttsCheck.intent.getAction());
        shadowOf(study).receiveResult(ttsCheck.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        first.findViewById(R.id.readWord).performClick();
        assertEquals("bom dia", shadowOf(tts).getLastSpokenText());

        first.findViewById(R.id.okButton).performClick();
        waitFor(() -> word(bomDia).get("knows").asBoolean());
        study.findViewById(R.id.buttonNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        page(pager, "obrigado").findViewById(R.id.okButton).performClick();
        waitFor(() -> word(obrigado).get("knows").asBoolean());
        page(pager, "obrigado").findViewById(R.id.noButton).performClick();
        waitFor(() -> !word(obrigado).get("knows").asBoolean());

        // The time from opening to leaving the lesson is recorded.
        controller.pause();
        long left = System.currentTimeMillis();
        waitFor(() -> studyTime() > 0);
        assertTrue(studyTime() <= left - opened);
        controller.stop().destroy();
    }

    @Test
    public void addLessonAsksForANameThenForWordsAndListsTheNewLesson() throws Exception {
        addWord("bom dia", "dzień dobry");
        String obrigado = addWord("obrigado", "dziękuję");
        BaseActivity lessons = open(LessonsFragment.class, null);
        lessons.findViewById(R.id.addButton).performClick();
        IntentForResult nameStep = started(lessons);
        BaseActivity name = show(nameStep);
        assertEquals(name.getString(R.string.add_lesson_title), name.getSupportActionBar().getTitle());

        EditText lessonName = (EditText) name.findViewById(R.id.lessonName);
        lessonName.setText("  ");
        name.findViewById(R.id.addButton).performClick();
        assertEquals(name.getString(R.string.validator_lesson_name), lessonName.getError().toString());
        assertFalse(name.isFinishing());
        lessonName.setText("Powitania");
        name.findViewById(R.id.addButton).performClick();
        assertEquals(AddLessonFragment.ADD_LESSON_CODE, shadowOf(name).getResultCode());
        shadowOf(lessons).receiveResult(nameStep.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        IntentForResult wordsStep = started(lessons);
        BaseActivity pick = show(wordsStep);
        ListView words = (ListView) pick.findViewById(R.id.wordsList);
        waitFor(() -> words.getChildCount() == 2);
        assertEquals(pick.getString(R.string.select_word_label), pick.getSupportActionBar().getTitle());
        pick.findViewById(R.id.addButton).performClick();
        AlertDialog noWords = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pick.getString(R.string.lesson_no_words), shadowOf(noWords).getMessage().toString());
        noWords.dismiss();

        words.getChildAt(1).performClick();
        assertTrue(((CheckBox) words.getChildAt(1).findViewById(R.id.selectWord)).isChecked());
        pick.findViewById(R.id.addButton).performClick();
        waitFor(pick::isFinishing);
        shadowOf(lessons).receiveResult(wordsStep.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Powitania", rowText(list, 0, R.id.lessonName));
        assertEquals("[\"" + obrigado + "\"]", get("lessons").get(0).get("word").toString());
    }

    @Test
    public void editLessonBringsBackItsNameAndWordsAndSavingReplacesIt() throws Exception {
        String bomDia = addWord("bom dia", "dzień dobry");
        String obrigado = addWord("obrigado", "dziękuję");
        addLesson("Powitanie", bomDia);
        BaseActivity lessons = open(LessonsFragment.class, null);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 1);

        list.getChildAt(0).findViewById(R.id.rowMenu).performClick();
        pickFromMenu(lessons.getString(R.string.item_edit));
        IntentForResult nameStep = started(lessons);
        BaseActivity name = show(nameStep);
        EditText lessonName = (EditText) name.findViewById(R.id.lessonName);
        waitFor(() -> lessonName.getText().toString().equals("Powitanie"));
        assertEquals(name.getString(R.string.edit_lesson_title), name.getSupportActionBar().getTitle());
        lessonName.setText("Powitania");
        name.findViewById(R.id.addButton).performClick();
        shadowOf(lessons).receiveResult(nameStep.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());

        IntentForResult wordsStep = started(lessons);
        BaseActivity pick = show(wordsStep);
        ListView words = (ListView) pick.findViewById(R.id.wordsList);
        // The lesson's own word is used, so it shows only with used words shown, already picked.
        waitFor(() -> words.getChildCount() == 1);
        pick.getToolbar().getMenu().performIdentifierAction(202, 0);
        waitFor(() -> words.getChildCount() == 2 && ((CheckBox) words.getChildAt(0).findViewById(R.id.selectWord)).isChecked());
        assertFalse(((CheckBox) words.getChildAt(1).findViewById(R.id.selectWord)).isChecked());
        words.getChildAt(1).performClick();
        pick.findViewById(R.id.addButton).performClick();
        waitFor(pick::isFinishing);

        shadowOf(lessons).receiveResult(wordsStep.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        waitFor(() -> "Powitania".equals(rowText(list, 0, R.id.lessonName)));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, get("lessons").size());
        assertEquals("[\"" + bomDia + "\",\"" + obrigado + "\"]", get("lessons").get(0).get("word").toString());
    }

    @Test
    public void deleteLessonFromItsContextMenu() throws Exception {
        addLesson("Powitania", addWord("bom dia", "dzień dobry"));
        addLesson("Liczby", addWord("dois", "dwa"));
        BaseActivity lessons = open(LessonsFragment.class, null);
        ListView list = (ListView) lessons.findViewById(R.id.list);
        waitFor(() -> list.getChildCount() == 2);

        list.getChildAt(0).findViewById(R.id.rowMenu).performClick();
        pickFromMenu(lessons.getString(R.string.item_delete));
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Liczby", rowText(list, 0, R.id.lessonName));
        assertEquals(1, get("lessons").size());
        assertEquals("Liczby", get("lessons").get(0).get("name").asText());
    }

    @Test
    public void wordPickerSearchFiltersByWordOrMeaningAndUsedWordsHideAndShowAgain() throws Exception {
        addLesson("Podziękowania", addWord("obrigado", "dziękuję"));
        addWord("bom dia", "dzień dobry");
        addWord("boa noite", "dobranoc");
        addWord("sim", "tak");
        BaseActivity pick = open(AddWordToLessonFragment.class, "Nowa");
        ListView words = (ListView) pick.findViewById(R.id.wordsList);
        waitFor(() -> words.getChildCount() == 3);
        assertEquals(List.of("bom dia", "boa noite", "sim"), shown(words));

        Menu menu = pick.getToolbar().getMenu();
        SearchView search = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        search.setQuery("D", false);
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite")));
        search.setQuery("si", false);
        waitFor(() -> shown(words).equals(List.of("sim")));
        search.setQuery("", false);
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite", "sim")));

        menu.performIdentifierAction(202, 0);
        assertFalse(menu.findItem(202).isChecked());
        waitFor(() -> shown(words).equals(List.of("obrigado", "bom dia", "boa noite", "sim")));
        menu.performIdentifierAction(202, 0);
        assertTrue(menu.findItem(202).isChecked());
        waitFor(() -> shown(words).equals(List.of("bom dia", "boa noite", "sim")));
    }

    /** Opens a portal screen as the app does; lessonName is the AddLessonFragment.LESSON_NAME extra. */
    private BaseActivity open(Class<?> fragment, String lessonName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra("MENU_INDEX", 10);
        intent.putExtra(BaseActivity.FragmentObjectTag, fragment.getName());
        if (lessonName != null) {
            intent.putExtra(AddLessonFragment.LESSON_NAME, lessonName);
        }
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The next portal screen the activity starts, skipping the text-to-speech check of BaseActivity. */
    private static IntentForResult started(Activity from) throws InterruptedException {
        IntentForResult[] started = new IntentForResult[1];
        waitFor(() -> {
            do {
                started[0] = shadowOf(from).getNextStartedActivityForResult();
            } while (started[0] != null && !started[0].intent.hasExtra(BaseActivity.FragmentObjectTag));
            return started[0] != null;
        });
        return started[0];
    }

    private static BaseActivity show(IntentForResult started) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, started.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Picks the item with the given title from the context menu just opened. */
    private static void pickFromMenu(String title) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(title)) {
                shadowOf(items).performItemClick(i);
                return;
            }
        }
        fail("no menu item " + title);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static List<String> shown(ListView list) {
        List<String> values = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            values.add(rowText(list, i, R.id.tableWord));
        }
        return values;
    }

    /** The pager's page that shows the given word, or null. */
    private static View page(ViewPager pager, String word) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView shown = (TextView) pager.getChildAt(i).findViewById(R.id.word);
            if (shown != null && shown.getText().toString().equals(word)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static int offlineDictionary(Context context, String word) {
        DBAdapter db = new DBAdapter(context);
        db.open();
        int found = db.getDictionaryWords(word, true).size();
        db.close();
        return found;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    /** Lets any request started run to its end. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    // The user's data on the portal server.

    private String addWord(String value, String meaning) throws Exception {
        return json.readTree(call("POST", "words", "{\"lang\":\"pt\",\"value\":\"" + value
                + "\",\"meaning\":\"" + meaning + "\"}")).get("_id").asText();
    }

    private void addLesson(String name, String... wordIds) throws Exception {
        call("POST", "lessons", "{\"lang\":\"pt\",\"lesson_level\":\"0\",\"name\":\"" + name + "\",\"word\":"
                + json.writeValueAsString(wordIds) + "}");
    }

    private JsonNode get(String path) {
        try {
            return json.readTree(call("GET", path, null));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private JsonNode word(String id) {
        for (JsonNode word : get("words")) {
            if (word.get("_id").asText().equals(id)) {
                return word;
            }
        }
        throw new AssertionError("no word " + id);
    }

    private long studyTime() {
        return get("stats/time").get(0).get("total").asLong();
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
