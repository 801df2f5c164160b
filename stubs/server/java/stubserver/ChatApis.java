// Part of the stand-in for the app's HTTP server: one conversation (history pages, sending text,
// images, voice, video, call invites and car cards, car preview, call channels, image upload).
// Each delivered message is also kept as the receiver's push payload (StubServer.pushes).
package stubserver;

import com.google.gson.*;

import java.util.*;

import static stubserver.StubServer.*;

/**
 * Handlers identify the caller through r.uid() or r.user() and reject unknown peers or bad content
 * by throwing Fail with a status and message key. chatMessageList pages backwards: with a positive
 * lastId only messages of smaller id are kept, and the last 20 in stored order are returned, while
 * the peer's last-active time comes from all visible messages. Sends go through deliver, which
 * pushes to the receiver unless the message is marked black. Call channel ids are keyed by the
 * ordered uid pair, so both sides get one channel.
 */
class ChatApis {
    static void register(StubServer s) {
        State st = s.state;

        s.api("chat/chatMessageList", r -> {
            String me = r.uid(), peer = r.need("uid");
            JsonObject p = st.userOrNull(peer);
            if (p == null) throw new Fail(404, "noUser");
            long lastId = parseInt(r.get("lastId"), 0);
            List<State.Msg> conv = new ArrayList<>();
            long peerLast = 0;
            for (State.Msg m : st.msgs) {
                if (!st.visible(m, me) || !State.peer(m, me).equals(peer)) continue;
                if (m.from.equals(peer)) peerLast = m.time;
                if (lastId <= 0 || m.id < lastId) conv.add(m);
            }
            JsonArray rows = new JsonArray();
            for (State.Msg m : conv.subList(Math.max(0, conv.size() - 20), conv.size())) rows.add(st.row(m, me));
            boolean kefu = num(p, "kefu") == 1;
            JsonArray actions = new JsonArray();
            for (JsonElement e : arr(st.me, "chatActions")) if (!kefu || num(e.getAsJsonObject(), "kefu") == 1) actions.add(e);
            JsonObject l = o("isKefu", kefu ? 1 : 0, "title", p.get("name"), "lastTime", peerLast == 0 ? "" : r.text("lastActive", State.dateText(peerLast)),
                    "language", o("placeText", r.text("phraseHint"), "list", st.me.get("phrases")), "actions", actions, "l", rows);
            return o("l", l);
        });

        s.api("chat/chatSendMessage", r -> {
            String me = r.uid(), peer = peer(st, r), content = r.get("content");
            int type = parseInt(r.get("type"), 0);
            if (content.isEmpty()) throw new Fail(400, "emptyContent");
            JsonObject extra = new JsonObject();
            if (type == 7 || type == 8) {
                try {
                    extra = JsonParser.parseString(type == 8 ? Req.dec(content) : content).getAsJsonObject();
                } catch (Exception e) {
                    throw new Fail(400, "badContent");
                }
            }
            if (type == 9) extra = o("status", "connect", "channelId", content);
            return o("l", st.row(deliver(st, me, peer, type, content, extra), me));
        });

        s.api("chat/chatSendCar", r -> {
            String me = r.uid(), peer = peer(st, r), id = r.need("content");
            boolean order = parseInt(r.get("type"), 0) == 3;
            JsonObject extra;
            if (order) extra = o("id", id, "title", r.text("orderTitle", id));
            else {
                JsonObject c = st.car(id);
                if (c == null) throw new Fail(404, "notFound");
                extra = o("id", id, "title", c.get("title"), "content", c.get("price"), "image", c.get("pic"), "url", HomeApis.carRoute(id));
            }
            return o("l", st.row(deliver(st, me, peer, order ? 3 : 2, id, extra), me));
        });

        s.api("chat/chatInit", r -> {
            r.user();
            JsonObject c = st.car(r.need("targetId"));
            if (c == null) return new JsonObject();
            return o("info", o("image", c.get("pic"), "title", c.get("title"), "price", c.get("price"), "otherCon", c.get("infoArea"),
                    "otherCon1", c.get("desc"), "guideprice", c.get("guideprice"), "info_pars", c.get("pars")));
        });

        s.api("chat/alichat/getChanneID", r -> {
            String me = r.uid(), peer = peer(st, r);
            String key = me.compareTo(peer) < 0 ? me + "-" + peer : peer + "-" + me;
            String ch = st.channels.computeIfAbsent(key, k -> "zch-" + k + "-" + st.token().substring(0, 6));
            JsonObject p = st.user(peer);
            return o("data", o("channelId", ch, "userId", me, "toUid", peer, "toUserName", p.get("name"), "toUserAvatar", p.get("avatar")));
        });

        s.api("updateImage", r -> {
            r.user();
            byte[] b = r.files.get("fileData");
            if (b == null) throw new Fail(400, "missing fileData");
            String fn = r.fileNames.getOrDefault("fileData", "");
            String name = "up" + (++st.uploads) + (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
            st.stored.put(name, b);
            return o("url", "@/files/" + name, "url_big", "@/files/" + name, "path", "files/" + name);
        });
    }

    static String peer(State st, Req r) throws Fail {
        String peer = r.need("uid");
        if (st.userOrNull(peer) == null) throw new Fail(404, "noUser");
        return peer;
    }

    /** Stores a message and pushes it to the receiver (unless the receiver blacklisted the sender). */
    static State.Msg deliver(State st, String from, String to, int type2, String content, JsonObject extra) {
        State.Msg m = st.add(from, to, type2, content, extra);
        if (!m.black) st.push(to, st.row(m, to));
        return m;
    }
}
