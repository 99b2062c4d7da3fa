package pl.calsator.mobile.learning.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.fragments.DictionaryFragment;

/**
 * The phrasebook entry of the main menu and of the drawer, which opens another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class PhrasebookTest {

    private static final String PHRASEBOOK = "pl.calsator.mobile.phrasebook";

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void phrasebookButtonOpensTheStorePageWhileTheAppIsMissing() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.PhrasebookButton).performClick();

        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + PHRASEBOOK, store.getDataString());
    }

    @Test
    public void buttonAndDrawerEntryOpenTheInstalledPhrasebookAndTheSectionStays() {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(PHRASEBOOK, PHRASEBOOK + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.PhrasebookButton).performClick();
        assertEquals(main, shadowOf(menu).getNextStartedActivity().getComponent());

        Intent dictionary = new Intent(menu, BaseActivity.class)
                .putExtra(MainMenuActivity.MAIN_MENU_INDEX, MainMenu.DICTIONARY.getIndex());
        BaseActivity section = Robolectric.buildActivity(BaseActivity.class, dictionary).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = section.findViewById(R.id.RecyclerView);
        drawer.getChildAt(MainMenu.PHRASEBOOK.getIndex()).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(main, shadowOf(section).getNextStartedActivity().getComponent());
        assertTrue(section.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DictionaryFragment);
    }

    @Test
    public void withoutAStoreAppTheStorePageOpensOnTheWeb() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + PHRASEBOOK));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);

        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.PhrasebookButton).performClick();

        assertEquals(web.getDataString(), shadowOf(menu).getNextStartedActivity().getDataString());
    }
}
