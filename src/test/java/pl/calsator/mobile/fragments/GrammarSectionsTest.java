/*
 * Opens the grammar, tables and verbs sections from the main menu under Robolectric and follows
 * their rows into ModalActivity. It checks tab titles, row titles, the content fragment chosen and
 * the text it shows. Before each test AsyncTasks are set to run in place, so a row click starts
 * the next screen at once and next() can pick it up; TTSManager is shut down after each test. One
 * test walks every row of each section against the catalogue parsed from its asset, and two tests
 * build a TablesArrayAdapter by hand to see what an unknown type and a missing file open.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.text;
import static pl.calsator.mobile.AppScreens.voiceReady;

import android.app.Activity;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import pl.calsator.mobile.adapters.TablesArrayAdapter;
import pl.calsator.mobile.enums.FileType;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.ModalActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.FileModel;
import pl.calsator.mobile.tools.TTSManager;
import pl.calsator.mobile.tools.Tools;
import pl.calsator.mobile.tools.XMLParser;

/**
 * The grammar, tables and verbs sections opened from the main menu and the drawer, and the
 * content screens their rows open in ModalActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GrammarSectionsTest {

    @Before
    public void runTasksAtOnce() {
        // LoadIntent starts the next screen from its background; run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopSpeech() {
        TTSManager.shutdown();
    }

    @Test
    public void grammarButtonShowsATabPerGroupAndARowOpensItsPage() {
        BaseActivity section = fromMainMenu(R.id.GrammarButton);

        assertEquals("Gramatyka", section.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Podstawy", "Czasowniki"), tabTitles(section));
        // rowTitles reads only laid-out rows, here those of the first tab, which the pager shows
        // on opening.
        assertEquals(Arrays.asList("Rodzajniki", "Liczba mnoga", "Zaimki osobowe", "Słowa pytające"),
                rowTitles(shownPage(section)));

        ModalActivity modal = open(section, shownPage(section), "Rodzajniki");
        assertTrue(shownText(modal).startsWith("Rodzajnik określony\n"));
        assertTrue(shownText(modal).contains("o – rodzaj męski, liczba pojedyncza: o livro (ta książka)"));
    }

    @Test
    public void tablesButtonShowsTheSecondTabWithAPagesRow() {
        BaseActivity section = fromMainMenu(R.id.TablesButton);
        assertEquals("Tabele", section.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Słownictwo", "Liczby i zaimki"), tabTitles(section));

        // The tab views sit in the TabLayout's first child; the next line clicks the second of
        // them as a user would.
        TabLayout tabs = section.findViewById(R.id.tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        // Idling lets the pager switch pages before the shown page is read.
        idle();
        assertEquals(Arrays.asList("Liczebniki", "Zaimki dzierżawcze"), rowTitles(shownPage(section)));

        ModalActivity modal = open(section, shownPage(section), "Zaimki dzierżawcze");
        assertTrue(shownText(modal).startsWith("Zaimki dzierżawcze\n"));
        assertTrue(shownText(modal).contains("dele, dela, deles, delas"));
    }

    @Test
    public void vocabularyButtonListsTheVerbsAndAVerbOpensItsTenses() {
        BaseActivity section = fromMainMenu(R.id.VocabulariesButton);
        assertEquals("Czasowniki", section.getSupportActionBar().getTitle());

        ListView list = section.findViewById(R.id.listView);
        // Six verbs in all; only the first four titles are checked.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(Arrays.asList("ser", "estar", "ter", "ir"), rowTitles(list).subList(0, 4));
        assertEquals("być (cecha stała)", text(list.getChildAt(0), R.id.subname));

        ModalActivity modal = open(section, list, "ser");
        assertTrue(shownText(modal).startsWith("ser – być\n"));
        assertTrue(shownText(modal).contains("eles / elas / vocês serão – będą"));
    }

    @Test
    public void listRowOpensTheWordDialogWithSamplesAndPronunciation() {
        BaseActivity section = fromMainMenu(R.id.GrammarButton);
        // The device has Portuguese voice data: answer the engine check the section started, and
        // the engine comes up.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        TextToSpeech engine = voiceReady(section);

        // Speech must be ready before the modal opens, so the dialog's play button has an engine.
        ModalActivity modal = open(section, shownPage(section), "Zaimki osobowe");
        ListView words = modal.findViewById(R.id.listView);
        assertEquals(9, words.getAdapter().getCount());
        View row = words.getChildAt(0);
        assertEquals("eu", text(row, R.id.tableWord));
        assertEquals("ja", text(row, R.id.tableMeaning));

        row.performClick();
        idle();
        // The word dialog is found by its fragment tag in the modal, not in the section.
        DialogFragment dialog = (DialogFragment) modal.getSupportFragmentManager().findFragmentByTag("TableDialogFragment");
        View shown = dialog.getView();
        assertEquals("eu", text(shown, R.id.tableWord));
        assertEquals("ja", text(shown, R.id.tableMeaning));
        ViewGroup samples = shown.findViewById(R.id.samples);
        // A heading, then one line per sample with its HTML rendered.
        assertEquals(3, samples.getChildCount());
        assertEquals("Eu sou a Ana. – Jestem Ania.", ((TextView) samples.getChildAt(1)).getText().toString());
        assertEquals("Eu moro em Lisboa. – Mieszkam w Lizbonie.", ((TextView) samples.getChildAt(2)).getText().toString());

        shown.findViewById(R.id.tablePlay).performClick();
        // The dialog's play button speaks the word, not its meaning.
        assertEquals("eu", shadowOf(engine).getLastSpokenText());
    }

    @Test
    public void everyCatalogueRowIsUnderATabAndOpensReadableContent() throws Exception {
        // Each row holds a main menu button, the catalogue asset its section lists and a folder
        // name used only to label failure messages.
        Object[][] sections = {
                {R.id.GrammarButton, Tools.GRAMMAR_LIST_FILE, "grammar"},
                {R.id.TablesButton, Tools.TABLES_LIST_FILE, "tables"},
                {R.id.VocabulariesButton, Tools.VERBS_LIST_FILE, Tools.VERBS_FOLDER}};
        for (Object[] s : sections) {
            BaseActivity section = fromMainMenu((Integer) s[0]);
            // The catalogue is parsed straight from the asset, apart from the screen, to give the
            // count the screen must match.
            List<FileModel> catalogue = XMLParser.getFilesFromResources(
                    Tools.getXmlPullParserFromAsset(section, (String) s[1]));
            List<ListView> lists = new ArrayList<>();
            // Collects every ListView the section has built under its container, across its tabs.
            collectLists(section.findViewById(R.id.container), lists);
            int rows = 0;
            for (ListView list : lists) {
                // Rows are counted through the adapter, so unlaid-out rows count too; i and rows
                // advance together.
                for (int i = 0; i < list.getAdapter().getCount(); i++, rows++) {
                    FileModel file = (FileModel) list.getAdapter().getItem(i);
                    String where = s[2] + "/" + file.getFileName();
                    // A fresh row view is built and clicked for each item, which opens the modal
                    // the way a tap does.
                    list.getAdapter().getView(i, null, list).performClick();
                    ModalActivity modal = next(section, ModalActivity.class);
                    assertEquals(where, file.getTitle(), modal.getSupportActionBar().getTitle());
                    Fragment fragment = content(modal);
                    // A list needs more than two words, each with a meaning; other types need over
                    // 200 characters of text with no '<' left.
                    if (file.getType() == FileType.LIST_CONTENT) {
                        assertTrue(where, fragment instanceof TablesListFragment);
                        ListView words = modal.findViewById(R.id.listView);
                        assertTrue(where, words.getAdapter().getCount() > 2);
                        for (int w = 0; w < words.getAdapter().getCount(); w++) {
                            View row = words.getAdapter().getView(w, null, words);
                            assertTrue(where, ((TextView) row.findViewById(R.id.tableMeaning)).length() > 0);
                        }
                    } else {
                        // Any type other than PAGES must give the text fragment.
                        assertEquals(where, file.getType() == FileType.PAGES ? TablesPagesFragment.class
                                : TablesTextFragment.class, fragment.getClass());
                        assertTrue(where, shownText(modal).length() > 200 && !shownText(modal).contains("<"));
                    }
                }
            }
            // The lists must hold exactly as many rows as the catalogue has entries.
            assertEquals((String) s[1], catalogue.size(), rows);
        }
    }

    @Test
    public void rowOfAnUnknownTypeOpensAnEmptyModal() {
        BaseActivity section = fromMainMenu(R.id.GrammarButton);
        ListView list = shownPage(section);
        // A hand-made adapter over one UNKNOWN file, given the real list as parent so its row can
        // be built and clicked.
        TablesArrayAdapter adapter = new TablesArrayAdapter(section,
                Arrays.asList(new FileModel("notes.xml", "Notatki", "", FileType.UNKNOWN)), "grammar");

        adapter.getView(0, null, list).performClick();
        ModalActivity modal = next(section, ModalActivity.class);
        // An unknown type passes an empty fragment name, and the modal's container stays empty.
        assertEquals("", modal.getIntent().getStringExtra(ModalActivity.FragmentObjectTag));
        assertNull(content(modal));
    }

    @Test
    public void pagesRowWhoseFileIsMissingOpensAnEmptyPage() {
        BaseActivity section = fromMainMenu(R.id.GrammarButton);
        // missing.xml is not among the grammar files, yet the pages fragment still opens, with
        // empty text.
        TablesArrayAdapter adapter = new TablesArrayAdapter(section,
                Arrays.asList(new FileModel("missing.xml", "Brak", "", FileType.PAGES)), "grammar");

        adapter.getView(0, null, shownPage(section)).performClick();
        ModalActivity modal = next(section, ModalActivity.class);
        assertTrue(content(modal) instanceof TablesPagesFragment);
        assertEquals("", shownText(modal));
    }

    private static ModalActivity open(Activity host, ListView list, String title) {
        // Searches only laid-out rows by their name text and fails, naming the title, when none
        // matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row, R.id.name).equals(title)) {
                row.performClick();
                return next(host, ModalActivity.class);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static Fragment content(android.support.v4.app.FragmentActivity activity) {
        // Whatever fragment sits in the container, or null when none was added.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The list of the page the pager shows now. */
    private static ListView shownPage(BaseActivity activity) {
        ViewPager pager = activity.findViewById(R.id.tabsPager);
        // FragmentPagerAdapter tags each page "android:switcher:" plus pager id plus position, and
        // the pages live in the content fragment's child manager.
        Fragment page = content(activity).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tabsPager + ":" + pager.getCurrentItem());
        return page.getView().findViewById(R.id.listView);
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.name));
        }
        return titles;
    }

    private static String shownText(Activity activity) {
        // Both the text and the pages fragments put their content in the view with id text.
        return text(activity, R.id.text);
    }

    private static void collectLists(View view, List<ListView> lists) {
        // Stops at a ListView, so views inside a list are not searched.
        if (view instanceof ListView) {
            lists.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), lists);
            }
        }
    }
}
