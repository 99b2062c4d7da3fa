/*
 * Robolectric tests that drive the portal app's screens against a PortalTestSession rule, which
 * signs in before each test. Words and stats are stored first through portal.call; then a menu
 * button is clicked and the screen it opens is checked. Helpers open the menu, build the word maps
 * and post the data. The test screen's question fills in asynchronously, and the recorded score
 * and stats reach the portal later, so the checks poll with waitFor instead of reading the screen
 * at once.
 */
package pl.calsator.portal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.calsator.mobile.AppScreens.idle;
import static pl.calsator.mobile.AppScreens.next;
import static pl.calsator.mobile.AppScreens.rowText;
import static pl.calsator.mobile.AppScreens.started;
import static pl.calsator.mobile.AppScreens.text;
import static pl.calsator.mobile.AppScreens.waitFor;
import static pl.calsator.portal.PortalTestSession.json;
import static pl.calsator.portal.PortalTestSession.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.HashMap;
import java.util.Map;

import pl.calsator.mobile.AppScreens;
import pl.calsator.mobile.adapters.TestArrayAdapter;
import pl.calsator.mobile.fragments.TestPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.portal.PortalTestSession;

/**
 * The portal vocabulary test (its direction, taking it on the user's words with score, cup,
 * recorded result and review, and too few words), the statistics card and the help button.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalQuizStatsAndHelpTest {

    /**
     * Portuguese word and Polish meaning pairs: column 0 is the value posted, column 1 the
     * meaning. All ten words and all ten meanings differ, so dictionary maps either way without
     * collisions.
     */
    private static final String[][] WORDS = {
            {"casa", "dom"}, {"gato", "kot"}, {"cão", "pies"}, {"livro", "książka"}, {"mesa", "stół"},
            {"água", "woda"}, {"pão", "chleb"}, {"sol", "słońce"}, {"mar", "morze"}, {"flor", "kwiat"}};

    @Rule
    public PortalTestSession portal = new PortalTestSession();

    @Before
    public void signIn() {
        // Every test starts signed in, so portal.call and the screens act for the same user.
        portal.signIn();
    }

    @Test
    public void directionRowsOpenTheTestAskingTheChosenSide() {
        addWords(10);
        BaseActivity tests = openTests();

        ListView list = (ListView) tests.findViewById(R.id.listView);
        assertEquals(tests.getString(R.string.menu_test), tests.getSupportActionBar().getTitle());
        // One row per test direction: row 0 asks Polish, row 1 asks Portuguese.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(tests.getString(R.string.menu_test_subchoose1), rowText(list, 0, R.id.subname));
        assertEquals(tests.getString(R.string.menu_test_choose), rowText(list, 1, R.id.name));
        assertEquals(tests.getString(R.string.menu_test_subchoose2), rowText(list, 1, R.id.subname));
        // A view made again (the fragment detached and attached) has the same two rows.
        FragmentManager fm = tests.getSupportFragmentManager();
        Fragment menu = fm.findFragmentById(R.id.container);
        // Detaching and attaching rebuilds the fragment's view; commitNow runs each transaction
        // before findViewById looks for the new list.
        fm.beginTransaction().detach(menu).commitNow();
        fm.beginTransaction().attach(menu).commitNow();
        list = (ListView) tests.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        // The row view is built through the adapter and clicked, as a tap on that row would be.
        list.getAdapter().getView(1, null, list).performClick();
        Intent started = started(tests, BaseActivity.class, 400);
        assertEquals(StandardTestFragment.class.getName(), started.getStringExtra(BaseActivity.FragmentObjectTag));
        assertEquals(TestFragment.FOREIGN_TAG, started.getStringExtra(TestArrayAdapter.EXTRA_PARAM));

        // Portugalski → polski: a Portuguese word with Polish answers.
        BaseActivity test = AppScreens.show(started);
        TextView question = (TextView) test.findViewById(R.id.word);
        // The question loads asynchronously, so the check polls until a word appears.
        waitFor(() -> question.getText().length() > 0);
        Map<String, String> meanings = dictionary(0, 1);
        assertTrue(meanings.containsKey(question.getText().toString()));
        // The correct meaning is among the three answers, and the loop below requires every answer
        // to be a meaning of the user's words.
        assertTrue(answers(test).containsValue(meanings.get(question.getText().toString())));
        for (String answer : answers(test).values()) {
            assertTrue(meanings.containsValue(answer));
        }
    }

    @Test
    public void testOfTenWordsScoresGivesACupRecordsTheScoreAndOpensTheReview() {
        addWords(10);
        BaseActivity tests = openTests();
        ListView list = (ListView) tests.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        // A controller, unlike AppScreens.show, lets the test recreate this activity later.
        ActivityController<BaseActivity> controller =
                Robolectric.buildActivity(BaseActivity.class, started(tests, BaseActivity.class, 400)).setup();
        BaseActivity test = controller.get();

        // Polski → portugalski: the Polish meaning is asked, the Portuguese word is the answer.
        Map<String, String> values = dictionary(1, 0);
        TextView question = (TextView) test.findViewById(R.id.word);
        waitFor(() -> question.getText().length() > 0);
        for (int i = 1; i <= 10; i++) {
            assertEquals(Integer.toString(i), text(test, R.id.currentQuestion));
            assertEquals("10", text(test, R.id.allQuestions));
            String correct = values.get(question.getText().toString());
            // Every answer right but the last one.
            for (Map.Entry<Integer, String> answer : answers(test).entrySet()) {
                // For questions 1 to 9 this picks the correct answer; for question 10 it picks a
                // wrong one. That gives 9 right out of 10.
                if (answer.getValue().equals(correct) == (i < 10)) {
                    test.findViewById(answer.getKey()).performClick();
                    break;
                }
            }
        }

        // 9 of 10 right gives 90.
        assertEquals("90", text(test, R.id.correctness));
        assertEquals(View.GONE, test.findViewById(R.id.middle).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.summary).getVisibility());
        ImageView cup = (ImageView) test.findViewById(R.id.cup);
        // A 90 score shows the cup_cilver drawable.
        assertEquals(R.drawable.cup_cilver, shadowOf(cup.getDrawable()).getCreatedFromResId());
        JsonNode[] recorded = new JsonNode[1];
        // The one-element array lets the lambda keep the last response; polling ends once exactly
        // one result is recorded.
        waitFor(() -> (recorded[0] = portal.call("GET", "stats/lasttest", null)).size() == 1);
        assertEquals(90, recorded[0].get(0).get("score").asInt());
        assertTrue(recorded[0].get(0).get("test").asBoolean());

        test.findViewById(R.id.checkAnswers).performClick();
        Intent review = started(test, BaseActivity.class, 400);
        assertEquals(TestPagerFragment.class.getName(), review.getStringExtra(BaseActivity.FragmentObjectTag));
        BaseActivity reviewScreen = AppScreens.show(review);
        // The review pager has one page per question: 10.
        assertEquals(10, ((ViewPager) reviewScreen.findViewById(R.id.pager)).getAdapter().getCount());

        // Turned while the summary shows: the summary again, and the score recorded once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Recreating mimics turning the device while the summary shows.
        controller.recreate();
        waitFor(() -> controller.get().findViewById(R.id.summary).getVisibility() == View.VISIBLE);
        // Still one entry: recreating the activity did not post the score again.
        assertEquals(1, portal.call("GET", "stats/lasttest", null).size());
    }

    @Test
    public void fewerThanTenWordsSaysSoAndCloses() {
        // Nine words, one fewer than the ten the message below names.
        addWords(9);
        BaseActivity tests = openTests();
        ListView list = (ListView) tests.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        BaseActivity test = next(tests);

        String message = test.getString(R.string.test_not_enough_word, 10);
        AlertDialog[] dialog = new AlertDialog[1];
        // Polls until the latest dialog is an AlertDialog with the expected message, and keeps
        // that dialog for the button click.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf(dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        // The screen closes only once the user confirms, not when the dialog appears.
        assertFalse(test.isFinishing());
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(test.isFinishing());
        // The middle part stays invisible because no question was ever shown.
        assertEquals(View.INVISIBLE, test.findViewById(R.id.middle).getVisibility());
    }

    @Test
    public void statsShowWordsKnownWordsNewestTestAndStudyTimeSplitIntoHoursMinutesSeconds() {
        // The _id in the POST response addresses the word in the PUT that marks it known.
        String id = portal.call("POST", "words", json("lang", "pt", "value", "casa", "meaning", "dom")).get("_id").asText();
        portal.call("POST", "words", json("lang", "pt", "value", "gato", "meaning", "kot"));
        portal.call("POST", "words", json("lang", "pt", "value", "mar", "meaning", "morze"));
        portal.call("PUT", "words/" + id, json("knows", true));
        // Two test entries (scores 40, then 90) and two study-time entries (3,000,000 ms and
        // 723,000 ms).
        stat(0, 40, true);
        stat(3000000, 0, false);
        stat(0, 90, true);
        stat(723000, 0, false);

        BaseActivity stats = openStats();
        assertEquals(stats.getString(R.string.stats_title), stats.getSupportActionBar().getTitle());
        waitFor(() -> stats.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, stats.findViewById(R.id.progressBar).getVisibility());
        // Three words were posted and one marked known.
        assertEquals("Twoje słowa: 3", text(stats, R.id.words_no));
        assertEquals("Znane słowa: 1", text(stats, R.id.known_words));
        // 90 was the later of the two test scores posted.
        assertEquals("Ostatni wynik testu: 90%", text(stats, R.id.last_scores));
        // 3,723,000 ms
        assertEquals("Czas nauki: 1 godz. 2 min 3 s", text(stats, R.id.spent_time));
    }

    @Test
    public void newUserSeesZerosOnceAllFourAnswersArrive() {
        // No words or stats are stored for this user, so every line should read zero.
        BaseActivity stats = openStats();
        // Until the card shows, the progress bar does; it shows with every line filled.
        waitFor(() -> {
            // While the card is hidden the progress bar must be showing; returning false keeps the
            // poll going.
            if (stats.findViewById(R.id.card_view).getVisibility() != View.VISIBLE) {
                assertEquals(View.VISIBLE, stats.findViewById(R.id.progressBar).getVisibility());
                return false;
            }
            // When the card first shows, all four lines must already have text, so it never shows
            // half filled.
            for (int id : new int[]{R.id.words_no, R.id.known_words, R.id.last_scores, R.id.spent_time}) {
                assertTrue(text(stats, id).length() > 0);
            }
            return true;
        });

        assertEquals("Twoje słowa: 0", text(stats, R.id.words_no));
        assertEquals("Znane słowa: 0", text(stats, R.id.known_words));
        assertEquals("Ostatni wynik testu: 0%", text(stats, R.id.last_scores));
        assertEquals("Czas nauki: 0 godz. 0 min 0 s", text(stats, R.id.spent_time));
    }

    @Test
    public void helpButtonOpensTheHelpPageInABrowser() {
        BaseActivity menu = open(MenuFragment.class);

        menu.findViewById(R.id.HelpButton).performClick();

        Intent browser = shadowOf(menu).getNextStartedActivity();
        // TextToSpeech data-check intents can be queued ahead of the browser intent, so they are
        // skipped.
        while (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(browser.getAction())) {
            browser = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The browser opens exactly the help_url resource.
        assertEquals(Uri.parse(menu.getString(R.string.help_url)), browser.getData());
    }

    /**
     * Opens the menu, taps the Test button and returns the activity that the tap started.
     */
    private static BaseActivity openTests() {
        BaseActivity menu = open(MenuFragment.class);
        menu.findViewById(R.id.TestButton).performClick();
        return next(menu);
    }

    /** The answer rows by id, with the answer each shows. */
    private static Map<Integer, String> answers(Activity test) {
        // The keys are the row ids a test clicks to answer; the values are the texts shown in the
        // answer views.
        Map<Integer, String> answers = new HashMap<>();
        answers.put(R.id.answer1Row, text(test, R.id.answer1));
        answers.put(R.id.answer2Row, text(test, R.id.answer2));
        answers.put(R.id.answer3Row, text(test, R.id.answer3));
        return answers;
    }

    /**
     * Maps column from to column to of WORDS; for example, dictionary(1, 0) maps "dom" to "casa".
     */
    private static Map<String, String> dictionary(int from, int to) {
        Map<String, String> map = new HashMap<>();
        for (String[] word : WORDS) {
            map.put(word[from], word[to]);
        }
        return map;
    }

    /**
     * Posts the first count words of WORDS as Portuguese words, so count cannot exceed 10.
     */
    private void addWords(int count) {
        for (int i = 0; i < count; i++) {
            portal.call("POST", "words", json("lang", "pt", "value", WORDS[i][0], "meaning", WORDS[i][1]));
        }
    }

    /**
     * Opens the menu, taps the Stats button and returns the activity that the tap started.
     */
    private static BaseActivity openStats() {
        BaseActivity menu = open(MenuFragment.class);
        menu.findViewById(R.id.StatsButton).performClick();
        return next(menu);
    }

    /**
     * Posts one stats entry. The stats test reads time in milliseconds, and test marks the entry
     * as a test result whose score counts.
     */
    private void stat(int time, int score, boolean test) {
        portal.call("POST", "stats", json("time", time, "score", score, "test", test));
    }
}
