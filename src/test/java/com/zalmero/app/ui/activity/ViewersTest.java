/*
 * Covers the app's viewer screens by routing InterLgt URLs through the Router the way a screen
 * would, then starting whichever activity the Router asked for. The screens are the plain web
 * page, the HTML container with its JavaScript bridge, the PDF, image and Word document viewers,
 * and the media and car photo browsers. Downloads from the server run in the background, so tests
 * poll with until before checking files, drawables, menus or toasts. click searches a view tree
 * for a labelled popup entry, and page reads back what the document viewer URL serves.
 */
package com.zalmero.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import androidx.viewpager.widget.ViewPager;

import com.souche.android.router.core.*;
import com.stx.xhb.androidx.XBanner;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.webview.YCGJHtmlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

public class ViewersTest extends AppTest {
    /**
     * Prefix of the openDocument route; tests append either title and url or aliId to name the
     * document to show.
     */
    static final String DOC = "InterLgt://openDocument/InterLgtRouter?";

    /** Routes url from a screen as the app does and starts the activity it asked for. */
    static Activity route(String url, Callback cb) throws Exception {
        // A bare Activity, built and set up, serves as the caller; cb is the route's result
        // callback, and null where a test expects none.
        Router.parse(url).call(Robolectric.buildActivity(Activity.class).setup().get(), cb);
        // The Router only asks for an activity, so its intent is taken from next() and really
        // started with the same extras.
        Intent i = next();
        return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
    }

    /** Lets background downloads finish until done holds. */
    static void until(BooleanSupplier done) {
        // Polls at most 300 rounds of later(10) and then asserts, so a condition that never holds
        // fails the test instead of looping forever.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) later(10);
        assertTrue(done.getAsBoolean());
    }

    static String file(String name) {
        // The whole address is Uri-encoded because it travels as a single query value of a route
        // URL, where its own ':', '/' and '?' must not split that route's query.
        return Uri.encode(server.url() + "files/" + name);
    }

    static ShadowWebView web(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webView));
    }

    static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.tbTitle)).getText().toString();
    }

    /** Taps the view with this text under v (null: the latest popup). */
    static boolean click(View v, String text) {
        // With no view given, the search starts at the decor view of the latest dialog, which is
        // where the menus in these tests appear.
        if (v == null) v = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // A TextView whose text matches exactly is clicked, and performClick's answer is returned,
        // so a match with no click listener reports false.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v.performClick();
        // Children are searched depth-first, and the search stops at the first subtree that
        // reports a click.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void webPageAddsTAndHandlesLinks() throws Exception {
        var page = server.url() + "h5/about";
        Activity a = route("InterLgt://toWebView/InterLgtRouter?title=&url=" + Uri.encode(page), null);
        // The viewer appends a t parameter of digits to the address, with '?' when the address has
        // no query yet.
        assertTrue(web(a).getLastLoadedUrl().matches(page + "\\?t=\\d+"));
        var c = web(a).getWebViewClient();
        c.onPageStarted(null, page, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        c.onPageFinished(a.findViewById(R.id.webView), page);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", title(a)); // the page's title here is its address
        // The second visit uses an address that already has a query and a non-empty title.
        a = route("InterLgt://toWebView/InterLgtRouter?title=T&url=" + Uri.encode(page + "?x=1"), null);
        // Here t is joined with '&' after the existing x=1, and the title parameter is shown as
        // given.
        assertTrue(web(a).getLastLoadedUrl().matches(".*\\?x=1&t=\\d+"));
        assertEquals("T", title(a));
        WebView wv = a.findViewById(R.id.webView);
        c = web(a).getWebViewClient();

        assertFalse(c.shouldOverrideUrlLoading(wv, "http://h/app%2Eapk"));
        assertEquals(Uri.parse("http://h/app.apk"), next().getData());
        // tel: links are consumed and start ACTION_DIAL; the slash in tel:/10086 does not reach
        // the intent's data, which reads tel:10086.
        assertTrue(c.shouldOverrideUrlLoading(wv, "tel:/10086"));
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL + "tel:10086", dial.getAction() + dial.getDataString());
        assertTrue(c.shouldOverrideUrlLoading(wv, "https://h/b"));
        assertEquals("https://h/b", web(a).getLastLoadedUrl());
        assertTrue(c.shouldOverrideUrlLoading(wv, "weixin://pay"));
        assertEquals("https://h/b", web(a).getLastLoadedUrl());
        // Encoded characters such as %2B, %26, '+' and a bare trailing % must survive unchanged,
        // neither decoded nor encoded again.
        for (String link : new String[]{"https://h/b?q=a%2Bb+c%26d", "https://h/b?off=50%"}) {
            assertTrue(c.shouldOverrideUrlLoading(wv, link));
            assertEquals("an http link loads as given", link, web(a).getLastLoadedUrl());
        }
        // None of the links after tel: started an activity, the weixin: one included.
        assertNull(next());

        // When the WebView has history, the back button goes back inside the page and the screen
        // stays open; tbRight closes it outright.
        web(a).setCanGoBack(true);
        a.findViewById(R.id.tbBack).performClick();
        assertEquals(1, web(a).getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.tbRight).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void containerPassesParamsAndHandsResultBackOnce() throws Exception {
        login("1001");
        List<Map<String, Object>> results = new ArrayList<>();
        // results::add is the Router callback. The url parameter findcar%2FfilterPbList is a
        // relative path that the container resolves under the server's h5/ path.
        Activity a = route("InterLgt://open/htmlcontainer?url=findcar%2FfilterPbList&content=%5B%5D", results::add);
        // Worked example: the container loads h5/findcar/filterPbList, keeps content=%5B%5D
        // encoded, and adds lang=en and the logged-in user's token, tok1001.
        assertEquals(server.url() + "h5/findcar/filterPbList?content=%5B%5D&lang=en&token=tok1001", web(a).getLastLoadedUrl());
        // The title the page reports replaces the toolbar title.
        web(a).getWebChromeClient().onReceivedTitle(null, "Brands");
        assertEquals("Brands", title(a));
        // The page reaches the app through the JavaScript interface named app; routerUrl routes a
        // URL from inside the page, here opening StartWebActivity.
        var app = (YCGJHtmlActivity.JsBridge) web(a).getJavascriptInterface("app");
        app.routerUrl("InterLgt://toWebView/InterLgtRouter?title=t&url=http%3A%2F%2Fh");
        assertEquals(".ui.activity.StartWebActivity", nextClass());
        // The second result, with status again, is ignored: only the first reaches the callback,
        // and the container then finishes.
        app.result("{\"status\":\"success\",\"content\":{\"pbid\":2}}");
        app.result("{\"status\":\"again\"}");
        assertEquals(1, results.size());
        assertEquals("success", results.get(0).get("status"));
        // The JSON number 2 arrives as an Integer inside the nested content map, so it equals the
        // boxed 2.
        assertEquals(2, ((Map<?, ?>) results.get(0).get("content")).get("pbid"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pdfDownloadsOnceAndItsMenuSharesAndSaves() throws Exception {
        var pdf = DOC + "title=P&url=" + file("sample.pdf");
        Activity a = route(pdf, null);
        // The download is stored in the app's external files dir under /InterLgt/file and keeps
        // the server's file name.
        var f = new File(a.getExternalFilesDir("/InterLgt/file"), "sample.pdf");
        // A non-empty length is awaited, not just the file's existence, so a partly created file
        // does not pass.
        until(() -> f.length() > 0);
        // tbRight opens a popup menu. Its more entry shares the PDF as application/pdf through a
        // content: URI taken from EXTRA_STREAM.
        a.findViewById(R.id.tbRight).performClick();
        assertTrue(click(null, a.getString(R.string.pdf_menu_more)));
        Intent send = next();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        a.findViewById(R.id.tbRight).performClick();
        // The down entry copies the PDF into the public Download/InterLgt folder and toasts the
        // path. The MediaStore Downloads row with id 1 holds the copy, which starts with the PDF
        // header %PDF.
        assertTrue(click(null, a.getString(R.string.pdf_menu_down)));
        idle();
        assertEquals("/sdcard/Download/InterLgt/sample.pdf", ShadowToast.getTextOfLatestToast());
        var copy = a.getContentResolver().openInputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1));
        assertTrue(new String(copy.readAllBytes()).startsWith("%PDF"));

        // The cached file is overwritten with other bytes. After a second visit it still reads
        // "cached", so no new download replaced it, and the menu is visible at once.
        Files.write(f.toPath(), "cached".getBytes());
        a = route(pdf, null);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tbRight).getVisibility());
        assertEquals("cached", new String(Files.readAllBytes(f.toPath())));

        // aliId names the document by its storage key instead of a full url; the test waits for
        // the menu to turn visible.
        a = route(DOC + "aliId=sample.pdf", null);
        var menu = a.findViewById(R.id.tbRight);
        until(() -> menu.getVisibility() == View.VISIBLE);

        // Both ways of naming a document are tried with a file the server lacks. The toast count
        // is read before routing, so only a new toast satisfies the wait.
        for (String missing : new String[]{"title=P&url=" + file("missing.pdf"), "aliId=missing.pdf"}) {
            int toasts = ShadowToast.shownToastCount();
            route(DOC + missing, null);
            until(() -> ShadowToast.shownToastCount() > toasts);
            assertEquals(a.getString(R.string.dlg_update_fail), ShadowToast.getTextOfLatestToast());
            // The failure toast is the update-failure text, and the loading dialog must be closed,
            // not left spinning.
            assertFalse("a failed download hides the loading dialog", ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void imageDocumentShowsUrlOrDownloadedImage() throws Exception {
        Activity a = route(DOC + "title=Img&url=" + file("sample.png"), null);
        assertEquals("Img", title(a));
        var iv = (ImageView) a.findViewById(R.id.ivLarge);
        // The image loads asynchronously into ivLarge, by url here and by aliId below, so each
        // case polls for a drawable.
        until(() -> iv.getDrawable() != null);
        var byId = (ImageView) route(DOC + "aliId=sample.png", null).findViewById(R.id.ivLarge);
        until(() -> byId.getDrawable() != null);
    }

    @Test
    public void wordDocumentIsShownThroughTheViewer() throws Exception {
        // Builds a minimal docx in memory: a zip with a word/document.xml holding two paragraphs,
        // the first with an escaped ampersand.
        var docx = new java.io.ByteArrayOutputStream();
        try (var z = new java.util.zip.ZipOutputStream(docx)) {
            z.putNextEntry(new java.util.zip.ZipEntry("word/document.xml"));
            z.write("<w:document><w:body><w:p><w:r><w:t>Both &amp; agree</w:t></w:r></w:p><w:p><w:r><w:t>Signed</w:t></w:r></w:p></w:body></w:document>".getBytes());
        }
        // The file is uploaded with an HTTP PUT to the server's oss/ path, which must answer 200
        // before the viewer opens it.
        var put = (HttpURLConnection) new URL(server.url() + "oss/agreement.docx").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write(docx.toByteArray());
        assertEquals(200, put.getResponseCode());
        var url = server.url() + "oss/agreement.docx";
        Activity a = route("InterLgt://toWordWebView/InterLgtRouter?title=W&url=" + Uri.encode(url), null);
        assertEquals("W", title(a));
        // The viewer never loads the file itself; it loads the document viewer address with the
        // file URL encoded as its url parameter.
        assertEquals(AppConfig.getDocViewerUrl() + "?url=" + Uri.encode(url), web(a).getLastLoadedUrl());
        // The rendered page turns each w:p into a <p> and keeps the &amp; escape.
        assertTrue(page(a).contains("<p>Both &amp; agree</p><p>Signed</p>"));
        a = route(DOC + "aliId=sample.doc", null);
        // With aliId, the file URL is the OSS base address plus the key, and that URL is then
        // handed to the document viewer in the same way.
        assertEquals(AppConfig.getDocViewerUrl() + "?url=" + Uri.encode(AppConfig.getOssUrl() + "sample.doc"), web(a).getLastLoadedUrl());
        assertTrue(page(a).contains("<p>Zalmero sample document</p>"));
    }

    static String page(Activity a) throws Exception {
        // Fetches the viewer's last loaded URL directly and returns its body as text in the
        // platform's default charset.
        try (var in = new URL(web(a).getLastLoadedUrl()).openStream()) { return new String(in.readAllBytes()); }
    }

    @Test
    public void mediaPreviewOpensAtPositionAndHidesPastTheEnd() throws Exception {
        // Two image entries form a JSON array, encoded as a single query value; position is
        // zero-based, so 1 is the second entry.
        var img = "{\"url\":\"" + server.url() + "files/car1.png\",\"type\":\"image\"}";
        var media = Uri.encode("[" + img + "," + img + "]");
        Activity a = route("InterLgt://playVideo/CarPhotoBrowser?mediaArray=" + media + "&position=1", null);
        later(100);
        var vp = ((XBanner) a.findViewById(R.id.banner)).getViewPager();
        assertEquals(View.VISIBLE, vp.getVisibility());
        assertEquals(1, vp.getCurrentItem());
        // The image on the current page loads asynchronously, so the test polls for a drawable.
        until(() -> ((ImageView) vp.findViewById(R.id.image_view)).getDrawable() != null);
        a.findViewById(R.id.ivBack).performClick();
        assertTrue(a.isFinishing());
        // Position 2 is past the last index, 1, of this two-item array; the screen still opens but
        // hides the pager.
        a = route("InterLgt://playVideo/CarPhotoBrowser?mediaArray=" + media + "&position=2", null);
        later(100);
        assertEquals(View.GONE, ((XBanner) a.findViewById(R.id.banner)).getViewPager().getVisibility());
        // Without mediaArray, the screen is still built with its banner.
        assertNotNull(route("InterLgt://playVideo/CarPhotoBrowser?position=0", null).findViewById(R.id.banner));
    }

    @Test
    public void carGalleryPagesTheServersPictures() throws Exception {
        // carInfo=101 pages that car's pictures from the server. With three pictures and position
        // 1, the title is index plus one over the count: 2/3.
        Activity a = route("InterLgt://openCarInfoDetail/CarPhotoBrowser?carInfo=101&position=1&infoType=1", null);
        var vp = (ViewPager) a.findViewById(R.id.viewPager);
        assertEquals(3, vp.getAdapter().getCount());
        assertEquals(1, vp.getCurrentItem());
        assertEquals("2/3", title(a));
    }
}
