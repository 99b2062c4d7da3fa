package pl.calsator.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static pl.calsator.portal.PortalTestSession.json;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;

import pl.calsator.portal.PortalTestSession;

/**
 * The portal server's rules the app's sign-in rests on: the token check, and each user seeing
 * only their own data.
 */
public class PortalServerTest {

    @Rule
    public PortalTestSession portal = new PortalTestSession(0);

    @Test
    public void onlyALiveSessionTokenIsLetIn() {
        String token = portal.signUp("ana@example.com", "segredo");
        String second = portal.call("POST", "login", json("email", "ana@example.com", "password", "segredo"))
                .get("token").asText();

        for (String bad : new String[] {null, "null", "nieznany"}) {
            portal.token = bad;
            assertEquals(401, portal.call("GET", "words", null).get("code").asInt());
            assertEquals(401, portal.status);
        }
        assertEquals(200, statsStatus(token));
        portal.server.expireToken(token);
        assertEquals(401, statsStatus(token));
        assertEquals(200, statsStatus(second));
    }

    @Test
    public void eachUserSeesAndChangesOnlyTheirOwnData() {
        String ana = portal.signUp("ana@example.com", "segredo");
        String ola = portal.signUp("ola@example.com", "1234");
        portal.token = ana;
        String wordId = portal.call("POST", "words", json("value", "saudade", "meaning", "tęsknota")).get("_id").asText();
        portal.call("POST", "notes", json("name", "Czasowniki", "content", "<b>ser</b>"));

        portal.token = ola;
        assertEquals(0, portal.call("GET", "words", null).size());
        assertEquals(0, portal.call("GET", "notes", null).size());
        assertEquals(0, portal.call("GET", "stats/count", null).asInt());
        portal.call("DELETE", "words/" + wordId, null);
        assertEquals(404, portal.status);
        portal.call("PUT", "words/" + wordId, json("knows", true));
        assertEquals(404, portal.status);

        portal.token = ana;
        JsonNode words = portal.call("GET", "words", null);
        assertEquals(1, words.size());
        assertEquals("saudade", words.get(0).get("value").asText());
        assertFalse(words.get(0).get("knows").asBoolean());
        assertEquals(1, portal.call("GET", "notes", null).size());
    }

    private int statsStatus(String token) {
        portal.token = token;
        portal.call("GET", "stats/count", null);
        return portal.status;
    }
}
