/*
 * Hosts two PublishOfferFragment pages, created with arguments 0 and 2, in a ViewPager with a
 * sliding tab bar, and gives each page its own dropdown that opens a routed filter page. Tab
 * titles and the status values used by the filters arrive later through setTabTitle, so the
 * dropdown clicks require it to have been called with at least two entries. A filter result goes
 * back to the matching page's refreshData, and the chosen name becomes that page's dropdown label.
 * The publish button opens a publish page and, when it returns, switches to the first page and
 * reloads it. Only the dropdown of the selected page is shown.
 */
package com.zalmero.app.ui.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.http.api.main.PublishIndexApi;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.AppFragment;
import com.zalmero.app.ui.base.TitleBarFragment;
import com.zalmero.app.widget.layout.StatusLayout;
import com.zalmero.app.widget.view.DropdownMenu;
import com.zalmero.librarys.base.FragmentPagerAdapter;
import com.zalmero.librarys.base.action.HandlerAction;

import java.util.List;
import java.util.Map;

//发布车源
public class PublishFragment extends TitleBarFragment<AppActivity> {

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    private RelativeLayout menuLayout;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private StatusLayout statusLayout;
    private RelativeLayout titleBar;
    private DropdownMenu menuCar1, menuCar2;
    /**
     * Index of the selected page, written and read only in onPageSelected.
     */
    private int defPage;
    private List<PublishIndexApi.DataBean.StatusBean> statusList;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    /**
     * Copies of each page's brand list, taken right before opening its filter page.
     */
    private List<PublishIndexApi.DataBean.BrandBean> brandList1, brandList2;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_publish;
    }

    @Override
    protected void initView() {
        menuLayout = findViewById(R.id.menuLayout);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        statusLayout = findViewById(R.id.statusLayout);
        menuCar1 = findViewById(R.id.menuCar1);
        menuCar1.setTextBold();
        menuCar2 = findViewById(R.id.menuCar2);
        menuCar2.setTextBold();
        titleBar = findViewById(R.id.titleBar);
        ImmersionBar.setTitleBar(getActivity(), statusLayout);
        titleBar.setVisibility(View.VISIBLE);
        setOnClickListener(R.id.menuCar1, R.id.menuCar2, R.id.btnPublish);
    }

    @Override
    protected void initData() {
        // Marks the screen complete at once; no loading state is shown while the pages start.
        showStatusComplete();
        mPagerAdapter = new FragmentPagerAdapter<AppFragment<?>>(this);
        // Pager index 0 holds getInstance(0) and index 1 holds getInstance(2). The click handlers
        // cast getItem(0) and getItem(1) back to PublishOfferFragment, so both pages must stay of
        // that type. Titles stay empty until setTabTitle runs.
        mPagerAdapter.addFragment(PublishOfferFragment.getInstance(0), "");
        mPagerAdapter.addFragment(PublishOfferFragment.getInstance(2), "");
        viewPager.setAdapter(mPagerAdapter);
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching pages swaps which dropdown is visible; the analytics event is sent
                // only when page 0 is selected.
                defPage = position;

                if (defPage == 0) {
                    MobStart.event(getAttachActivity(), "InterLgt_SY_FBCY_ZTSX_C");
                    menuCar1.setVisibility(View.VISIBLE);
                    menuCar2.setVisibility(View.GONE);
                } else {
                    menuCar2.setVisibility(View.VISIBLE);
                    menuCar1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Marks tab 0 as selected in the tab bar at start.
        tabLayout.onPageSelected(0);
    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    /**
     * Returns null for every name.
     */
    @Override
    public String getString(String name) {
        return null;
    }

    /**
     * Sets the title of tab i from entry i and keeps the list for the filter clicks, which read
     * entries 0 and 1. The list should hold no more entries than there are tabs, which is two.
     */
    public void setTabTitle(List<PublishIndexApi.DataBean.StatusBean> statusList) {
        this.statusList = statusList;
        for (int i = 0; i < statusList.size(); i++) {
            tabLayout.getTitleView(i).setText(statusList.get(i).getN());
        }
        showStatusComplete();
    }

    /**
     * Lets the pages or the host set a dropdown label from outside.
     */
    public void initModelName1(String name) {
        menuCar1.setText(name);
    }

    public void initModelName2(String name) {
        menuCar2.setText(name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuCar1:
                MobStart.event(getAttachActivity(), "InterLgt_SY_FBCY_CXSX_C");
                // The brand list is serialized to JSON and URL-encoded into the content parameter.
                // The filter path, carrying entry 0's status value, is URL-encoded as the url
                // parameter.
                brandList1 = ((PublishOfferFragment) mPagerAdapter.getItem(0)).getBrandList();
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("car/filterPbList?nav=1&status=" + statusList.get(0).getV())
                        + "&content=" + EncodeUtils.urlEncode(GsonUtils.toJson(brandList1)))
                        .call(getActivity(), new Callback() {
                            @Override
                            public void onResult(Map<String, Object> resultData) {
                                // Only a "success" status is applied; any other result leaves the
                                // page and label unchanged. Prefixing "" turns whatever type the
                                // map holds into text, and a missing key becomes "null".
                                if (resultData.get("status").equals("success")) {
                                    Map<String, Object> maps = (Map<String, Object>) resultData.get("content");
                                    String pbid = "" + maps.get("pbid");
                                    String psid = "" + maps.get("psid");
                                    String pbname = (String) maps.get("pbname");
                                    String psname = (String) maps.get("psname");
//                                    重新请求
                                    ((PublishOfferFragment) mPagerAdapter.getItem(0)).refreshData(pbid, psid);
                                    // The label follows the selection depth. pbid "0" restores the
                                    // page's default model name. Otherwise psid "0" shows the
                                    // brand name, for example pbid "12" with psid "0" shows
                                    // pbname, and any other psid shows the series name.
                                    if (TextUtils.equals(pbid, "0")) {
                                        menuCar1.setText(((PublishOfferFragment) mPagerAdapter.getItem(0)).getDefModelName());
                                    } else {
                                        if (TextUtils.equals(psid, "0")) {
                                            menuCar1.setText(pbname);
                                        } else {
                                            menuCar1.setText(psname);
                                        }
                                    }
                                }
                            }
                        });
                break;

            case R.id.menuCar2:
                MobStart.event(getAttachActivity(), "InterLgt_SY_FBCY_CXSX_C");
                // Same flow for page 1, using entry 1's status value and the second dropdown.
                brandList2 = ((PublishOfferFragment) mPagerAdapter.getItem(1)).getBrandList();
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("car/filterPbList?nav=1&status=" + statusList.get(1).getV())
                        + "&content=" + EncodeUtils.urlEncode(GsonUtils.toJson(brandList2)))
                        .call(getActivity(), new Callback() {
                            @Override
                            public void onResult(Map<String, Object> resultData) {
                                if (resultData.get("status").equals("success")) {
                                    Map<String, Object> maps = (Map<String, Object>) resultData.get("content");
                                    String pbid = "" + maps.get("pbid");
                                    String psid = "" + maps.get("psid");
                                    String pbname = (String) maps.get("pbname");
                                    String psname = (String) maps.get("psname");
//                                    重新请求
                                    ((PublishOfferFragment) mPagerAdapter.getItem(1)).refreshData(pbid, psid);
                                    if (TextUtils.equals(pbid, "0")) {
                                        menuCar2.setText(((PublishOfferFragment) mPagerAdapter.getItem(1)).getDefModelName());
                                    } else {
                                        if (TextUtils.equals(psid, "0")) {
                                            menuCar2.setText(pbname);
                                        } else {
                                            menuCar2.setText(psname);
                                        }
                                    }
                                }
                            }
                        });
                break;


            case R.id.btnPublish:
                MobStart.event(getAttachActivity(), "InterLgt_SY_FBCY_FB_C");
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("car/publish/publishCar?nav=0&type=0"))
                        .call(getActivity(), new Callback() {
                            @Override
                            public void onResult(Map<String, Object> resultData) {
                                // Runs for any result, success or not, and waits 500 ms before
                                // switching to page 0 and reloading it.
                                HandlerAction.HANDLER.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(0);
                                        ((PublishOfferFragment) mPagerAdapter.getItem(0)).refreshData();
                                    }
                                }, 500);
                            }
                        });
                break;
            default:
                break;
        }
    }
}
