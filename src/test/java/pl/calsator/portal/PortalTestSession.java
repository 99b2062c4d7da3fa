package pl.calsator.portal;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import pl.calsator.mobile.AppScreens;
import pl.calsator.mobile.learning.app.BaseActivity;
import pl.calsator.mobile.learning.app.R;
import pl.calsator.stubs.PortalServer;

/**
 * Test rule: runs the stand-in portal server on the app's port during each test, calls it directly
 * as a user would through the app, signs a user in on the device as the login screen does, and
 * opens portal screens as the app does.
 */
public class PortalTestSession extends ExternalResource {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public final PortalServer server;
    /** The session token that call sends; null sends none. */
    public String token;
    /** The HTTP status of the last call. */
    public int status;

    /** The server on the app's port. */
    public PortalTestSession() {
        server = new PortalServer(18080, "src/main/assets");
    }

    @Override
    protected void before() throws IOException {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs up a user; returns the token the server gives. */
    public String signUp(String email, String password) {
        String previous = token;
        token = null;
        JsonNode answer = call("POST", "signup", json("name", "Ana", "surname", "Silva", "email", email,
                "password", password, "terms", true));
        token = previous;
        return answer.path("token").asText(null);
    }

    /**
     * Signs up ana@example.com and leaves the device as the login screen does: the account with
     * its password and token, the session and the portal flag.
     */
    public void signIn() {
        token = signUp("ana@example.com", "segredo");
        Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("ana@example.com", context.getString(R.string.auth_type));
        AccountManager.get(context).addAccountExplicitly(account, "segredo", null);
        AccountManager.get(context).setAuthToken(account, "full", token);
        context.getSharedPreferences("private_prefs", Context.MODE_PRIVATE).edit().putString("session", token).commit();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("portal_login", true).commit();
    }

    /** One request with the token; keeps the status and returns the JSON answer. */
    public JsonNode call(String method, String path, String body) {
        try {
            HttpURLConnection connection =
                    (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/api/" + path).openConnection();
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
            status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                return MAPPER.readTree(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A JSON object of the given names and values. */
    public static String json(Object... namesAndValues) {
        ObjectNode node = MAPPER.createObjectNode();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            node.set((String) namesAndValues[i], MAPPER.valueToTree(namesAndValues[i + 1]));
        }
        return node.toString();
    }

    /** The intent that opens the fragment on the portal section, as the portal screens build it. */
    public static Intent screen(Class<?> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra("MENU_INDEX", 10)
                .putExtra(BaseActivity.FragmentObjectTag, fragment.getName());
    }

    public static BaseActivity open(Class<?> fragment) {
        return AppScreens.show(screen(fragment));
    }

    /** Hands the finished screen's result to the screen that started it, as the system does. */
    public static void returnResult(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }
}
