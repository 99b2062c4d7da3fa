package pl.calsator.mobile.dialog.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;

/**
 * The start dialog of the main menu, read from assets/contest.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDialogTest {

    @Before
    public void setUp() {
        // A new process.
        LearningApplication.show_info_window = true;
    }

    @Test
    public void mainMenuShowsTheStartDialogWhoseBoxTurnsItOff() {
        MainMenuActivity menu = openMainMenu();
        ContestDialogFragment start = startDialog(menu);
        assertTrue(start.getDialog().isShowing());
        TextView title = start.getDialog().getWindow().getDecorView().findViewById(android.R.id.title);
        assertTrue(title.isShown());
        assertEquals("Wyzwanie na start", title.getText().toString());
        TextView text = start.getView().findViewById(R.id.contestText);
        assertTrue(text.getText().toString().startsWith("Witaj! Zacznij naukę portugalskiego"));
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);

        CheckBox showAgain = start.getView().findViewById(R.id.checkBox1);
        assertTrue(showAgain.isChecked());
        showAgain.performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(menu).getBoolean("show_start_dialog", true));
        start.getView().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.getDialog() != null && start.getDialog().isShowing());
    }

    @Test
    public void startDialogComesOncePerProcessAndNeverOnceTurnedOff() {
        assertTrue(startDialog(openMainMenu()).getDialog().isShowing());
        assertNull(startDialog(openMainMenu()));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_start_dialog", false).commit();
        LearningApplication.show_info_window = true;
        assertNull(startDialog(openMainMenu()));
    }

    private static MainMenuActivity openMainMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    private static ContestDialogFragment startDialog(MainMenuActivity menu) {
        return (ContestDialogFragment) menu.getSupportFragmentManager().findFragmentByTag(ContestDialogFragment.DIALOG_TAG);
    }
}
