/*
 * Tests portal notes under Robolectric as a signed-in user: listing, opening, adding, editing and
 * deleting notes, then how RichTextEditor talks to its page. The editor's web page runs no script
 * here, so the test helpers play its part. pageLoaded reports the page as finished, pageChanged
 * sends the callback URL carrying new HTML, and pageReportsTags calls the "app" JavaScript
 * interface. lastScript reads the last javascript: URL the editor evaluated. Adding or editing
 * takes two screens: the name screen finishes, returnResult hands its result to the notes list,
 * and the list then opens the content editor.
 */
package pl.calsator.portal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.pickMenuItem;
import static pl.calsator.mobile.AppScreens.rowText;
import static pl.calsator.mobile.AppScreens.show;
import static pl.calsator.mobile.AppScreens.text;
import static pl.calsator.mobile.AppScreens.waitFor;
import static pl.calsator.portal.PortalTestSession.json;
import static pl.calsator.portal.PortalTestSession.open;
import static pl.calsator.portal.PortalTestSession.screen;
import static pl.calsator.portal.PortalTestSession.returnResult;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import pl.calsator.controls.richtexteditor.RichTextEditor;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.PortalTestSession;

/**
 * Portal notes: the list, reading a note, adding and editing one in the rich text editor (driven
 * through the callbacks its page would make), deleting one; then the editor's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Rule
    public PortalTestSession portal = new PortalTestSession();

    @Before
    public void signIn() {
        portal.signIn();
    }

    @Test
    public void notesListFromThePortalMenuOpensANoteOnATapAndDeletesOneFromItsMenu() {
        addNote("Czasowniki", "<p><b>ser</b> i estar, 100% #1</p>");
        addNote("Liczebniki", "<p>um, dois</p>");
        BaseActivity notes = openNotes();
        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(notes.getString(R.string.my_notes_title), notes.getSupportActionBar().getTitle());
        assertEquals("Czasowniki", rowText(list, 0, R.id.lessonName));
        assertEquals("Liczebniki", rowText(list, 1, R.id.lessonName));

        // Tapping a row opens the note in a WebView, titled with the note's name.
        row(list, 0).performClick();
        BaseActivity note = next(notes);
        assertEquals("Czasowniki", note.getSupportActionBar().getTitle());
        WebView page = (WebView) note.findViewById(R.id.text);
        // Taken as HTML, with "%" and "#" as they are.
        assertEquals("<p><b>ser</b> i estar, 100% #1</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

        // Deleting goes through the row's menu button; the list and the server both drop to one
        // note.
        contextItem(notes, 0, R.string.item_delete);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Liczebniki", rowText(list, 0, R.id.lessonName));
        JsonNode left = portal.call("GET", "notes", null);
        assertEquals(1, left.size());
        assertEquals("Liczebniki", left.get(0).get("name").asText());
    }

    @Test
    public void addingANoteSavesTheEditedContentAndListsIt() throws Exception {
        BaseActivity notes = openNotes();

        // Step 1: the name; an empty one is refused.
        notes.findViewById(R.id.addButton).performClick();
        BaseActivity name = next(notes);
        assertEquals(name.getString(R.string.add_note_title), name.getSupportActionBar().getTitle());
        EditText nameField = (EditText) name.findViewById(R.id.noteName);
        nameField.setText("  ");
        name.findViewById(R.id.addButton).performClick();
        assertEquals(name.getString(R.string.validator_note_name), nameField.getError().toString());
        assertFalse(name.isFinishing());
        nameField.setText("Saudações");
        name.findViewById(R.id.addButton).performClick();
        // A non-blank name finishes the name screen at once, with the content still to come.
        assertTrue(name.isFinishing());

        // Step 2: the content, in the editor the notes list opens from the name screen's result.
        returnResult(notes, name);
        BaseActivity content = next(notes);
        assertEquals(content.getString(R.string.note_content), content.getSupportActionBar().getTitle());
        // Commands sent before the page finishes loading are queued, so the editor is reported as
        // loaded before any button is used.
        RichTextEditor editor = pageLoaded(content);

        // Each toolbar action only sends a javascript: call to RTE; the content changes only when
        // the page reports new HTML through pageChanged.
        content.findViewById(R.id.action_bold).performClick();
        assertEquals("javascript:RTE.setBold();", lastScript(editor));
        pageChanged(editor, "<b>Olá</b>");

        content.findViewById(R.id.action_italic).performClick();
        assertEquals("javascript:RTE.setItalic();", lastScript(editor));
        ((Spinner) content.findViewById(R.id.action_fontsize)).setSelection(4);
        // Lets the spinner's selection listener run before the script is checked.
        idle();
        assertEquals("javascript:RTE.setFontSize(5)", lastScript(editor));
        pageChanged(editor, "<b>Olá</b> <i><font size=\"5\">mundo</font></i>");
        // Undo and redo also only send their script; the HTML the page reports afterwards is what
        // counts.
        content.findViewById(R.id.action_undo).performClick();
        assertEquals("javascript:RTE.undo();", lastScript(editor));
        pageChanged(editor, "<b>Olá</b>");
        content.findViewById(R.id.action_redo).performClick();
        assertEquals("javascript:RTE.redo();", lastScript(editor));
        pageChanged(editor, "<b>Olá</b> <i><font size=\"5\">mundo</font></i>");

        content.findViewById(R.id.addButton).performClick();
        waitFor(content::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(content).getResultCode());
        // The saved content is the HTML from the last pageChanged, not anything built from the
        // button clicks.
        JsonNode saved = portal.call("GET", "notes", null).get(0);
        assertEquals("Saudações", saved.get("name").asText());
        assertEquals("<b>Olá</b> <i><font size=\"5\">mundo</font></i>", saved.get("content").asText());

        returnResult(notes, content);
        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Saudações", rowText(list, 0, R.id.lessonName));
    }

    @Test
    public void editingANoteBringsBackItsNameAndContentAndUpdatesIt() throws Exception {
        addNote("Kolory", "<p>azul</p>");
        // The id is kept to show that editing updates the same note rather than adding a new one.
        String id = portal.call("GET", "notes", null).get(0).get("_id").asText();
        BaseActivity notes = openNotes();

        contextItem(notes, 0, R.string.item_edit);
        BaseActivity name = next(notes);
        assertEquals(name.getString(R.string.edit_note_title), name.getSupportActionBar().getTitle());
        EditText nameField = (EditText) name.findViewById(R.id.noteName);
        // The edit screen comes back with the note's current name already filled in.
        assertEquals("Kolory", nameField.getText().toString());
        nameField.setText("Cores");
        name.findViewById(R.id.addButton).performClick();

        returnResult(notes, name);
        BaseActivity content = next(notes);
        RichTextEditor editor = pageLoaded(content);
        // The editor starts with the note's stored content as its HTML.
        assertEquals("<p>azul</p>", editor.getHtml());
        pageChanged(editor, "<p>azul, <b>verde</b></p>");
        content.findViewById(R.id.addButton).performClick();
        waitFor(content::isFinishing);

        JsonNode notesOnServer = portal.call("GET", "notes", null);
        assertEquals(1, notesOnServer.size());
        assertEquals(id, notesOnServer.get(0).get("_id").asText());
        assertEquals("Cores", notesOnServer.get(0).get("name").asText());
        assertEquals("<p>azul, <b>verde</b></p>", notesOnServer.get(0).get("content").asText());
        returnResult(notes, content);
        ListView list = (ListView) notes.findViewById(R.id.list);
        waitFor(() -> "Cores".equals(rowText(list, 0, R.id.lessonName)));
    }

    @Test
    public void editorTakesOnlyItsCallbackUrlsAndDecodesThem() throws Exception {
        RichTextEditor editor = pageLoaded(openEditor("Nowa", "<p>start</p>"));
        assertEquals("<p>start</p>", editor.getHtml());

        // What the page sends: encodeURIComponent of the HTML, so "+" and "%" arrive escaped.
        String html = "<p>2+2 = 4, 100% <b>certo</b> &amp; żółw</p>";
        pageChanged(editor, html);
        assertEquals(html, editor.getHtml());

        // Any other address is left to the WebView and does not touch the content.
        assertFalse(editor.getWebViewClient().shouldOverrideUrlLoading(editor, "https://example.com/re-callback://x"));
        assertEquals(html, editor.getHtml());

        // setHtml hands the page the HTML URL-encoded, space as "+", inside a quoted JS string.
        editor.setHtml("a + b 'c'");
        assertEquals("javascript:RTE.setHtml('a+%2B+b+%27c%27');", lastScript(editor));
        // getHtml returns the new text at once, without waiting for the page to report it back.
        assertEquals("a + b 'c'", editor.getHtml());
    }

    @Test
    public void reportedTagsCheckExactlyTheirButtons() throws Exception {
        BaseActivity content = openEditor("Nowa", "");
        RichTextEditor editor = pageLoaded(content);
        ToggleButton bold = (ToggleButton) content.findViewById(R.id.action_bold);
        ToggleButton italic = (ToggleButton) content.findViewById(R.id.action_italic);

        // Only "I" is reported, so italic is checked and bold unchecked.
        pageReportsTags(editor, "I");
        assertFalse(bold.isChecked());
        assertTrue(italic.isChecked());

        // Tags without a button (or not tags at all) are skipped.
        pageReportsTags(editor, "B", "U", "font");
        assertTrue(bold.isChecked());
        assertFalse(italic.isChecked());

        // An empty tag list unchecks every button.
        pageReportsTags(editor);
        assertFalse(bold.isChecked());
        assertFalse(italic.isChecked());
    }

    @Test
    public void anEditorMadeInCodeRunsItsCommandsOnceItsPageHasLoaded() {
        // Built with the application context and no activity, before any page has loaded.
        RichTextEditor editor = new RichTextEditor(RuntimeEnvironment.getApplication());
        // Sent before the page has finished, so the command is held until onPageFinished.
        editor.setBold();
        editor.getWebViewClient().onPageFinished(editor, "file:///android_asset/index.html");
        // The queued command runs after onPageFinished, so it is waited for rather than checked at
        // once.
        waitFor(() -> "javascript:RTE.setBold();".equals(lastScript(editor)));
    }

    // screens

    private static BaseActivity openNotes() {
        // Reaches the notes list the way a user does, from the portal menu's Notes button.
        BaseActivity menu = open(MenuFragment.class);
        menu.findViewById(R.id.NotesButton).performClick();
        return next(menu);
    }

    /** The content editor as the name screen opens it. */
    private static BaseActivity openEditor(String name, String content) {
        return show(screen(AddNoteContentFragment.class)
                .putExtra(AddNoteContentFragment.NOTE_NAME, name)
                .putExtra(AddNoteContentFragment.NOTE_CONTENT, content));
    }

    /** Opens a row's menu with its menu button and picks the item with the given title. */
    private static void contextItem(Activity activity, int position, int title) {
        // The row helper waits until the row exists before its menu button is clicked.
        row((ListView) activity.findViewById(R.id.list), position).findViewById(R.id.rowMenu).performClick();
        // Lets the popup menu appear before pickMenuItem looks for the item.
        idle();
        pickMenuItem(activity.getString(title));
    }

    /** A row as laid out in the list, once the notes have arrived. */
    private static View row(ListView list, int position) {
        // Waits for both the adapter count and the laid-out children, since rows are created only
        // after the notes arrive.
        waitFor(() -> list.getAdapter().getCount() > position && list.getChildCount() > position);
        return list.getChildAt(position);
    }

    // the editor page, as it would call back

    /** Finishes loading the page, which lets the commands queued so far run. */
    private static RichTextEditor pageLoaded(Activity activity) {
        RichTextEditor editor = (RichTextEditor) activity.findViewById(R.id.noteContent);
        // The editor has loaded its asset page and run no script yet, so everything sent so far is
        // still queued.
        assertEquals("file:///android_asset/index.html", shadowOf(editor).getLastLoadedUrl());
        assertNull(shadowOf(editor).getLastEvaluatedJavascript());
        editor.getWebViewClient().onPageFinished(editor, shadowOf(editor).getLastLoadedUrl());
        // The queued commands end with the font size the spinner chose on layout (position 0).
        waitFor(() -> "javascript:RTE.setFontSize(1)".equals(lastScript(editor)));
        return editor;
    }

    /** The page navigating to its callback address after the content changed. */
    private static void pageChanged(RichTextEditor editor, String html) throws Exception {
        // URLEncoder writes a space as "+", so each "+" is changed to "%20" to match the page's
        // encoding; a literal "+" is already "%2B" (as in "2+2" → "2%2B2") and is left alone.
        String url = "re-callback://" + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
        // True means the editor handled the callback itself instead of letting the WebView
        // navigate.
        assertTrue(editor.getWebViewClient().shouldOverrideUrlLoading(editor, url));
    }

    /** The page calling app.setButtonState with the tags active at the caret. */
    private static void pageReportsTags(RichTextEditor editor, String... tags) throws Exception {
        Object app = shadowOf(editor).getJavascriptInterface("app");
        // getMethod finds only public methods; setAccessible lets invoke reach the method even
        // when the interface's class is not public.
        Method setButtonState = app.getClass().getMethod("setButtonState", String[].class);
        setButtonState.setAccessible(true);
        // The cast to Object makes invoke pass the array as the single String[] argument instead
        // of spreading it as varargs.
        setButtonState.invoke(app, (Object) tags);
        // Lets the posted button updates run before the toggles are checked.
        idle();
    }

    private static String lastScript(RichTextEditor editor) {
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    private void addNote(String name, String content) {
        // Notes are posted with just a name and HTML content.
        portal.call("POST", "notes", json("name", name, "content", content));
    }
}
