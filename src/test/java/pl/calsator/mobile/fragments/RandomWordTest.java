package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.LessonsListModel;
import pl.calsator.mobile.models.WordModel;

/**
 * Random word (RandomWordFragment) opened from the main menu: a word of the shipped lessons, its
 * translation, the known/unknown marks and the next word.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomWordTest {

    @Test
    public void showsALessonWordAndItsTranslationStoresTheMarksAndDrawsTheNext() throws Exception {
        BaseActivity random = openRandomWord();
        assertEquals("Losowe słowo", random.getSupportActionBar().getTitle());
        Map<String, WordModel> words = allWords();
        String shown = text(random, R.id.word);
        assertEquals("[" + words.get(shown).getPronunciation() + "]", text(random, R.id.pron));
        assertFalse(random.findViewById(R.id.translation).isShown());
        random.findViewById(R.id.showTranslation).performClick();
        assertTrue(random.findViewById(R.id.translation).isShown());
        assertEquals(words.get(shown).getTranslation(), text(random, R.id.translation));

        random.findViewById(R.id.okButton).performClick();
        assertTrue(allWords().get(shown).getKnow());
        assertEquals(R.drawable.happy, shadowOf(((ImageButton) random.findViewById(R.id.okButton)).getDrawable()).getCreatedFromResId());
        random.findViewById(R.id.noButton).performClick();
        assertFalse(allWords().get(shown).getKnow());

        for (int i = 0; i < 30 && shown.equals(text(random, R.id.word)); i++) {
            random.findViewById(R.id.buttonNext).performClick();
        }
        String other = text(random, R.id.word);
        assertNotEquals(shown, other);
        assertEquals(words.get(other).getTranslation(), text(random, R.id.translation));
        assertFalse(random.findViewById(R.id.translation).isShown());
    }

    @Test
    public void withOnlyUnknownOnItDrawsOnlyWordsNotYetKnown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("random_only_unknown", true).commit();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        for (int lesson = 1; lesson <= 6; lesson++) {
            db.setAllWordsKnowledge(lesson, true);
        }
        db.setWordKnowledge(allWords().get("obrigado").getWordId(), false);
        db.close();

        BaseActivity random = openRandomWord();
        assertEquals("obrigado", text(random, R.id.word));
        random.findViewById(R.id.buttonNext).performClick();
        assertEquals("obrigado", text(random, R.id.word));
    }

    private static BaseActivity openRandomWord() throws InterruptedException {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.RandomButton).performClick();
        Intent started;
        for (int i = 0; (started = shadowOf(menu).getNextStartedActivity()) == null; i++) {
            assertTrue("nothing started", i < 200);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Every lesson word of the database by its value. */
    private static Map<String, WordModel> allWords() {
        Map<String, WordModel> words = new HashMap<>();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        for (LessonsListModel lesson : db.getLessonsByLevel("ALL")) {
            for (WordModel word : db.getLessonWords(lesson.getId(), false)) {
                words.put(word.getWord(), word);
            }
        }
        db.close();
        return words;
    }

    private static String text(BaseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
