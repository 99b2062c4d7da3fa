/*
 * A Robolectric test that sets up the main menu and checks the dictionary button's word count and
 * the learning progress text of a fresh database.
 */
package pl.calsator.mobile.learning.app;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts on its main menu with the word count of the seeded database.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    @Test
    public void startsOnTheMainMenuWithTheWordCountOfTheSeededDatabase() {
        MainMenuActivity activity = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        TextView subText = (TextView) activity.findViewById(R.id.DictionaryButton).findViewById(R.id.subText);
        // The seeded database holds 60 words, formatted into menu_subdictionary, and the progress
        // text shows "0%".
        assertEquals(activity.getString(R.string.menu_subdictionary, "60"), subText.getText().toString());
        assertEquals("0%", ((TextView) activity.findViewById(R.id.learningProgressText)).getText().toString());
    }
}
