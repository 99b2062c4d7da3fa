/*
 * Stand-in for the "My lessons" portal server that the app reaches through portal/http/Api.java
 * (base R.string.portal_api_url plus the R.string.portal_api_* paths of res/values/portal_api.xml).
 * Written from the app's callers; it keeps everything in memory.
 */
package pl.calsator.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Small in-memory portal server: users and session tokens, per-user words, lessons, notes and
 * stats, and a Portuguese-Polish dictionary read from the app's lesson files. Every path sits
 * under "api/"; errors are sent as {"message": ..., "code": ...}.
 */
public class PortalServer {

    private final ObjectMapper mapper = new ObjectMapper();
    private final int port;
    private final String assetsDir;
    private HttpServer server;
    private long nextId = 1;

    /** Dictionary: Portuguese value to Polish meaning, sorted by value. */
    private final Map<String, String> dictionary = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByFacebook = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();

    /** One portal account with everything it owns. */
    private static class User {
        String password;
        final List<Word> words = new ArrayList<>();
        final List<Lesson> lessons = new ArrayList<>();
        final List<Note> notes = new ArrayList<>();
        final List<Stat> stats = new ArrayList<>();
    }

    private static class Word {
        String id, lang, value, meaning;
        boolean knows;
    }

    private static class Lesson {
        String id, lang, level, name;
        boolean isPublic;
        List<String> words = new ArrayList<>();
    }

    private static class Note {
        String id, name, content;
    }

    private static class Stat {
        long time, date;
        int score;
        boolean test;
    }

    /** An error reply with its HTTP status. */
    private static class ApiError extends Exception {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * @param port      port to listen on (loopback only); 0 picks a free one
     * @param assetsDir the app's assets folder holding lessons/*.xml
     */
    public PortalServer(int port, String assetsDir) {
        this.port = port;
        this.assetsDir = assetsDir;
    }

    public void start() throws IOException {
        loadDictionary();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Forgets a session token, so the next call with it gets a 401. */
    public synchronized void expireToken(String token) {
        sessions.remove(token);
    }

    /** Reads every "lessons" element (attributes value and meaning) of assetsDir/lessons/*.xml. */
    private void loadDictionary() {
        File[] files = new File(assetsDir, "lessons").listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            try {
                NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(file).getElementsByTagName("lessons");
                for (int i = 0; i < items.getLength(); i++) {
                    Element item = (Element) items.item(i);
                    String value = item.getAttribute("value").trim();
                    String meaning = item.getAttribute("meaning").trim();
                    if (!value.isEmpty() && !meaning.isEmpty()) {
                        dictionary.putIfAbsent(value, meaning);
                    }
                }
            } catch (Exception e) {
                System.err.println("PortalServer: cannot read " + file + ": " + e);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object reply;
        try {
            List<String> path = new ArrayList<>();
            for (String part : exchange.getRequestURI().getRawPath().split("/")) {
                if (!part.isEmpty()) {
                    path.add(URLDecoder.decode(part.replace("+", "%2B"), "UTF-8"));
                }
            }
            if (path.isEmpty() || !path.get(0).equals("api")) {
                throw new ApiError(404, "Nie ma takiego adresu");
            }
            path.remove(0);
            byte[] in = exchange.getRequestBody().readAllBytes();
            JsonNode body = in.length == 0 ? NullNode.getInstance() : mapper.readTree(in);
            reply = route(exchange, exchange.getRequestMethod(), path, body);
        } catch (ApiError e) {
            status = e.code;
            reply = message(e.code, e.getMessage());
        } catch (IOException e) {
            status = 400;
            reply = message(400, "Nieprawidłowe dane");
        }
        byte[] out = mapper.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange exchange, String method, List<String> p, JsonNode body)
            throws ApiError {
        String route = method + " " + (p.isEmpty() ? "" : p.get(0)) + "/" + p.size();
        switch (route) {
            case "POST signup/1":
                return signUp(body);
            case "POST login/1":
                return login(body);
            case "GET fblogin/2":
                return fbLogin(p.get(1));
        }
        User user = authorize(exchange);
        switch (route) {
            case "GET words/1":
                List<Object> words = new ArrayList<>();
                for (Word w : user.words) {
                    words.add(wordJson(user, w));
                }
                return words;
            case "POST words/1":
                return addWord(user, body);
            case "PUT words/2":
                return modWord(user, p.get(1), body);
            case "DELETE words/2":
                Word word = findWord(user, p.get(1));
                user.words.remove(word);
                for (Lesson l : user.lessons) {
                    l.words.remove(word.id);
                }
                return message(200, "Usunięto słowo");
            case "GET words/3":
                if (p.get(1).equals("random")) {
                    return randomWords(user, p.get(2));
                }
                break;
            case "GET dictionary/3":
                if (p.get(1).equals("autocomplete")) {
                    return autocomplete(p.get(2));
                } else if (p.get(1).equals("meaning")) {
                    return meaning(p.get(2));
                }
                break;
            case "GET lessons/1":
                List<Object> lessons = new ArrayList<>();
                for (Lesson l : user.lessons) {
                    lessons.add(lessonJson(l));
                }
                return lessons;
            case "POST lessons/1":
                return addLesson(user, body);
            case "GET lessons/2":
                return lessonWords(user, findLesson(user, p.get(1)));
            case "DELETE lessons/2":
                user.lessons.remove(findLesson(user, p.get(1)));
                return message(200, "Usunięto lekcję");
            case "GET notes/1":
                List<Object> notes = new ArrayList<>();
                for (Note n : user.notes) {
                    notes.add(noteJson(n));
                }
                return notes;
            case "POST notes/1":
                Note note = new Note();
                note.id = newId();
                setNote(note, body);
                user.notes.add(note);
                return noteJson(note);
            case "GET notes/2":
                return noteJson(findNote(user, p.get(1)));
            case "PUT notes/2":
                Note edited = findNote(user, p.get(1));
                setNote(edited, body);
                return noteJson(edited);
            case "DELETE notes/2":
                user.notes.remove(findNote(user, p.get(1)));
                return message(200, "Usunięto notatkę");
            case "GET stats/2":
                return stats(user, p.get(1));
            case "GET stats/3":
                if (p.get(1).equals("count") && p.get(2).equals("knows")) {
                    int known = 0;
                    for (Word w : user.words) {
                        known += w.knows ? 1 : 0;
                    }
                    return known;
                }
                break;
            case "POST stats/1":
                return addStat(user, body);
        }
        throw new ApiError(404, "Nie ma takiego adresu");
    }

    // users and sessions

    private Object signUp(JsonNode body) throws ApiError {
        String email = text(body, "email").toLowerCase();
        String password = text(body, "password");
        String name = text(body, "name");
        String surname = text(body, "surname");
        if (email.isEmpty() || password.isEmpty() || name.isEmpty() || surname.isEmpty()) {
            throw new ApiError(400, "Wypełnij wszystkie pola");
        }
        if (usersByEmail.containsKey(email)) {
            throw new ApiError(409, "Ten adres e-mail jest już zajęty");
        }
        User user = new User();
        user.password = password;
        usersByEmail.put(email, user);
        return session(user);
    }

    private Object login(JsonNode body) throws ApiError {
        User user = usersByEmail.get(text(body, "email").toLowerCase());
        if (user == null || !user.password.equals(text(body, "password"))) {
            throw new ApiError(400, "Nieprawidłowy e-mail lub hasło");
        }
        return session(user);
    }

    private Object fbLogin(String facebookToken) {
        User user = usersByFacebook.get(facebookToken);
        if (user == null) {
            user = new User();
            usersByFacebook.put(facebookToken, user);
        }
        return session(user);
    }

    private Map<String, Object> session(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("token", token);
        return json;
    }

    private User authorize(HttpExchange exchange) throws ApiError {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        User user = null;
        if (header != null && header.startsWith("Bearer ")) {
            user = sessions.get(header.substring(7).trim());
        }
        if (user == null) {
            throw new ApiError(401, "Sesja wygasła, zaloguj się ponownie");
        }
        return user;
    }

    // words and dictionary

    private Object addWord(User user, JsonNode body) throws ApiError {
        Word word = new Word();
        word.id = newId();
        word.lang = text(body, "lang");
        word.value = text(body, "value");
        word.meaning = text(body, "meaning");
        if (word.value.isEmpty() || word.meaning.isEmpty()) {
            throw new ApiError(400, "Podaj słowo i jego znaczenie");
        }
        user.words.add(word);
        return wordJson(user, word);
    }

    private Object modWord(User user, String id, JsonNode body) throws ApiError {
        Word word = findWord(user, id);
        if (!text(body, "value").isEmpty()) {
            word.value = text(body, "value");
        }
        if (!text(body, "meaning").isEmpty()) {
            word.meaning = text(body, "meaning");
        }
        word.knows = body.path("knows").asBoolean(word.knows);
        return wordJson(user, word);
    }

    private Object randomWords(User user, String count) throws ApiError {
        int n;
        try {
            n = Integer.parseInt(count);
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Nieprawidłowa liczba słów");
        }
        List<Word> shuffled = new ArrayList<>(user.words);
        Collections.shuffle(shuffled);
        List<Object> words = new ArrayList<>();
        for (Word w : shuffled.subList(0, Math.min(n, shuffled.size()))) {
            words.add(wordJson(user, w));
        }
        return words;
    }

    private Object autocomplete(String prefix) {
        String start = cleanup(prefix);
        List<String> found = new ArrayList<>();
        for (String value : dictionary.keySet()) {
            if (cleanup(value).startsWith(start) && found.size() < 10) {
                found.add(value);
            }
        }
        return found;
    }

    private Object meaning(String value) throws ApiError {
        String key = cleanup(value).trim();
        for (Map.Entry<String, String> entry : dictionary.entrySet()) {
            if (cleanup(entry.getKey()).trim().equals(key)) {
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("from_value", entry.getValue());
                return json;
            }
        }
        throw new ApiError(404, "Nie znaleziono słowa w słowniku");
    }

    /** Lower case with "?" and "!" as spaces, the way the app cleans what it sends. */
    private static String cleanup(String text) {
        return text.toLowerCase().replace('?', ' ').replace('!', ' ');
    }

    private Word findWord(User user, String id) throws ApiError {
        for (Word w : user.words) {
            if (w.id.equals(id)) {
                return w;
            }
        }
        throw new ApiError(404, "Nie znaleziono słowa");
    }

    private Map<String, Object> wordJson(User user, Word word) {
        List<String> lessons = new ArrayList<>();
        for (Lesson l : user.lessons) {
            if (l.words.contains(word.id)) {
                lessons.add(l.id);
            }
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", word.id);
        json.put("lang", word.lang);
        json.put("value", word.value);
        json.put("meaning", word.meaning);
        json.put("knows", word.knows);
        json.put("lessons", lessons);
        return json;
    }

    // lessons

    private Object addLesson(User user, JsonNode body) throws ApiError {
        Lesson lesson = new Lesson();
        lesson.id = newId();
        lesson.lang = text(body, "lang");
        lesson.level = text(body, "lesson_level");
        lesson.name = text(body, "name");
        lesson.isPublic = body.path("lesson_public").asBoolean();
        if (lesson.name.isEmpty()) {
            throw new ApiError(400, "Podaj nazwę lekcji");
        }
        for (JsonNode id : body.path("word")) {
            findWord(user, id.asText());
            lesson.words.add(id.asText());
        }
        user.lessons.add(lesson);
        return lessonJson(lesson);
    }

    private Lesson findLesson(User user, String id) throws ApiError {
        for (Lesson l : user.lessons) {
            if (l.id.equals(id)) {
                return l;
            }
        }
        throw new ApiError(404, "Nie znaleziono lekcji");
    }

    private Map<String, Object> lessonJson(Lesson lesson) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", lesson.id);
        json.put("name", lesson.name);
        json.put("lang", lesson.lang);
        json.put("lesson_level", lesson.level);
        json.put("lesson_public", lesson.isPublic);
        json.put("word", lesson.words);
        return json;
    }

    private Object lessonWords(User user, Lesson lesson) throws ApiError {
        List<Object> words = new ArrayList<>();
        for (String id : lesson.words) {
            words.add(wordJson(user, findWord(user, id)));
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", lesson.id);
        json.put("name", lesson.name);
        json.put("word", words);
        return json;
    }

    // notes

    private void setNote(Note note, JsonNode body) throws ApiError {
        if (text(body, "name").isEmpty()) {
            throw new ApiError(400, "Podaj nazwę notatki");
        }
        note.name = text(body, "name");
        note.content = text(body, "content");
    }

    private Note findNote(User user, String id) throws ApiError {
        for (Note n : user.notes) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        throw new ApiError(404, "Nie znaleziono notatki");
    }

    private Map<String, Object> noteJson(Note note) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("_id", note.id);
        json.put("name", note.name);
        json.put("content", note.content);
        return json;
    }

    // stats

    private Object addStat(User user, JsonNode body) {
        Stat stat = new Stat();
        stat.time = body.path("time").asLong();
        stat.score = body.path("score").asInt();
        stat.test = body.path("test").asBoolean();
        stat.date = System.currentTimeMillis();
        user.stats.add(stat);
        return statJson(stat);
    }

    private Object stats(User user, String what) throws ApiError {
        switch (what) {
            case "count":
                return user.words.size();
            case "time":
                long total = 0;
                for (Stat s : user.stats) {
                    total += s.time;
                }
                Map<String, Object> json = new LinkedHashMap<>();
                json.put("total", total);
                return Collections.singletonList(json);
            case "lasttest":
                // Newest first, at most five.
                List<Object> tests = new ArrayList<>();
                for (int i = user.stats.size() - 1; i >= 0 && tests.size() < 5; i--) {
                    if (user.stats.get(i).test) {
                        tests.add(statJson(user.stats.get(i)));
                    }
                }
                return tests;
        }
        throw new ApiError(404, "Nie ma takiego adresu");
    }

    private Map<String, Object> statJson(Stat stat) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("score", stat.score);
        json.put("time", stat.time);
        json.put("test", stat.test);
        json.put("date", stat.date);
        return json;
    }

    // helpers

    private String newId() {
        return String.format("%024x", nextId++);
    }

    private static String text(JsonNode body, String field) {
        JsonNode node = body.path(field);
        return node.isValueNode() && !node.isNull() ? node.asText().trim() : "";
    }

    private static Map<String, Object> message(int code, String message) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("message", message);
        json.put("code", code);
        return json;
    }
}
