/*
 * Checks the Find and Publish tabs of the main screen against the server's data. tab logs a user
 * in, sets the three home tip preferences to "1" and grants POST_NOTIFICATIONS before starting
 * MainActivity. It then taps the bottom button and returns the attached fragment of the requested
 * type. web starts the page the app has just asked for, makes that page report a JSON result over
 * its bridge, and returns the page's address, so a test can check both what was opened and how the
 * tab reacts to the answer.
 */
package com.zalmero.app.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.loadmore.LoadMoreStatus;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalmero.app.AppTest;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.activity.MainActivity;
import com.zalmero.app.webview.YCGJHtmlActivity;
import com.zalmero.librarys.base.FragmentPagerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class FindPublishTest extends AppTest {

    private static <F extends Fragment> F tab(String uid, int button, Class<F> type) {
        login(uid);
        for (String tip : new String[]{"home_tip_language", "home_tip_service", "home_tip_newservice"}) {
            SPUtils.getInstance().put(tip, "1");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = start(MainActivity.class);
        main.findViewById(button).performClick();
        idle();
        // Returns the first attached fragment of the given type; if there is none, the test fails
        // with an AssertionError naming the type.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no tab " + type);
    }

    /** The web page the app just opened answers json; returns the page's address. */
    private static String web(String json) {
        YCGJHtmlActivity page = Robolectric.buildActivity(YCGJHtmlActivity.class, next()).setup().get();
        // The address is read before the result is delivered over jsBridge.
        String url = page.getPageUrl();
        page.jsBridge.result(json);
        // Time passes after the result so the tab's response to it is in place before the caller
        // asserts.
        later(1000);
        return url;
    }

    private static String filter(int pbid, int psid, String name) {
        // Builds the relaxed JSON, with unquoted keys and single quotes, that a brand filter page
        // reports. For example, filter(2, 23, "BMW X5") gives pbid 2, psid 23 and BMW X5 as both
        // names.
        return "{status:'success',content:{pbid:" + pbid + ",psid:" + psid + ",pbname:'" + name + "',psname:'" + name + "'}}";
    }

    private static String menu(Fragment f, int id) {
        // Reads the label text inside a dropdown menu, looked up under that menu's own view.
        return ((TextView) f.getView().findViewById(id).findViewById(R.id.dropdownText)).getText().toString();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    private static void open(BaseQuickAdapter<?, ?> adapter, int position) {
        // Calls the adapter's item click listener directly with a null view, so only the position
        // decides what opens.
        adapter.getOnItemClickListener().onItemClick(adapter, null, position);
    }

    @Test
    public void findTabListsOpensRowsAndPublishes() {
        FindFragment find = tab("1001", R.id.radio_button1, FindFragment.class);
        BaseQuickAdapter<?, ?> rows = find.getAdapter();
        // The first page holds 10 rows, and the FIND_CAR_LASTID preference reads "14" once it has
        // loaded.
        assertEquals(10, rows.getData().size());
        assertEquals("14", SPUtils.getInstance().getString(AppConfig.FIND_CAR_LASTID));
        assertEquals("Model", menu(find, R.id.menuCar));
        assertEquals("Area", menu(find, R.id.menuAddress));
        View second = find.getRecyclerView().getChildAt(1);
        // The row title carries the [Wanted] prefix before the listing text.
        assertEquals("[Wanted] Wanted: 2 x Audi Q5L", ((TextView) second.findViewById(R.id.tvTitle)).getText().toString());
        // Row counts after each page returns: 9 after the detail page and 10 after the publish
        // page, so the list is reloaded from the server rather than kept.
        open(rows, 0);
        assertTrue(web("{}").contains("findcar/detail"));
        assertEquals(9, rows.getData().size());
        click(find, R.id.btnPublish);
        assertTrue(web("{}").contains("findcar/publish"));
        assertEquals(10, rows.getData().size());
    }

    @Test
    public void refreshGoesBackToPageOneAndTheLastPageEndsLoadMore() {
        FindFragment find = tab("1001", R.id.radio_button1, FindFragment.class);
        BaseQuickAdapter<?, ?> rows = find.getAdapter();
        // Loading more moves to page 2, appends 4 rows to the first 10 and ends load more.
        rows.getLoadMoreModule().loadMoreToLoading();
        idle();
        assertEquals(2, find.getPageBean().getPage());
        assertEquals(14, rows.getData().size());
        assertEquals(LoadMoreStatus.End, rows.getLoadMoreModule().getLoadMoreStatus());
        // A pull refresh resets paging to page 1 with 10 rows, and load more returns to Complete.
        find.getPUllRefreshLayout().autoRefresh();
        later(1000);
        assertEquals(1, find.getPageBean().getPage());
        assertEquals(10, rows.getData().size());
        assertEquals(LoadMoreStatus.Complete, rows.getLoadMoreModule().getLoadMoreStatus());
    }

    @Test
    public void brandFilterAppliesOnlySuccessAndNothingFoundShowsEmpty() {
        FindFragment find = tab("1001", R.id.radio_button1, FindFragment.class);
        click(find, R.id.menuCar);
        // A success result for BMW 3 Series matches no rows, so the status layout shows the empty
        // car icon.
        assertTrue(web(filter(2, 21, "BMW 3 Series")).contains("findcar/filterPbList"));
        ImageView icon = find.getStatusLayout().findViewById(R.id.statusIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.base_empty_car, shadowOf(icon.getDrawable()).getCreatedFromResId());
        click(find, R.id.menuCar);
        // A second filter, BMW X5, yields two rows, and its name becomes the menu label.
        web(filter(2, 23, "BMW X5"));
        BaseQuickAdapter<?, ?> rows = find.getAdapter();
        assertEquals(2, rows.getData().size());
        assertEquals("BMW X5", menu(find, R.id.menuCar));
        // The page opened from a row is answered with "{}" so that the tab is resumed before the
        // next filter.
        open(rows, 0);
        web("{}");
        click(find, R.id.menuCar);
        // A cancelled filter page keeps the previous filter in force, so the reload still returns
        // the same two rows and label.
        web("{status:'cancel'}");
        assertEquals("reloaded with the same filter", 2, rows.getData().size());
        assertEquals("BMW X5", menu(find, R.id.menuCar));
    }

    @Test
    public void pickingAnAreaReloadsPageOneOfThatCountry() {
        FindFragment find = tab("1001", R.id.radio_button1, FindFragment.class);
        // Page 2 is loaded first to show that picking an area starts again from page 1.
        find.getAdapter().getLoadMoreModule().loadMoreToLoading();
        idle();
        click(find, R.id.menuAddress);
        Dialog popup = ShadowDialog.getLatestDialog();
        RecyclerView areas = popup.findViewById(R.id.cityRecycler);
        // The third entry of the area popup, index 2, is Russia; picking it relabels the menu and
        // shows that country's 4 rows.
        areas.getChildAt(2).performClick();
        idle();
        assertEquals("Russia", menu(find, R.id.menuAddress));
        assertEquals(4, find.getAdapter().getData().size());
    }

    @Test
    public void publishRefusedByTheAuthCheckShowsTheDialogOnly() {
        // User 1002 is refused by the server's auth check. Publishing shows the verify dialog and
        // starts nothing, and confirming opens the Auth/authIndex page.
        FindFragment find = tab("1002", R.id.radio_button1, FindFragment.class);
        click(find, R.id.btnPublish);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please verify your identity before publishing",
                ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
        assertNull(next());
        dialog.findViewById(R.id.tvDialogConfirm).performClick();
        assertTrue(next().getStringExtra("url").startsWith("Auth/authIndex"));
    }

    @Test
    public void publishTabPagesTitlesFilterAndPublish() throws Exception {
        // User 1004 has 3 cars on sale and 1 withdrawn, and the tab titles show these as counts in
        // brackets.
        PublishFragment publish = tab("1004", R.id.radio_button2, PublishFragment.class);
        ViewPager pager = publish.getView().findViewById(R.id.viewPager);
        FragmentPagerAdapter<?> pages = (FragmentPagerAdapter<?>) pager.getAdapter();
        PublishOfferFragment onSale = (PublishOfferFragment) pages.getItem(0);
        SlidingTabLayout tabs = publish.getView().findViewById(R.id.tabLayout);
        assertEquals("On sale (3)", tabs.getTitleView(0).getText().toString());
        assertEquals("Withdrawn (1)", tabs.getTitleView(1).getText().toString());
        assertEquals("Model", menu(publish, R.id.menuCar1));
        assertEquals(3, onSale.getAdapter().getData().size());
        assertEquals(1, ((PublishOfferFragment) pages.getItem(1)).getAdapter().getData().size());
        open(onSale.getAdapter(), 0);
        // On-sale rows open the car/detail page.
        assertTrue(next().getStringExtra("url").startsWith("car/detail"));
        click(publish, R.id.menuCar1);
        // The publish tab's filter opens the car/ filter page with nav=1 and status=0; Audi, pbid
        // 1, narrows the on-sale list to 1 row.
        assertTrue(web(filter(1, 0, "Audi")).contains("car/filterPbList?nav=1&status=0"));
        assertEquals("Audi", menu(publish, R.id.menuCar1));
        assertEquals(1, onSale.getAdapter().getData().size());
        // The withdrawn page is selected first to show that publishing returns the pager to page
        // 0.
        pager.setCurrentItem(1);
        click(publish, R.id.btnPublish);
        // The car is published on the server before the publish page reports success, so the
        // on-sale count then reads 4.
        post("car/publishCar", "token=tok1004&car=104");
        assertTrue(web("{\"status\":\"success\"}").contains("car/publish/publishCar"));
        assertEquals(0, pager.getCurrentItem());
        assertEquals("On sale (4)", tabs.getTitleView(0).getText().toString());
    }
}
