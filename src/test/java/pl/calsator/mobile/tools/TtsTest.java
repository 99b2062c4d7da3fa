package pl.calsator.mobile.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;

/**
 * Pronunciation on the random word screen: the screen asks for the voice-data check, and
 * TTSManager speaks once the check's result has come back through BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsTest {

    @After
    public void releaseEngine() {
        TTSManager.shutdown();
    }

    @Test
    public void readButtonSpeaksTheWordOnceTheVoiceCheckHasPassed() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(new Locale("pt", "PT"));
        BaseActivity random = openRandomWord();
        TextToSpeech tts = checkPassed(random);

        random.findViewById(R.id.readWord).performClick();
        assertEquals(((TextView) random.findViewById(R.id.word)).getText().toString(), shadowOf(tts).getLastSpokenText());
        assertEquals(TextToSpeech.QUEUE_FLUSH, shadowOf(tts).getQueueMode());
        assertEquals(new Locale("pt", "PT"), shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void beforeTheCheckOrWithoutAPortugueseVoiceItFallsBackToRecordings() throws Exception {
        BaseActivity random = openRandomWord();
        String word = ((TextView) random.findViewById(R.id.word)).getText().toString();
        random.findViewById(R.id.readWord).performClick();
        // No recording ships, so the fallback ends in its toast.
        assertEquals("TTS Not Available: " + word, ShadowToast.getTextOfLatestToast());

        TextToSpeech tts = checkPassed(random);
        ShadowToast.reset();
        random.findViewById(R.id.readWord).performClick();
        assertNull(shadowOf(tts).getLastSpokenText());
        assertEquals("TTS Not Available: " + word, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedVoiceCheckAsksToInstallTheVoiceData() throws Exception {
        BaseActivity random = openRandomWord();
        ShadowActivity.IntentForResult check = shadowOf(random).getNextStartedActivityForResult();
        shadowOf(random).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());

        Intent install;
        do {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (install != null && !TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA.equals(install.getAction()));
        assertNotNull(install);
        assertEquals("com.google.android.tts", install.getPackage());
    }

    /** Answers the screen's voice-data check with a pass; the engine then reports it is ready. */
    private static TextToSpeech checkPassed(BaseActivity activity) {
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.intent.getAction());
        assertEquals(987, check.requestCode);
        shadowOf(activity).receiveResult(check.intent, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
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
}
