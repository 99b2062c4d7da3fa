/*
 * Drives the app's dialogs through real activities under Robolectric and checks both what is shown
 * and what is written to the default SharedPreferences. The about tests click the toolbar's about
 * item and gather the visible texts of the dialog window. The rating tests set open_app_counter
 * before a section opens and look for the fragment tagged fragment_rate_dialog. The start dialog
 * tests set LearningApplication.show_info_window to true to act as a fresh process, then find the
 * ContestDialogFragment by its DIALOG_TAG. The helpers idle the main looper before they look,
 * because the dialogs are fragments that appear only once pending work has run.
 */
package pl.calsator.mobile.dialog.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.section;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.enums.MainMenu;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;

/**
 * The app's dialogs: about from the options menu, the request to rate the app shown by a section
 * on the start counted by rate_when, and the main menu's start dialog from assets/contest.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    /**
     * These are the application's default preferences, the same store the screens read, so keys
     * written here steer what they do.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Tests that need the start dialog set the flag back to true themselves.
     */
    @Before
    public void setUp() {
        // The start dialog counts as already shown in this process.
        LearningApplication.show_info_window = false;
    }

    @Test
    public void aboutItemShowsTheAboutDialogOnTheMainMenuAndInASection() {
        MainMenuActivity menu = openMainMenu();
        // The main menu's toolbar is looked up by id, while a section hands over its own through
        // getToolbar.
        assertAboutShown(menu, (Toolbar) menu.findViewById(R.id.app_bar));

        BaseActivity section = section(MainMenu.HELP);
        assertAboutShown(section, section.getToolbar());
    }

    @Test
    public void onTheCountedStartASectionAsksForARatingAndRateOpensTheStore() {
        // The application has counted this start.
        assertEquals(1, prefs.getInt("open_app_counter", 0));
        // Overwrites the counted start with 5, the start on which a section asks for a rating.
        prefs.edit().putInt("open_app_counter", 5).commit();
        BaseActivity section = fromMainMenu(R.id.HelpButton);

        AlertDialog dialog = rateDialog(section);
        assertTrue(dialog.isShowing());
        assertEquals(section.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());
        assertEquals(section.getString(R.string.rate_text), shadowOf(dialog).getMessage().toString());
        // Rate should start a view intent for the store url and turn show_rate_dialog off.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent store = shadowOf(section).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(section.getString(R.string.market_url), store.getDataString());
        assertFalse(prefs.getBoolean("show_rate_dialog", true));
        // The counter is still 5, yet a later section asks no more because the flag is now false.
        assertNull(rateDialog(section(MainMenu.HELP)));
    }

    @Test
    public void onlyTheCountedStartAsksForARatingAndNoThanksStopsItForGood() {
        // 4 and 6 lie on either side of the asking start, and neither brings the dialog.
        prefs.edit().putInt("open_app_counter", 4).commit();
        assertNull(rateDialog(section(MainMenu.HELP)));
        prefs.edit().putInt("open_app_counter", 6).commit();
        assertNull(rateDialog(section(MainMenu.HELP)));

        prefs.edit().putInt("open_app_counter", 5).commit();
        AlertDialog dialog = rateDialog(section(MainMenu.HELP));
        // No thanks closes the dialog, and the next section on start 5 no longer asks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();

        assertFalse(dialog.isShowing());
        assertNull(rateDialog(section(MainMenu.HELP)));
    }

    @Test
    public void mainMenuShowsTheStartDialogWhoseBoxTurnsItOff() {
        // A new process.
        LearningApplication.show_info_window = true;
        MainMenuActivity menu = openMainMenu();
        ContestDialogFragment start = startDialog(menu);
        assertTrue(start.getDialog().isShowing());
        // The title is read from the dialog window's own title view, which must be visible.
        TextView title = start.getDialog().getWindow().getDecorView().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals("Wyzwanie na start", title.getText().toString());
        TextView text = start.getView().findViewById(R.id.contestText);
        assertTrue(text.getText().toString().startsWith("Witaj! Zacznij naukę portugalskiego"));
        // Links in the text are clickable only with a LinkMovementMethod.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        CheckBox showAgain = start.getView().findViewById(R.id.checkBox1);
        // Ticked means show again; unticking writes show_start_dialog false at once, before the
        // dialog is closed.
        assertTrue(showAgain.isChecked());
        showAgain.performClick();
        assertFalse(prefs.getBoolean("show_start_dialog", true));
        start.getView().findViewById(R.id.button1).performClick();
        idle();
        // After dismissal the fragment may hold no dialog, so a null dialog also counts as closed.
        assertFalse(start.getDialog() != null && start.getDialog().isShowing());
    }

    @Test
    public void startDialogComesOncePerProcessAndNeverOnceTurnedOff() {
        LearningApplication.show_info_window = true;
        assertTrue(startDialog(openMainMenu()).getDialog().isShowing());
        // The first showing uses up the flag, so a second main menu in the same process gets no
        // dialog.
        assertNull(startDialog(openMainMenu()));

        // With the preference off, even a fresh process flag brings no dialog.
        prefs.edit().putBoolean("show_start_dialog", false).commit();
        LearningApplication.show_info_window = true;
        assertNull(startDialog(openMainMenu()));
    }

    private static MainMenuActivity openMainMenu() {
        // setup() runs the activity through create, start and resume; idle() then lets its posted
        // work, such as dialog transactions, finish.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        idle();
        return menu;
    }

    private static void assertAboutShown(AppCompatActivity activity, Toolbar toolbar) {
        // Idles before the click so work left from opening the screen has run.
        idle();
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        idle();

        AboutDialogFragment about = (AboutDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_about_dialog");
        assertTrue(about.getDialog().isShowing());
        List<String> texts = new ArrayList<>();
        collectTexts(about.getDialog().getWindow().getDecorView(), texts);
        assertTrue(texts.contains(activity.getString(R.string.about)));
        assertTrue(texts.contains(activity.getString(R.string.app_name)));
        assertTrue(texts.contains(activity.getString(R.string.mob_about_text)));
    }

    /** The texts of the shown views under the view. */
    private static void collectTexts(View view, List<String> texts) {
        // A hidden view and everything under it are skipped, so only texts actually shown are
        // gathered.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static AlertDialog rateDialog(BaseActivity section) {
        idle();
        RateAppDialogFragment rate = (RateAppDialogFragment) section.getSupportFragmentManager()
                .findFragmentByTag("fragment_rate_dialog");
        // Null when no rate fragment was added, which is how the tests see that no rating was
        // asked for.
        return rate == null ? null : (AlertDialog) rate.getDialog();
    }

    private static ContestDialogFragment startDialog(MainMenuActivity menu) {
        // Does not idle; openMainMenu has already done so.
        return (ContestDialogFragment) menu.getSupportFragmentManager().findFragmentByTag(ContestDialogFragment.DIALOG_TAG);
    }
}
