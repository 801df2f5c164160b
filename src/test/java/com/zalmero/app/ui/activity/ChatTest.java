/*
 * Tests ChatActivity's text chat: opening through the router, history and peer details, live
 * pushes, sending text, phrases and emoji, failed sends and retry, paging older messages and the
 * car card. chat() calls Router.start with a toChat URI from a bare host activity, then starts the
 * intent the router queued, so each chat is built the way the router builds it. as() acts as one
 * user on the server and delivers the pushes the server queued for another. web() stands in for a
 * web page by feeding a JSON result to YCGJHtmlActivity's jsBridge. Several tests point EasyConfig
 * at an address where requests fail, then restore server.url().
 */
package com.zalmero.app.ui.activity;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyConfig;
import com.souche.android.router.core.Router;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.http.api.chat.MessageBean;
import com.zalmero.app.ui.adapter.chat.ChatMessageAdapter;
import com.zalmero.app.webview.YCGJHtmlActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.List;

public class ChatTest extends AppTest {

    /** Opens a chat as the router's toChat does. */
    static ChatActivity chat(String me, String query) {
        login(me);
        // The query goes into the URI unencoded, so callers pass plain pairs such as
        // uid=1002&carData=101.
        Router.start(Robolectric.setupActivity(android.app.Activity.class), "InterLgt://toChat/ChattingRouter?" + query);
        // The router is expected to have queued the chat intent; if it queued nothing, start
        // receives null.
        return start(ChatActivity.class, next());
    }

    static List<MessageBean> rows(ChatActivity a) {
        return ((ChatMessageAdapter) a.messageRecycler.getAdapter()).getData();
    }

    static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    static String text(ChatActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void send(ChatActivity a, String s) {
        ((EditText) a.findViewById(R.id.text_editor)).setText(s);
        a.findViewById(R.id.send_button).performClick();
    }

    /** A request as user `from`, then the push it made for `to` (when `to`'s app is bound) reaches the app. */
    static void as(String from, String path, String to, String content) throws Exception {
        // The token is "tok" + from and uid is the recipient. content is not encoded, so it must
        // be a plain word.
        post(path, "token=tok" + from + "&uid=" + to + "&content=" + content);
        pushed(server.pushes(to));
    }

    /** The page the app opened returns its result. */
    static String web(String json) {
        // Takes the intent the app just queued and starts it as a YCGJHtmlActivity.
        // jsBridge.result then plays the page's reply, and the returned url lets callers check
        // which page was opened.
        Intent page = next();
        start(YCGJHtmlActivity.class, page).jsBridge.result(json);
        idle();
        return page.getStringExtra("url");
    }

    static View row(ChatActivity a, int position, int id) {
        // later(500) lets the list lay out first. findViewHolderForAdapterPosition returns null
        // for a position that is not laid out, which would throw here.
        later(500);
        return a.messageRecycler.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void conversationLoadsAndFollowsThePeer() throws Exception {
        // Clearing the "chat" preferences keeps stored chat state from earlier tests out of this
        // one.
        SPUtils.getInstance("chat").clear();
        // 1002 sends first, so opening the chat has an unread message. Opening it must add exactly
        // one push for 1002.
        post("chat/chatSendMessage", "token=tok1002&uid=1001&content=unread");
        int receipts = server.pushes("1002").size();
        ChatActivity a = chat("1001", "uid=1002");
        assertEquals(receipts + 1, server.pushes("1002").size());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Иван Петров", text(a, R.id.tvUserTitle));
        assertFalse(text(a, R.id.tvUserTime).isEmpty());
        // The first page holds 20 rows, and the yjh list holds 3 items from the server.
        assertEquals(20, rows(a).size());
        assertEquals(3, a.<RecyclerView>findViewById(R.id.yjhRecyclerView).getAdapter().getItemCount());
        // A message from 1003 must not join this conversation.
        as("1003", "chat/chatSendMessage", "1001", "other");
        assertEquals(20, rows(a).size());
        // A pause and resume cycle must not double the push listener: 1002's next message appears
        // once, as row 21, and 1002 gets one more push.
        new android.app.Instrumentation().callActivityOnPause(a);
        new android.app.Instrumentation().callActivityOnResume(a);
        as("1002", "chat/chatSendMessage", "1001", "hello");
        assertEquals("hello", last(rows(a)).getContent());
        assertEquals("a resumed chat adds each message once", 21, rows(a).size());
        assertEquals(receipts + 2, server.pushes("1002").size());
        // Position 20 is the new message, the 21st row; its avatar opens the peer's profile page.
        row(a, 20, R.id.chatting_avatar).performClick();
        assertEquals("/car/carUser/carUserInfo?nav=1&uid=1002", next().getStringExtra("url"));
        a.findViewById(R.id.ivTitleRightIcon).performClick();
        // The title page returns a remark, which replaces the peer's shown name.
        web("{\"remark\":\"Vanya\"}");
        assertEquals("Vanya", text(a, R.id.tvUserTitle));
        a.findViewById(R.id.ivyjhAdd).performClick();
        // dataListStr is a JSON array encoded as a string inside the JSON. One entry leaves the
        // yjh list with one item.
        web("{\"dataListStr\":\"[{\\\"v\\\":\\\"ok\\\"}]\"}");
        assertEquals(1, a.<RecyclerView>findViewById(R.id.yjhRecyclerView).getAdapter().getItemCount());
        // Chatting with oneself shows a toast, opens no further dialog and loads no rows.
        ChatActivity self = chat("1001", "uid=1001");
        assertEquals(a.getString(R.string.chat_not_me), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(rows(self).isEmpty());
    }

    @Test
    public void sendsTextPhraseAndEmoji() throws Exception {
        ChatActivity a = chat("1001", "uid=1003");
        int n = rows(a).size();
        // Surrounding whitespace is trimmed. Until idle() runs, the row has a temporary
        // "digits,digits" id and isLoading "1". After the reply it has a numeric id and an empty
        // isLoading.
        send(a, "  hi there \t");
        MessageBean sent = rows(a).get(n);
        assertTrue(sent.getId().matches("\\d+,\\d+"));
        assertEquals("1", sent.getIsLoading());
        idle();
        assertTrue(sent.getId().matches("\\d+") && sent.getIsLoading().isEmpty());
        assertEquals("hi there", sent.getContent());
        // Whitespace-only input adds no row.
        send(a, " \n ");
        assertEquals(n + 1, rows(a).size());
        // The peer's updateUnread push marks the already-sent row object as read.
        as("1003", "chat/updateUnread", "1001", "");
        assertEquals(1, sent.getIs_read());
        later(50);
        // Tapping the first quick phrase sends its text as a new message.
        a.<RecyclerView>findViewById(R.id.yjhRecyclerView).getChildAt(0).performClick();
        idle();
        assertEquals("Hi, is this car still available?", last(rows(a)).getContent());
        a.findViewById(R.id.send_emjon).performClick();
        later(50);
        ViewPager pager = a.findViewById(R.id.face_viewpager);
        GridView g = (GridView) pager.getChildAt(0);
        EditText editor = a.findViewById(R.id.text_editor);
        editor.setText("a");
        editor.setSelection(1);
        // Face 0 inserts a two-char surrogate pair at the cursor after "a". Face 23 then removes
        // the whole pair, not just one char.
        g.getAdapter().getView(0, null, g).findViewById(R.id.face_img).performClick();
        assertEquals("a\uD83D\uDE00", editor.getText().toString());
        g.getAdapter().getView(23, null, g).findViewById(R.id.face_img).performClick();
        assertEquals("a", editor.getText().toString());
        // Moving to page 1 must move the selected dot with it.
        pager.setCurrentItem(1);
        LinearLayout dots = a.findViewById(R.id.face_dots_container);
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());
    }

    @Test
    public void failedSendIsMarkedAndRetriedInTheSameRow() {
        ChatActivity a = chat("1001", "uid=1003");
        // With the server unreachable the send fails and the row is marked with isLoading "2".
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        send(a, "retry me");
        idle();
        MessageBean failed = last(rows(a));
        assertEquals("2", failed.getIsLoading());
        EasyConfig.getInstance().setServer(server.url());
        int n = rows(a).size();
        // Retrying from ivFail must reuse that row: the count stays n and the same object gets a
        // numeric id.
        row(a, n - 1, R.id.ivFail).performClick();
        idle();
        assertEquals(n, rows(a).size());
        assertTrue(failed.getId().matches("\\d+") && failed.getIsLoading().isEmpty());
    }

    @Test
    public void pullingDownPrependsOlderPages() throws Exception {
        // The chat opens as 1002, and the id of the first row is the oldest loaded.
        ChatActivity a = chat("1002", "uid=1001");
        String oldest = rows(a).get(0).getId();
        SwipeRefreshLayout pull = a.findViewById(R.id.refreshLayout);
        // The refresh listener is read from the private mListener field and called directly, as a
        // pull gesture would call it.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((OnRefreshListener) f.get(pull)).onRefresh();
        idle();
        int n = rows(a).size();
        assertTrue(n > 20);
        // The old first row now sits at n − 20, so everything before it is the prepended page. Ids
        // must rise strictly as longs across the list, so the merge has no duplicates and keeps
        // order.
        assertEquals(oldest, rows(a).get(n - 20).getId());
        for (int i = 1; i < n; i++) assertTrue(Long.parseLong(rows(a).get(i - 1).getId()) < Long.parseLong(rows(a).get(i).getId()));
        // A pull that fails must stop the spinner, show the network-error toast and leave the rows
        // unchanged.
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        pull.setRefreshing(true);
        ((OnRefreshListener) f.get(pull)).onRefresh();
        idle();
        EasyConfig.getInstance().setServer(server.url());
        assertFalse("a failed pull stops the spinner", pull.isRefreshing());
        assertEquals(a.getString(R.string.http_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(n, rows(a).size());
    }

    @Test
    public void carCardIsShownAndSentOnce() {
        // carData=101&cap=1 shows the card preview above the input.
        ChatActivity a = chat("1001", "uid=1003&carData=101&cap=1");
        assertEquals(View.VISIBLE, a.findViewById(R.id.llCarRoot).getVisibility());
        assertEquals("Audi A6L 2024 45 TFSI", text(a, R.id.tvCarTitle));
        int n = rows(a).size();
        // Sending the card hides the preview and adds a type2 2 row whose text is the title and
        // price on two lines.
        a.findViewById(R.id.btnCarSendCar).performClick();
        idle();
        assertEquals(View.GONE, a.findViewById(R.id.llCarRoot).getVisibility());
        assertEquals(2, last(rows(a)).getType2());
        assertEquals("Audi A6L 2024 45 TFSI\n$59,200", ((TextView) row(a, n, R.id.tvContent)).getText().toString());
        // The next text adds only its own row, n + 2 in all, so the card is not sent again.
        send(a, "card above");
        idle();
        assertEquals(n + 2, rows(a).size());
        RecyclerView menu = a.findViewById(R.id.menuRecycler);
        a.findViewById(R.id.add_menu).performClick();
        later(50);
        menu.getChildAt(2).performClick(); // "cheyuan" ("shipin" dropped)
        // The car-picker page replies with id 103, which adds one more row (n + 3). The url
        // checked is the page that was opened.
        assertEquals("car/carUser/chatSendCar?nav=1&touid=1003&carInfoId=", web("{\"status\":\"success\",\"content\":{\"id\":103}}"));
        later(500);
        assertEquals(n + 3, rows(a).size());
        menu.getChildAt(4).performClick();
        assertEquals("tadder/pubPenny?nav=0&targetId=1003", next().getStringExtra("url"));
        // a type 3 card (no preview) follows the first message
        a = chat("1001", "uid=1003&carData=77&cap=3");
        send(a, "my order");
        idle();
        assertEquals(3, last(rows(a)).getType2());
        assertEquals("my order", rows(a).get(rows(a).size() - 2).getContent());
    }
}
