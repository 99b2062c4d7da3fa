package pl.calsator.mobile.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;

/**
 * Word cards of a lesson (WordPagerFragment with WordPagerAdapter), opened with the main menu's
 * Continue button, which starts on the first lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class WordCardsTest {

    @Test
    public void cardShowsTheWordAndTranslationStoresMarksStepsThroughAndTurnsRound() throws Exception {
        BaseActivity lesson = openLesson();
        assertEquals("Powitania i zwroty", lesson.getSupportActionBar().getTitle());
        View card = card(lesson);
        assertEquals("olá", text(card, R.id.word));
        assertEquals("[ola]", text(card, R.id.pron));
        assertTrue(card.findViewById(R.id.pron).isShown());
        assertFalse(card.findViewById(R.id.translation).isShown());
        card.findViewById(R.id.showTranslation).performClick();
        assertEquals("cześć", text(card, R.id.translation));
        assertTrue(card.findViewById(R.id.translation).isShown());

        card.findViewById(R.id.okButton).performClick();
        assertTrue(lessonWords().get(0).getKnow());
        assertEquals(R.drawable.happy, face(card, R.id.okButton));
        card.findViewById(R.id.noButton).performClick();
        assertFalse(lessonWords().get(0).getKnow());
        assertEquals(R.drawable.sad, face(card, R.id.noButton));

        View prev = lesson.findViewById(R.id.buttonPrev);
        View next = lesson.findViewById(R.id.buttonNext);
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();
        settle(lesson);
        assertEquals("bom dia", text(card(lesson), R.id.word));
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        settle(lesson);
        assertEquals("olá", text(card(lesson), R.id.word));
        for (int i = 0; i < 12; i++) {
            next.performClick();
        }
        settle(lesson);
        assertEquals("até logo", text(card(lesson), R.id.word));
        assertEquals(View.GONE, next.getVisibility());

        // The options item turns the cards round and starts the lesson again.
        lesson.getToolbar().getMenu().performIdentifierAction(102, 0);
        settle(lesson);
        card = card(lesson);
        assertEquals("cześć", text(card, R.id.word));
        assertEquals("olá", text(card, R.id.translation));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.pron).getVisibility());
    }

    @Test
    public void onlyUnknownWordsAreShownAndWithNoneLeftTheKnownAllPage() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("random_only_unknown", true).commit();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        List<WordModel> words = db.getLessonWords(1, false);
        for (int i = 0; i < 9; i++) {
            db.setWordKnowledge(words.get(i).getWordId(), true);
        }
        db.close();

        BaseActivity lesson = openLesson();
        assertEquals(1, ((ViewPager) lesson.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("até logo", text(card(lesson), R.id.word));
        card(lesson).findViewById(R.id.okButton).performClick();

        View card = card(openLesson());
        assertNull(card.findViewById(R.id.word));
        assertEquals(lesson.getString(R.string.mob_known_all_title), ((TextView) ((ViewGroup) card).getChildAt(1)).getText().toString());
    }

    /** Main menu, then Continue: the first lesson, or the one last worked on. */
    private static BaseActivity openLesson() throws InterruptedException {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.ContinueButton).performClick();
        ComponentName base = new ComponentName(menu, BaseActivity.class);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(menu).getNextStartedActivity()) != null; ) {
                if (base.equals(started.getComponent())) {
                    BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, started).setup().get();
                    shadowOf(Looper.getMainLooper()).idle();
                    return activity;
                }
            }
            Thread.sleep(25);
        }
        throw new AssertionError("nothing started");
    }

    /** Lets the pager finish its scroll, which moves on as the screen draws its frames. */
    private static void settle(BaseActivity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            screen.draw(new Canvas(frame));
        }
    }

    private static View card(BaseActivity activity) {
        int current = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WordPagerAdapter.WordFragment && f.getArguments().getInt("val") == current) {
                return f.getView();
            }
        }
        throw new AssertionError("no card " + current);
    }

    private static List<WordModel> lessonWords() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        List<WordModel> words = db.getLessonWords(1, false);
        db.close();
        return words;
    }

    private static int face(View card, int id) {
        return shadowOf(((ImageButton) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
