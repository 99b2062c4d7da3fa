package pl.calsator.portal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import pl.calsator.mobile.adapters.TestArrayAdapter;
import pl.calsator.mobile.fragments.TestPagerFragment;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.stubs.PortalServer;

/**
 * The portal vocabulary test: choosing its direction, taking it on the user's words (score, cup,
 * recorded result, review), and too few words.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalQuizTest {

    private static final String[][] WORDS = {
            {"casa", "dom"}, {"gato", "kot"}, {"cão", "pies"}, {"livro", "książka"}, {"mesa", "stół"},
            {"água", "woda"}, {"pão", "chleb"}, {"sol", "słońce"}, {"mar", "morze"}, {"flor", "kwiat"}};

    private PortalServer portal;
    private String token;

    @Before
    public void signIn() throws Exception {
        portal = new PortalServer(18080, "src/main/assets");
        portal.start();
        token = new ObjectMapper().readTree(call("POST", "signup",
                "{\"email\":\"rui@example.com\",\"password\":\"segredo\",\"name\":\"Rui\",\"surname\":\"Sá\"}"))
                .get("token").asText();
        // As the login screen leaves it: the account with its token, the session and the flag.
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("rui@example.com", context.getString(R.string.auth_type));
        AccountManager accounts = AccountManager.get(context);
        accounts.addAccountExplicitly(account, "segredo", null);
        accounts.setAuthToken(account, "full", token);
        context.getSharedPreferences("private_prefs", Context.MODE_PRIVATE).edit().putString("session", token).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("portal_login", true).commit();
    }

    @After
    public void stopServer() {
        portal.stop();
    }

    @Test
    public void directionRowsOpenTheTestAskingTheChosenSide() throws Exception {
        addWords(10);
        BaseActivity tests = openTests();

        ListView list = (ListView) tests.findViewById(R.id.listView);
        assertEquals(tests.getString(R.string.menu_test), tests.getSupportActionBar().getTitle());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(tests.getString(R.string.menu_test_subchoose1), rowText(list, 0, R.id.subname));
        assertEquals(tests.getString(R.string.menu_test_choose), rowText(list, 1, R.id.name));
        assertEquals(tests.getString(R.string.menu_test_subchoose2), rowText(list, 1, R.id.subname));

        list.getAdapter().getView(1, null, list).performClick();
        Intent started = nextIntent(tests);
        assertEquals(StandardTestFragment.class.getName(), started.getStringExtra(BaseActivity.FragmentObjectTag));
        assertEquals(TestFragment.FOREIGN_TAG, started.getStringExtra(TestArrayAdapter.EXTRA_PARAM));

        // Portugalski → polski: a Portuguese word with Polish answers.
        BaseActivity test = build(started);
        TextView question = (TextView) test.findViewById(R.id.word);
        waitFor(() -> question.getText().length() > 0);
        Map<String, String> meanings = dictionary(0, 1);
        assertTrue(meanings.containsKey(question.getText().toString()));
        assertTrue(answers(test).containsValue(meanings.get(question.getText().toString())));
        for (String answer : answers(test).values()) {
            assertTrue(meanings.containsValue(answer));
        }
    }

    @Test
    public void testOfTenWordsScoresGivesACupRecordsTheScoreAndOpensTheReview() throws Exception {
        addWords(10);
        BaseActivity tests = openTests();
        ListView list = (ListView) tests.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        BaseActivity test = build(nextIntent(tests));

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
                if (answer.getValue().equals(correct) == (i < 10)) {
                    test.findViewById(answer.getKey()).performClick();
                    break;
                }
            }
        }

        assertEquals("90", text(test, R.id.correctness));
        assertEquals(View.GONE, test.findViewById(R.id.middle).getVisibility());
        assertEquals(View.VISIBLE, test.findViewById(R.id.summary).getVisibility());
        ImageView cup = (ImageView) test.findViewById(R.id.cup);
        assertEquals(R.drawable.cup_cilver, shadowOf(cup.getDrawable()).getCreatedFromResId());
        JsonNode[] recorded = new JsonNode[1];
        waitFor(() -> (recorded[0] = lastTests()).size() == 1);
        assertEquals(90, recorded[0].get(0).get("score").asInt());
        assertTrue(recorded[0].get(0).get("test").asBoolean());

        test.findViewById(R.id.checkAnswers).performClick();
        Intent review = nextIntent(test);
        assertEquals(TestPagerFragment.class.getName(), review.getStringExtra(BaseActivity.FragmentObjectTag));
        BaseActivity reviewScreen = build(review);
        assertEquals(10, ((ViewPager) reviewScreen.findViewById(R.id.pager)).getAdapter().getCount());
    }

    @Test
    public void fewerThanTenWordsSaysSoAndCloses() throws Exception {
        addWords(9);
        BaseActivity tests = openTests();
        ListView list = (ListView) tests.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).performClick();
        BaseActivity test = build(nextIntent(tests));

        String message = test.getString(R.string.test_not_enough_word, 10);
        AlertDialog[] dialog = new AlertDialog[1];
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && message.equals(String.valueOf(shadowOf(dialog[0] = (AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertFalse(test.isFinishing());
        dialog[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(test.isFinishing());
        assertEquals(View.INVISIBLE, test.findViewById(R.id.middle).getVisibility());
    }

    // screens

    private BaseActivity openTests() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra("MENU_INDEX", 10);
        intent.putExtra(BaseActivity.FragmentObjectTag, MenuFragment.class.getName());
        BaseActivity menu = build(intent);
        menu.findViewById(R.id.TestButton).performClick();
        return build(nextIntent(menu));
    }

    /** The answer rows by id, with the answer each shows. */
    private static Map<Integer, String> answers(Activity test) {
        Map<Integer, String> answers = new HashMap<>();
        answers.put(R.id.answer1Row, text(test, R.id.answer1));
        answers.put(R.id.answer2Row, text(test, R.id.answer2));
        answers.put(R.id.answer3Row, text(test, R.id.answer3));
        return answers;
    }

    private static Map<String, String> dictionary(int from, int to) {
        Map<String, String> map = new HashMap<>();
        for (String[] word : WORDS) {
            map.put(word[from], word[to]);
        }
        return map;
    }

    private static BaseActivity build(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The portal screen the given activity started (LoadIntent starts it from a background
     * thread); other started intents, such as the speech engine check, are passed over.
     */
    private static Intent nextIntent(Activity from) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].hasExtra(BaseActivity.FragmentObjectTag));
        return started[0];
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    // the portal server, as the signed-in user

    private void addWords(int count) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        for (int i = 0; i < count; i++) {
            call("POST", "words", mapper.createObjectNode().put("lang", "pt")
                    .put("value", WORDS[i][0]).put("meaning", WORDS[i][1]).toString());
        }
    }

    private JsonNode lastTests() {
        try {
            return new ObjectMapper().readTree(call("GET", "stats/lasttest", null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String call(String method, String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
