// STAND-IN for the outside themes API and client API servers (interfaces/ProductsAPI and
// interfaces/EmailAPI), which cannot be had. A small working HTTP server on localhost that answers
// from its own catalog (stubs/standin/api/catalog.json) and serves generated solid-colour images.
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * App-facing endpoints (all POST, arguments as query parameters, as the Retrofit interfaces send):
 * /api/themes/all, /api/themes/categorized, /api/themes/integrity-check, /api/email/confirm,
 * /api/email/confirm-device, /api/email/reset-solution, /api/email/reset-solution-device.
 * GET: /images/{resolution}/{productId}/{file} and the catalog's pages (/terms.html, /legal.html, /privacy.html, /faq.html).
 * Mailbox for tests (like a mail catcher): GET /_standin/mailbox?email=, GET /_standin/resets,
 * GET /_standin/ping, POST /_standin/stop.
 */
public final class ApiStandIn {
    public static final int DEFAULT_PORT = 18080;
    public static final String PORT_PROPERTY = "standin.api.port";
    public static final String CATALOG_PROPERTY = "standin.api.catalog";
    public static final String LOG_PROPERTY = "standin.api.log";
    public static final String DEFAULT_CATALOG = "stubs/standin/api/catalog.json";
    /** JSON names of CategorizedKeypadsModel (super category and sub category share them). */
    static final String CAT_NAME = "name", CAT_SUBS = "subCategories", CAT_THEMES = "themes";

    private static final String[] IMAGE_FILES = {"logo.png", "background.jpg", "preview.jpg", "thumbnail.png"};
    private static final Map<String, Double> DENSITY = new HashMap<>();
    static {
        DENSITY.put("ldpi", 0.75); DENSITY.put("mdpi", 1.0); DENSITY.put("hdpi", 1.5);
        DENSITY.put("xhdpi", 2.0); DENSITY.put("xxhdpi", 3.0); DENSITY.put("xxxhdpi", 4.0);
    }
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final List<String> API_PATHS = java.util.Arrays.asList("/api/themes/all", "/api/themes/categorized",
            "/api/themes/integrity-check", "/api/email/confirm", "/api/email/confirm-device", "/api/email/reset-solution",
            "/api/email/reset-solution-device");
    private static final Gson GSON = new Gson();
    private static ApiStandIn running;

    private final int port;
    private final HttpServer server;          // null when the server runs in another class loader
    private final ExecutorService executor;
    private final JsonObject catalog;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final List<String> resets = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final CountDownLatch stopped = new CountDownLatch(1);

    /** Starts on the port of -Dstandin.api.port, else 18080. */
    public static ApiStandIn start() {
        return start(Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT));
    }

    /**
     * Starts the server, or returns the one already running in this JVM. A server started from
     * another class loader (another Robolectric sandbox) is found on its port and used through
     * its mailbox endpoints.
     */
    public static synchronized ApiStandIn start(int port) {
        if (running != null) return running;
        try {
            running = new ApiStandIn(port);
        } catch (BindException e) {
            if (!"standin-api".equals(fetch(port, "/_standin/ping", "GET"))) {
                throw new IllegalStateException("port " + port + " is taken by something else", e);
            }
            return new ApiStandIn(port, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return running;
    }

    private ApiStandIn(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            this.catalog = catalog();
            generateImages();
        } catch (RuntimeException e) {
            server.stop(0);
            throw e;
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        log("listening on " + baseUrl() + " with catalog " + catalogPath().toAbsolutePath());
    }

    private ApiStandIn(int port, Void remote) {
        this.port = port;
        this.server = null;
        this.executor = null;
        this.catalog = catalog();
    }

    public void stop() {
        if (server == null) {
            fetch(port, "/_standin/stop", "POST");
            return;
        }
        synchronized (ApiStandIn.class) {
            if (running == this) running = null;
        }
        server.stop(0);
        executor.shutdownNow();
        stopped.countDown();
        log("stopped");
    }

    public int port() { return port; }

    /** "http://localhost:PORT/" */
    public String baseUrl() { return "http://localhost:" + port + "/"; }

    /** The last confirmation code mailed to email, or null when none was. */
    public String lastCode(String email) {
        if (server != null) return codes.get(email.trim().toLowerCase());
        JsonObject box = GSON.fromJson(fetch(port, "/_standin/mailbox?email=" + enc(email), "GET"), JsonObject.class);
        return box.has("lastCode") && !box.get("lastCode").isJsonNull() ? box.get("lastCode").getAsString() : null;
    }

    /** The addresses reset-solution e-mails were sent to, oldest first. */
    public List<String> resetSolutionEmails() {
        if (server != null) return Collections.unmodifiableList(new ArrayList<>(resets));
        List<String> out = new ArrayList<>();
        for (JsonElement e : GSON.fromJson(fetch(port, "/_standin/resets", "GET"), JsonArray.class)) out.add(e.getAsString());
        return out;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
        ApiStandIn s = start(port);
        if (s.server != null) s.stopped.await();
    }

    // ---- catalog -------------------------------------------------------------------------------

    public static Path catalogPath() {
        return Paths.get(System.getProperty(CATALOG_PROPERTY, DEFAULT_CATALOG));
    }

    /** The parsed catalog file (also for other stand-ins, e.g. billing, that list its products). */
    public static JsonObject catalog() {
        try (Reader r = Files.newBufferedReader(catalogPath(), StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, JsonObject.class);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in catalog not readable: " + catalogPath().toAbsolutePath(), e);
        }
    }

    /** Product ids of the catalog's free (true) or paid (false) keypads, in catalog order. */
    public static List<String> productIds(boolean free) {
        List<String> ids = new ArrayList<>();
        for (JsonElement k : catalog().getAsJsonArray("keypads")) {
            if (k.getAsJsonObject().get("free").getAsBoolean() == free) ids.add(k.getAsJsonObject().get("id").getAsString());
        }
        return ids;
    }

    private JsonObject keypad(String id) {
        for (JsonElement k : catalog.getAsJsonArray("keypads")) {
            if (k.getAsJsonObject().get("id").getAsString().equals(id)) return k.getAsJsonObject();
        }
        return null;
    }

    private boolean knownApp(String identifier) {
        for (JsonElement e : catalog.getAsJsonArray("identifiers")) if (e.getAsString().equals(identifier)) return true;
        return false;
    }

    private static List<String> resolutions(JsonObject k) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : k.getAsJsonArray("supportedResolutions")) out.add(e.getAsString());
        return out;
    }

    /** A keypad as KeypadsModel reads it, its image URLs at the requested resolution when supported. */
    private JsonObject keypadJson(JsonObject k, String resolution) {
        List<String> res = resolutions(k);
        String r = res.contains(resolution) ? resolution : res.get(0);
        String base = baseUrl() + "images/" + r + "/" + k.get("id").getAsString() + "/";
        JsonObject o = new JsonObject();
        o.addProperty("id", k.get("id").getAsString());
        o.addProperty("name", k.get("name").getAsString());
        o.addProperty("thumbnail", base + "thumbnail.png");
        o.addProperty("logo", base + "logo.png");
        o.addProperty("background", base + "background.jpg");
        o.addProperty("preview", base + "preview.jpg");
        o.addProperty("textColor", k.get("textColor").getAsString());
        o.addProperty("selectorColor", k.get("selectorColor").getAsString());
        o.addProperty("client", catalog.get("client").getAsString());
        o.addProperty("withCopySymbol", k.has("withCopySymbol") && k.get("withCopySymbol").getAsBoolean());
        if (k.has("copySymbolLabel")) o.addProperty("copySymbolLabel", k.get("copySymbolLabel").getAsString());
        o.add("supportedResolutions", k.get("supportedResolutions").deepCopy());
        JsonArray items = new JsonArray();
        for (int i = 1; i <= 12; i++) items.add(base + String.format("photo%02d.jpg", i));
        o.add("items", items);
        o.addProperty("isFree", k.get("free").getAsBoolean());
        return o;
    }

    // ---- images --------------------------------------------------------------------------------

    /** Solid-colour images for every keypad and supported resolution; every photo a different colour. */
    private void generateImages() {
        System.setProperty("java.awt.headless", "true");
        JsonArray keypads = catalog.getAsJsonArray("keypads");
        int total = keypads.size() * 12;
        for (int n = 0; n < keypads.size(); n++) {
            JsonObject k = keypads.get(n).getAsJsonObject();
            String id = k.get("id").getAsString();
            float hue = (float) n / keypads.size();
            for (String r : resolutions(k)) {
                double d = DENSITY.getOrDefault(r, 3.0);
                String dir = "/images/" + r + "/" + id + "/";
                for (int i = 0; i < 12; i++) {
                    int g = n * 12 + i;
                    Color c = Color.getHSBColor((float) g / total, i % 2 == 0 ? 0.85f : 0.5f, i % 3 == 0 ? 0.65f : 0.9f);
                    files.put(dir + String.format("photo%02d.jpg", i + 1), image(c, px(80, d), px(80, d), "jpg"));
                }
                files.put(dir + "logo.png", image(Color.decode(k.get("selectorColor").getAsString()), px(48, d), px(48, d), "png"));
                files.put(dir + "background.jpg", image(Color.getHSBColor(hue, 0.6f, 0.25f), px(120, d), px(213, d), "jpg"));
                files.put(dir + "preview.jpg", image(Color.getHSBColor(hue, 0.4f, 0.5f), px(120, d), px(213, d), "jpg"));
                files.put(dir + "thumbnail.png", image(Color.getHSBColor(hue, 0.3f, 0.8f), px(32, d), px(32, d), "png"));
            }
        }
    }

    private static int px(int dp, double density) { return (int) Math.round(dp * density); }

    private static byte[] image(Color c, int w, int h, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.util.Arrays.fill(((java.awt.image.DataBufferInt) img.getRaster().getDataBuffer()).getData(), c.getRGB() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            log("error " + e);
            json(ex, 500, message("Server error: " + e));
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try (InputStream in = ex.getRequestBody()) {
            while (in.read() >= 0) { /* drain */ }
        }
        boolean get = method.equals("GET") || method.equals("HEAD");
        boolean post = method.equals("POST");
        if (get && files.containsKey(path)) {
            send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", files.get(path));
        } else if (get && path.matches("/[a-z]+\\.html") && catalog.getAsJsonObject("pages").has(path.substring(1))) {
            JsonObject p = catalog.getAsJsonObject("pages").getAsJsonObject(path.substring(1));
            String title = p.get("title").getAsString();
            send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>" + p.get("text").getAsString() + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (post && path.equals("/api/themes/all")) {
            JsonArray list = new JsonArray();
            if (knownApp(q.get("identifier"))) {
                for (JsonElement k : catalog.getAsJsonArray("keypads")) list.add(keypadJson(k.getAsJsonObject(), q.get("resolution")));
            }
            json(ex, 200, list);
        } else if (post && path.equals("/api/themes/categorized")) {
            json(ex, 200, categorized(q.get("identifier")));
        } else if (post && path.equals("/api/themes/integrity-check")) {
            integrityCheck(ex, q);
        } else if (post && (path.equals("/api/email/confirm") || path.equals("/api/email/confirm-device"))) {
            confirm(ex, q, path.endsWith("device"));
        } else if (post && (path.equals("/api/email/reset-solution") || path.equals("/api/email/reset-solution-device"))) {
            resetSolution(ex, q, path.endsWith("device"));
        } else if (get && path.equals("/_standin/ping")) {
            send(ex, 200, "text/plain", "standin-api".getBytes(StandardCharsets.UTF_8));
        } else if (get && path.equals("/_standin/mailbox")) {
            JsonObject o = new JsonObject();
            o.addProperty("email", q.get("email"));
            o.addProperty("lastCode", q.get("email") == null ? null : codes.get(q.get("email").trim().toLowerCase()));
            json(ex, 200, o);
        } else if (get && path.equals("/_standin/resets")) {
            json(ex, 200, GSON.toJsonTree(resets));
        } else if (post && path.equals("/_standin/stop")) {
            json(ex, 200, message("stopping"));
            new Thread(this::stop).start();
        } else {
            boolean known = files.containsKey(path) || API_PATHS.contains(path);
            json(ex, known ? 405 : 404, message((known ? "Method not allowed: " : "No such endpoint: ") + method + " " + path));
        }
    }

    private JsonArray categorized(String identifier) {
        JsonArray out = new JsonArray();
        if (!knownApp(identifier)) return out;
        for (JsonElement s : catalog.getAsJsonArray("categories")) {
            JsonObject sup = new JsonObject();
            sup.addProperty(CAT_NAME, s.getAsJsonObject().get("name").getAsString());
            JsonArray subs = new JsonArray();
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("subCategories")) {
                JsonObject sub = new JsonObject();
                sub.addProperty(CAT_NAME, c.getAsJsonObject().get("name").getAsString());
                JsonArray themes = new JsonArray();
                for (JsonElement id : c.getAsJsonObject().getAsJsonArray("keypads")) {
                    JsonObject k = keypad(id.getAsString());
                    if (k != null) themes.add(keypadJson(k, null));
                }
                sub.add(CAT_THEMES, themes);
                subs.add(sub);
            }
            sup.add(CAT_SUBS, subs);
            out.add(sup);
        }
        return out;
    }

    /** 404 with {"message"} for an unknown app or product or an unsupported resolution, else 200. */
    private void integrityCheck(HttpExchange ex, Map<String, String> q) throws IOException {
        String id = q.get("productId"), res = q.get("resolution");
        JsonObject k = knownApp(q.get("identifier")) && id != null ? keypad(id) : null;
        if (k == null) {
            json(ex, 404, message("The keypad " + id + " is not available."));
        } else if (res == null || !resolutions(k).contains(res)) {
            json(ex, 404, message("The keypad " + k.get("name").getAsString() + " is not available for your screen (" + res + ")."));
        } else {
            JsonObject o = message("The keypad " + k.get("name").getAsString() + " is ready to download.");
            o.addProperty("productId", id);
            o.addProperty("resolution", res);
            o.addProperty("isFree", k.get("free").getAsBoolean());
            json(ex, 200, o);
        }
    }

    /** Mails a fresh six-digit code; branded answers {"confirmation_code"}, device-keyed {"data":{"code"}}. */
    private void confirm(HttpExchange ex, Map<String, String> q, boolean device) throws IOException {
        String email = q.get("email");
        if (!device && !knownApp(q.get("identifier"))) { json(ex, 404, message("Unknown application.")); return; }
        if (device && (q.get("key") == null || q.get("deviceId") == null)) { json(ex, 400, message("Missing key or deviceId.")); return; }
        if (email == null || !EMAIL.matcher(email.trim()).matches()) { json(ex, 400, message("A valid e-mail address is required.")); return; }
        String key = email.trim().toLowerCase(), code;
        do {
            code = String.format("%06d", random.nextInt(1_000_000));
        } while (code.equals(codes.get(key)));
        codes.put(key, code);
        mail(email.trim(), "Your confirmation code", "Your confirmation code is " + code
                + (q.get("oldEmail") != null ? " (replacing " + q.get("oldEmail") + ")" : "") + ".");
        JsonObject o = message("Confirmation code sent to " + email.trim() + ".");
        if (device) {
            JsonObject data = new JsonObject();
            data.addProperty("code", code);
            o.add("data", data);
        } else {
            o.addProperty("confirmation_code", code);
        }
        json(ex, 200, o);
    }

    private void resetSolution(HttpExchange ex, Map<String, String> q, boolean device) throws IOException {
        String email = q.get("email");
        if (!device && !knownApp(q.get("identifier"))) { json(ex, 404, message("Unknown application.")); return; }
        if (email == null || !EMAIL.matcher(email.trim()).matches()) { json(ex, 400, message("A valid e-mail address is required.")); return; }
        resets.add(email.trim());
        mail(email.trim(), "Your lock screen reset solution", "A reset of your " + catalog.get("client").getAsString()
                + " lock screen was requested from your phone" + (q.get("resetMethod") != null ? " (reset method: "
                + q.get("resetMethod") + ")" : "") + "; this e-mail carries the reset solution for your account.");
        json(ex, 200, message("Reset solution sent to " + email.trim() + "."));
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
        ex.close();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (pair.isEmpty()) continue;
            q.put(dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** Body of a request to a stand-in on this machine, or null when none answers. */
    private static String fetch(int port, String path, String method) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
            c.setRequestMethod(method);
            c.setConnectTimeout(2000);
            c.setReadTimeout(5000);
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return null;
        }
    }

    // ---- log -----------------------------------------------------------------------------------

    private void mail(String to, String subject, String body) {
        // No e-mail leaves the process: the message is only written to the log. The codes and
        // reset addresses that tests read come from the in-memory maps filled by confirm and
        // resetSolution.
        log("MAIL to=" + to + " subject=\"" + subject + "\" body=\"" + body + "\"");
    }

    private static void log(String line) {
        String text = Instant.now() + " [standin-api] " + line;
        System.out.println(text);
        Path file = Paths.get(System.getProperty(LOG_PROPERTY, "target/standin-api.log"));
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            Files.write(file, (text + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException ignored) {
            // the log file is a convenience; stdout has the same line
        }
    }
}
