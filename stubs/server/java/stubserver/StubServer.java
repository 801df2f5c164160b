// Stands in for the app's real HTTP server (not available): a small in-memory replacement built on
// com.sun.net.httpserver and Gson. Api paths answer {"code":200,"msg":"ok","data":...} computed from
// the request and the state in State (seeded from /stubdata/*.json); /files, /oss and /h5 serve
// files, the object store and the web pages (see FileApis).
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One api handler: answers the data part or throws Fail. */
    interface Api { Object call(Req r) throws Exception; }

    /** A raw handler for a path prefix (files, oss, pages). */
    interface Raw { void handle(HttpExchange ex, String rest) throws IOException; }

    /** An error answer: code and message key (looked up in texts.json) or plain text. */
    static class Fail extends Exception {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    final State state = new State();
    final Map<String, Api> apis = new HashMap<>();
    final Map<String, Raw> raws = new LinkedHashMap<>();
    private HttpServer server;
    private ExecutorService pool;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        LoginApis.register(s);
        HomeApis.register(s);
        FindApis.register(s);
        MessageApis.register(s);
        ChatApis.register(s);
        RouterApis.register(s);
        FileApis.register(s);
        DocViewer.register(s);
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::dispatch);
        s.pool = Executors.newFixedThreadPool(4);
        s.server.setExecutor(s.pool);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code sent to this phone (any area code), or null: the log line stands in for the SMS. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            State.Sms sms = state.sms.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    /** The push payloads (MessageBean JSON, as the receiver sees it) sent to a user, oldest first. */
    public List<String> pushes(String uid) {
        List<String> l = new ArrayList<>();
        synchronized (state) {
            String lang = state.users.containsKey(uid) ? str(state.user(uid), "language") : "cn";
            for (JsonObject j : state.pushes.getOrDefault(uid, Collections.emptyList())) l.add(GSON.toJson(conv(j, lang, url())));
        }
        return l;
    }

    /** How often the banner ad with this aid was clicked. */
    public int adClicks(String aid) {
        synchronized (state) { return state.adClicks.getOrDefault(aid, 0); }
    }

    /** Sets the version code that the version apis answer. */
    public void setLatestVersion(int code) {
        synchronized (state) { state.version.addProperty("version", String.valueOf(code)); }
    }

    /** Sets a user's auth state (AuthCheckApi isAuth). */
    public void setAuth(String uid, boolean auth) {
        synchronized (state) { state.user(uid).addProperty("auth", auth ? 1 : 0); }
    }

    void api(String path, Api a) { apis.put(path, a); }

    void raw(String prefix, Raw r) { raws.put(prefix, r); }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            for (Map.Entry<String, Raw> e : raws.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    e.getValue().handle(ex, path.substring(e.getKey().length()));
                    return;
                }
            }
            String name = path.replaceAll("^/+|/+$", "");
            Req r = new Req(this, ex);
            JsonObject out = new JsonObject();
            Api a = apis.get(name);
            try {
                if (a == null) throw new Fail(404, "unknown api " + name);
                Object data;
                synchronized (state) { data = a.call(r); }
                out.addProperty("code", 200);
                out.addProperty("msg", "ok");
                out.add("data", r.out(data));
            } catch (Fail f) {
                out.addProperty("code", f.code);
                out.addProperty("msg", r.text(f.getMessage()));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) { return i.readAllBytes(); }
    }

    /** A JSON object from name/value pairs (values go through Gson). */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    static String str(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int num(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static JsonArray arr(JsonObject j, String k) {
        JsonElement e = j.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** One request: form fields (urlencoded or multipart), uploaded files, language and login. */
    static class Req {
        final StubServer s;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        final String lang, base;

        Req(StubServer s, HttpExchange ex) throws IOException {
            this.s = s;
            parseQuery(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            else parseQuery(new String(body, StandardCharsets.UTF_8), p);
            String l = p.getOrDefault("lang", "cn");
            lang = l.startsWith("en") ? "en" : l.startsWith("ru") ? "ru" : "cn";
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + s.port()) + "/";
        }

        static void parseQuery(String q, Map<String, String> to) {
            if (q == null || q.isEmpty()) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) to.put(dec(kv), "");
                else to.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }

        static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

        private void parseMultipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h);
                String value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?").matcher(head);
                if (!m.find()) continue;
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (m.group(2) != null) {
                    files.put(m.group(1), bytes);
                    fileNames.put(m.group(1), m.group(3));
                } else p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }

        String get(String k) { return p.getOrDefault(k, "").trim(); }

        /** A field that must be present. */
        String need(String k) throws Fail {
            String v = get(k);
            if (v.isEmpty()) throw new Fail(400, "missing " + k);
            return v;
        }

        /** The logged-in user (by token) or 401. */
        JsonObject user() throws Fail {
            JsonObject u = userOrNull();
            if (u == null) throw new Fail(401, "needLogin");
            return u;
        }

        JsonObject userOrNull() {
            String uid = s.state.tokens.get(get("token"));
            return uid == null ? null : s.state.user(uid);
        }

        String uid() throws Fail { return str(user(), "uid"); }

        /** A localised text from texts.json (the key itself when unknown), with %s filled. */
        String text(String key, Object... args) {
            JsonElement t = s.state.texts.get(key);
            String v = t == null ? key : pick(t).getAsString();
            return args.length == 0 ? v : String.format(v, args);
        }

        JsonElement pick(JsonElement e) { return StubServer.pick(e.getAsJsonObject(), lang); }

        /** A plain or {cn,en,ru} value as text in the request's language. */
        String loc(JsonElement e) { return e.isJsonObject() ? pick(e).getAsString() : e.getAsString(); }

        /** Copies data for the answer: {cn,en,ru} objects become the request's language, "@/" the server's address. */
        JsonElement out(Object data) {
            return conv(data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data), lang, base);
        }

        /** Page of a list (page from 1, pageSize rows); puts list, page (total pages), curPage, hasMore into to. */
        JsonObject page(List<JsonElement> rows, int size, JsonObject to) {
            int page = Math.max(1, parseInt(get("page"), 1));
            int pages = Math.max(1, (rows.size() + size - 1) / size);
            JsonArray l = new JsonArray();
            for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++) l.add(rows.get(i));
            to.add("list", l);
            to.addProperty("page", pages);
            to.addProperty("curPage", page);
            to.addProperty("hasMore", page < pages ? 1 : 0);
            return to;
        }
    }

    static JsonElement pick(JsonObject j, String lang) {
        return j.has(lang) ? j.get(lang) : j.has("en") ? j.get("en") : j.get("cn");
    }

    static JsonElement conv(JsonElement e, String lang, String base) {
        if (e.isJsonObject()) {
            JsonObject j = e.getAsJsonObject();
            if (!j.keySet().isEmpty() && (j.has("cn") || j.has("en")) && Set.of("cn", "en", "ru").containsAll(j.keySet()))
                return conv(pick(j, lang), lang, base);
            JsonObject c = new JsonObject();
            for (Map.Entry<String, JsonElement> m : j.entrySet()) c.add(m.getKey(), conv(m.getValue(), lang, base));
            return c;
        }
        if (e.isJsonArray()) {
            JsonArray c = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) c.add(conv(x, lang, base));
            return c;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("@/"))
            return new JsonPrimitive(base + e.getAsString().substring(2));
        return e;
    }

    static int parseInt(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return def; }
    }

    /** Returns true when v is empty, "0" or "null" (no filter). */
    static boolean none(String v) { return v == null || v.isEmpty() || v.equals("0") || v.equals("null"); }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("stub server running at " + s.url());
    }
}
