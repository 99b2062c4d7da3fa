package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import com.facebook.Profile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.learning.app.SettingsActivity;
import pl.calsator.portal.activities.AuthenticationMethodsActivity;
import pl.calsator.portal.dialogs.LogoutDialogFragment;

/**
 * The settings screen as opened from the main menu's options: its preferences, the word-of-the-day
 * time and category, and the portal entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void optionsItemOpensTheSettingsWithEveryPreferenceTheAppReads() {
        // Every section has the same options item.
        Intent help = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(MainMenuActivity.MAIN_MENU_INDEX, MainMenu.HELP.getIndex());
        BaseActivity section = Robolectric.buildActivity(BaseActivity.class, help).setup().get();
        section.getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());

        SettingsActivity settings = openSettings();

        assertEquals(settings.getString(R.string.core_settings_title), settings.getSupportActionBar().getTitle());
        SettingsFragment fragment = fragment(settings);
        assertNotNull(fragment.findPreference("portal_login"));
        assertNotNull(fragment.findPreference("wotd_time"));
        assertNotNull(fragment.findPreference("wotd_category"));
        // Each box starts as the code's default for its key.
        String[] on = {"wotd_show", "change_words", "show_pronunciation", "show_start_dialog",
                "show_dictionary_help", "show_rate_dialog"};
        String[] off = {"translation_check", "random_only_unknown", "test_only_unknown", "lessons_categories", "change_lang"};
        for (String key : on) {
            assertTrue(key, ((CheckBoxPreference) fragment.findPreference(key)).isChecked());
        }
        for (String key : off) {
            assertFalse(key, ((CheckBoxPreference) fragment.findPreference(key)).isChecked());
        }
        // A checkbox ticked here is what the code reads.
        click(fragment, "random_only_unknown");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("random_only_unknown", false));
    }

    @Test
    public void wordOfTheDayTimeIsStoredAndScheduled() {
        SettingsActivity settings = openSettings();
        click(fragment(settings), "wotd_time");

        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7:5", PreferenceManager.getDefaultSharedPreferences(settings).getString("wotd_hour", null));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
    }

    @Test
    public void wordOfTheDaySwitchCancelsAndRestoresTheAlarm() {
        SettingsActivity settings = openSettings();
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        click(fragment(settings), "wotd_show");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("wotd_show", true));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        click(fragment(settings), "wotd_show");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("wotd_show", false));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        click(fragment(settings), "wotd_show");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void wordOfTheDayCategoryShowsTheChosenLevelName() {
        SettingsActivity settings = openSettings();
        Preference category = fragment(settings).findPreference("wotd_category");
        assertEquals("Wszystkie poziomy", category.getSummary().toString());

        click(fragment(settings), "wotd_category");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SS", PreferenceManager.getDefaultSharedPreferences(settings).getString("wotd_category", null));
        assertEquals("Szybki start", category.getSummary().toString());
        assertEquals("Szybki start", fragment(openSettings()).findPreference("wotd_category").getSummary().toString());
    }

    @Test
    public void portalEntryWithoutALoginOpensTheSignInChooser() throws Exception {
        SettingsActivity settings = openSettings();
        Preference portal = fragment(settings).findPreference("portal_login");
        assertEquals(settings.getString(R.string.pref_portal_login_title), portal.getTitle().toString());

        click(fragment(settings), "portal_login");

        Intent started = null;
        for (int i = 0; i < 200 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(settings).getNextStartedActivity();
            Thread.sleep(25);
        }
        assertEquals(AuthenticationMethodsActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void portalEntryNamesTheSignedInUserAndOffersTheLogout() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.get(context).addAccountExplicitly(
                new Account("jan@example.com", context.getString(R.string.auth_type)), "secret", null);
        SettingsActivity settings = openSettings();
        Preference portal = fragment(settings).findPreference("portal_login");
        assertEquals(settings.getString(R.string.pref_portal_logout_title), portal.getTitle().toString());
        assertEquals("Zalogowano jako jan@example.com", portal.getSummary().toString());

        click(fragment(settings), "portal_login");

        LogoutDialogFragment logout = (LogoutDialogFragment) settings.getFragmentManager().findFragmentByTag("logoutDialog");
        assertTrue(logout.getDialog().isShowing());

        // A Facebook sign-in is named after its profile.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("facebook_login", true).commit();
        Profile.setCurrentProfile(new Profile("Anna Nowak"));
        try {
            Preference facebook = fragment(openSettings()).findPreference("portal_login");
            assertEquals("Zalogowano jako Anna Nowak", facebook.getSummary().toString());
        } finally {
            Profile.setCurrentProfile(null);
        }
    }

    private static SettingsActivity openSettings() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) menu.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the preference's row in the settings list. */
    private static void click(SettingsFragment fragment, String key) {
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }
}
