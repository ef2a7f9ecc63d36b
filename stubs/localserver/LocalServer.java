// Stand-in for the game's own server and for the Wikidata API, run on this machine (JDK HttpServer).
// POST /api/<fun>.php stores the posted JSON and answers {}; /w/api.php answers wbgetentities
// (sitelinks) and wbgetclaims from a small UTF-8 JSON data file:
//   {"Q159": {"sitelinks": {"enwiki": "Russia"}, "claims": {"P163": "Q2569"}}, ...}
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocalServer {
    private static final Pattern API = Pattern.compile("/api/(\\w+)\\.php");
    private static final Pattern ENTITY = Pattern.compile("Q\\d+");

    private final File dataFile;
    private final Map<String, List<String>> posts = new HashMap<>();
    private JSONObject data;
    private HttpServer server;

    public LocalServer(File dataFile) { this.dataFile = dataFile; }

    /** Binds 127.0.0.1 on a free port and returns the base URL, e.g. "http://127.0.0.1:40123". */
    public synchronized String start() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad data file " + dataFile, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** The JSON bodies posted to /api/<fun>.php, in order. */
    public List<String> posted(String fun) {
        synchronized (posts) {
            return new ArrayList<>(posts.getOrDefault(fun, List.of()));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher api = API.matcher(path);
            if (api.matches() && "POST".equals(ex.getRequestMethod())) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (posts) {
                    posts.computeIfAbsent(api.group(1), k -> new ArrayList<>()).add(body);
                }
                send(ex, 200, "{}");
            } else if (path.equals("/w/api.php")) {
                String out = wikidata(query(ex.getRequestURI().getRawQuery()));
                // A malformed query answers HTTP 400 with a bare error object here, whereas the
                // Wikidata API reports request errors in an "error" object of a 200 response.
                send(ex, out == null ? 400 : 200, out == null ? "{\"error\":\"bad request\"}" : out);
            } else {
                send(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException | JSONException e) {
            send(ex, 500, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    /** The answer to a Wikidata query, or null for a malformed one. */
    private String wikidata(Map<String, String> q) throws JSONException {
        String action = q.get("action");
        String id = q.get("wbgetentities".equals(action) ? "ids" : "entity");
        // Only one Q-id is accepted here; the Wikidata API also takes several ids joined by "|".
        if (id == null || !ENTITY.matcher(id).matches()) return null;
        JSONObject entity = data.optJSONObject(id);
        if ("wbgetentities".equals(action)) {
            String site = q.get("sitefilter");
            if (site == null) return null;
            JSONObject titles = entity == null ? null : entity.optJSONObject("sitelinks");
            String title = titles == null ? null : titles.optString(site, null);
            JSONObject links = new JSONObject();
            // Each sitelink here holds only a title, without the "site" and "badges" fields that
            // the Wikidata API returns beside it.
            if (title != null) links.put(site, new JSONObject().put("title", title));
            return new JSONObject().put("entities",
                    new JSONObject().put(id, new JSONObject().put("sitelinks", links))).toString();
        }
        if (!"wbgetclaims".equals(action)) return null;
        JSONObject claims = new JSONObject();
        JSONObject held = entity == null ? null : entity.optJSONObject("claims");
        if (held != null) {
            for (Iterator<String> it = held.keys(); it.hasNext(); ) {
                String prop = it.next();
                // Each property gets a single claim whose value carries only "id"; real Wikidata
                // claims also hold rank, snaktype, datatype and the value's numeric-id.
                JSONObject value = new JSONObject().put("id", held.getString(prop));
                JSONObject snak = new JSONObject().put("datavalue", new JSONObject().put("value", value));
                claims.put(prop, new JSONArray().put(new JSONObject().put("mainsnak", snak)));
            }
        }
        return new JSONObject().put("claims", claims).toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
