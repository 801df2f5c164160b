// Part of the stand-in for the app's HTTP server: static files (/files/<name>: uploads and seed
// files generated at start: PNGs, a PDF, a .doc (RTF) document, an .apk), the stand-in for the cloud
// object store (/oss/<name>: PUT stores, GET returns) and the web pages (/h5/<path>: a plain page
// per path; pages call window.app.result(json) / window.app.routerUrl(url); the slider check calls
// window.app.checkPassed(token, sessionid, sig)).
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.*;

import static stubserver.StubServer.*;

class FileApis {
    static void register(StubServer s) throws IOException {
        State st = s.state;
        seed(st);

        s.raw("/files/", (ex, name) -> serve(ex, st, st.stored, Req.dec(name)));

        s.raw("/oss/", (ex, name) -> {
            name = Req.dec(name);
            if (ex.getRequestMethod().equals("PUT") || ex.getRequestMethod().equals("POST")) {
                byte[] b = readAll(ex.getRequestBody());
                synchronized (st) { st.oss.put(name, b); }
                send(ex, 200, "application/json", GSON.toJson(o("code", 200, "msg", "ok", "data", o("name", name, "size", b.length))).getBytes(StandardCharsets.UTF_8));
            } else serve(ex, st, st.oss, name);
        });

        s.raw("/h5/", (ex, path) -> {
            Map<String, String> q = new HashMap<>();
            Req.parseQuery(ex.getRequestURI().getRawQuery(), q);
            String lang = q.getOrDefault("lang", "cn");
            byte[] page;
            synchronized (st) { page = page(st, path.replaceAll("^/+", ""), q, lang.startsWith("en") ? "en" : lang.startsWith("ru") ? "ru" : "cn"); }
            send(ex, 200, "text/html; charset=utf-8", page);
        });
    }

    static void serve(HttpExchange ex, State st, Map<String, byte[]> from, String name) throws IOException {
        byte[] b;
        synchronized (st) { b = from.get(name); }
        if (b == null) {
            send(ex, 404, "text/plain", ("not found: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        Map<String, String> types = Map.of("png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf", "doc", "application/msword",
                "apk", "application/vnd.android.package-archive", "wav", "audio/wav");
        send(ex, 200, types.getOrDefault(ext, "application/octet-stream"), b);
    }

    /** Generates the seed files named in files.json. */
    static void seed(State st) throws IOException {
        JsonObject f = st.files;
        int size = num(f, "pngSize");
        for (Map.Entry<String, JsonElement> e : f.getAsJsonObject("png").entrySet())
            st.stored.put(e.getKey(), png(size, Integer.decode(e.getValue().getAsString())));
        String text = str(f, "docText");
        st.stored.put("sample.pdf", pdf(text));
        st.stored.put("sample.doc", ("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Helvetica;}}\\f0\\fs28 " + text + "\\par}").getBytes(StandardCharsets.US_ASCII));
        st.stored.put(str(f, "apk"), zip("AndroidManifest.xml", "<manifest package=\"com.zalmero.app\"/>", "META-INF/MANIFEST.MF", "Manifest-Version: 1.0\n"));
        for (JsonElement e : arr(f, "oss")) st.oss.put(e.getAsString(), st.stored.get(e.getAsString()));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int size, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(type.getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 40 760 Td (" + text + ") Tj ET";
        String[] objs = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    static byte[] zip(String... nameText) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (int i = 0; i < nameText.length; i += 2) {
                z.putNextEntry(new ZipEntry(nameText[i]));
                z.write(nameText[i + 1].getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return out.toByteArray();
    }

    /** A plain page: its title, its path and the buttons that hand a result (or a route) to the app. */
    static byte[] page(State st, String path, Map<String, String> q, String lang) {
        JsonObject pages = st.texts.getAsJsonObject("pages");
        String title = pages.has(path) ? pick(pages.getAsJsonObject(path), lang).getAsString() : path;
        String done = pick(st.texts.getAsJsonObject("done"), lang).getAsString();
        StringBuilder b = new StringBuilder();
        switch (path) {
            case "findcar/filterPbList":
            case "car/filterPbList": {
                JsonArray brands;
                try {
                    brands = JsonParser.parseString(q.get("content")).getAsJsonArray();
                } catch (Exception e) {
                    brands = conv(st.brandList(null), lang, "").getAsJsonArray();
                }
                b.append(button(pick(st.texts.getAsJsonObject("allBrands"), lang).getAsString(), filter(0, "", 0, "")));
                for (JsonElement e : brands) {
                    JsonObject br = e.getAsJsonObject();
                    b.append(button(str(br, "name"), filter(num(br, "pbid"), str(br, "name"), 0, "")));
                    for (JsonElement p : arr(br, "ps"))
                        b.append(button(str(br, "name") + " " + str(p.getAsJsonObject(), "name"), filter(num(br, "pbid"), str(br, "name"), num(p.getAsJsonObject(), "psid"), str(p.getAsJsonObject(), "name"))));
                }
                break;
            }
            case "car/carUser/chatSendCar":
                for (JsonElement e : arr(st.cars, "cars")) {
                    JsonObject c = e.getAsJsonObject();
                    b.append(button(conv(c.get("title"), lang, "").getAsString(), o("status", "success", "content", o("id", num(c, "id")))));
                }
                break;
            case "car/publish/publishCar":
                for (JsonElement e : arr(st.cars, "cars")) {
                    JsonObject c = e.getAsJsonObject();
                    b.append("<p><button onclick='fetch(\"/car/publishCar\",{method:\"POST\",body:new URLSearchParams({token:")
                            .append(esc(GSON.toJson(q.getOrDefault("token", "")))).append(",car:").append(esc(GSON.toJson(str(c, "id"))))
                            .append("})}).then(function(){r({status:\"success\"})})'>").append(esc(conv(c.get("title"), lang, "").getAsString())).append("</button></p>");
                }
                break;
            case "check/slide":
                b.append("<p><button onclick='window.app.checkPassed(").append(esc(GSON.toJson(q.getOrDefault("token", ""))))
                        .append(",\"sess").append(st.token()).append("\",\"sig").append(st.token()).append("\")'>").append(esc(done)).append("</button></p>");
                break;
            case "message/addUsefulWord": {
                JsonArray l = conv(st.me.get("phrases"), lang, "").getAsJsonArray();
                l.add(o("v", pick(st.texts.getAsJsonObject("newPhrase"), lang).getAsString()));
                b.append(button(done, o("dataListStr", GSON.toJson(l))));
                break;
            }
            case "my/userChatSet":
                b.append(button(done, o("remark", pick(st.texts.getAsJsonObject("remark"), lang).getAsString())));
                break;
            case "car/search":
            case "search/index": {
                String key = q.getOrDefault("keyword", "").toLowerCase();
                for (JsonElement e : arr(st.cars, "cars")) {
                    JsonObject c = e.getAsJsonObject();
                    String t = conv(c.get("title"), lang, "").getAsString();
                    if (t.toLowerCase().contains(key) && (none(q.get("pbid")) || str(c, "pbid").equals(q.get("pbid")))
                            && (none(q.get("psid")) || str(c, "psid").equals(q.get("psid"))))
                        b.append("<p><a href='#' onclick='g(").append(esc(GSON.toJson(HomeApis.carRoute(str(c, "id"))))).append(")'>").append(esc(t)).append("</a></p>");
                }
                break;
            }
            default:
                b.append(button(done, o("status", "success")));
        }
        return ("<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + esc(title) + "</title>"
                + "<script>function r(j){if(window.app)window.app.result(JSON.stringify(j));}function g(u){if(window.app)window.app.routerUrl(u);}</script>"
                + "</head><body><h3>" + esc(title) + "</h3><p>" + esc(path) + "</p>" + b + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    static JsonObject filter(int pbid, String pbname, int psid, String psname) {
        return o("status", "success", "content", o("pbid", pbid, "psid", psid, "pbname", pbname, "psname", psname));
    }

    static String button(String label, JsonObject result) {
        return "<p><button onclick='r(" + esc(GSON.toJson(result)) + ")'>" + esc(label) + "</button></p>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;");
    }
}
