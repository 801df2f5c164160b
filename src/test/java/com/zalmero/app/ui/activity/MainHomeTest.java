/*
 * Tests MainActivity's tab pager, unread dot, publish and call routing, links and language switch,
 * as well as HomeFragment's lists and banner and the brand, series and search screens. main() logs
 * a user in and starts MainActivity, waiting 500 for its first loads. dot() reads the badge view
 * from layout_root. click() forces a measure and layout so a RecyclerView holds view holders to
 * click. Tests that break the server address restore server.url() right after starting.
 */
package com.zalmero.app.ui.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyConfig;
import com.stx.xhb.androidx.XBanner;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.fragment.FindFragment;
import com.zalmero.app.ui.fragment.HomeFragment;
import com.zalmero.librarys.base.FragmentPagerAdapter;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class MainHomeTest extends AppTest {

    private static MainActivity main(String uid) {
        login(uid);
        MainActivity main = start(MainActivity.class);
        later(500);
        return main;
    }

    /** The unread-messages dot's text, "" when hidden. */
    private static String dot(MainActivity main) {
        // The badge is taken as layout_root's child at index 2, and a hidden badge counts as "".
        TextView dot = (TextView) main.layout_root.getChildAt(2);
        return dot.getVisibility() == View.VISIBLE ? dot.getText().toString() : "";
    }

    private static void click(RecyclerView rv, int position) {
        // Measuring and laying the list out at 1000×3000 creates holders without a window. A
        // position outside that area still returns null and throws.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 3000);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void mainTabsDotsPublishCallAndBack() {
        MainActivity main = main("1001");
        ViewPager pager = main.findViewById(R.id.viewPager);
        FragmentPagerAdapter<?> adapter = (FragmentPagerAdapter<?>) pager.getAdapter();
        assertTrue(adapter.getShowFragment() instanceof HomeFragment);
        // User 1001 starts with 4 unread, shown both on the dot and as the JPush badge number.
        assertEquals("4", dot(main));
        assertEquals(4, JPushInterface.getBadgeNumber(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.radio_button2).getVisibility());
        main.findViewById(R.id.radio_button1).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(adapter.getShowFragment() instanceof FindFragment);
        // Drops one queued intent, if any, so the next check reads the publish page.
        next();
        main.findViewById(R.id.radio_button2).performClick();
        later(200);
        // The publish button opens the publish page and leaves tab 1 checked, so it does not
        // switch tabs.
        assertEquals("car/publish/publishCar?nav=0&type=0", next().getStringExtra("url"));
        assertTrue(((RadioButton) main.findViewById(R.id.radio_button1)).isChecked());
        // A "notify" broadcast with type2 9 and status connect must open the call screen for
        // channel ch1.
        main.sendBroadcast(new Intent("notify").putExtra("obj", "{type2:9,extraobj:{status:connect,channelId:ch1}}"));
        idle();
        assertEquals("ch1", next().getStringExtra("channel"));
        main.findViewById(R.id.radio_button3).performClick();
        main.findViewById(R.id.radio_button0).performClick();
        idle();
        assertTrue(adapter.getShowFragment() instanceof HomeFragment);
        // The first back press only shows a toast; the second one finishes the activity.
        main.onBackPressed();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void redDotTextFor0AndOver99() throws Exception {
        // 1003 has no unread messages, so the dot is hidden.
        assertEquals("", dot(main("1003")));
        // 120 messages to 1000 put its unread count over 99, which is shown as "99+". The finally
        // block deletes both directions so later tests see the original counts.
        for (int i = 0; i < 120; i++) post("chat/chatSendMessage", "token=tok1003&uid=1000&type=0&content=m" + i);
        try {
            assertEquals("99+", dot(main("1000")));
        } finally {
            post("chat/deleteMessage", "token=tok1000&uid=1003");
            post("chat/deleteMessage", "token=tok1003&uid=1000");
        }
    }

    @Test
    public void linksAndDefaultTab() {
        login("1001");
        // defaultTabTag "me" selects page 4, and the link to s/102 opens the detail page for car
        // 102.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("defaultTabTag", "me")
                .putExtra("link", server.url() + "s/102");
        MainActivity main = start(MainActivity.class, intent);
        sleep(300);
        later(500);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("car/detail?nav=1&id=102", next().getStringExtra("url"));
        // The url parameter is an encoded InterLgt URI whose own url is percent-encoded. The page
        // finally opened gets the decoded "activity/index".
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("zalmero://splash/webopen?url="
                + Uri.encode("InterLgt://open/htmlcontainer?url=activity%2Findex")));
        main.onNewIntent(intent);
        later(500);
        assertEquals("activity/index", next().getStringExtra("url"));
    }

    @Test
    public void homeTabFillsAndOpens() {
        // With versionCode 2 set before start, the first queued intent is the upgrade page.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.zalmero.app").versionCode = 2;
        SPUtils.getInstance("home").put("index_guider_alert", 1);
        MainActivity main = main("1001");
        assertEquals("activity/upgrade", next().getStringExtra("url"));
        View home = main.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("Featured cars", ((TextView) home.findViewById(R.id.listTitle)).getText().toString());
        RecyclerView cars = home.findViewById(R.id.carRecyclerView);
        // The car list's item at position 2 has view type 2.
        assertEquals(2, cars.getAdapter().getItemViewType(2));
        click(cars, 0);
        assertEquals("car/detail?nav=1&id=101", next().getStringExtra("url"));
        click(home.findViewById(R.id.brandRecycler), 0);
        assertEquals("1", next().getStringExtra("pbid"));
        RecyclerView hot = home.findViewById(R.id.brandRecycler);
        // The last hot-brand item opens the full brand list rather than a brand.
        click(hot, hot.getAdapter().getItemCount() - 1);
        assertEquals(".ui.activity.SelectBrandListActivity", nextClass());
        click(home.findViewById(R.id.conditionsRecycler), 0);
        assertEquals("service/logistics?nav=1", next().getStringExtra("url"));
        // The second condition opens no page but shows a coming-soon dialog.
        click(home.findViewById(R.id.conditionsRecycler), 1);
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent);
        assertEquals("Supply-chain finance is coming soon.", tip.getText().toString());
        // A banner click must open its page and add one ad click for a1 on the server.
        int clicks = server.adClicks("a1");
        XBanner banner = home.findViewById(R.id.bannerView);
        banner.measure(0, 0);
        banner.layout(0, 0, 1000, 300);
        banner.findViewById(R.id.image_iv).performClick();
        idle();
        assertEquals("activity/index?nav=1", next().getStringExtra("url"));
        assertEquals(clicks + 1, server.adClicks("a1"));
        home.findViewById(R.id.ivService).performClick();
        assertEquals("message/support?nav=1", next().getStringExtra("url"));
        home.findViewById(R.id.llSearch).performClick();
        assertEquals("Search brand or series", next().getStringExtra("defHint"));
    }

    @Test
    public void homeErrorRetryAndLanguage() {
        // The home load fails, so the retry view shows. After the server is restored, tapping
        // retry hides its parent.
        EasyConfig.getInstance().setServer("http://127.0.0.1:1/");
        MainActivity main = main("1001");
        EasyConfig.getInstance().setServer(server.url());
        View retry = main.findViewById(R.id.statusRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        idle();
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());
        main.findViewById(R.id.ivMenu).performClick();
        // Choosing Russian stores "ru", finishes this activity and starts a new MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLangRu).performClick();
        idle();
        assertEquals("ru", AppConfig.getLanguageNet());
        assertTrue(main.isFinishing());
        assertEquals(".ui.activity.MainActivity", nextClass());
    }

    @Test
    public void brandsSeriesAndTheirRoutes() {
        login("1001");
        SelectBrandListActivity brands = start(SelectBrandListActivity.class);
        // Child 1 of llGroups is the brand list; its first brand opens the series screen.
        click((RecyclerView) ((ViewGroup) brands.findViewById(R.id.llGroups)).getChildAt(1), 0);
        SelectHomePsListActivity series = start(SelectHomePsListActivity.class, next());
        assertEquals("Audi", ((TextView) series.findViewById(R.id.tbTitle)).getText().toString());
        click(series.findViewById(R.id.recyclerView), 1);
        // Series position 1 builds the search URL with pbid=1 and psid=12.
        assertEquals("search/index?nav=1&pbid=1&psid=12", next().getStringExtra("url"));
    }

    @Test
    public void searchKeywordOrHint() {
        SearchEditActivity search = start(SearchEditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SearchEditActivity.class).putExtra("keyss", "宝马").putExtra("defHint", "奥迪"));
        EditText edit = search.findViewById(R.id.etSearch);
        // With a keyword, the search uses it, percent-encoded as UTF-8. Once the field is emptied,
        // the defHint value is searched instead.
        edit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("car/search?nav=1&keyword=%E5%AE%9D%E9%A9%AC", next().getStringExtra("url"));
        edit.setText("");
        search.findViewById(R.id.tvSearch).performClick();
        assertEquals("car/search?nav=1&keyword=%E5%A5%A5%E8%BF%AA", next().getStringExtra("url"));
    }
}
