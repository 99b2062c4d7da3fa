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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import pl.calsator.controls.richtexteditor.RichTextEditor;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.stubs.PortalServer;

/**
 * Portal notes: the list, reading a note, adding and editing one in the rich text editor (driven
 * through the callbacks its page would make), deleting one; then the editor's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private PortalServer portal;
    private String token;

    @Before
    public void signIn() throws Exception {
        portal = new PortalServer(18080, "src/main/assets");
        portal.start();
        token = json(call("POST", "signup",
                "{\"email\":\"ana@example.com\",\"password\":\"segredo\",\"name\":\"Ana\",\"surname\":\"Lis\"}"))
                .get("token").asText();
        // As the login screen leaves it: the account with its token, the session and the flag.
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("ana@example.com", context.getString(R.string.auth_type));
        AccountManager accounts = AccountManager.get(context);
        accounts.addAccountExplicitly(account, "segredo", null);
        accounts.setAuthToken(account, "full", token);
        context.getSharedPreferences("private_prefs", Context.MODE_PRIVATE).edit().putString("session", token).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("portal_login", true).commit();
    }

    @After
    public void stopServer() {
        portal.stop();
    }

    @Test
    public void notesListShowsTheUsersNotesFromThePortalMenu() throws Exception {
        addNote("Czasowniki", "<p>ser i estar</p>");
        addNote("Liczebniki", "<p>um, dois</p>");

        BaseActivity notes = openNotes();

        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(notes.getString(R.string.my_notes_title), notes.getSupportActionBar().getTitle());
        assertEquals("Czasowniki", rowText(list, 0));
        assertEquals("Liczebniki", rowText(list, 1));
    }

    @Test
    public void tappingANoteShowsItsHtmlUnderItsName() throws Exception {
        addNote("Czasowniki", "<p><b>ser</b> i estar</p>");
        BaseActivity notes = openNotes();

        row((ListView) notes.findViewById(R.id.list), 0).performClick();
        BaseActivity note = next(notes);

        assertEquals("Czasowniki", note.getSupportActionBar().getTitle());
        WebView page = (WebView) note.findViewById(R.id.text);
        assertEquals("<p><b>ser</b> i estar</p>", shadowOf(page).getLastLoadData().data);
    }

    @Test
    public void addingANoteSavesTheEditedContentAndListsIt() throws Exception {
        BaseActivity notes = openNotes();

        // Step 1: the name; an empty one is refused.
        notes.findViewById(R.id.addButton).performClick();
        ShadowActivity.IntentForResult nameRequest = nextForResult(notes);
        BaseActivity name = build(nameRequest.intent);
        assertEquals(name.getString(R.string.add_note_title), name.getSupportActionBar().getTitle());
        EditText nameField = (EditText) name.findViewById(R.id.noteName);
        nameField.setText("  ");
        name.findViewById(R.id.addButton).performClick();
        assertEquals(name.getString(R.string.validator_note_name), nameField.getError().toString());
        assertFalse(name.isFinishing());
        nameField.setText("Saudações");
        name.findViewById(R.id.addButton).performClick();
        assertTrue(name.isFinishing());

        // Step 2: the content, in the editor the notes list opens from the name screen's result.
        shadowOf(notes).receiveResult(nameRequest.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        ShadowActivity.IntentForResult contentRequest = nextForResult(notes);
        BaseActivity content = build(contentRequest.intent);
        assertEquals(content.getString(R.string.note_content), content.getSupportActionBar().getTitle());
        RichTextEditor editor = pageLoaded(content);

        content.findViewById(R.id.action_bold).performClick();
        assertEquals("javascript:RTE.setBold();", lastScript(editor));
        pageChanged(editor, "<b>Olá</b>");
        pageReportsTags(editor, "B");
        assertTrue(((ToggleButton) content.findViewById(R.id.action_bold)).isChecked());

        content.findViewById(R.id.action_italic).performClick();
        assertEquals("javascript:RTE.setItalic();", lastScript(editor));
        ((Spinner) content.findViewById(R.id.action_fontsize)).setSelection(4);
        idle();
        assertEquals("javascript:RTE.setFontSize(5)", lastScript(editor));
        pageChanged(editor, "<b>Olá</b> <i><font size=\"5\">mundo</font></i>");
        content.findViewById(R.id.action_undo).performClick();
        assertEquals("javascript:RTE.undo();", lastScript(editor));
        pageChanged(editor, "<b>Olá</b>");
        content.findViewById(R.id.action_redo).performClick();
        assertEquals("javascript:RTE.redo();", lastScript(editor));
        pageChanged(editor, "<b>Olá</b> <i><font size=\"5\">mundo</font></i>");

        content.findViewById(R.id.addButton).performClick();
        waitFor(content::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        JsonNode saved = json(call("GET", "notes", null)).get(0);
        assertEquals("Saudações", saved.get("name").asText());
        assertEquals("<b>Olá</b> <i><font size=\"5\">mundo</font></i>", saved.get("content").asText());

        shadowOf(notes).receiveResult(contentRequest.intent, Activity.RESULT_OK, shadowOf(content).getResultIntent());
        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Saudações", rowText(list, 0));
    }

    @Test
    public void editingANoteBringsBackItsNameAndContentAndUpdatesIt() throws Exception {
        addNote("Kolory", "<p>azul</p>");
        String id = json(call("GET", "notes", null)).get(0).get("_id").asText();
        BaseActivity notes = openNotes();

        contextItem(notes, 0, R.string.item_edit);
        ShadowActivity.IntentForResult nameRequest = nextForResult(notes);
        BaseActivity name = build(nameRequest.intent);
        assertEquals(name.getString(R.string.edit_note_title), name.getSupportActionBar().getTitle());
        EditText nameField = (EditText) name.findViewById(R.id.noteName);
        assertEquals("Kolory", nameField.getText().toString());
        nameField.setText("Cores");
        name.findViewById(R.id.addButton).performClick();

        shadowOf(notes).receiveResult(nameRequest.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        ShadowActivity.IntentForResult contentRequest = nextForResult(notes);
        BaseActivity content = build(contentRequest.intent);
        RichTextEditor editor = pageLoaded(content);
        assertEquals("<p>azul</p>", editor.getHtml());
        pageChanged(editor, "<p>azul, <b>verde</b></p>");
        content.findViewById(R.id.addButton).performClick();
        waitFor(content::isFinishing);

        JsonNode notesOnServer = json(call("GET", "notes", null));
        assertEquals(1, notesOnServer.size());
        assertEquals(id, notesOnServer.get(0).get("_id").asText());
        assertEquals("Cores", notesOnServer.get(0).get("name").asText());
        assertEquals("<p>azul, <b>verde</b></p>", notesOnServer.get(0).get("content").asText());
        shadowOf(notes).receiveResult(contentRequest.intent, Activity.RESULT_OK, shadowOf(content).getResultIntent());
        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> "Cores".equals(rowText(list, 0)));
    }

    @Test
    public void deletingANoteFromItsMenuRemovesItHereAndOnTheServer() throws Exception {
        addNote("Czasowniki", "<p>ser</p>");
        addNote("Liczebniki", "<p>um</p>");
        BaseActivity notes = openNotes();

        contextItem(notes, 0, R.string.item_delete);

        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Liczebniki", rowText(list, 0));
        JsonNode left = json(call("GET", "notes", null));
        assertEquals(1, left.size());
        assertEquals("Liczebniki", left.get(0).get("name").asText());
    }

    @Test
    public void editorTakesOnlyItsCallbackUrlsAndDecodesThem() throws Exception {
        RichTextEditor editor = pageLoaded(openEditor("Nowa", "<p>start</p>"));
        assertEquals("<p>start</p>", editor.getHtml());

        // What the page sends: encodeURIComponent of the HTML, so "+" and "%" arrive escaped.
        String html = "<p>2+2 = 4, 100% <b>certo</b> &amp; żółw</p>";
        assertTrue(editor.getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20")));
        assertEquals(html, editor.getHtml());

        // Any other address is left to the WebView and does not touch the content.
        assertFalse(editor.getWebViewClient().shouldOverrideUrlLoading(editor, "https://example.com/re-callback://x"));
        assertEquals(html, editor.getHtml());

        // setHtml hands the page the HTML URL-encoded, space as "+", inside a quoted JS string.
        editor.setHtml("a + b 'c'");
        assertEquals("javascript:RTE.setHtml('a+%2B+b+%27c%27');", lastScript(editor));
        assertEquals("a + b 'c'", editor.getHtml());
    }

    @Test
    public void reportedTagsCheckExactlyTheirButtons() throws Exception {
        BaseActivity content = openEditor("Nowa", "");
        RichTextEditor editor = pageLoaded(content);
        ToggleButton bold = (ToggleButton) content.findViewById(R.id.action_bold);
        ToggleButton italic = (ToggleButton) content.findViewById(R.id.action_italic);

        pageReportsTags(editor, "I");
        assertFalse(bold.isChecked());
        assertTrue(italic.isChecked());

        // Tags without a button (or not tags at all) are skipped.
        pageReportsTags(editor, "B", "U", "font");
        assertTrue(bold.isChecked());
        assertFalse(italic.isChecked());

        pageReportsTags(editor);
        assertFalse(bold.isChecked());
        assertFalse(italic.isChecked());
    }

    // screens

    private BaseActivity openNotes() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra("MENU_INDEX", 10);
        intent.putExtra(BaseActivity.FragmentObjectTag, MenuFragment.class.getName());
        BaseActivity menu = build(intent);
        menu.findViewById(R.id.NotesButton).performClick();
        return next(menu);
    }

    /** The content editor as the name screen opens it. */
    private BaseActivity openEditor(String name, String content) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra("MENU_INDEX", 10);
        intent.putExtra(BaseActivity.FragmentObjectTag, AddNoteContentFragment.class.getName());
        intent.putExtra(AddNoteContentFragment.NOTE_NAME, name);
        intent.putExtra(AddNoteContentFragment.NOTE_CONTENT, content);
        return build(intent);
    }

    private static BaseActivity build(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The portal screen the given activity started (LoadIntent starts it from a background
     * thread); other started intents, such as the speech engine check, are passed over.
     */
    private static BaseActivity next(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].hasExtra(BaseActivity.FragmentObjectTag));
        return build(started[0]);
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity from) throws InterruptedException {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null
                && started[0].intent.hasExtra(BaseActivity.FragmentObjectTag));
        return started[0];
    }

    /** Opens a row's menu with its menu button and picks the item with the given title. */
    private static void contextItem(Activity activity, int position, int title) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.list);
        row(list, position).findViewById(R.id.rowMenu).performClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(activity.getString(title))) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        fail("no menu item " + activity.getString(title));
    }

    /** A row as laid out in the list, once the notes have arrived. */
    private static android.view.View row(ListView list, int position) throws InterruptedException {
        waitFor(() -> list.getAdapter().getCount() > position);
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    private static String rowText(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.lessonName)).getText().toString();
    }

    // the editor page, as it would call back

    /** Finishes loading the page, which lets the commands queued so far run. */
    private static RichTextEditor pageLoaded(Activity activity) throws InterruptedException {
        RichTextEditor editor = (RichTextEditor) activity.findViewById(R.id.noteContent);
        assertEquals("file:///android_asset/index.html", shadowOf(editor).getLastLoadedUrl());
        assertNull(shadowOf(editor).getLastEvaluatedJavascript());
        editor.getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        // The queued commands end with the font size the spinner chose on layout (position 0).
        waitFor(() -> "javascript:RTE.setFontSize(1)".equals(lastScript(editor)));
        return editor;
    }

    /** The page navigating to its callback address after the content changed. */
    private static void pageChanged(RichTextEditor editor, String html) throws Exception {
        String url = "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
        assertTrue(editor.getWebViewClient().shouldOverrideUrlLoading(editor, url));
    }

    /** The page calling app.setButtonState with the tags active at the caret. */
    private static void pageReportsTags(RichTextEditor editor, String... tags) throws Exception {
        Object app = shadowOf(editor).getJavascriptInterface("app");
        Method setButtonState = app.getClass().getMethod("setButtonState", String[].class);
        setButtonState.setAccessible(true);
        setButtonState.invoke(app, (Object) tags);
        idle();
    }

    private static String lastScript(RichTextEditor editor) {
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    // the portal server, as the signed-in user

    private void addNote(String name, String content) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        call("POST", "notes", mapper.createObjectNode().put("name", name).put("content", content).toString());
    }

    private static JsonNode json(String text) throws Exception {
        return new ObjectMapper().readTree(text);
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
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
