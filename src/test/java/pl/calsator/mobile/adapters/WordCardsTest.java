/*
 * Drives a lesson's word cards through Robolectric. Each test opens lesson 1 with the main menu's
 * Continue button. card() then finds the page on screen as the WordFragment whose "val" argument
 * equals the pager's current item. Clicks on a card and on the Prev and Next buttons are checked
 * against what the card shows, and the ok and no marks are checked against lesson words read back
 * from the database. A page change scrolls over time, so settle must run after each move before
 * card() is read, or card() would return the old page.
 */
package pl.calsator.mobile.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.drawn;
import static pl.calsator.mobile.AppScreens.fromMainMenu;
import static pl.calsator.mobile.AppScreens.text;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.fragments.WordPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;

/**
 * Word cards of a lesson (WordPagerFragment with WordPagerAdapter), opened with the main menu's
 * Continue button, which starts on the first lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class WordCardsTest {

    @Test
    public void cardShowsTheWordAndTranslationStoresMarksStepsThroughAndTurnsRound() {
        // Continue opens the first lesson, so its bar shows that lesson's title and its first card
        // holds the lesson's first word.
        BaseActivity lesson = fromMainMenu(R.id.ContinueButton);
        assertEquals("Powitania i zwroty", lesson.getSupportActionBar().getTitle());
        View card = card(lesson);
        assertEquals("olá", text(card, R.id.word));
        assertEquals("[ola]", text(card, R.id.pron));
        assertTrue(card.findViewById(R.id.pron).isShown());
        // The pronunciation is visible from the start, but the translation stays hidden until the
        // showTranslation click reveals it.
        assertFalse(card.findViewById(R.id.translation).isShown());
        card.findViewById(R.id.showTranslation).performClick();
        assertEquals("cześć", text(card, R.id.translation));
        assertTrue(card.findViewById(R.id.translation).isShown());

        // Each mark goes straight to the database, so a fresh read of the lesson's first word sees
        // true after ok and false after no. The tapped button also switches to its happy or sad
        // drawable.
        card.findViewById(R.id.okButton).performClick();
        assertTrue(lessonWords().get(0).getKnow());
        assertEquals(R.drawable.happy, drawn(card.findViewById(R.id.okButton)));
        card.findViewById(R.id.noButton).performClick();
        assertFalse(lessonWords().get(0).getKnow());
        assertEquals(R.drawable.sad, drawn(card.findViewById(R.id.noButton)));

        View prev = lesson.findViewById(R.id.buttonPrev);
        View next = lesson.findViewById(R.id.buttonNext);
        // Prev is GONE on the first card and turns VISIBLE once the pager has moved off it.
        assertEquals(View.GONE, prev.getVisibility());
        next.performClick();
        settle(lesson);
        assertEquals("bom dia", text(card(lesson), R.id.word));
        assertEquals(View.VISIBLE, prev.getVisibility());
        prev.performClick();
        settle(lesson);
        assertEquals("olá", text(card(lesson), R.id.word));
        // Twelve Next clicks are more than the steps from the first card to the last. The test
        // relies on the pager stopping on "até logo" and hiding Next there.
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
        // After the turn, word and translation swap places. The pronunciation becomes INVISIBLE
        // rather than GONE, so it still keeps its space in the layout.
        assertEquals("cześć", text(card, R.id.word));
        assertEquals("olá", text(card, R.id.translation));
        assertEquals(View.INVISIBLE, card.findViewById(R.id.pron).getVisibility());
    }

    @Test
    public void languageChangeAfterAReloadShowsTheReloadedLesson() {
        BaseActivity lesson = fromMainMenu(R.id.ContinueButton);
        ((WordPagerFragment) lesson.getSupportFragmentManager().findFragmentById(R.id.container))
                .reload(2, 0, "Lekcja 2");
        // The reload to lesson 2 comes before the turn-round, so the first card must show lesson
        // 2's first translation, not lesson 1's.
        lesson.getToolbar().getMenu().performIdentifierAction(102, 0);
        settle(lesson);
        assertEquals(lessonWords(2).get(0).getTranslation(), text(card(lesson), R.id.word));
    }

    @Test
    public void onlyUnknownWordsAreShownAndWithNoneLeftTheKnownAllPage() {
        // With random_only_unknown set, the pager is expected to hold only words not yet marked
        // known. Marking nine of lesson 1's words before the lesson opens therefore leaves a
        // single card.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("random_only_unknown", true).commit();
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        List<WordModel> words = db.getLessonWords(1, false);
        for (int i = 0; i < 9; i++) {
            db.setWordKnowledge(words.get(i).getWordId(), true);
        }
        db.close();

        BaseActivity lesson = fromMainMenu(R.id.ContinueButton);
        assertEquals(1, ((ViewPager) lesson.findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals("até logo", text(card(lesson), R.id.word));
        // Marking the last unknown word known leaves nothing to show. The lesson reopened next has
        // no word view, and its card's second child holds the known-all title.
        card(lesson).findViewById(R.id.okButton).performClick();

        View card = card(fromMainMenu(R.id.ContinueButton));
        assertNull(card.findViewById(R.id.word));
        assertEquals(lesson.getString(R.string.mob_known_all_title), ((TextView) ((ViewGroup) card).getChildAt(1)).getText().toString());
    }

    /** Lets the pager finish its scroll, which moves on as the screen draws its frames. */
    private static void settle(BaseActivity activity) {
        // Twelve rounds each advance the main looper by 60 ms and draw the whole decor view into
        // an offscreen bitmap, giving the pager 720 ms of frames to finish its scroll. The window
        // must already be laid out, because createBitmap rejects a zero width or height.
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
            screen.draw(new Canvas(frame));
        }
    }

    private static View card(BaseActivity activity) {
        // The pager also keeps fragments for neighbouring pages, so the first WordFragment found
        // may not be the visible one. Matching "val" to the current item picks the right one, and
        // finding no match fails the test.
        int current = ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof WordPagerAdapter.WordFragment && f.getArguments().getInt("val") == current) {
                return f.getView();
            }
        }
        throw new AssertionError("no card " + current);
    }

    private static List<WordModel> lessonWords() {
        return lessonWords(1);
    }

    private static List<WordModel> lessonWords(int lessonId) {
        // A new adapter is opened on every call, so the list reflects marks that card clicks have
        // just written. The adapter is closed before the list is returned.
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
        List<WordModel> words = db.getLessonWords(lessonId, false);
        db.close();
        return words;
    }
}
