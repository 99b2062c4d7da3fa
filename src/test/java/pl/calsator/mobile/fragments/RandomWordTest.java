/*
 * Covers the random word screen reached from the main menu. allWords reloads the shipped words
 * keyed by their Portuguese value, so the test can look up whatever word the screen shows and
 * reread knowledge marks from the database. voiceReady delivers a passed voice check, after which
 * the tests see either speech or the recording fallback. A failed check has to lead to an install
 * request.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.drawn;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.shippedWords;
import static pl.calsator.mobile.AppScreens.text;
import static pl.calsator.mobile.AppScreens.voiceReady;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.tools.TTSManager;

/**
 * Random word (RandomWordFragment) opened from the main menu: a word of the shipped lessons, its
 * translation, the known/unknown marks and the next word; and its pronunciation, for which the
 * screen asks for the voice-data check and TTSManager speaks once the check's result has come back
 * through BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class RandomWordTest {

    @After
    public void releaseEngine() {
        // The manager is shut down through a static call after each test, so no engine is carried
        // into the next test.
        TTSManager.shutdown();
    }

    @Test
    public void showsALessonWordAndItsTranslationStoresTheMarksAndDrawsTheNext() {
        BaseActivity random = fromMainMenu(R.id.RandomButton);
        assertEquals("Losowe słowo", random.getSupportActionBar().getTitle());
        Map<String, WordModel> words = allWords();
        String shown = text(random, R.id.word);
        // The pronunciation is shown in square brackets.
        assertEquals("[" + words.get(shown).getPronunciation() + "]", text(random, R.id.pron));
        assertFalse(random.findViewById(R.id.translation).isShown());
        random.findViewById(R.id.showTranslation).performClick();
        assertTrue(random.findViewById(R.id.translation).isShown());
        assertEquals(words.get(shown).getTranslation(), text(random, R.id.translation));

        random.findViewById(R.id.okButton).performClick();
        // Calling allWords again rereads the database, showing that the mark was stored and not
        // only drawn.
        assertTrue(allWords().get(shown).getKnow());
        assertEquals(R.drawable.happy, drawn(random.findViewById(R.id.okButton)));
        random.findViewById(R.id.noButton).performClick();
        assertFalse(allWords().get(shown).getKnow());

        // Next may draw the same word again, so it is pressed up to 30 times until the word
        // changes. The bound keeps repeated draws from hanging the test.
        for (int i = 0; i < 30 && shown.equals(text(random, R.id.word)); i++) {
            random.findViewById(R.id.buttonNext).performClick();
        }
        String other = text(random, R.id.word);
        assertNotEquals(shown, other);
        // The new word's translation is already set, but it stays hidden until asked for.
        assertEquals(words.get(other).getTranslation(), text(random, R.id.translation));
        assertFalse(random.findViewById(R.id.translation).isShown());
    }

    @Test
    public void withOnlyUnknownOnItDrawsOnlyWordsNotYetKnown() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("random_only_unknown", true).commit();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        // Lessons 1 to 6 are marked known; unmarking one word then leaves it as the only
        // candidate.
        for (int lesson = 1; lesson <= 6; lesson++) {
            db.setAllWordsKnowledge(lesson, true);
        }
        db.setWordKnowledge(allWords().get("obrigado").getWordId(), false);
        db.close();

        BaseActivity random = fromMainMenu(R.id.RandomButton);
        assertEquals("obrigado", text(random, R.id.word));
        random.findViewById(R.id.buttonNext).performClick();
        // Next can only draw the one unknown word again.
        assertEquals("obrigado", text(random, R.id.word));

        // Marked known, it was the last: no word is left to draw, and the screen keeps it.
        random.findViewById(R.id.okButton).performClick();
        // Nothing unknown is left after the mark, so Next leaves the word on screen.
        random.findViewById(R.id.buttonNext).performClick();
        assertEquals("obrigado", text(random, R.id.word));
    }

    @Test
    public void readButtonSpeaksTheWordOnceTheVoiceCheckHasPassed() {
        // The shadow engine only accepts a language that is registered as available, so pt-PT is
        // added before the screen starts its engine.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        BaseActivity random = fromMainMenu(R.id.RandomButton);
        TextToSpeech tts = voiceReady(random);

        random.findViewById(R.id.readWord).performClick();
        assertEquals(text(random, R.id.word), shadowOf(tts).getLastSpokenText());
        // QUEUE_FLUSH drops any speech still queued, so the new word is spoken at once.
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        assertEquals(new Locale("pt", "PT"), shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void beforeTheCheckOrWithoutAPortugueseVoiceItFallsBackToRecordings() {
        BaseActivity random = fromMainMenu(R.id.RandomButton);
        String word = text(random, R.id.word);
        // The voice check has not come back yet, so the screen takes the recording path.
        random.findViewById(R.id.readWord).performClick();
        // No recording ships, so the fallback ends in its toast.
        assertEquals("TTS Not Available: " + word, ShadowToast.getTextOfLatestToast());

        TextToSpeech tts = voiceReady(random);
        ShadowToast.reset();
        random.findViewById(R.id.readWord).performClick();
        // The check has passed, but no Portuguese voice is registered, so nothing is spoken and
        // the fallback toast appears again.
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals("TTS Not Available: " + word, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVoiceCheckAsksToInstallTheVoiceData() {
        BaseActivity random = fromMainMenu(R.id.RandomButton);
        // The screen started the voice-data check for a result on opening, and a FAIL result is
        // fed back to it here.
        ShadowActivity.IntentForResult check = shadowOf(random).getNextStartedActivityForResult();
        shadowOf(random).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());

        Intent install;
        do {
            // Other started activities are skipped until the install request is found; a null
            // means it was never started.
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (install != null && !TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA.equals(install.getAction()));
        assertNotNull(install);
        // The install request is aimed at one fixed engine package.
        assertEquals("com.google.android.tts", install.getPackage());
    }

    /** Every lesson word of the database by its value. */
    private static Map<String, WordModel> allWords() {
        // Keyed by word, so if two shipped words shared a spelling the later one would replace the
        // earlier.
        Map<String, WordModel> words = new HashMap<>();
        for (WordModel word : shippedWords()) {
            words.put(word.getWord(), word);
        }
        return words;
    }
}
