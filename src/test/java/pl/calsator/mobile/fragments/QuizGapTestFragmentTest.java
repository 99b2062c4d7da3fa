package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.view.LetterEditText;

/**
 * The fill-the-gap test on the shipped words (letters, tip, "show answer", score, summary,
 * review), and a level with no word left to test.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizGapTestFragmentTest {

    private MainMenuActivity menu;
    private final List<WordModel> words = new ArrayList<>();

    @Before
    public void openMainMenu() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        DBAdapter db = new DBAdapter(menu).open();
        for (int lesson = 1; lesson <= 6; lesson++) {
            words.addAll(db.getLessonWords(lesson, false));
        }
        db.close();
    }

    @Test
    public void gapTestEndsOnSummaryAndReviewShowsTheMarkedAnswer() {
        menu.findViewById(R.id.TestButton).performClick();
        ((ListView) next().findViewById(R.id.listView)).getChildAt(2).performClick();
        next().findViewById(R.id.FastStart).performClick();
        BaseActivity test = next();

        String firstShown = text(test, R.id.word);
        String firstAnswer = asked(test).getWord();
        for (int q = 0; q < 10; q++) {
            assertEquals(String.valueOf(q + 1), text(test, R.id.currentQuestion));
            assertEquals("10", text(test, R.id.allQuestions));
            assertEquals(View.GONE, test.findViewById(R.id.nextButton).getVisibility());
            type(test, -1);
            test.findViewById(R.id.showAnswerButton).performClick();
            assertEquals(View.VISIBLE, test.findViewById(R.id.nextButton).getVisibility());
            assertEquals(View.INVISIBLE, test.findViewById(R.id.showAnswerButton).getVisibility());
            test.findViewById(R.id.nextButton).performClick();
        }
        assertEquals(test.getString(R.string.test_summary, 100), text(test, R.id.sumMsg));
        assertEquals(R.drawable.cup_gold, cup(test));
        for (int id : new int[]{R.id.top, R.id.middle, R.id.blayout}) {
            assertEquals(View.GONE, test.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, test.findViewById(R.id.summary).getVisibility());

        test.findViewById(R.id.checkAnswers).performClick();
        View page = ((ViewGroup) next().findViewById(R.id.pager)).getChildAt(0);
        assertEquals("1", text(page, R.id.currentQuestion));
        assertEquals("10", text(page, R.id.allQuestions));
        assertEquals(firstShown, text(page, R.id.word));
        Spanned answer = (Spanned) ((TextView) page.findViewById(R.id.answer)).getText();
        assertEquals(firstAnswer, answer.toString());
        for (int i = 0; i < firstAnswer.length(); i++) {
            ForegroundColorSpan[] spans = answer.getSpans(i, i + 1, ForegroundColorSpan.class);
            assertEquals(Color.GREEN, spans[0].getForegroundColor() | 0xFF000000);
        }
    }

    @Test
    public void tipRevealsLettersAndLowersARightWordToSixWhileAWrongLetterScoresNothing() {
        BaseActivity test = startTest();
        for (int q = 0; q < 10; q++) {
            if (q < 2) {
                test.findViewById(R.id.tipButton).performClick();
                assertEquals(View.INVISIBLE, test.findViewById(R.id.tipButton).getVisibility());
                String expected = asked(test).getWord();
                ViewGroup gap = test.findViewById(R.id.GapEditText);
                int revealed = 0;
                for (int i = 0; i < gap.getChildCount(); i++) {
                    if (gap.getChildAt(i) instanceof LetterEditText && !gap.getChildAt(i).isEnabled()) {
                        revealed++;
                        assertEquals(expected.substring(i, i + 1), ((TextView) gap.getChildAt(i)).getText().toString());
                    }
                }
                int len = expected.length();
                assertEquals(expected, len < 4 ? 1 : 40 * len / 100, revealed);
            }
            // word 1: tip, right (6); word 2: tip, one wrong letter (0); word 3: one wrong letter
            // (0); words 4 to 10 right (70)
            type(test, q == 1 || q == 2 ? 0 : -1);
            test.findViewById(R.id.showAnswerButton).performClick();
            test.findViewById(R.id.nextButton).performClick();
        }
        assertEquals(test.getString(R.string.test_summary, 76), text(test, R.id.sumMsg));
        assertEquals(R.drawable.cup_brown, cup(test));
    }

    @Test
    public void aLevelWithNoWordLeftToTestEndsOnTheKnownAllScreen() {
        DBAdapter db = new DBAdapter(menu).open();
        db.setAllWordsKnowledge(1, true);
        db.setAllWordsKnowledge(2, true);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("test_only_unknown", true).commit();

        menu.findViewById(R.id.TestButton).performClick();
        ListView list = next().findViewById(R.id.listView);
        // the choice test (asking only unknown words) and the gap test (drawing only unknown ones)
        for (int row : new int[]{0, 3}) {
            list.getChildAt(row).performClick();
            next().findViewById(R.id.FastStart).performClick();
            BaseActivity test = next();
            assertNull(test.findViewById(R.id.word));
            ViewGroup screen = (ViewGroup) ((ViewGroup) test.findViewById(R.id.container)).getChildAt(0);
            assertEquals(menu.getString(R.string.mob_known_all_title), ((TextView) screen.getChildAt(1)).getText());
        }
    }

    private WordModel asked(Activity test) {
        String shown = text(test, R.id.word);
        for (WordModel w : words) {
            if (shown.equals(w.getTranslation())) {
                return w;
            }
        }
        throw new AssertionError("not a shipped word: " + shown);
    }

    /** Types the asked word into the open letter boxes, the wrongIndex-th open box wrong. */
    private void type(Activity test, int wrongIndex) {
        String expected = asked(test).getWord();
        ViewGroup gap = test.findViewById(R.id.GapEditText);
        assertEquals(expected.length(), gap.getChildCount());
        int open = 0;
        for (int i = 0; i < gap.getChildCount(); i++) {
            View child = gap.getChildAt(i);
            if (child instanceof LetterEditText && child.isEnabled()) {
                char c = expected.charAt(i);
                ((TextView) child).setText(String.valueOf(open++ == wrongIndex ? (c == 'x' ? 'y' : 'x') : c));
            }
        }
    }

    private static int cup(Activity test) {
        return shadowOf(((ImageView) test.findViewById(R.id.cup)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the gap test on the quick start level, base direction, as its level row does. */
    private static BaseActivity startTest() {
        return start(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(BaseActivity.FragmentObjectTag, GapTestFragment.class.getName())
                .putExtra(GapTestFragment.LEVEL_TAG, "SS")
                .putExtra(GapTestFragment.LANG_TAG, "base")
                .putExtra("MENU_INDEX", 10));
    }

    private static BaseActivity next() {
        shadowOf(Looper.getMainLooper()).idle();
        return start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static BaseActivity start(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
