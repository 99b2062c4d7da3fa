/*
 * Covers the quiz screens: the test menu, the level choice, the multiple-choice and gap tests,
 * their summaries, the review pager and the screen for a level with nothing left to test. Before
 * each test, AsyncTasks are made to run inline, the main menu is built and the shipped words are
 * loaded. shipped, asked and rightAnswer map the question shown back to its shipped WordModel and
 * find which of the three rows holds its counterpart, so a test can answer right or wrong on
 * purpose. type fills the gap test's open letter boxes. Tests reach a quiz either through the menu
 * chain with next(), or directly with the intent from testIntent, as a level row would send it.
 */
package pl.calsator.mobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static pl.calsator.mobile.AppScreens.drawn;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.shippedWords;
import static pl.calsator.mobile.AppScreens.show;
import static pl.calsator.mobile.AppScreens.text;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pl.calsator.mobile.database.DBAdapter;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.MainMenuActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.mobile.models.WordModel;
import pl.calsator.mobile.view.GapEditText;
import pl.calsator.mobile.view.LetterEditText;
import pl.calsator.mobile.view.UnderlinedLettersEditText;

/**
 * The tests of the shipped words from the main menu: the test menu and level choice, the
 * multiple-choice test (20 a level) and the fill-the-gap test (letters, tip, "show answer"), each
 * to its score, summary and review, and a level with no word left to test.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * ROWS are the clickable rows and ANSWERS the text views inside them, matched by position.
     * rightAnswer returns an index that is valid for both arrays.
     */
    private static final int[] ROWS = {R.id.answer1Row, R.id.answer2Row, R.id.answer3Row};
    private static final int[] ANSWERS = {R.id.answer1, R.id.answer2, R.id.answer3};

    private MainMenuActivity menu;
    /**
     * Every lookup of a shown word goes through this list, so shipped() fails the test on any text
     * that is not a shipped word.
     */
    private List<WordModel> words;

    @Before
    public void openMainMenu() {
        // Running each AsyncTask on the calling thread means the data a screen loads is already in
        // place when performClick or setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        words = shippedWords();
    }

    @Test
    public void menuRowsOpenTheLevelChoiceWithProgressAndThenTheirTestInTheirDirection() {
        DBAdapter db = new DBAdapter(menu).open();
        // Marking lesson 1 known is what puts quick start at 50% on every level choice below.
        db.setAllWordsKnowledge(1, true);
        db.close();
        menu.findViewById(R.id.TestButton).performClick();
        ListView list = next(menu).findViewById(R.id.listView);
        int[] subtitles = {R.string.menu_test_subchoose1, R.string.menu_test_subchoose2,
                R.string.menu_test_subfill1, R.string.menu_test_subfill2};
        // Rows 0 and 1 are the choice tests and rows 2 and 3 the gap tests. Within each pair, the
        // subtitle tells the two directions apart.
        for (int row = 0; row < 4; row++) {
            assertEquals(menu.getString(row < 2 ? R.string.menu_test_choose : R.string.menu_test_fill),
                    text(list.getChildAt(row), R.id.name));
            assertEquals(menu.getString(subtitles[row]), text(list.getChildAt(row), R.id.subname));
            list.getChildAt(row).performClick();
            BaseActivity levels = next(menu);
            // Only B1B and item_A11 are expected hidden; the other four level rows stay visible.
            for (int id : new int[]{R.id.FastStart, R.id.A1B, R.id.A2B, R.id.ALL, R.id.B1B, R.id.item_A11}) {
                assertEquals(id == R.id.B1B || id == R.id.item_A11 ? View.GONE : View.VISIBLE,
                        levels.findViewById(id).getVisibility());
            }
            // lesson 1 known: half of the quick start level
            assertEquals("50%", text(levels.findViewById(R.id.item_SS), R.id.percent));
            assertEquals("0%", text(levels.findViewById(R.id.item_A1B), R.id.percent));

            levels.findViewById(R.id.A1B).performClick();
            BaseActivity test = next(menu);
            assertEquals(row < 2 ? StandardTestFragment.class : GapTestFragment.class,
                    test.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
            // base rows ask the Polish word, foreign rows the Portuguese one
            boolean base = row % 2 == 0;
            WordModel asked = asked(test, base);
            assertEquals("A1B", asked.getLevelTag());
            // The answer to type is the counterpart of the word shown. For a base row it is the
            // Portuguese word, otherwise the Polish translation, and the gap has one child per
            // character of it.
            if (row >= 2) {
                assertEquals((base ? asked.getWord() : asked.getTranslation()).length(),
                        ((ViewGroup) test.findViewById(R.id.GapEditText)).getChildCount());
            }
        }
    }

    @Test
    public void choiceTestEndsOnSummaryAndReviewMarksTheRightAndTheChosenAnswer() {
        menu.findViewById(R.id.TestButton).performClick();
        ((ListView) next(menu).findViewById(R.id.listView)).getChildAt(0).performClick();
        next(menu).findViewById(R.id.FastStart).performClick();
        BaseActivity test = next(menu);

        String firstQuestion = text(test, R.id.word);
        // The first question's right row is saved because the review checks its dots after the
        // run.
        int firstRight = rightAnswer(test, true);
        for (int q = 0; q < 20; q++) {
            assertEquals(String.valueOf(q + 1), text(test, R.id.currentQuestion));
            assertEquals("20", text(test, R.id.allQuestions));
            int right = rightAnswer(test, true);
            // the first 10 answers are wrong, the rest right
            test.findViewById(ROWS[q < 10 ? (right + 1) % 3 : right]).performClick();
            if (q == 10) {
                // Each right answer is worth 5 of 100. After 10 wrong answers and the 11th right,
                // the score is 5.
                assertEquals("5", text(test, R.id.correctness));
            }
        }
        // With 10 right of 20 the score is 50, and the summary replaces the question views and
        // shows a brown cup.
        assertEquals("50", text(test, R.id.correctness));
        assertEquals(50, ((ProgressBar) test.findViewById(R.id.progressBar)).getProgress());
        assertEquals(View.GONE, test.findViewById(R.id.top).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.middle).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.summary).getVisibility());
        assertEquals(R.drawable.cup_brown, drawn(test.findViewById(R.id.cup)));

        test.findViewById(R.id.checkAnswers).performClick();
        // The review is a pager whose child 0 is the first question's page.
        View page = ((ViewGroup) next(menu).findViewById(R.id.pager)).getChildAt(0);
        assertEquals("1", text(page, R.id.currentQuestion));
        assertEquals("20", text(page, R.id.allQuestions));
        assertEquals(firstQuestion, text(page, R.id.word));
        assertEquals("50", text(page, R.id.correctness));
        int[] dots = {R.id.firstDot, R.id.secondDot, R.id.thirdDot};
        // The right row's dot is green, the wrong row chosen ((firstRight + 1) % 3) is red, and
        // the third is gray.
        for (int i = 0; i < 3; i++) {
            int expected = i == firstRight ? R.drawable.button_round_green
                    : i == (firstRight + 1) % 3 ? R.drawable.button_round_red : R.drawable.portal_dot_gray;
            assertEquals(expected, drawn(page.findViewById(dots[i])));
        }
    }

    @Test
    public void threeDistinctAnswersFromTheAskedWordsLessonInBothDirections() {
        // One run asks A1B words from Polish, the other A2B words from Portuguese.
        for (String[] run : new String[][]{{"A1B", "base"}, {"A2B", "foreign"}}) {
            BaseActivity test = startTest(StandardTestFragment.class, run[0], run[1]);
            boolean base = run[1].equals("base");
            Set<String> asked = new HashSet<>();
            for (int q = 0; q < 20; q++) {
                WordModel word = asked(test, base);
                assertEquals(run[0], word.getLevelTag());
                asked.add(word.getWord());
                Set<String> answers = new HashSet<>();
                for (int answer : ANSWERS) {
                    answers.add(text(test, answer));
                    // Each answer is looked up on the other side of the pair (!base), and it must
                    // belong to the asked word's lesson. This shows that the wrong answers are
                    // drawn from that same lesson.
                    assertEquals(word.getLessonId(), shipped(text(test, answer), !base).getLessonId());
                }
                assertEquals(3, answers.size());
                test.findViewById(ROWS[rightAnswer(test, base)]).performClick();
            }
            // Twenty distinct words over twenty questions means no word is asked twice in a run.
            assertEquals(20, asked.size());
            assertEquals("100", text(test, R.id.correctness));
        }
    }

    @Test
    public void choiceTestTurnedMidwayKeepsItsQuestionsAndTheChosenAnswers() {
        // The activity is built directly from the intent, not through show(), so that its
        // controller stays available for recreate().
        ActivityController<BaseActivity> run = Robolectric.buildActivity(BaseActivity.class,
                testIntent(StandardTestFragment.class, "SS", "base")).setup();
        idle();
        String first = text(run.get(), R.id.word);
        int firstWrong = (rightAnswer(run.get(), true) + 1) % 3;
        run.get().findViewById(ROWS[firstWrong]).performClick();
        String second = text(run.get(), R.id.word);

        // recreate() destroys and rebuilds the activity as a configuration change would. The test
        // must then continue at question 2, with the same word.
        run.recreate();
        idle();
        BaseActivity test = run.get();
        assertEquals(second, text(test, R.id.word));
        assertEquals("2", text(test, R.id.currentQuestion));
        for (int q = 1; q < 20; q++) {
            test.findViewById(ROWS[rightAnswer(test, true)]).performClick();
        }
        // One wrong answer and 19 right ones give 95.
        assertEquals("95", text(test, R.id.correctness));
        test.findViewById(R.id.checkAnswers).performClick();
        View page = ((ViewGroup) next(test).findViewById(R.id.pager)).getChildAt(0);
        assertEquals(first, text(page, R.id.word));
        int[] dots = {R.id.firstDot, R.id.secondDot, R.id.thirdDot};
        // The answer chosen before the rebuild must still show red in the review.
        assertEquals(R.drawable.button_round_red, drawn(page.findViewById(dots[firstWrong])));
    }

    @Test
    public void testMenuShownAgainAfterItsViewIsRebuiltListsFourEntries() {
        menu.findViewById(R.id.TestButton).performClick();
        BaseActivity tests = next(menu);
        FragmentManager fm = tests.getSupportFragmentManager();
        Fragment list = fm.findFragmentById(R.id.container);
        // Detaching and attaching destroys and recreates the fragment's view. The rebuilt list
        // must still hold exactly the four menu entries.
        fm.beginTransaction().detach(list).commitNow();
        fm.beginTransaction().attach(list).commitNow();
        assertEquals(4, ((ListView) tests.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void cupFollowsThePercentThresholds() {
        // 9, 16 and 19 right answers of 20: 45% keeps the layout's cup, 80% silver, 95% gold
        int[][] cases = {{9, R.drawable.portal_cup_gray}, {16, R.drawable.cup_cilver}, {19, R.drawable.cup_gold}};
        // Each case starts a fresh test, so scores do not carry over between cases.
        for (int[] c : cases) {
            BaseActivity test = startTest(StandardTestFragment.class, "SS", "base");
            for (int q = 0; q < 20; q++) {
                int right = rightAnswer(test, true);
                // (right + 2) % 3 is the remaining wrong row, different from the one other tests
                // use.
                test.findViewById(ROWS[q < c[0] ? right : (right + 2) % 3]).performClick();
            }
            // At 5 points an answer, 9, 16 and 19 right answers give 45, 80 and 95.
            assertEquals(String.valueOf(c[0] * 5), text(test, R.id.correctness));
            assertEquals(c[1], drawn(test.findViewById(R.id.cup)));
        }
    }

    @Test
    public void gapTestEndsOnSummaryAndReviewShowsTheMarkedAnswer() {
        menu.findViewById(R.id.TestButton).performClick();
        ((ListView) next(menu).findViewById(R.id.listView)).getChildAt(2).performClick();
        next(menu).findViewById(R.id.FastStart).performClick();
        BaseActivity test = next(menu);

        String firstShown = text(test, R.id.word);
        // The quick start gap row asks in the base direction, so the Portuguese word is what gets
        // typed and then reviewed.
        String firstAnswer = asked(test, true).getWord();
        // The gap test has 10 questions, not 20.
        for (int q = 0; q < 10; q++) {
            assertEquals(String.valueOf(q + 1), text(test, R.id.currentQuestion));
            assertEquals("10", text(test, R.id.allQuestions));
            assertEquals(View.GONE, test.findViewById(R.id.nextButton).getVisibility());
            // wrongIndex -1 never equals the open-box counter, so every letter is typed right.
            type(test, -1);
            test.findViewById(R.id.showAnswerButton).performClick();
            assertEquals(View.VISIBLE, test.findViewById(R.id.nextButton).getVisibility());
            // Once the answer is checked, Next appears and the show-answer button hides, so the
            // same word cannot be scored twice.
            assertEquals(View.INVISIBLE, test.findViewById(R.id.showAnswerButton).getVisibility());
            test.findViewById(R.id.nextButton).performClick();
        }
        // Ten fully right words without a tip make 100 and the gold cup.
        assertEquals(test.getString(R.string.test_summary, 100), text(test, R.id.sumMsg));
        assertEquals(R.drawable.cup_gold, drawn(test.findViewById(R.id.cup)));
        for (int id : new int[]{R.id.top, R.id.middle, R.id.blayout}) {
            assertEquals(View.GONE, test.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, test.findViewById(R.id.summary).getVisibility());

        test.findViewById(R.id.checkAnswers).performClick();
        View page = ((ViewGroup) next(menu).findViewById(R.id.pager)).getChildAt(0);
        assertEquals("1", text(page, R.id.currentQuestion));
        assertEquals("10", text(page, R.id.allQuestions));
        assertEquals(firstShown, text(page, R.id.word));
        Spanned answer = (Spanned) ((TextView) page.findViewById(R.id.answer)).getText();
        assertEquals(firstAnswer, answer.toString());
        for (int i = 0; i < firstAnswer.length(); i++) {
            ForegroundColorSpan[] spans = answer.getSpans(i, i + 1, ForegroundColorSpan.class);
            // OR-ing in a full alpha byte makes the comparison ignore the span colour's alpha;
            // only the RGB value must equal Color.GREEN.
            assertEquals(Color.GREEN, spans[0].getForegroundColor() | 0xFF000000);
        }
    }

    @Test
    public void tipRevealsLettersAndLowersARightWordToSixWhileAWrongLetterScoresNothing() {
        BaseActivity test = startTest(GapTestFragment.class, "SS", "base");
        for (int q = 0; q < 10; q++) {
            // Only the first two words use the tip, and the button must hide after one use.
            if (q < 2) {
                test.findViewById(R.id.tipButton).performClick();
                assertEquals(View.INVISIBLE, test.findViewById(R.id.tipButton).getVisibility());
                String expected = asked(test, true).getWord();
                ViewGroup gap = test.findViewById(R.id.GapEditText);
                int revealed = 0;
                for (int i = 0; i < gap.getChildCount(); i++) {
                    if (gap.getChildAt(i) instanceof LetterEditText && !gap.getChildAt(i).isEnabled()) {
                        revealed++;
                        assertEquals(expected.substring(i, i + 1), ((TextView) gap.getChildAt(i)).getText().toString());
                    }
                }
                int len = expected.length();
                // The revealed count is 1 below four letters, otherwise 40% rounded down. A
                // 7-letter word gives 40 * 7 / 100 = 2, and a 3-letter word gives 1.
                assertEquals(expected, len < 4 ? 1 : 40 * len / 100, revealed);
            }
            // word 1: tip, right (6); word 2: tip, one wrong letter (0); word 3: one wrong letter
            // (0); words 4 to 10 right (70)
            type(test, q == 1 || q == 2 ? 0 : -1);
            test.findViewById(R.id.showAnswerButton).performClick();
            test.findViewById(R.id.nextButton).performClick();
        }
        // Worked total: 6 + 0 + 0 + 70 = 76, which gives the same brown cup as the choice test's
        // 50.
        assertEquals(test.getString(R.string.test_summary, 76), text(test, R.id.sumMsg));
        assertEquals(R.drawable.cup_brown, drawn(test.findViewById(R.id.cup)));
    }

    @Test
    public void tipOnAWordWithNoLetterEnds() throws InterruptedException {
        // The view is built with no layout. "1000" has no letter, so it checks that generate(40)
        // still returns.
        GapEditText gap = new GapEditText(menu, null);
        gap.setWord("1000");
        // Running generate on its own daemon thread, with a five-second join, turns a loop that
        // never ends into a failed assertion instead of a hung test run.
        Thread tip = new Thread(() -> gap.generate(40));
        tip.setDaemon(true);
        tip.start();
        tip.join(5000);
        assertFalse("the tip did not end", tip.isAlive());
        // Four children, one per character of the word.
        assertEquals(4, gap.getChildCount());
    }

    @Test
    public void letterBoxesTakeAChangeWithNoBoxFocusedAndTurnBackAPastedPair() {
        LinearLayout screen = new LinearLayout(menu);
        EditText other = new EditText(menu);
        LinearLayout sentence = new LinearLayout(menu);
        screen.addView(other);
        screen.addView(sentence);
        menu.setContentView(screen);
        UnderlinedLettersEditText letters = new UnderlinedLettersEditText(menu, sentence, "olá");
        letters.create();
        List<EditText> boxes = letters.getLetterListEditText();
        // Focus goes to the other field, so no letter box is focused when box 1's text changes.
        other.requestFocus();
        boxes.get(1).setText("l");
        boxes.get(1).setText("x");
        // The change must still be accepted: "x" replaces "l" although no box has focus.
        assertEquals("x", boxes.get(1).getText().toString());

        boxes.get(0).requestFocus();
        boxes.get(0).setText("ab");
        // Two characters entered at once into a focused box are refused, and the box is left
        // empty.
        assertEquals("", boxes.get(0).getText().toString());
    }

    @Test
    public void aLevelWithNoWordLeftToTestEndsOnTheKnownAllScreen() {
        DBAdapter db = new DBAdapter(menu).open();
        // Lessons 1 and 2 hold the quick start words. With both known and the only-unknown
        // preference on, quick start has nothing left to ask.
        db.setAllWordsKnowledge(1, true);
        db.setAllWordsKnowledge(2, true);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(menu).edit().putBoolean("test_only_unknown", true).commit();

        menu.findViewById(R.id.TestButton).performClick();
        ListView list = next(menu).findViewById(R.id.listView);
        // the choice test (asking only unknown words) and the gap test (drawing only unknown ones)
        for (int row : new int[]{0, 3}) {
            list.getChildAt(row).performClick();
            next(menu).findViewById(R.id.FastStart).performClick();
            BaseActivity test = next(menu);
            // No word view exists because the known-all screen takes the container's place. Its
            // second child carries the title.
            assertNull(test.findViewById(R.id.word));
            ViewGroup screen = (ViewGroup) ((ViewGroup) test.findViewById(R.id.container)).getChildAt(0);
            assertEquals(menu.getString(R.string.mob_known_all_title), ((TextView) screen.getChildAt(1)).getText());
        }
    }

    /** The shipped word whose translation (or, if byTranslation is false, word) is the text. */
    private WordModel shipped(String text, boolean byTranslation) {
        // This is a linear search that returns the first match, so if two shipped words shared a
        // text, the earlier one would win.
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
        // Returns 0, 1 or 2, or fails the test if no row shows the counterpart.
        WordModel word = asked(test, base);
        for (int i = 0; i < 3; i++) {
            if (text(test, ANSWERS[i]).equals(base ? word.getWord() : word.getTranslation())) {
                return i;
            }
        }
        throw new AssertionError("no right answer shown for " + text(test, R.id.word));
    }

    /** Types the asked word into the open letter boxes, the wrongIndex-th open box wrong. */
    private void type(Activity test, int wrongIndex) {
        // Always reads the word in the base direction, so this helper only serves the base gap
        // tests used here.
        String expected = asked(test, true).getWord();
        ViewGroup gap = test.findViewById(R.id.GapEditText);
        // Each character must have its own child, because i indexes both the boxes and the word.
        assertEquals(expected.length(), gap.getChildCount());
        int open = 0;
        for (int i = 0; i < gap.getChildCount(); i++) {
            View child = gap.getChildAt(i);
            // Only enabled letter boxes count as open. Boxes disabled by the tip are skipped, and
            // so is any child that is not a letter box.
            if (child instanceof LetterEditText && child.isEnabled()) {
                char c = expected.charAt(i);
                ((TextView) child).setText(String.valueOf(open++ == wrongIndex ? (c == 'x' ? 'y' : 'x') : c));
            }
        }
    }

    /** Opens the test as a level row of the level choice does. */
    private static BaseActivity startTest(Class<?> test, String level, String direction) {
        return show(testIntent(test, level, direction));
    }

    private static Intent testIntent(Class<?> test, String level, String direction) {
        // The intent carries the fragment class name, the level tag, the direction and a fixed
        // menu index of 10, so the tests open the quiz exactly as a level row would.
        return new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(BaseActivity.FragmentObjectTag, test.getName())
                .putExtra(StandardTestFragment.LEVEL_TAG, level)
                .putExtra(StandardTestFragment.LANG_TAG, direction)
                .putExtra("MENU_INDEX", 10);
    }
}
