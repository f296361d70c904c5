// Stand-in for the app's learning server (login, lessons, MP3, homework, counts),
// serving stubs/learning-server/data.json; for local runs and tests only.
package learningserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class LearningServer {

    // Plain text with no HTML escaping; a null "data" is left out, as the app expects.
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static final String[] LESSON_FIELDS = {"classID", "url", "coverImage", "className"};
    private static final String[] HOMEWORK_FIELDS = {"type", "title", "track", "recorded", "bookName", "score", "homeWorkId"};
    private static final String[] QUESTION_FIELDS = {"title", "question", "audio", "image", "teacher", "date",
            "questionId", "answer", "evaluation", "score", "type"};

    private static final Pattern BOUNDARY = Pattern.compile("boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern AUDIO_PART = Pattern.compile("(?i)[;\\s]name=\"?audio\"?(?=[;\\s]|$)");

    private final HttpServer server;
    private final JsonObject data;
    private final Path uploadDir;
    private final Map<String, JsonObject> accountsByToken = new HashMap<>();
    private final Map<String, Integer> openCounts = new HashMap<>();
    private final Map<String, Path> uploads = new HashMap<>();

    private LearningServer(HttpServer server, JsonObject data, Path uploadDir) {
        this.server = server;
        this.data = data;
        this.uploadDir = uploadDir;
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the data of the given file. */
    public static LearningServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        LearningServer learning = new LearningServer(http, data, Files.createTempDirectory("learning-server-uploads"));
        http.createContext("/", learning::handle);
        http.start();
        return learning;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and deletes the uploaded files. */
    public void stop() {
        server.stop(0);
        try {
            for (Path file : uploads.values()) Files.deleteIfExists(file);
            Files.deleteIfExists(uploadDir);
        } catch (IOException ignored) {
            // temp files only
        }
    }

    // ---- HTTP plumbing ----

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/uploads/")) {
                Path file = uploads.get(path.substring("/uploads/".length()));
                if (file == null) send(exchange, 404, "application/json; charset=utf-8", json(fail("Not found")));
                else send(exchange, 200, "audio/mpeg", Files.readAllBytes(file));
                return;
            }
            JsonObject answer;
            try {
                answer = answer(exchange, path);
            } catch (RuntimeException e) {
                answer = fail("Server error");
            }
            send(exchange, 200, "application/json; charset=utf-8", json(answer));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] json(JsonObject answer) {
        return GSON.toJson(answer).getBytes(UTF_8);
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        result.add("data", data);
        return result;
    }

    private static JsonObject ok(JsonElement data) {
        return result(0, "success", data);
    }

    private static JsonObject fail(String msg) {
        return result(1, msg, null);
    }

    /** Query parameters with lower-case names; tolerates "?&a=1", empty and value-less parameters. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, UTF_8).trim().toLowerCase(Locale.ROOT), URLDecoder.decode(value, UTF_8).trim());
        }
        return params;
    }

    /** Removes double quotes, backslashes and control characters from text that is echoed back. */
    private static String clean(String text) {
        return text == null ? "" : text.replaceAll("[\"\\\\\\p{Cntrl}\u2028\u2029]", "");
    }

    // ---- the API ----

    private JsonObject answer(HttpExchange exchange, String path) {
        String route = exchange.getRequestMethod().toUpperCase(Locale.ROOT) + " " + path;
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        if (route.equals("POST /api/login")) return login(readBody(exchange));
        if (!path.startsWith("/api/")) return fail("Not found");

        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
        JsonObject account = accountsByToken.get(token);
        if (account == null) return fail("LostToken");

        switch (route) {
            case "GET /api/EasyEnglish/easy-english-category":
                return ok(pick(where("categories", c -> str(c, "channel").equals(q.get("channel"))), "cid", "cname"));
            case "GET /api/EasyEnglish/class-by-channel": {
                String channel = q.getOrDefault("channel", "");
                List<JsonObject> lessons = where("lessons", l -> str(l, "group").equals(q.get("group"))
                        && (channel.isEmpty() || str(l, "channel").equals(channel)));
                return ok(pick(page(lessons, q), LESSON_FIELDS));
            }
            case "GET /api/EasyEnglish/class-by-cid": {
                String cid = q.getOrDefault("cid", "");
                List<JsonObject> lessons = where("lessons", l -> !cid.isEmpty() && str(l, "cid").equals(cid));
                return ok(pick(page(lessons, q), LESSON_FIELDS));
            }
            case "GET /api/MP3/mp3series":
                return ok(pick(where("series", s -> true), "seriesId", "converImage", "title", "url"));
            case "GET /api/MP3/mp3-book-list":
                return ok(books(q.get("seriesid")));
            case "GET /api/MP3/tracks-by-bookId":
                return ok(tracks(q.get("seriesid"), q.get("bookid")));
            case "GET /api/Homework/unfinished":
                return ok(pick(objects(account.getAsJsonArray("unfinished")), HOMEWORK_FIELDS));
            case "GET /api/Homework/finished":
                return ok(pick(objects(account.getAsJsonArray("finished")), HOMEWORK_FIELDS));
            case "GET /api/Homework/question":
                return questions(find(account.getAsJsonArray("unfinished"), "homeWorkId", q.get("homeworkid")));
            case "GET /api/Homework/finished-detail":
                return questions(find(account.getAsJsonArray("finished"), "homeWorkId", q.get("homeworkid")));
            case "POST /api/Homework/do-homework":
                return doHomework(exchange, account, q.get("homeworkid"));
            case "GET /api/Common/CountGEO": {
                String channel = clean(q.get("channel"));
                JsonObject counted = new JsonObject();
                counted.addProperty("channel", channel);
                counted.addProperty("count", openCounts.merge(channel, 1, Integer::sum));
                return ok(counted);
            }
            default:
                return fail("Not found");
        }
    }

    private JsonObject login(byte[] body) {
        JsonObject credentials;
        try {
            credentials = JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return fail("Wrong account or password");
        }
        String id = str(credentials, "ID");
        String pwd = str(credentials, "PWD");
        for (JsonObject account : where("accounts", a -> true)) {
            if (!id.isEmpty() && !pwd.isEmpty() && str(account, "ID").equals(id) && str(account, "PWD").equals(pwd)) {
                String token = UUID.randomUUID().toString();
                accountsByToken.put(token, account);
                JsonObject session = new JsonObject();
                session.addProperty("token", token);
                session.addProperty("englishName", str(account, "englishName"));
                session.addProperty("schoolName", str(account, "schoolName"));
                return ok(session);
            }
        }
        return fail("Wrong account or password");
    }

    private JsonArray books(String seriesId) {
        JsonArray books = new JsonArray();
        for (JsonObject series : where("series", s -> str(s, "seriesId").equals(seriesId))) {
            for (JsonObject book : objects(series.getAsJsonArray("books"))) {
                JsonObject item = new JsonObject();
                item.addProperty("bookName", str(book, "bookName"));
                item.addProperty("seriesId", seriesId);
                item.addProperty("bookId", str(book, "bookId"));
                books.add(item);
            }
        }
        return books;
    }

    private JsonArray tracks(String seriesId, String bookId) {
        JsonArray tracks = new JsonArray();
        for (JsonObject series : where("series", s -> str(s, "seriesId").equals(seriesId))) {
            JsonObject book = find(series.getAsJsonArray("books"), "bookId", bookId);
            if (book == null) continue;
            for (JsonObject track : objects(book.getAsJsonArray("tracks"))) {
                JsonObject item = new JsonObject();
                item.addProperty("trackName", str(track, "trackName"));
                item.addProperty("audio", str(track, "audio"));
                item.addProperty("bookId", bookId);
                item.addProperty("bookName", str(book, "bookName"));
                item.addProperty("courseName", str(series, "title"));
                tracks.add(item);
            }
        }
        return tracks;
    }

    private static JsonObject questions(JsonObject homework) {
        if (homework == null) return fail("No such homework");
        return ok(pick(objects(homework.getAsJsonArray("questions")), QUESTION_FIELDS));
    }

    private JsonObject doHomework(HttpExchange exchange, JsonObject account, String homeworkId) {
        JsonObject homework = find(account.getAsJsonArray("unfinished"), "homeWorkId", homeworkId);
        if (homework == null) return fail("No such homework");
        byte[] audio = audioPart(exchange.getRequestHeaders().getFirst("Content-Type"), readBody(exchange));
        if (audio == null || audio.length == 0) return fail("No audio");

        String name = homeworkId + ".mp3";
        Path file = uploadDir.resolve(name);
        try {
            Files.write(file, audio);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        uploads.put(name, file);

        String host = clean(exchange.getRequestHeaders().getFirst("Host"));
        String answerUrl = "http://" + (host.isEmpty() ? "127.0.0.1:" + port() : host) + "/uploads/" + name;
        JsonArray questions = homework.getAsJsonArray("questions");
        for (JsonObject question : objects(questions)) {
            question.addProperty("answer", answerUrl);
            question.addProperty("evaluation", "Waiting for the teacher");
            question.addProperty("score", 0);
        }
        homework.addProperty("score", 0);
        homework.addProperty("recorded", questions.size() + "/" + questions.size());
        account.getAsJsonArray("unfinished").remove(homework);
        JsonArray finished = account.getAsJsonArray("finished");
        finished.add(homework);

        JsonObject received = new JsonObject();
        received.addProperty("homeWorkId", homeworkId);
        received.addProperty("size", audio.length);
        return ok(received);
    }

    /** The bytes of the multipart part named "audio", or null. Parsed as ISO-8859-1 so one char is one byte. */
    private static byte[] audioPart(String contentType, byte[] body) {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        String delimiter = "--" + (m.group(1) != null ? m.group(1) : m.group(2));
        String text = new String(body, ISO_8859_1);
        int pos = text.indexOf(delimiter);
        while (pos >= 0 && !text.startsWith("--", pos + delimiter.length())) {
            int headersStart = pos + delimiter.length();
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) return null;
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) return null;
            if (AUDIO_PART.matcher(text.substring(headersStart, headersEnd)).find()) {
                return text.substring(headersEnd + 4, next).getBytes(ISO_8859_1);
            }
            pos = next + 2;
        }
        return null;
    }

    private static byte[] readBody(HttpExchange exchange) {
        try {
            return exchange.getRequestBody().readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- small JSON helpers ----

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        if (array != null) array.forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> rows = objects(data.getAsJsonArray(table));
        rows.removeIf(test.negate());
        return rows;
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonObject object : objects(array)) {
            if (str(object, key).equals(value)) return object;
        }
        return null;
    }

    /** Copies of the objects holding only the given fields, in that order. */
    private static JsonArray pick(List<JsonObject> objects, String... keys) {
        JsonArray picked = new JsonArray();
        for (JsonObject object : objects) {
            JsonObject item = new JsonObject();
            for (String key : keys) {
                if (object.has(key)) item.add(key, object.get(key));
            }
            picked.add(item);
        }
        return picked;
    }

    /** One page (1-based) of the list when both page and size are valid numbers, else the whole list. */
    private static List<JsonObject> page(List<JsonObject> list, Map<String, String> q) {
        int page;
        int size;
        try {
            page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "")));
            size = Integer.parseInt(q.getOrDefault("size", ""));
        } catch (NumberFormatException e) {
            return list;
        }
        if (size < 1) return list;
        long from = Math.min((long) (page - 1) * size, list.size());
        return list.subList((int) from, (int) Math.min(from + size, list.size()));
    }
}
