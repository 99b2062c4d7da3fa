package pl.calsator.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The portal server's rules the app's sign-in rests on: sign-up and login refusals, the token
 * check, and each user seeing only their own data.
 */
public class PortalServerTest {

    private final ObjectMapper mapper = new ObjectMapper();
    private PortalServer server;
    private int status;

    @Before
    public void setUp() throws IOException {
        server = new PortalServer(0, "src/main/assets");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpAndLoginRefuseWithAMessageAndCode() throws IOException {
        call("POST", "signup", null, user("ana@example.com", "segredo"));

        JsonNode taken = call("POST", "signup", null, user("ANA@example.com", "outro"));
        assertEquals(409, status);
        assertEquals(409, taken.get("code").asInt());
        assertEquals("Ten adres e-mail jest już zajęty", taken.get("message").asText());
        call("POST", "signup", null, "{\"email\":\"ola@example.com\",\"password\":\"1234\"}");
        assertEquals(400, status);
        JsonNode wrong = call("POST", "login", null, "{\"email\":\"ana@example.com\",\"password\":\"outro\"}");
        assertEquals(400, status);
        assertEquals("Nieprawidłowy e-mail lub hasło", wrong.get("message").asText());
        call("POST", "login", null, "{\"email\":\"ola@example.com\",\"password\":\"1234\"}");
        assertEquals(400, status);
    }

    @Test
    public void onlyALiveSessionTokenIsLetIn() throws IOException {
        String token = call("POST", "signup", null, user("ana@example.com", "segredo")).get("token").asText();
        String second = call("POST", "login", null,
                "{\"email\":\"ana@example.com\",\"password\":\"segredo\"}").get("token").asText();

        for (String bad : new String[] {null, "null", "nieznany"}) {
            JsonNode refused = call("GET", "words", bad, null);
            assertEquals(401, status);
            assertEquals(401, refused.get("code").asInt());
        }
        call("GET", "stats/count", token, null);
        assertEquals(200, status);
        server.expireToken(token);
        call("GET", "stats/count", token, null);
        assertEquals(401, status);
        call("GET", "stats/count", second, null);
        assertEquals(200, status);
    }

    @Test
    public void eachUserSeesAndChangesOnlyTheirOwnData() throws IOException {
        String ana = call("POST", "signup", null, user("ana@example.com", "segredo")).get("token").asText();
        String ola = call("POST", "signup", null, user("ola@example.com", "1234")).get("token").asText();
        String wordId = call("POST", "words", ana, "{\"value\":\"saudade\",\"meaning\":\"tęsknota\"}")
                .get("_id").asText();
        call("POST", "notes", ana, "{\"name\":\"Czasowniki\",\"content\":\"<b>ser</b>\"}");

        assertEquals(0, call("GET", "words", ola, null).size());
        assertEquals(0, call("GET", "notes", ola, null).size());
        assertEquals(0, call("GET", "stats/count", ola, null).asInt());
        call("DELETE", "words/" + wordId, ola, null);
        assertEquals(404, status);
        call("PUT", "words/" + wordId, ola, "{\"knows\":true}");
        assertEquals(404, status);

        JsonNode words = call("GET", "words", ana, null);
        assertEquals(1, words.size());
        assertEquals("saudade", words.get(0).get("value").asText());
        assertFalse(words.get(0).get("knows").asBoolean());
        assertEquals(1, call("GET", "notes", ana, null).size());
    }

    private static String user(String email, String password) {
        return "{\"name\":\"Ana\",\"surname\":\"Silva\",\"email\":\"" + email + "\",\"password\":\""
                + password + "\",\"terms\":true}";
    }

    /** One request; keeps the status and returns the JSON body. */
    private JsonNode call(String method, String path, String token, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                new URL("http://127.0.0.1:" + server.getPort() + "/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", "application/json");
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (json != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return mapper.readTree(in);
        }
    }
}
