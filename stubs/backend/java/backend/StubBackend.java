// Stand-in for the app's backend (BuildConfig.API_URL), which is also its licence server: an HTTP
// server on 127.0.0.1 answering UserService, FeedbackService, FileService and NoteServiceV3 from its
// own store. It never grants a trial or a licence; only test code may put one into billingStatus.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class StubBackend {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();
    private static final String[] NOTES = {"DOWN_DI", "BOY", "GA", "PA", "DOWN_KE", "ZO_FLAT", "NI", "KE", "ZO", "GA_SHARP", "DI"};
    private static final String[] CHORUSES = {"alpha", "beta", "gamma", "natural_voices"};
    private static final Pattern USER_PATH = Pattern.compile("/user/([^/]+)/(status|updatePassword)");
    private static final int SAMPLE_RATE = 16000;

    private static StubBackend sInstance;

    /** Users by uuid, passwords included. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Billing status {trial, license} by user uuid. */
    public final Map<String, JsonObject> billingStatus = new ConcurrentHashMap<>();
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    /** Sound groups by id, in the data file's order. */
    public final Map<String, JsonObject> soundGroups = Collections.synchronizedMap(new LinkedHashMap<>());

    private final AtomicInteger mNextId = new AtomicInteger(1);
    private final HttpServer mServer;
    private byte[] mSfx;

    private StubBackend() throws IOException {
        try (InputStream in = StubBackend.class.getResourceAsStream("/backend/sound_groups.json")) {
            for (JsonElement e : GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonArray.class)) {
                JsonObject group = e.getAsJsonObject();
                String[] baseMap = group.remove("noteMap").getAsString().split(",");
                JsonArray sets = new JsonArray();
                for (int tone = -36; tone <= 36; tone += 2) {
                    List<String> noteMap = new ArrayList<>();
                    for (String kv : baseMap) {
                        String[] p = kv.split("=");
                        int level = Integer.parseInt(p[1]) + tone;
                        // Levels stay within the note editor's -74..74: one above it sounds an octave (72) lower.
                        noteMap.add(p[0] + "=" + (level > 74 ? level - 72 : level));
                    }
                    JsonObject set = new JsonObject();
                    set.addProperty("id", UUID.randomUUID().toString());
                    set.addProperty("tone", tone);
                    set.addProperty("noteMap", String.join(",", noteMap));
                    sets.add(set);
                }
                group.add("modifiableSoundSets", sets);
                soundGroups.put(group.get("id").getAsString(), group);
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static synchronized StubBackend start() {
        if (sInstance == null) {
            try {
                sInstance = new StubBackend();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return sInstance;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String path = ex.getRequestURI().getPath();
        Matcher userPath = USER_PATH.matcher(path);
        try {
            switch (ex.getRequestMethod() + " " + path) {
                case "POST /user/register": {
                    JsonObject user = GSON.fromJson(body, JsonObject.class);
                    if (findByEmail(string(user, "email")) != null) {
                        reply(ex, 400, null, new IllegalArgumentException("Email already registered"));
                        return;
                    }
                    String uuid = UUID.randomUUID().toString();
                    user.addProperty("id", mNextId.getAndIncrement());
                    user.addProperty("uuid", uuid);
                    user.addProperty("superAdmin", false);
                    users.put(uuid, user);
                    reply(ex, 200, withoutPassword(user), null);
                    return;
                }
                case "POST /user/auth": {
                    Map<String, String> form = form(body);
                    JsonObject user = findByEmail(form.get("email"));
                    boolean match = user != null && Objects.equals(form.get("password"), string(user, "password"));
                    reply(ex, 200, match ? withoutPassword(user) : null, null);
                    return;
                }
                case "POST /user/recover":
                    reply(ex, 200, new JsonPrimitive(findByEmail(form(body).get("email")) != null), null);
                    return;
                case "POST /user/trial/start":
                    reply(ex, 403, null, new SecurityException("Trials are not granted"));
                    return;
                case "POST /user/license/register":
                    reply(ex, 403, null, new SecurityException("Licences are not granted"));
                    return;
                case "PUT /user/trial/update": {
                    JsonObject request = GSON.fromJson(body, JsonObject.class);
                    JsonObject status = billingStatus.get(string(request.getAsJsonObject("user"), "uuid"));
                    boolean known = status != null && status.has("trial") && status.get("trial").isJsonObject();
                    if (known) {
                        status.getAsJsonObject("trial").add("app_launches", request.getAsJsonObject("trial").get("app_launches"));
                    }
                    reply(ex, 200, new JsonPrimitive(known), null);
                    return;
                }
                case "POST /feedback/create": {
                    JsonObject fb = GSON.fromJson(body, JsonObject.class);
                    feedback.add(fb);
                    reply(ex, 200, fb, null);
                    return;
                }
                case "GET /feedback/hasUserLeftFeedback": {
                    String uuid = form(ex.getRequestURI().getRawQuery()).get("uuid");
                    reply(ex, 200, new JsonPrimitive(feedback.stream().anyMatch(f -> Objects.equals(uuid, feedbackUuid(f)))), null);
                    return;
                }
                case "GET /note3/all": {
                    JsonArray notes = new JsonArray();
                    for (String n : NOTES) {
                        notes.add(n);
                    }
                    reply(ex, 200, notes, null);
                    return;
                }
                case "GET /note3/soundGroups": {
                    JsonArray groups = new JsonArray();
                    synchronized (soundGroups) {
                        soundGroups.values().forEach(groups::add);
                    }
                    reply(ex, 200, groups, null);
                    return;
                }
                case "PUT /note3/soundGroup": {
                    JsonObject group = GSON.fromJson(body, JsonObject.class);
                    soundGroups.put(string(group, "id"), group);
                    reply(ex, 200, new JsonPrimitive(true), null);
                    return;
                }
                case "GET /file/sfx/length":
                    send(ex, 200, "application/json", String.valueOf(sfx().length).getBytes(StandardCharsets.UTF_8));
                    return;
                case "GET /file/sfx":
                    send(ex, 200, "application/zip", sfx());
                    return;
            }
            if (userPath.matches() && ex.getRequestMethod().equals("GET") && userPath.group(2).equals("status")) {
                String uuid = userPath.group(1);
                if (!users.containsKey(uuid)) {
                    reply(ex, 404, null, new IllegalArgumentException("Unknown user"));
                    return;
                }
                JsonObject status = billingStatus.get(uuid);
                if (status == null) {
                    status = new JsonObject();
                    status.add("trial", JsonNull.INSTANCE);
                    status.add("license", JsonNull.INSTANCE);
                }
                reply(ex, 200, status, null);
            } else if (userPath.matches() && ex.getRequestMethod().equals("PUT") && userPath.group(2).equals("updatePassword")) {
                JsonObject user = users.get(userPath.group(1));
                JsonObject request = GSON.fromJson(body, JsonObject.class);
                boolean match = user != null && Objects.equals(string(request, "currentPassword"), string(user, "password"));
                if (match) {
                    user.add("password", request.get("newPassword"));
                }
                reply(ex, 200, new JsonPrimitive(match), null);
            } else {
                reply(ex, 404, null, new IllegalArgumentException("No such endpoint"));
            }
        } catch (RuntimeException e) {
            reply(ex, 500, null, e);
        }
    }

    private JsonObject findByEmail(String email) {
        return users.values().stream().filter(u -> Objects.equals(email, string(u, "email"))).findFirst().orElse(null);
    }

    private static String feedbackUuid(JsonObject fb) {
        return fb.has("user") && fb.get("user").isJsonObject() ? string(fb.getAsJsonObject("user"), "uuid") : null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject withoutPassword(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return fields;
    }

    private static void reply(HttpExchange ex, int code, JsonElement data, Exception error) throws IOException {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("status", code == 200 ? "OK" : code == 400 ? "Bad Request" : code == 403 ? "Forbidden"
                : code == 404 ? "Not Found" : "Internal Server Error");
        response.add("data", data);
        if (error == null) {
            response.add("exception", JsonNull.INSTANCE);
        } else {
            JsonObject exception = new JsonObject();
            exception.addProperty("class", error.getClass().getName());
            exception.addProperty("message", error.getMessage());
            response.add("exception", exception);
        }
        send(ex, code, "application/json", GSON.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * The sound library zip: chorus/&lt;chorus&gt;/ni_0.mp3, ni_plus_N.mp3, ni_minus_N.mp3 for every level the
     * sound groups reach, each a short sine tone in a PCM WAV.
     */
    private synchronized byte[] sfx() throws IOException {
        if (mSfx == null) {
            TreeSet<Integer> levels = new TreeSet<>();
            synchronized (soundGroups) {
                for (JsonObject group : soundGroups.values()) {
                    for (JsonElement set : group.getAsJsonArray("modifiableSoundSets")) {
                        for (String kv : string(set.getAsJsonObject(), "noteMap").split(",")) {
                            levels.add(Integer.parseInt(kv.split("=")[1]));
                        }
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                for (String chorus : CHORUSES) {
                    for (int level : levels) {
                        String name = level == 0 ? "ni_0" : (level < 0 ? "ni_minus_" : "ni_plus_") + Math.abs(level);
                        zip.putNextEntry(new ZipEntry("chorus/" + chorus + "/" + name + ".mp3"));
                        zip.write(wav(level));
                        zip.closeEntry();
                    }
                }
            }
            mSfx = out.toByteArray();
        }
        return mSfx;
    }

    /**
     * About 0.3 s of a 16-bit mono sine at 110 Hz times 2^(level/72), a whole number of samples per
     * period so the tone loops cleanly and deflates well.
     */
    private static byte[] wav(int level) {
        int period = (int) Math.round(SAMPLE_RATE / (110 * Math.pow(2, level / 72.0)));
        int samples = SAMPLE_RATE * 3 / 10 / period * period;
        ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(SAMPLE_RATE).putInt(2 * SAMPLE_RATE)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * i / period)));
        }
        return b.array();
    }
}
