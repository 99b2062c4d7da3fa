/*
 * Robolectric tests that reach the settings screen through the toolbar options item and check each
 * preference against shared preferences, the shadowed alarm manager and the activities the screen
 * starts. Every test calls openSettings to build a fresh main menu and take the SettingsActivity
 * it started, then uses fragment to find the SettingsFragment in that activity's container. setUp
 * resets the static show_info_window flag before each test. The portal test adds an account to the
 * AccountManager and sets the current Facebook profile, then clears the profile in a finally
 * block.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.clickPreference;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.section;
import static pl.calsator.mobile.AppScreens.started;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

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

    /**
     * Runs before every test, so each screen the test builds sees show_info_window as false
     * whatever an earlier test left in the static field.
     */
    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void optionsItemOpensTheSettingsWithEveryPreferenceTheAppReads() {
        // Every section has the same options item.
        BaseActivity section = section(MainMenu.HELP);
        // performIdentifierAction fires the options item as a tap would; Robolectric only records
        // the started intent, so getNextStartedActivity can read which activity the section asked
        // for.
        section.getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(section).getNextStartedActivity().getComponent().getClassName());

        // The section check above only proves the intent; the screen that is inspected is the one
        // openSettings reaches from the main menu.
        SettingsActivity settings = openSettings();

        assertEquals(settings.getString(R.string.core_settings_title), settings.getSupportActionBar().getTitle());
        // Every preference lookup below goes through this fragment, because the preferences live
        // in it and not in the activity.
        SettingsFragment fragment = fragment(settings);
        // Each box starts as the code's default for its key.
        String[] on = {"wotd_show", "change_words", "show_pronunciation", "show_start_dialog",
                "show_dictionary_help", "show_rate_dialog"};
        // A key missing from the screen makes findPreference return null and the loop throws, and
        // a key bound to something other than a checkbox fails the cast, so both lists also check
        // the preference types.
        String[] off = {"translation_check", "random_only_unknown", "test_only_unknown", "lessons_categories", "change_lang"};
        for (String key : on) {
            assertTrue(key, ((CheckBoxPreference) fragment.findPreference(key)).isChecked());
        }
        for (String key : off) {
            assertFalse(key, ((CheckBoxPreference) fragment.findPreference(key)).isChecked());
        }
        // A checkbox ticked here is what the code reads.
        clickPreference(settings, "random_only_unknown");
        // clickPreference toggles the box from its default false to true; passing false as the
        // fallback means a key never written also fails the assertion.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("random_only_unknown", false));
    }

    @Test
    public void wordOfTheDayTimeIsStoredAndScheduled() {
        SettingsActivity settings = openSettings();
        clickPreference(settings, "wotd_time");

        // Clicking wotd_time opens a TimePickerDialog, which is the latest dialog Robolectric
        // tracked.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hour 7 and minute 5 are stored as "7:5", with no zero padding, as the next assertion
        // shows.
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // idle runs the work posted by the button click before the preference and the alarm are
        // read.
        idle();

        assertEquals("7:5", PreferenceManager.getDefaultSharedPreferences(settings).getString("wotd_hour", null));
        // Only the hour and minute of the trigger are compared, read in the default time zone, so
        // the test holds whether the alarm falls today or tomorrow.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
    }

    @Test
    public void wordOfTheDaySwitchCancelsAndRestoresTheAlarm() {
        SettingsActivity settings = openSettings();
        AlarmManager alarms = (AlarmManager) settings.getSystemService(Context.ALARM_SERVICE);
        // wotd_show starts checked, so this first click turns it off; the fallback true makes the
        // assertion fail unless false was written.
        clickPreference(settings, "wotd_show");
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("wotd_show", true));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());

        // The second click switches it back on and exactly one alarm is scheduled again, and the
        // third click shows that the restored alarm can be cancelled too.
        clickPreference(settings, "wotd_show");
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("wotd_show", false));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        clickPreference(settings, "wotd_show");
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void wordOfTheDayCategoryShowsTheChosenLevelName() {
        SettingsActivity settings = openSettings();
        Preference category = fragment(settings).findPreference("wotd_category");
        // With nothing stored yet, the summary shows the default category label.
        assertEquals("Wszystkie poziomy", category.getSummary().toString());

        clickPreference(settings, "wotd_category");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the list dialog stores the code "SS" and sets that level's name as the
        // summary.
        shadowOf(dialog).clickOnItem(1);
        idle();

        assertEquals("SS", PreferenceManager.getDefaultSharedPreferences(settings).getString("wotd_category", null));
        assertEquals("Szybki start", category.getSummary().toString());
        // openSettings builds a new main menu and settings screen, so this summary comes from the
        // stored preference and not from the old fragment.
        assertEquals("Szybki start", fragment(openSettings()).findPreference("wotd_category").getSummary().toString());
    }

    @Test
    public void portalEntryOpensTheSignInChooserOrNamesTheSignedInUserAndOffersTheLogout() {
        SettingsActivity settings = openSettings();
        Preference portal = fragment(settings).findPreference("portal_login");
        assertEquals(settings.getString(R.string.pref_portal_login_title), portal.getTitle().toString());
        clickPreference(settings, "portal_login");
        // With no account on the device, the click starts the sign-in chooser and finishes the
        // settings screen.
        assertNotNull(started(settings, AuthenticationMethodsActivity.class, 400));
        assertTrue(settings.isFinishing());

        Context context = RuntimeEnvironment.getApplication();
        // An account whose type is the auth_type string switches the entry to the logout title and
        // puts the account name into the summary.
        AccountManager.get(context).addAccountExplicitly(
                new Account("jan@example.com", context.getString(R.string.auth_type)), "secret", null);
        settings = openSettings();
        portal = fragment(settings).findPreference("portal_login");
        assertEquals(settings.getString(R.string.pref_portal_logout_title), portal.getTitle().toString());
        assertEquals("Zalogowano jako jan@example.com", portal.getSummary().toString());
        clickPreference(settings, "portal_login");
        // A click on the signed-in entry shows a LogoutDialogFragment under the tag "logoutDialog"
        // in the platform fragment manager.
        LogoutDialogFragment logout = (LogoutDialogFragment) settings.getFragmentManager().findFragmentByTag("logoutDialog");
        assertTrue(logout.getDialog().isShowing());

        // A Facebook sign-in is named after its profile.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("facebook_login", true).commit();
        // With facebook_login set to true, the summary takes the current Facebook profile's name
        // instead of the account name.
        Profile.setCurrentProfile(new Profile("Anna Nowak"));
        try {
            Preference facebook = fragment(openSettings()).findPreference("portal_login");
            assertEquals("Zalogowano jako Anna Nowak", facebook.getSummary().toString());
        } finally {
            // The current profile is static state of the SDK, so it is cleared even when an
            // assertion throws, and later tests start without one.
            Profile.setCurrentProfile(null);
        }
    }

    /**
     * The settings screen is reached the way a user reaches it: the main menu is set up and idled,
     * the app_bar toolbar fires the action_settings item, and next hands back the SettingsActivity
     * the menu started.
     */
    private static SettingsActivity openSettings() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
        ((Toolbar) menu.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        return next(menu, SettingsActivity.class);
    }

    private static SettingsFragment fragment(SettingsActivity settings) {
        // SettingsFragment is held by the platform fragment manager under R.id.container, not by
        // the support manager that the sections use.
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }
}
