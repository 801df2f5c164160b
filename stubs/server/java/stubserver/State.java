// Part of the stand-in for the app's HTTP server: the state it keeps in memory (users, tokens, SMS
// codes, passwords, messages, read flags, clicks, collects, channels, stored files), seeded from
// the JSON files under /stubdata on the class path.
package stubserver;

import com.google.gson.*;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import static stubserver.StubServer.*;

class State {
    final JsonObject login, home, cars, me, texts, files;
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();        // token -> uid
    final Map<String, String> pwds = new HashMap<>();          // "phoneCode,phone" -> password
    final Map<String, Sms> sms = new HashMap<>();              // phone -> last code sent
    final Map<String, String> checkTokens = new HashMap<>();   // slider check token -> "phoneCode,phone"
    final List<Msg> msgs = new ArrayList<>();
    final Map<String, Long> deleted = new HashMap<>();         // "uid>peer" -> rows up to this id hidden for uid
    final Map<String, List<JsonObject>> pushes = new HashMap<>();
    final Map<String, Integer> pushed = new HashMap<>();      // uid -> pushes its device has fetched
    final Map<String, Integer> adClicks = new HashMap<>();
    final Map<String, Set<String>> collects = new HashMap<>(); // uid -> car ids
    final Map<String, String> channels = new HashMap<>();      // "uidA-uidB" -> channel id
    final Map<String, byte[]> stored = new HashMap<>();        // /files/<name>
    final Map<String, byte[]> oss = new HashMap<>();           // /oss/<name>
    final JsonObject version;
    final Random random = new Random();
    long nextMsgId = 1;
    int nextUid = 2001, uploads;

    static class Sms {
        String phoneCode, code, ticket;
        boolean used;
    }

    static class Msg {
        long id, time;
        String from, to, content, auto = "";
        int type2;
        JsonObject extra = new JsonObject();
        boolean read, black;
    }

    State() {
        login = load("login.json");
        home = load("home.json");
        cars = load("cars.json");
        me = load("me.json");
        texts = load("texts.json");
        files = load("files.json");
        version = home.getAsJsonObject("version").deepCopy();
        JsonObject seed = load("users.json");
        for (JsonElement e : arr(seed, "users")) {
            JsonObject u = e.getAsJsonObject();
            users.put(str(u, "uid"), u);
            if (u.has("token")) tokens.put(str(u, "token"), str(u, "uid"));
            if (u.has("pwd")) pwds.put(str(u, "phoneCode") + "," + str(u, "phone"), str(u, "pwd"));
            for (JsonElement c : arr(u, "collects")) collects.computeIfAbsent(str(u, "uid"), k -> new HashSet<>()).add(c.getAsString());
        }
        long now = System.currentTimeMillis();
        for (JsonElement e : arr(seed, "messages")) {
            JsonObject j = e.getAsJsonObject();
            for (int i = 1; i <= Math.max(1, num(j, "repeat")); i++) {
                Msg m = add(str(j, "from"), str(j, "to"), num(j, "type2"), num(j, "repeat") > 0 ? String.format(str(j, "content"), i) : str(j, "content"), j.has("extraobj") ? j.getAsJsonObject("extraobj") : new JsonObject());
                m.time = now - (num(j, "min") - i + 1) * 60000L;
                m.read = j.has("read") && j.get("read").getAsBoolean();
            }
        }
    }

    static JsonObject load(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubdata/" + name);
        if (in == null) throw new IllegalStateException("/stubdata/" + name + " is not on the class path");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    JsonObject user(String uid) {
        JsonObject u = users.get(uid);
        if (u == null) throw new IllegalArgumentException("no user " + uid);
        return u;
    }

    JsonObject userOrNull(String uid) { return users.get(uid); }

    JsonObject userByPhone(String phoneCode, String phone) {
        for (JsonObject u : users.values())
            if (str(u, "phone").equals(phone) && str(u, "phoneCode").equals(phoneCode)) return u;
        return null;
    }

    static boolean listHas(JsonObject u, String k, String v) {
        for (JsonElement e : arr(u, k)) if (e.getAsString().equals(v)) return true;
        return false;
    }

    /** The first customer-service user (kefu true). */
    JsonObject kefu() {
        for (JsonObject u : users.values()) if (num(u, "kefu") == 1) return u;
        return null;
    }

    /** Stores a message; a message to a user who blacklisted the sender is kept but not delivered. */
    Msg add(String from, String to, int type2, String content, JsonObject extra) {
        Msg m = new Msg();
        m.id = nextMsgId++;
        m.time = System.currentTimeMillis();
        m.from = from;
        m.to = to;
        m.type2 = type2;
        m.content = content;
        m.extra = extra;
        m.black = listHas(user(to), "black", from);
        msgs.add(m);
        return m;
    }

    void push(String uid, JsonObject payload) { pushes.computeIfAbsent(uid, k -> new ArrayList<>()).add(payload); }

    static String peer(Msg m, String uid) { return m.from.equals(uid) ? m.to : m.from; }

    boolean visible(Msg m, String uid) {
        if (!m.from.equals(uid) && !(m.to.equals(uid) && !m.black)) return false;
        return m.id > deleted.getOrDefault(uid + ">" + peer(m, uid), 0L);
    }

    boolean unread(Msg m, String uid) { return m.to.equals(uid) && !m.read && visible(m, uid); }

    /** One message as the viewer sees it (MessageBean keys). */
    JsonObject row(Msg m, String viewer) {
        JsonObject s = user(m.from);
        JsonObject j = o("id", String.valueOf(m.id), "myuid", viewer, "uid", peer(m, viewer), "type", m.from.equals(viewer) ? 0 : 1,
                "type2", m.type2, "name", s.get("name"), "avatar", s.get("avatar"), "content", m.content, "extraobj", m.extra,
                "pdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.time)), "pdate_txt", dateText(m.time),
                "localTime", String.valueOf(m.time), "is_read", m.read ? 1 : 0, "is_black", m.black ? "1" : "0", "is_auto", m.auto, "isLoading", "");
        if (m.type2 == 1) {
            j.addProperty("url", "@/" + m.content);
            j.addProperty("url_big", "@/" + m.content);
        }
        if (m.extra.has("title")) j.add("content", m.extra.get("title")); // cards: title, image, extraobj.content (price)
        if (m.extra.has("image")) j.add("url", m.extra.get("image"));
        return j;
    }

    static String dateText(long t) {
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        b.setTimeInMillis(t);
        String f = a.get(Calendar.YEAR) != b.get(Calendar.YEAR) ? "yyyy-MM-dd HH:mm"
                : a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(f).format(new Date(t));
    }

    JsonObject car(String id) {
        for (JsonElement e : arr(cars, "cars")) if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    JsonObject brand(String pbid) {
        for (JsonElement e : arr(cars, "brands")) if (str(e.getAsJsonObject(), "pbid").equals(pbid)) return e.getAsJsonObject();
        return null;
    }

    /** The brand list sent to the filter pages: brands (of the given ids, or all) with their series. */
    JsonArray brandList(Set<String> pbids) {
        JsonArray l = new JsonArray();
        for (JsonElement e : arr(cars, "brands")) {
            JsonObject b = e.getAsJsonObject();
            if (pbids != null && !pbids.contains(str(b, "pbid"))) continue;
            JsonArray ps = new JsonArray();
            for (JsonElement x : arr(b, "series")) ps.add(o("psid", num(x.getAsJsonObject(), "psid"), "name", x.getAsJsonObject().get("name")));
            l.add(o("pbid", num(b, "pbid"), "name", b.get("name"), "pic", b.get("pic"), "ps", ps));
        }
        return l;
    }

    long maxFindId() {
        long max = 0;
        for (JsonElement e : arr(cars, "find")) max = Math.max(max, num(e.getAsJsonObject(), "id"));
        return max;
    }

    String token() { return Long.toHexString(random.nextLong() & Long.MAX_VALUE); }
}
