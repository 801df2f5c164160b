// Part of the stand-in for the app's HTTP server: the messages tab (conversations computed from
// the messages kept, read marks, delete) and the me tab.
package stubserver;

import com.google.gson.*;

import java.util.*;

import static stubserver.StubServer.*;

class MessageApis {
    static void register(StubServer s) {
        State st = s.state;

        s.api("main/homeMessage", r -> {
            String uid = r.uid();
            JsonObject me = r.user();
            Map<String, State.Msg> last = new HashMap<>();
            Map<String, Integer> unread = new HashMap<>();
            int total = 0;
            for (State.Msg m : st.msgs) {
                if (!st.visible(m, uid)) continue;
                last.put(State.peer(m, uid), m);
                if (st.unread(m, uid)) {
                    unread.merge(m.from, 1, Integer::sum);
                    total++;
                }
            }
            List<State.Msg> lasts = new ArrayList<>(last.values());
            lasts.sort((a, b) -> Long.compare(b.id, a.id));
            List<JsonElement> rows = new ArrayList<>();
            for (State.Msg m : lasts) {
                String peer = State.peer(m, uid);
                JsonObject p = st.user(peer);
                rows.add(o("itemType", num(p, "kefu") == 1 ? 1 : 0, "uid", peer, "url", "", "avatar", p.get("avatar"), "name", p.get("name"),
                        "content", label(r, m), "pdate", State.dateText(m.time), "isVip", num(p, "vip"),
                        "unreadNum", unread.getOrDefault(peer, 0), "isShield", State.listHas(me, "shield", peer) ? 1 : 0));
            }
            return r.page(rows, 10, o("unreadNum", total, "isMessageSet", 1, "topList", st.me.get("topList")));
        });

        s.api("chat/updateUnread", r -> {
            String uid = r.uid(), peer = r.need("uid");
            long upTo = r.get("msgId").isEmpty() ? Long.MAX_VALUE : parseInt(r.get("msgId"), 0);
            int n = 0;
            for (State.Msg m : st.msgs)
                if (m.from.equals(peer) && st.unread(m, uid) && m.id <= upTo) {
                    m.read = true;
                    n++;
                }
            if (n > 0) receipt(st, uid, peer);
            return o("uid", peer, "read", n);
        });

        s.api("chat/updateUnreadAll", r -> {
            String uid = r.uid();
            Set<String> peers = new LinkedHashSet<>();
            for (State.Msg m : st.msgs)
                if (st.unread(m, uid)) {
                    m.read = true;
                    peers.add(m.from);
                }
            for (String p : peers) receipt(st, uid, p);
            return o("peers", peers.size());
        });

        s.api("chat/deleteMessage", r -> {
            String uid = r.uid(), peer = r.need("uid");
            long max = 0;
            for (State.Msg m : st.msgs) if (st.visible(m, uid) && State.peer(m, uid).equals(peer)) max = m.id;
            if (max == 0) throw new Fail(404, "notFound");
            st.deleted.put(uid + ">" + peer, max);
            return o("uid", peer);
        });

        s.api("main/meIndex", r -> {
            JsonObject u = r.user();
            String uid = str(u, "uid");
            int vip = num(u, "vip");
            JsonArray groups = new JsonArray();
            for (JsonElement g : st.me.getAsJsonArray("actions")) {
                JsonArray row = new JsonArray();
                for (JsonElement e : g.getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject().deepCopy();
                    if (num(a, "vip") == 1 && vip != 1) continue;
                    String v2 = str(a, "v2");
                    if (v2.equals("#collects")) a.addProperty("v2", String.valueOf(st.collects.getOrDefault(uid, Collections.emptySet()).size()));
                    if (v2.equals("#auth")) a.addProperty("v2", r.text(num(u, "auth") == 1 ? "authed" : "notAuthed"));
                    if (v2.equals("#lang")) a.addProperty("v2", r.text("langName"));
                    row.add(a);
                }
                if (row.size() > 0) groups.add(row);
            }
            return o("title", u.get("name"), "area", u.get("area"), "avatar", u.get("avatar"), "isVip", vip, "showLine", num(u, "showLine"),
                    "userTags", u.has("tags") ? u.get("tags") : new JsonArray(), "actions", groups,
                    "url", "InterLgt://open/htmlcontainer?url=" + HomeApis.enc("car/carUser/carUserInfo?nav=1&uid=" + uid),
                    "version", r.text("versionText", str(st.version, "name")), "version_up", st.me.get("versionUp"));
        });
    }

    /** A read receipt (type2 110) pushed to the sender whose messages the reader has read. */
    static void receipt(State st, String reader, String sender) {
        st.push(sender, o("id", "0", "myuid", reader, "uid", sender, "type", 1, "type2", 110, "content", "", "extraobj", new JsonObject(), "is_auto", ""));
    }

    /** The text a conversation row shows for its last message. */
    static String label(Req r, State.Msg m) {
        switch (m.type2) {
            case 1: return r.text("lblImage");
            case 2: return r.text("lblCar");
            case 3: return r.text("lblOrder");
            case 7: return r.text("lblVoice");
            case 8: return r.text("lblVideo");
            case 9: return r.text("lblCall");
            default: return m.content;
        }
    }
}
