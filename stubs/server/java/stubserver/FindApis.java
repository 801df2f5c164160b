// Part of the stand-in for the app's HTTP server: the find tab (wanted-car list with filters and
// paging), the auth check, the publish tab's offers and publishing.
package stubserver;

import com.google.gson.*;

import java.util.*;

import static stubserver.StubServer.*;

class FindApis {
    static void register(StubServer s) {
        State st = s.state;
        long started = System.currentTimeMillis();

        s.api("main/findCarIndex", r -> {
            String pbid = r.get("pbid"), psid = r.get("psid"), country = r.get("countryId");
            List<JsonElement> rows = new ArrayList<>();
            Set<String> brands = new TreeSet<>();
            for (JsonElement e : arr(st.cars, "find")) {
                JsonObject f = e.getAsJsonObject();
                brands.add(str(f, "pbid"));
                if (!none(pbid) && !str(f, "pbid").equals(pbid) || !none(psid) && !str(f, "psid").equals(psid)
                        || !none(country) && !str(f, "countryId").equals(country)) continue;
                long min = (System.currentTimeMillis() - started) / 60000 + num(f, "min");
                String views = str(f, "views");
                JsonArray tags = new JsonArray();
                for (JsonElement t : arr(f, "tags")) tags.add(st.cars.getAsJsonObject("tags").get(t.getAsString()));
                String series = "", area = "";
                for (JsonElement x : arr(st.brand(str(f, "pbid")), "series"))
                    if (str(x.getAsJsonObject(), "psid").equals(str(f, "psid"))) series = r.loc(x.getAsJsonObject().get("name"));
                for (JsonElement x : arr(st.cars, "areas"))
                    if (str(x.getAsJsonObject(), "k").equals(str(f, "countryId"))) area = r.loc(x.getAsJsonObject().get("v"));
                rows.add(o("itemType", 0, "id", str(f, "id"), "url", "InterLgt://open/htmlcontainer?url=" + HomeApis.enc("findcar/detail?nav=1&id=" + str(f, "id")),
                        "pic", "@/files/find.png", "tags", tags, "tagTitle", num(f, "wanted") == 1 ? r.text("wantedTag") : "",
                        "title", r.text("wanted", series, num(f, "qty")), "guideprice", r.text("guide", num(f, "guide")), "desc", r.text("shipTo", area),
                        "remark", num(f, "days") > 0 ? r.text("deliverIn", num(f, "days")) : "", "bottom", r.text("findBottom", views), "count", views, "time", ago(r, min)));
            }
            rows.sort((a, b) -> Integer.compare(num(b.getAsJsonObject(), "id"), num(a.getAsJsonObject(), "id")));
            if (rows.isEmpty()) return null; // nothing found: no data
            JsonArray area = new JsonArray();
            area.add(o("k", "0", "v", r.text("allAreas")));
            arr(st.cars, "areas").forEach(area::add);
            return r.page(rows, 10, o("findCarLastId", String.valueOf(st.maxFindId()), "modelTitle", r.text("modelTitle"),
                    "priceTips", r.text("priceTips"), "pbid", st.brandList(brands), "areaTitle", r.text("areaTitle"), "area", area));
        });

        s.api("authCheck", r -> {
            JsonObject u = r.user();
            int auth = num(u, "auth");
            return o("isAuth", auth, "fromType", r.get("fromType"), "authorTips", auth == 1 ? "" : r.text("authTips"));
        });

        s.api("main/publishIndex", r -> {
            String uid = r.uid(), status = none(r.get("status")) ? "0" : r.get("status"), pbid = r.get("pbid"), psid = r.get("psid");
            List<JsonElement> rows = new ArrayList<>();
            Map<String, Integer> counts = new HashMap<>();
            Set<String> brands = new TreeSet<>();
            for (JsonElement e : arr(st.cars, "offers")) {
                JsonObject f = e.getAsJsonObject(), c = st.car(str(f, "car"));
                if (!str(f, "uid").equals(uid) || c == null) continue;
                counts.merge(str(f, "status"), 1, Integer::sum);
                if (!str(f, "status").equals(status)) continue;
                brands.add(str(c, "pbid"));
                if (!none(pbid) && !str(c, "pbid").equals(pbid) || !none(psid) && !str(c, "psid").equals(psid)) continue;
                rows.add(o("id", str(f, "id"), "title", c.get("title"), "price", c.get("price"), "pic", c.get("pic"),
                        "url", HomeApis.carRoute(str(c, "id")), "status", status, "pbid", num(c, "pbid"), "psid", num(c, "psid")));
            }
            JsonArray sl = new JsonArray();
            for (String v : new String[]{"0", "2"}) sl.add(o("n", r.text("status" + v, counts.getOrDefault(v, 0)), "v", Integer.valueOf(v)));
            return r.page(rows, 10, o("status", sl, "pbid", st.brandList(brands), "modelTitle", r.text("modelTitle")));
        });

        // What the publish page sends: the page's user (by token) puts a car on sale.
        s.api("car/publishCar", r -> {
            JsonArray offers = arr(st.cars, "offers");
            offers.add(o("id", "o" + (offers.size() + 1), "uid", r.uid(), "status", "0", "car", r.need("car")));
            return new JsonObject();
        });
    }

    /** "n minutes ago" style text. */
    static String ago(Req r, long min) {
        return min < 1 ? r.text("justNow") : min < 60 ? r.text("minAgo", min) : min < 1440 ? r.text("hourAgo", min / 60) : r.text("dayAgo", min / 1440);
    }
}
