// Part of the stand-in for the app's HTTP server: the home tab and what the main screen asks for
// (home index, ad clicks, red-dot counts, service entries, brands, series, versions, phones,
// car pictures, collects, short app links).
package stubserver;

import com.google.gson.*;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static stubserver.StubServer.*;

class HomeApis {
    static void register(StubServer s) {
        State st = s.state;

        s.api("showPhone", r -> st.home.get("phones"));

        s.api("main/homeIndex", r -> {
            JsonObject h = st.home, u = r.userOrNull();
            JsonArray brands = new JsonArray();
            for (JsonElement e : arr(st.cars, "brands")) {
                JsonObject b = e.getAsJsonObject();
                if (num(b, "hot") == 1) brands.add(o("pbid", num(b, "pbid"), "name", b.get("name"), "pic", b.get("pic")));
            }
            brands.add(o("pbid", 0, "name", r.text("moreBrands"), "pic", "@/files/more.png"));
            Set<String> collected = u == null ? Collections.emptySet() : st.collects.getOrDefault(str(u, "uid"), Collections.emptySet());
            List<JsonElement> list = new ArrayList<>();
            for (JsonElement e : arr(st.cars, "cars")) {
                JsonObject c = e.getAsJsonObject(), row = new JsonObject();
                for (String k : new String[]{"id", "pic", "priceType", "price", "title", "desc", "infoArea", "nylx"}) row.add(k, c.get(k));
                row.addProperty("itemType", 1);
                row.addProperty("router", carRoute(str(c, "id")));
                row.addProperty("eventKey", "InterLgt_SY_CY_" + str(c, "id"));
                row.addProperty("isCollect", collected.contains(str(c, "id")) ? 1 : 0);
                list.add(row);
            }
            for (JsonElement e : arr(h, "ads")) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                a.addProperty("itemType", 2);
                list.add(Math.min(num(a, "pos"), list.size()), a);
            }
            JsonArray l = new JsonArray();
            list.forEach(l::add);
            return o("findCarLastId", String.valueOf(st.maxFindId()), "service_url", h.get("service_url"), "searchTitle", h.get("searchTitle"),
                    "listTitle", h.get("listTitle"), "banner", h.get("banner"), "pubRoute", u != null && u.has("pubRoute") ? u.get("pubRoute") : h.get("pubRoute"),
                    "isGhsVip", u != null && hasTag(u, "ghsvip") ? 1 : 0, "hotPBrand", brands,
                    "conditions", h.get("conditions"), "actions", h.get("actions"), "list", l,
                    "updateViewOpen", h.get("updateViewOpen"), "updateViewH5Url", h.get("updateViewH5Url"));
        });

        s.api("adClick", r -> {
            String aid = r.need("id");
            boolean known = false;
            for (JsonElement e : arr(st.home, "banner")) known |= str(e.getAsJsonObject(), "aid").equals(aid);
            if (!known) throw new Fail(404, "notFound");
            st.adClicks.merge(aid, 1, Integer::sum);
            return o("id", aid, "clicks", st.adClicks.get(aid));
        });

        s.api("main/messageCount", r -> {
            String uid = r.uid();
            int n = 0;
            for (State.Msg m : st.msgs) if (st.unread(m, uid)) n++;
            return o("unreadNum", n);
        });

        s.api("main/findCarCount", r -> {
            long last = parseInt(r.get("lastId"), -1);
            int n = 0;
            if (last >= 0) for (JsonElement e : arr(st.cars, "find")) if (num(e.getAsJsonObject(), "id") > last) n++;
            return o("unread", n);
        });

        s.api("main/homeKeFu", r -> {
            JsonArray l = new JsonArray();
            JsonObject phones = st.home.getAsJsonObject("phones"), kefu = st.kefu();
            for (JsonElement e : arr(st.home, "kefu")) {
                JsonObject k = e.getAsJsonObject();
                boolean msg = str(k, "t").equals("msg");
                if (msg && kefu == null) continue;
                l.add(o("title", k.get("title"), "t", str(k, "t"),
                        "value", msg ? str(kefu, "uid") : str(phones, r.lang.equals("cn") ? "call" : "tel_call_" + r.lang)));
            }
            return o("kefu", l);
        });

        s.api("hotBrand", r -> {
            TreeMap<String, JsonArray> groups = new TreeMap<>();
            for (JsonElement e : arr(st.cars, "brands")) {
                JsonObject b = e.getAsJsonObject();
                groups.computeIfAbsent(str(b, "letter"), k -> new JsonArray()).add(o("pbid", num(b, "pbid"), "name", b.get("name"), "pic", b.get("pic")));
            }
            JsonArray l = new JsonArray();
            groups.forEach((k, v) -> l.add(o("letter", k, "l", v)));
            return l;
        });

        s.api("main/brandSeries", r -> {
            JsonObject b = st.brand(r.need("pbid"));
            if (b == null) throw new Fail(404, "notFound");
            JsonArray l = new JsonArray();
            for (JsonElement e : arr(b, "series")) {
                JsonObject p = e.getAsJsonObject();
                l.add(o("psid", num(p, "psid"), "name", p.get("name"), "pic", p.get("pic"),
                        "url", "InterLgt://open/htmlcontainer?url=" + enc("search/index?nav=1&pbid=" + str(b, "pbid") + "&psid=" + str(p, "psid"))));
            }
            return o("list", l);
        });

        // short app links: /s/<car id> redirects to a page whose query is the car's route
        s.raw("/s/", (ex, id) -> {
            ex.getResponseHeaders().set("Location", s.url() + "h5/open?" + enc(carRoute(id)));
            send(ex, 302, "text/plain", new byte[0]);
        });

        Api version = r -> o("l", st.version.deepCopy());
        s.api("versionCheck", version);
        s.api("versionHandCheck", version);

        s.api("car/carCollect", r -> {
            String uid = r.uid(), id = r.need("id");
            if (st.car(id) == null) throw new Fail(404, "notFound");
            Set<String> set = st.collects.computeIfAbsent(uid, k -> new HashSet<>());
            boolean on = set.add(id);
            if (!on) set.remove(id);
            return o("status", on ? 1 : 0, "msg", r.text(on ? "collected" : "uncollected"));
        });

        s.api("car/carPic", r -> {
            JsonObject c = st.car(r.need("infoId"));
            if (c == null) throw new Fail(404, "notFound");
            return o("pics", arr(c, "pics"));
        });
    }

    static boolean hasTag(JsonObject u, String t) {
        for (JsonElement e : arr(u, "tags")) if (str(e.getAsJsonObject(), "t").equals(t)) return true;
        return false;
    }

    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }

    /** The router URL of a car's detail page (web container). */
    static String carRoute(String id) { return "InterLgt://open/htmlcontainer?url=" + enc("car/detail?nav=1&id=" + id); }
}
