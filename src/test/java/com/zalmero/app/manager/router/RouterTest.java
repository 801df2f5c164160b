/*
 * Exercises the app's Router by sending InterLgt URLs from a YCGJHtmlActivity page and checking
 * what follows: the next started activity and one of its extras, the latest dialog's views, the
 * latest toast, or the values a called route hands back. go() starts a route and call() parses one
 * and collects each answer in results. Both then idle the looper so server requests and UI work
 * finish first. Before each test, seed user 1001 is logged in and the server's latest version is
 * set to 1.
 */
package com.zalmero.app.manager.router;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.*;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.souche.android.router.core.Router;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.util.TextViewUtils;
import com.zalmero.app.webview.YCGJHtmlActivity;

import org.junit.*;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.*;

public class RouterTest extends AppTest {
    /**
     * Answers from call() pile up in order across a test, so assertions compare the whole list's
     * toString.
     */
    private final List<Object> results = new ArrayList<>();
    private YCGJHtmlActivity page;

    @Before
    public void setUp() {
        login("1001");
        server.setLatestVersion(1);
        page = start(YCGJHtmlActivity.class, new Intent(RuntimeEnvironment.getApplication(), YCGJHtmlActivity.class).putExtra("url", "x"));
    }

    private void go(String url) {
        Router.start(page, url);
        idle();
    }

    private void call(String url) {
        Router.parse(url).call(page, results::add);
        idle();
    }

    private static String op(String method) {
        // Route prefix for a method; parameters are appended straight after the question mark.
        return "InterLgt://" + method + "/InterLgtRouter?";
    }

    private static String opened(String key) {
        Intent i = next();
        // Drops the package from the class name and appends the chosen extra, e.g. a MainActivity
        // intent with defaultTabTag me gives "MainActivity me".
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.", "") + " " + i.getExtras().get(key);
    }

    private String open(String url, String key) {
        go(url);
        return opened(key);
    }

    private static android.app.Dialog dialog() {
        // Robolectric keeps the last shown dialog, so these helpers read and click views in
        // whatever dialog the last route opened.
        return ShadowDialog.getLatestDialog();
    }

    private static TextView view(int id) {
        return dialog().findViewById(id);
    }

    private static String text(int id) {
        return view(id).getText().toString();
    }

    private static void click(int id) {
        view(id).performClick();
        idle();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static void tap(int row) {
        ((RecyclerView) dialog().findViewById(R.id.listRecycler)).findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    @Test
    public void simpleRoutesOpenTheirPages() {
        assertEquals("MainActivity me", open(op("changeTabIndex") + "tabTag=me", "defaultTabTag"));
        // dataA carries a nested route, encoded so its own query survives; its carData value
        // arrives as the carID extra.
        assertEquals("ChatActivity 101", open(op("openNotifyenter") + "dataB=ev&dataA="
                + Uri.encode("carmu://toChat/ChattingRouter?uid=1000&carData=101"), "carID"));
        assertEquals("YCGJHtmlActivity car/detail?id=1&nav=1", open(op("toWebView") + "url=" + Uri.encode("car/detail?id=1&nav=1"), "url"));
        assertEquals("StartWebActivity T", open(op("toWebView") + "title=T&url=http://a/b", "title"));
        assertEquals("WordWebActivity http://a/b.doc", open(op("toWordWebView") + "title=W&url=http://a/b.doc", "wordUrl"));
        assertEquals("GalleryCarPicActivity 2", open("x://openCarInfoDetail/CarPhotoBrowser?carInfo=101&position=2", "position"));
        assertEquals("MediaPreViewActivity 1", open("x://playVideo/CarPhotoBrowser?mediaArray=%5B%5D&position=1", "position"));
    }

    @Test
    public void dialogsAnswerTheirCallers() {
        // The dialog's url is itself a route, run when the confirm button is clicked.
        go(op("openDialog") + "content=C&left=OK&right=No&url=" + Uri.encode(op("changeTabIndex") + "tabTag=me"));
        click(R.id.tvDialogConfirm);
        assertEquals("MainActivity me", opened("defaultTabTag"));
        // After Java and JSON unescaping the content holds a backslash and an n, which the update
        // dialog shows as a real line break.
        go(op("versionUpdateAlert") + "json=" + Uri.encode("{\"version\":\"2\",\"content\":\"a\\\\nb\",\"url\":\"u\"}"));
        assertEquals("a\nb", text(R.id.tvUpdateLog));

        // Worked case: empty input gives the mEmptyText toast; 0123 limited to three characters is
        // 012, which fails [1-9]\d*; 1234 becomes 123, which matches and is returned as content.
        call(op("openNativeKeyboad") + "keyBoardType=number&title=Price&iMaxLength=3&mEmptyText=Need&mRegularText=" + Uri.encode("[1-9]\\d*"));
        assertEquals("Price", text(R.id.tvEditTitle));
        click(R.id.tvEditConfirm);
        assertEquals("Need", toast());
        view(R.id.etEdit).setText("0123");
        click(R.id.tvEditConfirm);
        assertEquals(page.getString(R.string.dlg_input_invalid), toast());
        view(R.id.etEdit).setText("1234");
        click(R.id.tvEditConfirm);
        assertEquals("[{content=123, status=success}]", results.toString());
    }

    @Test
    public void openDocumentPicksTheViewerByType() {
        // Upper-case .PDF still picks the PDF viewer; with neither url nor aliId no activity
        // starts, so doc returns null.
        assertEquals("ShowPdfactivity T", doc("url=http://a/b.PDF"));
        assertEquals("LangImageActivity T", doc("aliId=a.jpg"));
        assertEquals("WordWebActivity T", doc("url=http://a/b.docx"));
        assertNull(doc(""));
    }

    private String doc(String query) {
        return open(op("openDocument") + "title=T&" + query, "title");
    }

    @Test
    public void informationAsksForTheMissingFields() {
        call(op("information") + "type=2");   // nothing missing
        login("1002");
        call(op("information") + "type=1");
        // User 1002 lacks one field for type 1, so the dialog builds a single input row.
        assertEquals(1, ((ViewGroup) dialog().findViewById(R.id.perfectFields)).getChildCount());
        view(R.id.etPerfectValue).setText("Иван");
        click(R.id.tvPerfectConfirm);
        call(op("information") + "type=1");   // saved on the server
        call(op("information") + "type=2");
        login("9");                           // invalid token: the save fails
        view(R.id.etPerfectValue).setText("ООО");
        click(R.id.tvPerfectConfirm);
        call(op("information") + "type=2");   // the check fails
        assertEquals("[{}, {status=success}, {}, {}, {}]", results.toString());
    }

    @Test
    public void checkAutherAnswersOrOffersTheAuthPage() {
        call(op("checkAuther") + "fromType=1");
        assertEquals("[{status=success}]", results.toString());
        login("1002");
        // For user 1002 auth offers the auth page instead of answering, so results keeps only the
        // earlier checkAuther answer.
        AppConfig.auth(page, "1", results::add);
        idle();
        assertEquals(page.getString(R.string.auth_go), text(R.id.tvDialogConfirm));
        click(R.id.tvDialogConfirm);
        assertEquals("YCGJHtmlActivity Auth/authIndex?nav=1", opened("url"));
        assertEquals(1, results.size());
    }

    @Test
    public void connectServiceChatsOrCalls() {
        go(op("connectService"));
        tap(0);
        assertEquals("ChatActivity 1000", opened("uid"));
        go(op("connectService"));
        tap(1);
        // The call row first asks for the phone permission; that request is taken off the started
        // list, and granting it (0 is PERMISSION_GRANTED) lets the call intent start.
        next(); // the permission request
        ShadowActivity.PermissionsRequest p = shadowOf(page).getLastRequestedPermission();
        page.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{0});
        assertEquals(Intent.ACTION_CALL, next().getAction());
    }

    @Test
    public void shareAndSaveImage() {
        go("InterLgt://openShareView/McShareViewManager?title=S&ext1=1&shareKey=K&content=" + Uri.encode("http://a/c?id=1"));
        tap(4); // only with ext1=1
        // The share goes through a chooser, so the text sits in EXTRA_INTENT; lang is joined with
        // & since the link already has a query.
        assertEquals("http://a/c?id=1&lang=cn_ru", next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        go("InterLgt://saveImage/routerToManager?image=" + Uri.encode(server.url() + "files/car1.png"));
        // The image is fetched from the StubServer off the main thread, so the clock moves on in
        // 100 ms steps, at most 50, until a toast appears.
        for (int i = 0; i < 50 && ShadowToast.getLatestToast() == null; i++) later(100);
        assertEquals(page.getString(R.string.common_save_success), toast());
    }

    @Test
    public void versionCheckOffersAndInstallsTheUpdate() {
        // With latest version 1 the check finds nothing newer and opens no dialog, so the latest
        // dialog stays the same object.
        Object before = dialog();
        AppConfig.checkVersion(page, 0);
        go("InterLgt://share/routerToManager?testMode=1");
        assertSame(before, dialog());
        server.setLatestVersion(99);
        go("InterLgt://share/routerToManager?testMode=1");
        assertTrue(text(R.id.tvUpdateLog).startsWith("1."));
        click(R.id.tvUpdateNow);
        Intent install = next();
        // The install intent must carry a content Uri with the APK MIME type.
        assertEquals("content application/vnd.android.package-archive", install.getData().getScheme() + " " + install.getType());
    }

    @Test
    public void htmlLinksRouteOrCheckTheVersion() {
        server.setLatestVersion(99);
        TextView links = new TextView(page);
        // The third argument is the route that InterLgt links run; tapping the first link opens
        // MainActivity rather than its own href.
        links.setText(new TextViewUtils().getClickableHtml(page,
                "<a href=\"InterLgt://any\">a</a> <a href=\"downloadApp://\">b</a>", op("changeTabIndex") + "tabTag=me"));
        links.setMovementMethod(LinkMovementMethod.getInstance());
        links.setLayoutParams(new ViewGroup.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Measure and layout give the TextView a Layout, which tap needs to turn a character
        // offset into an x position.
        links.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), 0);
        links.layout(0, 0, 500, links.getMeasuredHeight());
        TextPaint paint = new TextPaint();
        ((Spanned) links.getText()).getSpans(0, 1, ClickableSpan.class)[0].updateDrawState(paint);
        assertEquals(Color.parseColor("#264aff"), paint.getColor());
        tap(links, 0);
        assertEquals("MainActivity me", opened("defaultTabTag"));
        // Offset 2 is the b of the second link (a, space, b); downloadApp starts the version
        // check, and with version 99 the update dialog shows.
        tap(links, 2);
        assertNotNull(view(R.id.tvUpdateLog));
    }

    /** A finger on the character at offset, as LinkMovementMethod sees it. */
    private static void tap(TextView v, int offset) {
        // One pixel past the character's left edge at y 5 keeps the touch inside that character on
        // the first line.
        float x = v.getLayout().getPrimaryHorizontal(offset) + 1;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, 5, 0));
        idle();
    }

    @Test
    public void callbackIsAnsweredOnceAndOnlyToItsCode() {
        // Opening an html container through call registers results as its callback; the started
        // page answers through its jsBridge.
        call("InterLgt://open/htmlcontainer?url=a");
        YCGJHtmlActivity web = start(YCGJHtmlActivity.class, next());
        List<Object> other = new ArrayList<>();
        Router.parse("InterLgt://open/htmlcontainer?url=b").call(page, other::add);
        // Of two answers only the first reaches the callback; other belongs to a route whose page
        // never answers, so it stays empty.
        web.jsBridge.result("{\"a\":1}");
        web.jsBridge.result("{\"a\":2}");
        idle();
        assertEquals("[{a=1}]", results.toString());
        assertTrue(other.isEmpty());
    }
}
