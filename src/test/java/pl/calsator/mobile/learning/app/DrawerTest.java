/*
 * Robolectric tests for the section host's navigation drawer, for RecyclerViewAdapter on its own,
 * and for the phrasebook entry that leaves the app. The drawer tests open a section from the main
 * menu and click rows of its RecyclerView, then check the fragment in the container and the
 * activity started when back is pressed. The phrasebook tests use the shadow package manager to
 * add a launcher activity for PHRASEBOOK, or a browser that resolves its web store page, and read
 * the intent the button or drawer row starts. The fixed screen qualifiers give the drawer enough
 * height for every row to be laid out as a child.
 */
package pl.calsator.mobile.learning.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.drawn;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.sectionController;
import static pl.calsator.mobile.AppScreens.started;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.adapters.RecyclerViewAdapter;
import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.DictionaryFragment;
import pl.calsator.mobile.fragments.TestFragment;
import pl.calsator.mobile.models.MenuListModel;

/**
 * The navigation drawer of the section host (its entries, a pick and the way back to the main
 * menu), and the phrasebook entry of the main menu and of the drawer, which opens another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class DrawerTest {

    /**
     * Package id of the phrasebook app, used both for its launcher component and in the store
     * addresses.
     */
    private static final String PHRASEBOOK = "pl.calsator.mobile.phrasebook";

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void drawerListsTheSectionsAndAPickReplacesTheSectionUntilBackOpensANewMainMenu() {
        BaseActivity section = fromMainMenu(R.id.DictionaryButton);
        RecyclerView drawer = section.findViewById(R.id.RecyclerView);
        // The titles and icons are parallel arrays in drawer order, so index 4 is the test section
        // that is clicked below.
        int[] titles = {R.string.menu_dictionary, R.string.menu_lessons, R.string.menu_mylessons, R.string.menu_random,
                R.string.menu_test, R.string.menu_grammar, R.string.menu_tabs, R.string.menu_vocab,
                R.string.menu_phrasebook, R.string.menu_faq};
        int[] icons = {R.drawable.book, R.drawable.board, R.drawable.teacher, R.drawable.back, R.drawable.test,
                R.drawable.cool, R.drawable.table, R.drawable.chart, R.drawable.phrasebook, R.drawable.help};
        // A RecyclerView only creates children for rows that fit on screen, so this count also
        // relies on the w360dp-h800dp size set on the class.
        assertEquals(titles.length, drawer.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            View row = drawer.getChildAt(i);
            assertEquals(section.getString(titles[i]), ((TextView) row.findViewById(R.id.mainText)).getText().toString());
            ImageView icon = row.findViewById(R.id.ico);
            // drawn returns the resource id of the icon's drawable, which is compared with the
            // expected id.
            assertEquals(icons[i], drawn(icon));
            // Full alpha marks each of these entries as enabled; a disabled entry is drawn at 0.3.
            assertEquals(1f, icon.getAlpha(), 0f);
        }

        // A pick replaces the fragment inside the same activity instead of starting a new one.
        drawer.getChildAt(4).performClick();
        idle();
        assertTrue(section.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TestFragment);

        // After a drawer pick, back starts a new main menu with exactly NEW_TASK and CLEAR_TASK,
        // so no other flag is set, and finishes the section.
        section.onBackPressed();
        Intent menu = started(section, MainMenuActivity.class, 400);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, menu.getFlags());
        assertTrue(section.isFinishing());
    }

    @Test
    public void backFromASectionOpenedOnTheMainMenuOnlyClosesIt() {
        BaseActivity section = fromMainMenu(R.id.DictionaryButton);
        assertTrue(section.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DictionaryFragment);

        section.onBackPressed();

        assertTrue(section.isFinishing());
        // A section opened straight from the main menu starts nothing on back; started returns
        // null when no MainMenuActivity intent appears.
        assertNull(started(section, MainMenuActivity.class, 40));
    }

    @Test
    public void disabledEntryIsGreyedAndIgnoresTaps() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        // The second model is built with false, which makes its row the disabled one.
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(new MenuListModel[]{
                new MenuListModel("Słownik", R.drawable.book, true),
                new MenuListModel("Rozmówki", R.drawable.phrasebook, false)});
        final List<Integer> picked = new ArrayList<>();
        adapter.setOnItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                picked.add(position);
            }
        });
        list.setAdapter(adapter);
        host.setContentView(list);
        idle();

        View disabled = list.getChildAt(1);
        // The disabled row dims both its text and its icon to 0.3.
        assertEquals(0.3f, disabled.findViewById(R.id.mainText).getAlpha(), 0.001f);
        assertEquals(0.3f, disabled.findViewById(R.id.ico).getAlpha(), 0.001f);
        // The tap on the disabled row records nothing, and the tap on row 0 records position 0, so
        // only one pick is listed.
        disabled.performClick();
        list.getChildAt(0).performClick();
        assertEquals(1, picked.size());
        assertEquals(0, (int) picked.get(0));

        // Recycled for the enabled entry, the disabled entry's holder is bright and taps again.
        adapter.bindViewHolder((RecyclerViewAdapter.ViewHolder) list.getChildViewHolder(disabled), 0);
        assertEquals(1f, disabled.findViewById(R.id.mainText).getAlpha(), 0.001f);
        assertEquals(1f, disabled.findViewById(R.id.ico).getAlpha(), 0.001f);
        disabled.performClick();
        assertEquals(2, picked.size());
    }

    @Test
    public void buttonAndDrawerEntryOpenTheInstalledPhrasebookAndTheSectionStays() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(PHRASEBOOK, PHRASEBOOK + ".MainActivity");
        // A MAIN/LAUNCHER filter on this component makes the phrasebook look installed to the
        // package manager.
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.PhrasebookButton).performClick();
        // The main menu button starts the phrasebook's launcher component directly.
        assertEquals(main, shadowOf(menu).getNextStartedActivity().getComponent());

        ActivityController<BaseActivity> controller = sectionController(R.id.DictionaryButton);
        BaseActivity section = controller.get();
        RecyclerView drawer = section.findViewById(R.id.RecyclerView);
        // The row index comes from MainMenu.PHRASEBOOK, which matches the drawer's order.
        drawer.getChildAt(MainMenu.PHRASEBOOK.getIndex()).performClick();
        idle();

        assertEquals(main, shadowOf(section).getNextStartedActivity().getComponent());
        // Opening the other app leaves the section's DictionaryFragment in place.
        assertTrue(section.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DictionaryFragment);

        // Turning the screen afterwards does not open the phrasebook again.
        controller.recreate();
        idle();
        for (Intent started; (started = shadowOf(section).getNextStartedActivity()) != null; ) {
            assertNotEquals(main, started.getComponent());
        }
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof DictionaryFragment);
    }

    @Test
    public void whileTheAppIsMissingTheButtonOpensItsStorePageOnTheWebWithoutAStoreApp() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.PhrasebookButton).performClick();
        // With no phrasebook installed, the button asks for a market details page for PHRASEBOOK.
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PHRASEBOOK, store.getDataString());

        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, as on a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PHRASEBOOK));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        // Only the https store page has a handler, the registered browser, so the second click
        // must fall back to that web intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        menu.findViewById(R.id.PhrasebookButton).performClick();
        assertEquals(web.getDataString(), shadowOf(menu).getNextStartedActivity().getDataString());
    }
}
