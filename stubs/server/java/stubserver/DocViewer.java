// Stands in for the outside document-viewer web service (not available here): /docview?url=<address>
// answers an HTML page with the paragraphs of a .docx or RTF (.doc) document kept under this server's
// /files/ or /oss/, or a short plain message for a document it can't read.
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

import static stubserver.StubServer.*;

class DocViewer {
    static void register(StubServer s) {
        s.raw("/docview", (ex, rest) -> {
            Map<String, String> q = new HashMap<>();
            Req.parseQuery(ex.getRequestURI().getRawQuery(), q);
            Matcher m = Pattern.compile("https?://[^/]+/(files|oss)/([^?#]+)").matcher(q.getOrDefault("url", ""));
            byte[] b = null;
            if (m.matches()) synchronized (s.state) { b = (m.group(1).equals("oss") ? s.state.oss : s.state.stored).get(Req.dec(m.group(2))); }
            List<String> l = b == null ? null : paragraphs(b);
            if (l == null) send(ex, 415, "text/plain", "cannot read this document".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset='utf-8'></head><body><p>"
                    + String.join("</p><p>", l) + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The document's paragraphs as HTML text (a .docx's text is escaped XML already), or null. */
    static List<String> paragraphs(byte[] b) {
        List<String> l = new ArrayList<>();
        String t = new String(b, StandardCharsets.ISO_8859_1);
        if (t.startsWith("{\\rtf")) {
            t = t.replaceAll("[\r\n]|\\{\\\\(\\*|fonttbl|colortbl|stylesheet|info)([^{}]|\\{[^{}]*\\})*\\}", "")
                    .replaceAll("\\\\par(?![a-z])", "\n").replaceAll("\\\\[a-z]+-?\\d* ?|[{}]", "");
            for (String p : t.split("\n")) if (!p.isBlank()) l.add(FileApis.esc(p.trim()));
            return l;
        }
        try (ZipInputStream z = new ZipInputStream(new ByteArrayInputStream(b))) {
            for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
                if (!e.getName().equals("word/document.xml")) continue;
                Matcher p = Pattern.compile("<w:p\\b[^>]*?(/>|>(.*?)</w:p>)", Pattern.DOTALL).matcher(new String(z.readAllBytes(), StandardCharsets.UTF_8));
                while (p.find()) {
                    StringBuilder sb = new StringBuilder();
                    Matcher r = Pattern.compile("<w:t\\b[^>]*>([^<]*)</w:t>").matcher(String.valueOf(p.group(2)));
                    while (r.find()) sb.append(r.group(1));
                    l.add(sb.toString());
                }
                return l;
            }
        } catch (Exception e) {
            // not a zip: unreadable
        }
        return null;
    }
}
