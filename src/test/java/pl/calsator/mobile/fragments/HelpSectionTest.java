package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;

/**
 * The help section opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpSectionTest {

    @Before
    public void setUp() {
        LearningApplication.show_info_window = false;
    }

    @Test
    public void helpButtonShowsTheHelpTextWhoseLinksOpenInTheBrowser() throws Exception {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.HelpButton).performClick();
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(menu).getNextStartedActivity();
            Thread.sleep(25);
        }
        BaseActivity help = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(help.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);
        assertEquals(help.getString(R.string.menu_faq), help.getSupportActionBar().getTitle());
        TextView text = help.findViewById(R.id.help);
        assertTrue(text.getText().toString().startsWith("Jak korzystać z aplikacji"));
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(text);
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pl.wikipedia.org/wiki/J%C4%99zyk_portugalski", browser.getDataString());
    }
}
