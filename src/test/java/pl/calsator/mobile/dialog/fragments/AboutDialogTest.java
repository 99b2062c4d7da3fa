package pl.calsator.mobile.dialog.fragments;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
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
 * The about dialog from the options menu of the main menu and of a section.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void aboutItemShowsTheAboutDialogOnTheMainMenuAndInASection() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertAboutShown(menu, (Toolbar) menu.findViewById(R.id.app_bar));

        Intent help = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(MainMenuActivity.MAIN_MENU_INDEX, MainMenu.HELP.getIndex());
        BaseActivity section = Robolectric.buildActivity(BaseActivity.class, help).setup().get();
        assertAboutShown(section, section.getToolbar());
    }

    private static void assertAboutShown(AppCompatActivity activity, Toolbar toolbar) {
        shadowOf(Looper.getMainLooper()).idle();
        toolbar.getMenu().performIdentifierAction(R.id.action_about, 0);
        shadowOf(Looper.getMainLooper()).idle();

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
}
