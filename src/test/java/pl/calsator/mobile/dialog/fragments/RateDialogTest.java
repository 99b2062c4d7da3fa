package pl.calsator.mobile.dialog.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;

/**
 * The request to rate the app, shown by a section on the start counted by rate_when.
 */
@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onTheCountedStartASectionAsksForARatingAndRateOpensTheStore() throws Exception {
        // The application has counted this start.
        assertEquals(1, prefs.getInt("open_app_counter", 0));
        prefs.edit().putInt("open_app_counter", 5).commit();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.HelpButton).performClick();
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(menu).getNextStartedActivity();
            Thread.sleep(25);
        }
        BaseActivity section = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();

        AlertDialog dialog = rateDialog(section);
        assertTrue(dialog.isShowing());
        assertEquals(section.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        assertEquals(section.getString(R.string.rate_text), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(section.getString(R.string.market_url), store.getDataString());
        assertFalse(prefs.getBoolean("show_rate_dialog", true));
        assertNull(rateDialog(openSection()));
    }

    @Test
    public void onlyTheCountedStartAsksAndNoThanksStopsItForGood() {
        prefs.edit().putInt("open_app_counter", 4).commit();
        assertNull(rateDialog(openSection()));
        prefs.edit().putInt("open_app_counter", 6).commit();
        assertNull(rateDialog(openSection()));

        prefs.edit().putInt("open_app_counter", 5).commit();
        AlertDialog dialog = rateDialog(openSection());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(rateDialog(openSection()));
    }

    private static BaseActivity openSection() {
        Context context = RuntimeEnvironment.getApplication();
        Intent help = new Intent(context, BaseActivity.class).putExtra(MainMenuActivity.MAIN_MENU_INDEX, MainMenu.HELP.getIndex());
        return Robolectric.buildActivity(BaseActivity.class, help).setup().get();
    }

    private static AlertDialog rateDialog(BaseActivity section) {
        shadowOf(Looper.getMainLooper()).idle();
        RateAppDialogFragment rate = (RateAppDialogFragment) section.getSupportFragmentManager()
                .findFragmentByTag("fragment_rate_dialog");
        return rate == null ? null : (AlertDialog) rate.getDialog();
    }
}
