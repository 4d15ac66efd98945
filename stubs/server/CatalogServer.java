/*
 * Stand-in for the vendor's catalogue server, which is not here: a small HTTP server on this machine that
 * speaks the protocol the app's code shows (shared API notes), reading its answers from a folder of catalogue
 * data: one <endpoint>.json a table (a JSON array of rows, or an object), and the document files under files/.
 * It computes what it returns from that folder: diffs by date, removals by id, the JSON file index.
 * Sign-in is a plain stand-in: the login request is not in the code, so it lets through what the app sends.
 *
 * Run: java stubs/server/CatalogServer.java [data-folder] [port]   (defaults: stubs/server/data 8180)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CatalogServer {
    private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\\d+)");
    private static final Pattern UPDATED = Pattern.compile("\"updated_at\"\\s*:\\s*(\\d+)");

    private final Path data;
    private final HttpServer http;
    private final AtomicLong quotes = new AtomicLong();
    private final Set<String> sessions = new TreeSet<>();
    /** The applications that reported a complete download (security event), in order. */
    private final List<String> completeDownloads = new ArrayList<>();

    public CatalogServer(Path data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public CatalogServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public List<String> completeDownloads() {
        synchronized (completeDownloads) {
            return new ArrayList<>(completeDownloads);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/server/data");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8180;
        new CatalogServer(data, port).start();
        System.out.println("catalogue server stand-in on http://127.0.0.1:" + port + "/ serving " + data.toAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (RuntimeException e) {
            send(ex, 500, "{\"error\":\"" + e + "\"}");
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, List<String>> query = params(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        if (path.startsWith("/files/")) {
            Path f = data.resolve(path.substring(1)).normalize();
            if (!f.startsWith(data.resolve("files")) || !Files.isRegularFile(f)) {
                send(ex, 404, "");
                return;
            }
            ex.getResponseHeaders().set("Content-Type", Files.probeContentType(f) == null ? "application/octet-stream" : Files.probeContentType(f));
            if (method.equals("HEAD")) {
                ex.getResponseHeaders().set("Content-Length", Long.toString(Files.size(f)));
                ex.sendResponseHeaders(200, -1);
            } else {
                byte[] b = Files.readAllBytes(f);
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
            }
            return;
        }
        if (path.startsWith("/RESTWS/")) {
            spi(ex, path, base);
            return;
        }
        if (!path.startsWith("/api/")) {
            send(ex, 404, "{}");
            return;
        }
        String[] parts = path.substring(5).split("/");
        String name = parts[0];
        String action = parts.length > 1 ? parts[1] : "";
        switch (name) {
            case "time":
                send(ex, 200, "{\"date\":" + System.currentTimeMillis() / 1000 + "}");
                return;
            case "jsons":
                send(ex, 200, index(base));
                return;
            case "security":
                Map<String, List<String>> event = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (!event.containsKey("application")) {
                    send(ex, 400, "{}");
                    return;
                }
                synchronized (completeDownloads) {
                    completeDownloads.add(first(event, "application", ""));
                }
                send(ex, 200, "{}");
                return;
            case "quotes":
            case "quote_ref_by_ids":
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!body.contains("\"quote\"")) {
                    send(ex, 400, "{}");
                    return;
                }
                ex.getResponseHeaders().set("result", "Q" + quotes.incrementAndGet());
                send(ex, 200, "");
                return;
            default:
        }
        Path table = data.resolve(name + ".json");
        if (!Files.isRegularFile(table)) {
            send(ex, 404, "[]");
            return;
        }
        String json = Files.readString(table).replace("{base}", base).trim();
        if (action.equals("diff")) {
            long since = Long.parseLong(first(query, "date", "0"));
            List<String> rows = new ArrayList<>();
            for (String row : rows(json)) {
                Matcher m = UPDATED.matcher(row);
                if (m.find() && Long.parseLong(m.group(1)) > since) rows.add(row);
            }
            send(ex, 200, "[" + String.join(",", rows) + "]");
        } else if (action.equals("to_remove")) {
            Map<String, List<String>> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Set<String> present = new TreeSet<>();
            for (String row : rows(json)) {
                Matcher m = ID.matcher(row);
                if (m.find()) present.add(m.group(1));
            }
            List<String> gone = new ArrayList<>();
            for (String id : form.getOrDefault("ids[]", List.of())) if (!present.contains(id)) gone.add(id);
            send(ex, 200, "{\"ids\":[" + String.join(",", gone) + "]}");
        } else {
            send(ex, 200, json);
        }
    }

    /** The JSON file index: one entry per table file, with its own URL and size. */
    private String index(String base) throws IOException {
        List<String> entries = new ArrayList<>();
        try (var files = Files.list(data)) {
            for (Path f : (Iterable<Path>) files.sorted()::iterator) {
                String n = f.getFileName().toString();
                if (!n.endsWith(".json")) continue;
                String name = n.substring(0, n.length() - 5);
                entries.add("{\"endpoint\":\"" + name.toUpperCase() + "\",\"file_url\":\"" + base + "api/" + name
                        + "\",\"file_size\":" + Files.size(f) + "}");
            }
        }
        return "[" + String.join(",", entries) + "]";
    }

    /** The partner sign-in and project import: a session is whatever token the sign-in handed out. */
    private void spi(HttpExchange ex, String path, String base) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (path.contains("/auth/connectAutoWithAuthToken")) {
            if (!body.contains("\"authToken\"")) {
                send(ex, 200, "{\"success\":false,\"message\":\"no token\",\"errorCode\":1}");
                return;
            }
            String token = UUID.randomUUID().toString();
            synchronized (sessions) {
                sessions.add(token);
            }
            send(ex, 200, "{\"success\":true,\"data\":{\"token\":\"" + token + "\",\"wsUrlRest\":\"" + base + "RESTWS/\"}}");
        } else if (path.contains("/import/documentImportTalrerelProject")) {
            Matcher m = Pattern.compile("\"sessionID\"\\s*:\\s*\"([^\"]+)\"").matcher(body);
            boolean known;
            synchronized (sessions) {
                known = m.find() && sessions.contains(m.group(1));
            }
            send(ex, 200, known ? "{\"success\":true,\"projectID\":\"P" + quotes.incrementAndGet() + "\"}"
                    : "{\"success\":false,\"message\":\"unknown session\",\"errorCode\":2}");
        } else {
            send(ex, 404, "{}");
        }
    }

    /** Splits a JSON array of objects into its top-level objects. */
    static List<String> rows(String json) {
        List<String> out = new ArrayList<>();
        int depth = 0, start = -1;
        boolean str = false;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (str) {
                if (c == '\\') i++;
                else if (c == '"') str = false;
            } else if (c == '"') str = true;
            else if (c == '{') {
                if (depth++ == 0) start = i;
            } else if (c == '}' && --depth == 0) out.add(json.substring(start, i + 1));
        }
        return out;
    }

    private static Map<String, List<String>> params(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String kv : raw.split("&")) {
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static String first(Map<String, List<String>> q, String k, String def) {
        List<String> v = q.get(k);
        return v == null || v.isEmpty() ? def : v.get(0);
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        if (!ex.getResponseHeaders().containsKey("Content-Type")) ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
        if (b.length > 0) try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }
}
