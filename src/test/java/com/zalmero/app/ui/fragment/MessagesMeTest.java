/*
 * Exercises the Messages and Me tabs and the language and settings screens against a StubServer
 * started on port 0 for each test. Its address is set both on EasyConfig and as the zalmero.server
 * system property. tab builds MainActivity, taps a bottom button, drains every intent started
 * during loading and returns the fragment's view. back pauses and resumes the activity so the tab
 * runs its resume path again. Messages reach the server through post, and pushed messages go
 * through pushed.
 */
package com.zalmero.app.ui.fragment;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyConfig;
import com.zalmero.app.*;
import com.zalmero.app.http.api.main.HomeMessageApi.DataBean.ListDTO;
import com.zalmero.app.http.api.main.MeIndexApi.DataBean.ActionsDTO;
import com.zalmero.app.manager.app.*;
import com.zalmero.app.ui.activity.*;
import com.zalmero.app.ui.adapter.main.*;

import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.StubServer;

public class MessagesMeTest extends AppTest {
    /**
     * This test's server; settingsAndLogoutAfterConfirmAndSuccess stops it and then starts a new
     * one in its place.
     */
    private StubServer own;
    /**
     * Controller of the MainActivity built by the latest tab call, used by back and to read the
     * window's views.
     */
    private ActivityController<MainActivity> main;

    // a server per test: the jobs change its state
    @Before
    public void ownServer() throws Exception {
        own = StubServer.start(0);
        EasyConfig.getInstance().setServer(own.url());
        System.setProperty("zalmero.server", own.url());
    }

    @After
    public void stopServer() {
        own.stop();
    }

    private View tab(int radio, Class<? extends Fragment> type) {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(radio).performClick();
        idle();
        while (next() != null) ;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        // null when no fragment of that type is attached.
        return null;
    }

    private void back() {
        main.pause().resume();
        idle();
    }

    private void send(String from, String text) throws Exception {
        // Sends a text chat message to user 1001 as the given sender, authenticated with that
        // sender's tok-prefixed token.
        post("chat/chatSendMessage", "token=tok" + from + "&uid=1001&type=0&content=" + text);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static int vis(View v, int id) {
        return v.findViewById(id).getVisibility();
    }

    private static void dialog(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private static <V extends View> V row(RecyclerView list, int position, int id) {
        // The row at this position must be laid out, since findViewHolderForAdapterPosition has no
        // holder for other positions.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void messagesTab() throws Exception {
        login("1001");
        View v = tab(R.id.radio_button3, MessageFragment.class);
        RecyclerView list = v.findViewById(R.id.recyclerView);
        List<ListDTO> rows = ((MessageAdapter) list.getAdapter()).getData();
        // List position 0 is a header holding a nested list of 2 items, so data row i sits at list
        // position i + 1; for example, position 1 opens the chat with 1002, which is rows.get(0).
        assertEquals(3, rows.size());
        assertEquals(VISIBLE, vis(v, R.id.ivSetting));
        RecyclerView head = row(list, 0, R.id.headRecyclerView);
        assertEquals(2, head.getAdapter().getItemCount());

        row(list, 1, R.id.rootView).performClick();
        assertEquals("1002", next().getStringExtra("uid"));
        back();
        // Coming back from the chat leaves that row's unread count at 0.
        assertEquals(0, rows.get(0).getUnreadNum());

        head.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("message/notice?nav=1", next().getStringExtra("url"));
        // A message from 1003 moves its conversation to the top after a resume. One from 1002 is
        // delivered through pushed with the server's pushes for 1001, with no resume.
        send("1003", "top");
        back();
        assertEquals("top", rows.get(0).getContent());
        send("1002", "push");
        pushed(own.pushes("1001"));
        assertEquals("push", rows.get(0).getContent());

        // Clear read zeroes every unread count and sets readMessage in the main_tab preferences.
        v.findViewById(R.id.tvClearRead).performClick();
        later(2000);
        for (ListDTO r : rows) assertEquals(0, r.getUnreadNum());
        assertTrue(SPUtils.getInstance("main_tab").getBoolean("readMessage"));
        // The customer service and settings icons each start a screen.
        for (int id : new int[]{R.id.ivKeFu, R.id.ivSetting}) {
            v.findViewById(id).performClick();
            assertNotNull(next());
        }

        // the second delete finds nothing: fails
        View delete = row(list, 2, R.id.btnDelete);
        // List position 2 is data row 1. The first tap shows a loading dialog; after both taps the
        // dialog is closed and the rows left are 1002 and 1000.
        delete.performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        delete.performClick();
        idle();
        assertFalse(loading.isShowing());
        assertEquals(2, rows.size());
        assertEquals("1002", rows.get(0).getUid());
        assertEquals("1000", rows.get(1).getUid());
    }

    @Test
    public void shieldedUnreadRowShowsDotNotCount() throws Exception {
        login("1002");
        // 1003 messages 1002, whose conversation with 1003 is shielded.
        post("chat/chatSendMessage", "token=tok1003&uid=1002&type=0&content=hi");
        RecyclerView list = tab(R.id.radio_button3, MessageFragment.class).findViewById(R.id.recyclerView);
        assertEquals(1, ((MessageAdapter) list.getAdapter()).getData().get(0).getIsShield());
        // A shielded unread row shows the red dot and hides the numeric count.
        assertEquals(VISIBLE, row(list, 1, R.id.iv_m_red).getVisibility());
        assertEquals(GONE, row(list, 1, R.id.tvNum).getVisibility());
    }

    @Test
    public void meTab() throws Exception {
        login("1001");
        View v = tab(R.id.radio_button4, MeFragment.class);
        assertEquals("张伟", text(v, R.id.tvVipUserName));
        assertEquals("Beijing", text(v, R.id.tvVipAddress));
        assertEquals(VISIBLE, vis(v, R.id.ivVip));
        assertEquals(1, ((RecyclerView) v.findViewById(R.id.tagVipRecyclerView)).getAdapter().getItemCount());
        assertEquals(VISIBLE, vis(v, R.id.btnVersion));
        // Scrolling the page down 300 pixels brings up the top title bar.
        v.findViewById(R.id.scrollView).scrollTo(0, 300);
        assertEquals(VISIBLE, vis(v, R.id.llTopTitle));

        v.findViewById(R.id.clVipUser).performClick();
        assertEquals("car/carUser/carUserInfo?nav=1&uid=1001", next().getStringExtra("url"));
        // After car 102 is collected on the server and the tab resumes, the first entry of the
        // first group has a v2 of "2".
        post("car/carCollect", "token=tok1001&id=102");
        back();
        RecyclerView menu = v.findViewById(R.id.recyclerView);
        List<List<ActionsDTO>> groups = ((MeAdapter) menu.getAdapter()).getData();
        assertEquals("2", groups.get(0).get(0).getV2());
        v.findViewById(R.id.ivSetting).performClick();
        assertEquals(".ui.activity.SettingActivity", nextClass());

        // Taps every item of every menu group. tcdl needs its dialog confirmed first, each item
        // must start an activity, and only yyhb opens LanguageSetActivity.
        for (int g = 0; g < groups.size(); g++) {
            RecyclerView items = row(menu, g, R.id.recyclerView);
            for (int i = 0; i < groups.get(g).size(); i++) {
                String t = groups.get(g).get(i).getT();
                items.findViewHolderForAdapterPosition(i).itemView.performClick();
                if (t.equals("tcdl")) dialog(R.id.tvDialogConfirm);
                Intent started = next();
                assertNotNull(t, started);
                assertEquals(t.equals("yyhb"), started.getComponent().getClassName().endsWith("LanguageSetActivity"));
            }
        }
        // After the confirmed tcdl, the stored user token is empty.
        assertEquals("", UserConfig.getInstance().getUserToken());
    }

    @Test
    public void meHeaderVipOrPlainWithOrWithoutBadge() {
        login("1003");
        View v = tab(R.id.radio_button4, MeFragment.class);
        // 1003 gets the VIP header without the ivVip icon and with two tags; 1002 gets the non-VIP
        // header instead.
        assertEquals(GONE, vis(v, R.id.ivVip));
        assertEquals(2, ((RecyclerView) v.findViewById(R.id.tagVipRecyclerView)).getAdapter().getItemCount());
        login("1002");
        v = tab(R.id.radio_button4, MeFragment.class);
        assertEquals(VISIBLE, vis(v, R.id.clNoVipUser));
        assertEquals(GONE, vis(v, R.id.clVipUser));
        assertEquals("Иван Петров", text(v, R.id.tvNoVipUserName));
        assertEquals("Moscow", text(v, R.id.tvNoVipAddress));
    }

    @Test
    public void languageSetRestartsAndRequestsFollow() {
        login("1001");
        LanguageSetActivity set = start(LanguageSetActivity.class);
        assertEquals(R.id.rbEn, ((RadioGroup) set.findViewById(R.id.rgLanguage)).getCheckedRadioButtonId());
        // Choosing Russian stores ru as the network language, finishes the screen and starts
        // MainActivity again.
        set.findViewById(R.id.rbRu).performClick();
        assertEquals("ru", AppConfig.getLanguageNet());
        assertTrue(set.isFinishing());
        assertEquals(".ui.activity.MainActivity", nextClass());
        // The server's data and the bottom tab labels now come back in Russian.
        View v = tab(R.id.radio_button4, MeFragment.class);
        assertEquals("Пекин", text(v, R.id.tvVipAddress));
        assertEquals("Профиль", text(main.get().getWindow().getDecorView(), R.id.radio_button4));
    }

    @Test
    public void settingsAndLogoutAfterConfirmAndSuccess() throws Exception {
        login("1001");
        SettingActivity set = start(SettingActivity.class);
        set.findViewById(R.id.tvAbout).performClick();
        assertEquals("about/index?nav=1", next().getStringExtra("url"));
        set.findViewById(R.id.tvHide).performClick();
        assertEquals("privacySet/index?nav=1", next().getStringExtra("url"));
        set.findViewById(R.id.tvCancel).performClick();
        assertEquals("Delete account", text(start(CancelInfoActivity.class, next()).getWindow().getDecorView(), R.id.tbTitle));

        // Cancelling the confirmation does nothing. With the server stopped, a confirmed logout
        // starts nothing and keeps the token.
        set.findViewById(R.id.tvLogout).performClick();
        dialog(R.id.tvDialogCancel);
        own.stop();
        set.findViewById(R.id.tvLogout).performClick();
        dialog(R.id.tvDialogConfirm);
        assertNull(next());
        assertEquals("tok1001", UserConfig.getInstance().getUserToken());
        // With a fresh server, a confirmed logout clears the token and opens LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        ownServer();
        set.findViewById(R.id.tvLogout).performClick();
        dialog(R.id.tvDialogConfirm);
        Intent login = next();
        assertEquals(".ui.activity.LoginActivity", login.getComponent().getShortClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", UserConfig.getInstance().getUserToken());
    }
}
