package pl.calsator.portal.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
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

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.stubs.PortalServer;

/**
 * The portal statistics card and the portal menu's help button.
 */
@RunWith(RobolectricTestRunner.class)
public class StatsAndHelpTest {

    private PortalServer portal;
    private String token;

    @Before
    public void signIn() throws Exception {
        portal = new PortalServer(18080, "src/main/assets");
        portal.start();
        token = json(call("POST", "signup",
                "{\"email\":\"eva@example.com\",\"password\":\"segredo\",\"name\":\"Eva\",\"surname\":\"Gil\"}"))
                .get("token").asText();
        // As the login screen leaves it: the account with its token, the session and the flag.
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("eva@example.com", context.getString(R.string.auth_type));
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
    public void statsShowWordsKnownWordsNewestTestAndStudyTimeSplitIntoHoursMinutesSeconds() throws Exception {
        String id = json(call("POST", "words", "{\"lang\":\"pt\",\"value\":\"casa\",\"meaning\":\"dom\"}")).get("_id").asText();
        call("POST", "words", "{\"lang\":\"pt\",\"value\":\"gato\",\"meaning\":\"kot\"}");
        call("POST", "words", "{\"lang\":\"pt\",\"value\":\"mar\",\"meaning\":\"morze\"}");
        call("PUT", "words/" + id, "{\"knows\":true}");
        call("POST", "stats", "{\"time\":0,\"score\":40,\"test\":true}");
        call("POST", "stats", "{\"time\":3000000,\"score\":0,\"test\":false}");
        call("POST", "stats", "{\"time\":0,\"score\":90,\"test\":true}");
        call("POST", "stats", "{\"time\":723000,\"score\":0,\"test\":false}");

        BaseActivity stats = openFromMenu(R.id.StatsButton);
        assertEquals(stats.getString(R.string.stats_title), stats.getSupportActionBar().getTitle());
        waitFor(() -> stats.findViewById(R.id.card_view).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, stats.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Twoje słowa: 3", text(stats, R.id.words_no));
        assertEquals("Znane słowa: 1", text(stats, R.id.known_words));
        assertEquals("Ostatni wynik testu: 90%", text(stats, R.id.last_scores));
        // 3,723,000 ms
        assertEquals("Czas nauki: 1 godz. 2 min 3 s", text(stats, R.id.spent_time));
    }

    @Test
    public void newUserSeesZerosOnceAllFourAnswersArrive() throws Exception {
        BaseActivity stats = openFromMenu(R.id.StatsButton);
        // Until the card shows, the progress bar does; it shows with every line filled.
        waitFor(() -> {
            if (stats.findViewById(R.id.card_view).getVisibility() != View.VISIBLE) {
                assertEquals(View.VISIBLE, stats.findViewById(R.id.progressBar).getVisibility());
                return false;
            }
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
    public void helpButtonOpensTheHelpPageInABrowser() throws Exception {
        BaseActivity menu = open(MenuFragment.class);

        menu.findViewById(R.id.HelpButton).performClick();

        Intent browser = shadowOf(menu).getNextStartedActivity();
        while (TextToSpeech.Engine.ACTION_CHECK_TTS_DATA.equals(browser.getAction())) {
            browser = shadowOf(menu).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(menu.getString(R.string.help_url)), browser.getData());
    }

    // screens

    private BaseActivity openFromMenu(int button) throws InterruptedException {
        BaseActivity menu = open(MenuFragment.class);
        menu.findViewById(button).performClick();
        // LoadIntent starts it from a background thread; the speech engine check is passed over.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(menu).getNextStartedActivity()) != null
                && started[0].hasExtra(BaseActivity.FragmentObjectTag));
        return build(started[0]);
    }

    private static BaseActivity open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class);
        intent.putExtra("MENU_INDEX", 10);
        intent.putExtra(BaseActivity.FragmentObjectTag, fragment.getName());
        return build(intent);
    }

    private static BaseActivity build(Intent intent) {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("timed out");
    }

    // the portal server, as the signed-in user

    private static JsonNode json(String text) throws Exception {
        return new ObjectMapper().readTree(text);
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
