/*
 * Builds the home screen. initView binds the views, sizes the status-bar spacer and the banner,
 * and sets up the car grid and pull-to-refresh. initData then calls loadInit once, and its single
 * home-index request fills the banner, brand, condition and action grids, the car list, the search
 * hint and the service route. The isInitLoad flag is cleared when that request ends, whether it
 * succeeds or fails. Once cleared, initData no longer reloads, and onResume refreshes when more
 * than four hours have passed since the time saved on the last successful load. Showing the hidden
 * fragment again scrolls to the top and refreshes.
 */
package com.zalmero.app.ui.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.language.MultiLanguages;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.luck.picture.lib.utils.DensityUtil;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.souche.android.router.core.Router;
import com.stx.xhb.androidx.XBanner;
import com.zalmero.app.R;
import com.zalmero.app.dialog.CommonDialog;
import com.zalmero.app.dialog.HomeLanguagePopup;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.api.AdClickApi;
import com.zalmero.app.http.api.car.CarCollectApi;
import com.zalmero.app.http.api.main.HomeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.ActivityManager;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.activity.MainActivity;
import com.zalmero.app.ui.activity.SearchEditActivity;
import com.zalmero.app.ui.activity.SelectBrandListActivity;
import com.zalmero.app.ui.activity.SelectHomePsListActivity;
import com.zalmero.app.ui.adapter.main.HomeActionAdapter2;
import com.zalmero.app.ui.adapter.main.HomeBrandAdapter;
import com.zalmero.app.ui.adapter.main.HomeConditionsAdapter;
import com.zalmero.app.ui.adapter.main.HomeContentAdapter;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.TitleBarFragment;
import com.zalmero.app.util.DpUtils;
import com.zalmero.app.widget.layout.MRefreshLayout;
import com.zalmero.app.widget.layout.StatusLayout;
import com.zalmero.librarys.base.action.HandlerAction;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class HomeFragment extends TitleBarFragment<AppActivity> {

    private CardView bannerRoot;
    private XBanner bannerView;
    private HomeContentAdapter homeContentAdapter;
    private RecyclerView carRecyclerView;

    /**
     * The brand and action adapters are rebuilt on every successful load that has entries, so item
     * clicks always read from the response that built them.
     */
    private RecyclerView brandRecycler, actionRecycler, conditionsRecycler;
    private BaseQuickAdapter brandAdapter, actionAdapter;
    private HomeConditionsAdapter condintionsAdapter;
    private AppBarLayout appBarLayout;
    private MRefreshLayout refreshLayout;
    private StatusLayout statusLayout;
    /**
     * Copied from each successful response and possibly empty; onClick falls back to a fixed
     * support route when it is.
     */
    private String serviceUrl;
    private ImageView ivMenu, ivService;
    private TextView tvSearch;
    private TextView listTitle;
    private Toolbar titleBar;
    private ShapeLinearLayout llSearch;
    private int actionType;

    /**
     * Hands the base class the layout found in initView, so this is null until initView has run.
     */
    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void initView() {
        // Clicks on these three ids all arrive in onClick below, which branches on the view id.
        setOnClickListener(R.id.ivMenu, R.id.ivService, R.id.llSearch);
        statusLayout = findViewById(R.id.statusLayout);
        llSearch = findViewById(R.id.llSearch);
        tvSearch = findViewById(R.id.tvSearch);
        listTitle = findViewById(R.id.listTitle);
        refreshLayout = findViewById(R.id.refreshLayout);
        titleBar = findViewById(R.id.llTitleBar);
        bannerView = findViewById(R.id.bannerView);
        bannerRoot = findViewById(R.id.bannerRoot);
        actionRecycler = findViewById(R.id.actionRecycler);
        conditionsRecycler = findViewById(R.id.conditionsRecycler);
        brandRecycler = findViewById(R.id.brandRecycler);
        ivMenu = findViewById(R.id.ivMenu);
        ivService = findViewById(R.id.ivService);
        // The spacer's height is set to the system status bar height from ImmersionBar, so the
        // title bar starts below the status bar when the screen draws behind it.
        TextView statusBar = findViewById(R.id.statusBar);
        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        params.height = ImmersionBar.getStatusBarHeight(getAttachActivity());
        appBarLayout = findViewById(R.id.appBarLayout);
        // Both lists are configured before any data arrives; loadInit only feeds them data and
        // visibility.
        initBanner();
        initCarListView();

        // Pull-to-refresh reruns the full home load, and loadInit calls finishRefresh on both its
        // success and failure paths.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadInit();
            }
        });

        // The loading state stays until loadInit's first response switches to content, empty or
        // error.
        showStatusLoading();
    }

    /**
     * Runs late (posted from loadInit) and stops if the fragment is no longer visible by then.
     */
    public void initTips() {
        if (!isVisible())
            return;
        // The new-service tip is shown only when the "home_tip_service" preference already holds
        // "1", which the language tip's dismiss path below prepares.
        if (TextUtils.equals("1", SPUtils.getInstance().getString("home_tip_service"))) {
            XpopupHelper.showTipAuto(getActivity(), ivService, "home_tip_newservice",
                    R.color.black90, getString(R.string.home_tip_service_new), XpopupHelper.TYPE_RIGHT, DpUtils.dip2px(getActivity(), 20),
                    -DpUtils.dip2px(getActivity(), 3), false, null);
        }
        // The language tip's dismiss callback shows the service tip, so the two appear one after
        // another on their anchors instead of at the same time.
        XpopupHelper.showTipAuto(getActivity(), ivMenu, "home_tip_language",
                R.color.black90, getResources().getString(R.string.home_tip_language), XpopupHelper.TYPE_LEFT, DpUtils.dip2px(getActivity(), 20),
                -DpUtils.dip2px(getActivity(), 3), false, new SimpleCallback() {
                    @Override
                    public void onDismiss() {
                        super.onDismiss();
                        if (isVisible()) {
                            XpopupHelper.showTipAuto(getActivity(), ivService, "home_tip_service",
                                    R.color.black90, getResources().getString(R.string.home_tip_service), XpopupHelper.TYPE_RIGHT, DpUtils.dip2px(getActivity(), 20),
                                    -DpUtils.dip2px(getActivity(), 3), false, null);
                            // Stores "1" under the new-service key right after the service tip is
                            // requested.
                            SPUtils.getInstance().put("home_tip_newservice", "1");
                        }
                    }
                });

    }

    private void initBanner() {
        // The banner keeps a 702:176 width-to-height ratio over the screen width minus 24dp; with
        // 1080 px and a 72 px padding, w is 1008 and h is 1008*176/702 = 252 after integer
        // division.
        int padw = (int) getResources().getDimension(R.dimen.dp_24);
        int w = DensityUtil.getRealScreenWidth(getContext()) - padw;
        int h = w * 176 / 702;
        bannerView.getLayoutParams().height = h;
        bannerView.loadImage(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                HomeIndexApi.DataBean.BannerDTO bean = (HomeIndexApi.DataBean.BannerDTO) model;
                ImageView iv = view.findViewById(R.id.image_iv);
                // Each banner image uses the same width with height w/4 (1008 gives 252), centred,
                // with 8dp rounded corners.
                int padw = (int) getResources().getDimension(R.dimen.dp_24);
                int w = DensityUtil.getRealScreenWidth(getContext()) - padw;
                int h = w / 4;
                RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(w, h);
                imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                iv.setLayoutParams(imageParams);
                GlideUtils.loadImgRound(getContext(), bean.getImg(), iv, DpUtils.dp2px(getContext(), 8f));
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type "2" opens the content as a URI through ACTION_VIEW for whatever app
                        // handles it; type "1" and every other type go through the router with the
                        // same content.
                        if (bean.getType().equals("1")) {
                            Router.start(getActivity(), bean.getContent());
                        } else if (bean.getType().equals("2")) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(bean.getContent());
                            intent.setData(content_url);
                            getActivity().startActivity(intent);
                        } else {
                            Router.start(getActivity(), bean.getContent());
                        }

                        // The analytics event and the ad-click report come after navigation; the
                        // report's result is ignored on both success and failure.
                        MobStart.event(getAttachActivity(), "InterLgt_SY_GG_C");
                        //广告点击量接口;
                        EasyHttp.post(getActivity()).api(new AdClickApi().setId(bean.getAid())).request(new OnHttpListener<HttpData>() {
                            @Override
                            public void onSucceed(HttpData result) {

                            }

                            @Override
                            public void onFail(Exception e) {

                            }
                        });
                    }
                });

            }
        });
    }


    /**
     * Two-column car grid; a click logs a fixed event for item type 1 and, separately, the item's
     * own event key when it has one, so one click can log both before routing to the item's route.
     */
    void initCarListView() {

        carRecyclerView = findViewById(R.id.carRecyclerView);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        carRecyclerView.setLayoutManager(layoutManager);
        homeContentAdapter = new HomeContentAdapter();

        carRecyclerView.setAdapter(homeContentAdapter);

        homeContentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                if (homeContentAdapter.getItem(position).getItemType() == 1) {
                    MobStart.event(getAttachActivity(), "InterLgt_SY_CNXH");
                }
                if (!TextUtils.isEmpty(homeContentAdapter.getItem(position).getEventKey())) {
                    MobStart.event(getAttachActivity(), homeContentAdapter.getItem(position).getEventKey());
                }
                Router.start(getContext(), homeContentAdapter.getItem(position).getRouter());
            }
        });
    }

    /**
     * The page events are logged on every call, but the network load runs only while isInitLoad is
     * still true.
     */
    @Override
    protected void initData() {
        MobStart.event(getAttachActivity(), "InterLgt_SY_P");
        MobStart.event(getAttachActivity(), "InterLgt_SY_ZXFB_C");
        if (isInitLoad) {
            loadInit();
        }
    }

    /**
     * True until the first home request finishes, either way; onResume's timed refresh and
     * initData's load both key off it.
     */
    private Boolean isInitLoad = true;

    /**
     * Posts the home-index request. On success it stores the load time used by onResume, then
     * fills or hides each section from the response. A response with null data ends the refresh
     * and shows the empty state instead.
     */
    public void loadInit() {
        Timber.v("Dev_测试init");
        EasyHttp.post(this).api(new HomeIndexApi()).request(new OnHttpListener<HttpData<HomeIndexApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<HomeIndexApi.DataBean> result) {
                isInitLoad = false;
                showStatusComplete();
                SPUtils.getInstance("home").put("refresh_Home",System.currentTimeMillis());
               if (result.getData() == null) {
                   refreshLayout.finishRefresh();
                   showStatusEmpty();
               }else{
                   // The find-car last id is saved only when the response has one and nothing is
                   // stored yet, so the first value received is kept and later responses don't
                   // overwrite it.
                   if (!TextUtils.isEmpty(result.getData().getFindCarLastId()) && TextUtils.isEmpty(SPUtils.getInstance().getString(AppConfig.FIND_CAR_LASTID, ""))) {
                       SPUtils.getInstance().put(AppConfig.FIND_CAR_LASTID, result.getData().getFindCarLastId());
                   }

                   // Checked on every successful load; showUpdateH5View itself decides from stored
                   // version codes whether to open the page.
                   showUpdateH5View(result.getData());
                   serviceUrl = result.getData().getService_url();
                   // Titles are replaced only by non-empty values, so otherwise the layout's text
                   // or the previous response's text stays.
                   if (!TextUtils.isEmpty(result.getData().getSearchTitle())) {
                       tvSearch.setText(result.getData().getSearchTitle());
                   }
                   if (!TextUtils.isEmpty(result.getData().getListTitle())) {
                       listTitle.setText(result.getData().getListTitle());
                   }
                   refreshLayout.finishRefresh();
                   // More than one banner turns on autoplay, manual looping and the indicator
                   // points; exactly one shows a static banner without points; null or empty hides
                   // the whole card.
                   if (result.getData().getBanner() != null && result.getData().getBanner().size() > 0) {
                       //判断样式
                       if (result.getData().getBanner().size() > 1) {
                           bannerView.setAutoPlayAble(true);
                           bannerView.setHandLoop(true);
                           bannerView.setPointsIsVisible(true);
                       } else {
                           bannerView.setAutoPlayAble(false);
                           bannerView.setHandLoop(false);
                           bannerView.setPointsIsVisible(false);

                       }
                       bannerRoot.setVisibility(View.VISIBLE);
                       bannerView.setBannerData(R.layout.item_home_banner, result.getData().getBanner());
                   } else {
                       bannerRoot.setVisibility(View.GONE);
                   }

                   // The cast and both calls sit in a try whose catch is empty, so a failure
                   // there, including a failed cast, still lets the remaining sections load.
                   if (getAttachActivity() != null) {
                       try {
                           ((MainActivity) getAttachActivity()).setGoPublushRoute(result.getData().getPubRoute());
                           ((MainActivity) getAttachActivity()).refreshVip(result.getData().getIsGhsVip());
                       }catch (Exception e){

                       }
                   }

                   // Brands show in a five-column grid. A brand with pbid 0 opens the full brand
                   // list; any other opens the filtered list, passing the name as "title" and the
                   // pbid as a string under "pbid".
                   if (result.getData().getHotPBrand() != null && !result.getData().getHotPBrand().isEmpty()) {
                       brandRecycler.setVisibility(View.VISIBLE);
                       brandRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
                       brandAdapter = new HomeBrandAdapter();
                       brandAdapter.setOnItemClickListener(new OnItemClickListener() {
                           @Override
                           public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                               if (result.getData().getHotPBrand().get(position).getPbid() == 0) {
                                   MobStart.event(getAttachActivity(), "InterLgt_SY_GDPP");
                                   Intent intent = new Intent(getContext(), SelectBrandListActivity.class);
                                   getContext().startActivity(intent);
                               } else {
                                   MobStart.event(getAttachActivity(), "CARMU_SY_RMPP");
                                   Intent intent = new Intent(getContext(), SelectHomePsListActivity.class);
                                   intent.putExtra("title", result.getData().getHotPBrand().get(position).getName());
                                   intent.putExtra("pbid", String.valueOf(result.getData().getHotPBrand().get(position).getPbid()));
                                   getContext().startActivity(intent);
                               }

                           }
                       });
                       brandRecycler.setAdapter(brandAdapter);
                       brandAdapter.setNewData(result.getData().getHotPBrand());
                       brandAdapter.notifyDataSetChanged();
                   } else {
                       brandRecycler.setVisibility(View.GONE);
                   }
                   // Conditions use a four-column grid; a click routes to the entry's url when it
                   // is non-empty, otherwise shows its tip text in a dialog with only a confirm
                   // button.
                   if (result.getData().getConditions() != null && !result.getData().getConditions().isEmpty()) {
                       conditionsRecycler.setLayoutManager(new GridLayoutManager(getAttachActivity(), 4));
                       condintionsAdapter = new HomeConditionsAdapter();
                       condintionsAdapter.setOnItemClickListener(new OnItemClickListener() {
                           @Override
                           public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                               switch (result.getData().getConditions().get(position).getT()) {
                                   case "wlcc":
                                       break;
                                   case "gyljr":
                                       break;
                                   case "cw":
                                       break;
                                   case "bx":
                                       break;
                               }

                               if (!TextUtils.isEmpty(result.getData().getConditions().get(position).getUrl()))
                                   Router.start(getAttachActivity(), result.getData().getConditions().get(position).getUrl());
                               else
                                   getAttachActivity().showDialog(getResources().getString(R.string.common_tip), result.getData().getConditions().get(position).getTip(), "", getResources().getString(R.string.login_forgot_ok), new CommonDialog.OnLoadingClick() {
                                       @Override
                                       public void onClick(boolean isConfirmed) {

                                       }
                                   });
                           }
                       });
                       conditionsRecycler.setAdapter(condintionsAdapter);
                       condintionsAdapter.setNewData(result.getData().getConditions());
                   } else {
                       // With no conditions an empty adapter replaces the old one, clearing
                       // entries from an earlier load; this grid is not hidden the way the other
                       // sections are.
                       condintionsAdapter = new HomeConditionsAdapter();
                       conditionsRecycler.setAdapter(condintionsAdapter);
                   }
                   // Actions use a two-column grid; the four known type codes each log their own
                   // event, and every click routes to the entry's url.
                   if (result.getData().getActions() != null && !result.getData().getActions().isEmpty()) {
                       actionRecycler.setVisibility(View.VISIBLE);
                       actionRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
                       actionAdapter = new HomeActionAdapter2();
                       actionAdapter.setOnItemClickListener(new OnItemClickListener() {
                           @Override
                           public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                               switch (result.getData().getActions().get(position).getT()) {
                                   case "jzzc":
                                       MobStart.event(getAttachActivity(), "CARMU_SY_JZZC");
                                       break;
                                   case "xkcx":
                                       MobStart.event(getAttachActivity(), "CARMU_SY_ZXCY");
                                       break;
                                   case "kancy":
                                       MobStart.event(getAttachActivity(), "CARMU_SY_BJZC");
                                       break;
                                   case "xny":
                                       MobStart.event(getAttachActivity(), "CARMU_SY_XNY");
                                       break;

                               }
                               Router.start(getAttachActivity(), result.getData().getActions().get(position).getUrl());
                           }
                       });
                       actionRecycler.setAdapter(actionAdapter);
                       actionAdapter.setNewData(result.getData().getActions());
                   } else {
                       actionRecycler.setVisibility(View.GONE);
                   }
                   // The car list is replaced only when the response has entries; a null or empty
                   // list leaves the previous cars shown.
                   if (result.getData().getList() != null && result.getData().getList().size() > 0) {
                       homeContentAdapter.setNewData(result.getData().getList());
                       homeContentAdapter.notifyDataSetChanged();
                   }

                   // Tips are posted 100 ms later on the shared handler, after this pass of layout
                   // updates.
                   HandlerAction.HANDLER.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           initTips();
                       }
                   }, 100);
               }

            }

            @Override
            public void onFail(Exception e) {
                // Failure also clears isInitLoad, so initData won't reload; the error layout's
                // retry shows loading and reruns the whole request.
                isInitLoad = false;
                refreshLayout.finishRefresh();
                showStatusErrorLayout(new StatusLayout.OnRetryListener() {
                    @Override
                    public void onRetry(StatusLayout statusLayout) {
                        showStatusLoading();
                        loadInit();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Choosing a language sets the app locale, finishes all activities and starts MainActivity
        // anew, so every screen is rebuilt in the new language.
        if (view.getId() == R.id.ivMenu) {
            MobStart.event(getAttachActivity(), "CARMU_SY_GD_C");
            HomeLanguagePopup homeLanguagePopup = new HomeLanguagePopup(getAttachActivity(), new HomeLanguagePopup.SelectLanguageLinsener() {
                @Override
                public void onSelect(Locale locale) {
                    MultiLanguages.setAppLanguage(getActivity(), locale);
                    ActivityManager.getInstance().finishAllActivities();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);

                }

                @Override
                public void onshowError() {

                }
            });
            new XPopup.Builder(getActivity())
                    .atView(ivMenu)
                    .asCustom(homeLanguagePopup)
                    .show();
        } else if (view.getId() == R.id.ivService) {
            MobStart.event(getAttachActivity(), "CARMU_SY_KF_C");
            // Uses the service route from the last successful load; if there is none, it opens a
            // fixed support page in the in-app web container.
            if (!TextUtils.isEmpty(serviceUrl)) {
                Router.start(getAttachActivity(), serviceUrl);
            } else {
                Router.start(getAttachActivity(), "InterLgt://open/htmlcontainer?url=message/support?nav=1");
            }
        } else if (view.getId() == R.id.llSearch) {
            MobStart.event(getAttachActivity(), "CARMU_SY_SS_C");
            // Search opens with an empty keyword and the current search text as its hint, using a
            // fade transition.
            Intent intent = new Intent(getActivity(), SearchEditActivity.class);
            intent.putExtra("keyss", "");
            intent.putExtra("defHint", tvSearch.getText().toString());
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
        }
    }

    /**
     * Opens an update page once per upgrade, but not on first install. The stored code reads 0
     * when absent. For example, stored 5 and current 6 with the switch at 1 opens the page, while
     * stored 0 with current 6 opens nothing. The current code is then stored, so a second load
     * with 6 and 6 stays quiet.
     */
    private void showUpdateH5View(HomeIndexApi.DataBean bean) {
        //判断的key
        String indexGuideKey = "index_guider_alert";
        int oldVersionCode = SPUtils.getInstance("home").getInt(indexGuideKey, 0);
        int newVersionCode = 0;
        try {
            //当前版本号
            newVersionCode = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            // If the package lookup fails, newVersionCode stays 0, no page opens, and 0 is written
            // back.
            e1.printStackTrace();
        }
        // 开关打开且版本升级后（非首次安装）弹出更新页
        if (bean.getUpdateViewOpen() == 1) {
            if (oldVersionCode < newVersionCode) {
                if (oldVersionCode > 0) {
                    String url = bean.getUpdateViewH5Url();
                    // The url from the response is appended unchanged after the container route's
                    // url parameter.
                    Router.start(getContext(), "InterLgt://open/htmlcontainer?url=" + url);
                }
            }
        }
        SPUtils.getInstance("home").put(indexGuideKey, newVersionCode);
    }

    /**
     * Sends a collect request for carId. On success it shows the server's message, writes the
     * returned status into the item at position and redraws that row; failures are ignored.
     * Position must still point at the same item when the response arrives.
     */
    void addCollect(String carId, int position) {
        EasyHttp.post(this).api(new CarCollectApi().setId(carId)).request(new OnHttpListener<HttpData<CarCollectApi.DataBean>>() {
            @Override
            public void onSucceed(HttpData<CarCollectApi.DataBean> data) {
                showTipDialog(R.drawable.icon_tip_success, data.getData().getMsg());
                homeContentAdapter.getItem(position).setIsCollect(data.getData().getStatus());
                homeContentAdapter.notifyItemChanged(position);
            }

            @Override
            public void onFail(Exception e) {

            }
        });

    }

    @Override
    public boolean isStatusBarEnabled() {
        return true;
    }

    @Override
    public ImmersionBar getStatusBarConfig() {
        // White navigation bar, and the status bar text is not switched to dark.
        return ImmersionBar.with(this).navigationBarColor(R.color.white).statusBarDarkFont(false);
    }

    /**
     * On being shown again, it scrolls the car grid to the top, expands the app bar and triggers
     * autoRefresh, which runs the refresh listener and so loadInit.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Timber.v("HomeFragment_visi");
            carRecyclerView.scrollToPosition(0);
            appBarLayout.setExpanded(true);
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the first load has finished. The time read is the one saved on the last
        // successful load, and any exception in the check is swallowed.
        if (!isInitLoad){
            try {
                long timc = SPUtils.getInstance("home").getLong("refresh_Home");
                long nowTime = System.currentTimeMillis();
                // hour keeps its fraction, so any time past four hours since the last successful
                // load refreshes: 4 h 30 min gives 4.5 and does.
                double hour = (nowTime-timc) / (double) TimeUnit.HOURS.toMillis(1);
                //超过4个小时自动刷新
                if (hour>4){
                    if (refreshLayout!=null){
                        // The scroll, expand and refresh match onHiddenChanged; a successful
                        // refresh writes a new time, which resets the four-hour window.
                        carRecyclerView.scrollToPosition(0);
                        appBarLayout.setExpanded(true);
                        refreshLayout.autoRefresh();
                    }

                }

            }catch (Exception e){

            }
        }

    }
}
