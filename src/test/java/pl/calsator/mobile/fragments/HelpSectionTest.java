/*
 * Opens the help screen from the main menu and checks four things: the fragment in the container,
 * the action bar title, the start of the Polish help text, and that the text carries exactly two
 * clickable links. Clicking the first link must start a browser VIEW intent for its address.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.fromMainMenu;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.LearningApplication;
import pl.calsator.mobile.learning.app.R;

/**
 * The help section opened from the main menu.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpSectionTest {

    @Before
    public void setUp() {
        // The flag is a static field, so it is reset before each test rather than left at whatever
        // value an earlier test or the app gave it.
        LearningApplication.show_info_window = false;
    }

    @Test
    public void helpButtonShowsTheHelpTextWhoseLinksOpenInTheBrowser() {
        BaseActivity help = fromMainMenu(R.id.HelpButton);

        assertTrue(help.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HelpFragment);
        assertEquals(help.getString(R.string.menu_faq), help.getSupportActionBar().getTitle());
        TextView text = help.findViewById(R.id.help);
        assertTrue(text.getText().toString().startsWith("Jak korzystać z aplikacji"));
        // Without LinkMovementMethod the URL spans would only be drawn and taps would never reach
        // them.
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, links.length);

        // Calling onClick on the span stands in for a tap. URLSpan.onClick starts an ACTION_VIEW
        // intent for its URL on the view's context, and Robolectric records it as the activity's
        // next started activity.
        links[0].onClick(text);
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://pl.wikipedia.org/wiki/J%C4%99zyk_portugalski", browser.getDataString());
    }
}
