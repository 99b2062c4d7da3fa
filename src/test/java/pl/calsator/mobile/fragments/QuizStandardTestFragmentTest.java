package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;

/**
 * The test menu and level choice, and the multiple-choice test on the shipped words (20 a level)
 * from the main menu to the review.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizStandardTestFragmentTest {

    private static final int[] ROWS = {R.id.answer1Row, R.id.answer2Row, R.id.answer3Row};
    private static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3};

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
        db.setAllWordsKnowledge(1, true);
        db.close();
    }

    @Test
    public void menuRowsOpenTheLevelChoiceWithProgressAndThenTheirTestInTheirDirection() {
        menu.findViewById(R.id.TestButton).performClick();
        ListView list = next().findViewById(R.id.listView);
        int[] subtitles = {R.string.menu_test_subchoose1, R.string.menu_test_subchoose2,
                R.string.menu_test_subfill1, R.string.menu_test_subfill2};
        for (int row = 0; row < 4; row++) {
            assertEquals(menu.getString(row < 2 ? R.string.menu_test_choose : R.string.menu_test_fill),
                    text(list.getChildAt(row), R.id.name));
            assertEquals(menu.getString(subtitles[row]), text(list.getChildAt(row), R.id.subname));
            list.getChildAt(row).performClick();
            BaseActivity levels = next();
            for (int id : new int[]{R.id.FastStart, R.id.A1B, R.id.A2B, R.id.ALL, R.id.B1B, R.id.item_A11}) {
                assertEquals(id == R.id.B1B || id == R.id.item_A11 ? View.GONE : View.VISIBLE,
                        levels.findViewById(id).getVisibility());
            }
            // lesson 1 known: half of the quick start level
            assertEquals("50%", text(levels.findViewById(R.id.item_SS), R.id.percent));
            assertEquals("0%", text(levels.findViewById(R.id.item_A1B), R.id.percent));

            levels.findViewById(R.id.A1B).performClick();
            BaseActivity test = next();
            assertEquals(row < 2 ? StandardTestFragment.class : GapTestFragment.class,
                    test.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // base rows ask the Polish word, foreign rows the Portuguese one
            boolean base = row % 2 == 0;
            WordModel asked = asked(test, base);
            assertEquals("A1B", asked.getLevelTag());
            if (row >= 2) {
                assertEquals((base ? asked.getWord() : asked.getTranslation()).length(),
                        ((ViewGroup) test.findViewById(R.id.GapEditText)).getChildCount());
            }
        }
    }

    @Test
    public void choiceTestEndsOnSummaryAndReviewMarksTheRightAndTheChosenAnswer() {
        menu.findViewById(R.id.TestButton).performClick();
        ((ListView) next().findViewById(R.id.listView)).getChildAt(0).performClick();
        next().findViewById(R.id.FastStart).performClick();
        BaseActivity test = next();

        String firstQuestion = text(test, R.id.word);
        int firstRight = rightAnswer(test, true);
        for (int q = 0; q < 20; q++) {
            assertEquals(String.valueOf(q + 1), text(test, R.id.currentQuestion));
            assertEquals("20", text(test, R.id.allQuestions));
            int right = rightAnswer(test, true);
            // the first 10 answers are wrong, the rest right
            test.findViewById(ROWS[q < 10 ? (right + 1) % 3 : right]).performClick();
            if (q == 10) {
                assertEquals("5", text(test, R.id.correctness));
            }
        }
        assertEquals("50", text(test, R.id.correctness));
        assertEquals(50, ((ProgressBar) test.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, test.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.middle).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.summary).getVisibility());
        assertEquals(R.drawable.cup_brown, cup(test));

        test.findViewById(R.id.checkAnswers).performClick();
        View page = ((ViewGroup) next().findViewById(R.id.pager)).getChildAt(0);
        assertEquals("1", text(page, R.id.currentQuestion));
        assertEquals("20", text(page, R.id.allQuestions));
        assertEquals(firstQuestion, text(page, R.id.word));
        assertEquals("50", text(page, R.id.correctness));
        int[] dots = {R.id.firstDot, R.id.secondDot, R.id.thirdDot};
        for (int i = 0; i < 3; i++) {
            int expected = i == firstRight ? R.drawable.button_round_green
                    : i == (firstRight + 1) % 3 ? R.drawable.button_round_red : R.drawable.portal_dot_gray;
            assertEquals(expected, shadowOf(page.findViewById(dots[i]).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void threeDistinctAnswersFromTheAskedWordsLessonInBothDirections() {
        for (String[] run : new String[][]{{"A1B", "base"}, {"A2B", "foreign"}}) {
            BaseActivity test = startTest(run[0], run[1]);
            boolean base = run[1].equals("base");
            Set<String> asked = new HashSet<>();
            for (int q = 0; q < 20; q++) {
                WordModel word = asked(test, base);
                assertEquals(run[0], word.getLevelTag());
                asked.add(word.getWord());
                Set<String> answers = new HashSet<>();
                for (int answer : ANSWERS) {
                    answers.add(text(test, answer));
                    assertEquals(word.getLessonId(), shipped(text(test, answer), !base).getLessonId());
                }
                assertEquals(3, answers.size());
                test.findViewById(ROWS[rightAnswer(test, base)]).performClick();
            }
            assertEquals(20, asked.size());
            assertEquals("100", text(test, R.id.correctness));
        }
    }

    @Test
    public void cupFollowsThePercentThresholds() {
        // 9, 16 and 19 right answers of 20: 45% keeps the layout's cup, 80% silver, 95% gold
        int[][] cases = {{9, R.drawable.portal_cup_gray}, {16, R.drawable.cup_cilver}, {19, R.drawable.cup_gold}};
        for (int[] c : cases) {
            BaseActivity test = startTest("SS", "base");
            for (int q = 0; q < 20; q++) {
                int right = rightAnswer(test, true);
                test.findViewById(ROWS[q < c[0] ? right : (right + 2) % 3]).performClick();
            }
            assertEquals(String.valueOf(c[0] * 5), text(test, R.id.correctness));
            assertEquals(c[1], cup(test));
        }
    }

    /** The shipped word whose translation (or, if byTranslation is false, word) is the text. */
    private WordModel shipped(String text, boolean byTranslation) {
        for (WordModel w : words) {
            if (text.equals(byTranslation ? w.getTranslation() : w.getWord())) {
                return w;
            }
        }
        throw new AssertionError("not a shipped word: " + text);
    }

    private WordModel asked(Activity test, boolean base) {
        return shipped(text(test, R.id.word), base);
    }

    private int rightAnswer(Activity test, boolean base) {
        WordModel word = asked(test, base);
        for (int i = 0; i < 3; i++) {
            if (text(test, ANSWERS[i]).equals(base ? word.getWord() : word.getTranslation())) {
                return i;
            }
        }
        throw new AssertionError("no right answer shown for " + text(test, R.id.word));
    }

    private static int cup(Activity test) {
        return shadowOf(((ImageView) test.findViewById(R.id.cup)).getDrawable()).getCreatedFromResId();
    }

    /** Opens the test as a level row of the level choice does. */
    private static BaseActivity startTest(String level, String direction) {
        return start(new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(BaseActivity.FragmentObjectTag, StandardTestFragment.class.getName())
                .putExtra(StandardTestFragment.LEVEL_TAG, level)
                .putExtra(StandardTestFragment.LANG_TAG, direction)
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
