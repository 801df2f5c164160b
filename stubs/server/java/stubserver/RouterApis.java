// Part of the stand-in for the app's HTTP server: the missing-information check and completion
// used by the router's "information" route (fields kept per user).
package stubserver;

import com.google.gson.*;

import java.util.*;

import static stubserver.StubServer.*;

class RouterApis {
    static void register(StubServer s) {
        State st = s.state;

        s.api("checkMissInfo", r -> {
            JsonObject u = r.user();
            JsonArray list = new JsonArray();
            for (JsonObject f : missing(st, u, r.get("type"))) list.add(o("k", f.get("key"), "n", f.get("name"), "v", ""));
            return o("showBox", list.size() > 0 ? 1 : 0, "title", r.text("missTitle"), "list", list);
        });

        s.api("addMissInfo", r -> {
            JsonObject u = r.user();
            JsonObject given = new JsonObject();
            try {
                if (!r.get("content").isEmpty()) given = JsonParser.parseString(r.get("content")).getAsJsonObject();
            } catch (Exception e) {
                throw new Fail(400, "badContent");
            }
            Map<String, String> values = new LinkedHashMap<>();
            for (JsonObject f : missing(st, u, r.get("type"))) {
                String k = str(f, "key"), v = given.has(k) ? str(given, k).trim() : r.get(k);
                if (v.isEmpty()) throw new Fail(400, r.text("missFill", r.pick(f.get("name")).getAsString()));
                values.put(k, v);
            }
            if (!u.has("info")) u.add("info", new JsonObject());
            values.forEach(u.getAsJsonObject("info")::addProperty);
            return r.text("saved");
        });
    }

    /** The fields the type asks for (types in me.json, "default" otherwise) that the user has not filled. */
    static List<JsonObject> missing(State st, JsonObject u, String type) {
        JsonObject mi = st.me.getAsJsonObject("missInfo");
        JsonArray keys = mi.getAsJsonObject("types").has(type) ? mi.getAsJsonObject("types").getAsJsonArray(type) : mi.getAsJsonArray("default");
        JsonObject info = u.has("info") ? u.getAsJsonObject("info") : new JsonObject();
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement f : mi.getAsJsonArray("fields")) {
            String k = str(f.getAsJsonObject(), "key");
            if (keys.contains(new JsonPrimitive(k)) && str(info, k).isEmpty()) l.add(f.getAsJsonObject());
        }
        return l;
    }
}
