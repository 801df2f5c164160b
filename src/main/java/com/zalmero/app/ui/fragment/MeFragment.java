/*
 * Shows the signed-in user's profile page. It loads profile data from MeIndexApi and fills either
 * a VIP or a non-VIP header card, a menu list, a version line and an update button. It also
 * reveals a compact top bar once the page scrolls past 60 dp. initView binds the views, puts the
 * page in the loading state and wires the adapters and the click, scroll and refresh listeners;
 * initData runs the request and is run again by pull-to-refresh, by the error layout's retry and
 * by onResume. Menu taps go from MeAdapter's callback to goRouter, which logs an analytics event
 * and routes by the action's code. goUserRouter is filled by initData and used by onClick, and
 * isRefresh is set in onClick and consumed by onResume.
 */
package com.zalmero.app.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.EncodeUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hjq.shape.view.ShapeImageView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.bean.UserTagsDTO;
import com.zalmero.app.dialog.CommonDialog;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.api.login.LoginOutApi;
import com.zalmero.app.http.api.main.MeIndexApi;
import com.zalmero.app.http.glide.GlideUtils;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.ui.activity.LanguageSetActivity;
import com.zalmero.app.ui.activity.SettingActivity;
import com.zalmero.app.ui.adapter.main.MeAdapter;
import com.zalmero.app.ui.adapter.main.MeVipTagAdapter;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.TitleBarFragment;
import com.zalmero.app.util.DpUtils;
import com.zalmero.app.widget.layout.MRefreshLayout;
import com.zalmero.app.widget.layout.StatusLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import timber.log.Timber;

/**
 * Title: 个人中心
 *
 */

public class MeFragment extends TitleBarFragment<AppActivity> {
    /**
     * Both the success and the failure callback call finishRefresh on it, so the pull-to-refresh
     * indicator stops whichever way the request ends.
     */
    private MRefreshLayout refreshLayout;
    /**
     * Exposed through getStatusLayout for the showStatusLoading, showStatusComplete and
     * showStatusErrorLayout calls made in initView and initData.
     */
    private StatusLayout statusLayout;
    /**
     * recyclerView shows the menu through meAdapter; tagVipRecyclerView is the horizontal tag row
     * inside the VIP card.
     */
    private RecyclerView recyclerView,tagVipRecyclerView;
    /**
     * Avatars for the non-VIP card, the VIP card and the compact top bar; each loaded one gets the
     * same avatar URL at 50 dp.
     */
    private ShapeImageView ivNoVipAvatar, ivVipAvatar,ivAvatar2;
    private TextView tvVipUserName, tvNoVipUserName, tvUserName2, tvVersion, tvNoVipAddress, tvVipAddress;
    /**
     * After each successful load exactly one of clNoVipUser and clVipUser is visible, chosen by
     * isVip.
     */
    private ConstraintLayout clNoVipUser;
    private LinearLayout clVipUser;
    private MeAdapter meAdapter;
    private NestedScrollView scrollView;
    private RelativeLayout llTopTitle;
    private boolean showTopTitle = false;

    // VIP CARD
    private ImageView ivVip;
    /**
     * Receives the user tags to display; with showLine 0 the ghsvip and fusvip entries are pulled
     * out of the list into the ivVip badge instead.
     */
    private MeVipTagAdapter vipTagAdapter;
    private LinearLayoutCompat roomView;//登录room标签视图

    //检查更新按钮 string为btn的content
    private Button btnVersion;
    /**
     * True only between opening the profile route from a header card and the next onResume, which
     * reloads the page once and clears it.
     */
    private boolean isRefresh;
    /**
     * Router target for the header cards, overwritten on every successful load; it stays null
     * until the first success, so card taps do nothing before then.
     */
    private String goUserRouter;

    @Override
    public StatusLayout getStatusLayout() {
        return statusLayout;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public boolean isStatusBarEnabled() {
        // 使用沉浸式状态栏
        return true;
    }

    @Override
    protected void initView() {
        statusLayout = findViewById(R.id.statusLayout);
        btnVersion = findViewById(R.id.btnVersion);
        refreshLayout = findViewById(R.id.refreshLayout);
        roomView = findViewById(R.id.roomView);
        tvVersion = findViewById(R.id.tvVersion);
        scrollView = findViewById(R.id.scrollView);
        llTopTitle = findViewById(R.id.llTopTitle);
        recyclerView = findViewById(R.id.recyclerView);
        tagVipRecyclerView = findViewById(R.id.tagVipRecyclerView);
        ivNoVipAvatar = findViewById(R.id.ivNoVipHead);
        ivVipAvatar = findViewById(R.id.ivVipHead);
        ivVip = findViewById(R.id.ivVip);
        ivAvatar2 = findViewById(R.id.ivHead2);
        tvVipUserName = findViewById(R.id.tvVipUserName);
        tvNoVipUserName = findViewById(R.id.tvNoVipUserName);
        tvUserName2 = findViewById(R.id.tvUserName2);
        tvNoVipAddress = findViewById(R.id.tvNoVipAddress);
        tvVipAddress = findViewById(R.id.tvVipAddress);
        clNoVipUser = findViewById(R.id.clNoVipUser);

        clVipUser = findViewById(R.id.clVipUser);
        //沉浸式状态栏
        ImmersionBar.setTitleBar(getActivity(), statusLayout);
        // Loading stays up until initData's callback calls showStatusComplete or shows the error
        // layout.
        showStatusLoading();
        // These five ids are handled in onClick below; ivSetting and ivSetting2 lead to the same
        // screen.
        setOnClickListener(R.id.btnVersion, R.id.clNoVipUser, R.id.ivSetting,R.id.ivSetting2, R.id.clVipUser);
        //监听滚动
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Timber.v("scrollY" + scrollY);
                // The 60 dp threshold is converted to pixels on every scroll event, so at density
                // 3 it is 180 px: scrollY 181 shows the top bar and scrolling back to 180 hides it
                // again.
                if (scrollY > DpUtils.dp2px(getContext(), 60)) {
                    llTopTitle.setVisibility(View.VISIBLE);
                } else {
                    llTopTitle.setVisibility(View.GONE);
                }
            }
        });

        //vip Tag
        tagVipRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        vipTagAdapter = new MeVipTagAdapter();
        tagVipRecyclerView.setAdapter(vipTagAdapter);

        // Each menu tap hands its ActionsDTO to goRouter, which picks the destination from the
        // action's code.
        meAdapter = new MeAdapter(new MeAdapter.OnMenuClickLinstener() {
            @Override
            public void onMenuClick(MeIndexApi.DataBean.ActionsDTO data) {
                goRouter(data);
            }
        });
        recyclerView.setAdapter(meAdapter);
        //下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refreshing reuses initData without calling showStatusLoading, so the current
                // content stays visible while the new request runs.
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        EasyHttp.post(this)
                .api(new MeIndexApi())
                .request(new OnHttpListener<HttpData<MeIndexApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<MeIndexApi.DataBean> result) {
                        refreshLayout.finishRefresh();
                        showStatusComplete();
                        // A null actions list leaves the menu showing whatever it held before.
                        if (result.getData().getActions() != null) {
                            meAdapter.setNewData(result.getData().getActions());
                        }
                        // Stored even when the response has no URL, which turns the header cards
                        // back into no-ops until a later load supplies one.
                        goUserRouter = result.getData().getUrl();
                        tvUserName2.setText(result.getData().getTitle());
                        tvVersion.setText(result.getData().getVersion());
                        GlideUtils.loadUserHead(getContext(), result.getData().getAvatar(), ivAvatar2, DpUtils.dip2px(getContext(), 50));
                        // Only the value 1 selects the VIP card; any other value, such as 0 or 2,
                        // takes the non-VIP branch.
                        if (result.getData().getIsVip() == 1) {
                            clVipUser.setVisibility(View.VISIBLE);
                            clNoVipUser.setVisibility(View.GONE);
                            tvVipUserName.setText(result.getData().getTitle());
                            tvVipAddress.setText(result.getData().getArea());
                            // With showLine 0 the badge is shown and the tags are split: for tags
                            // [ghsvip, a, b], ivVip gets the ghsvip drawable and the adapter gets
                            // [a, b]. If both badge codes appear, the later one in the list sets
                            // the drawable. If neither appears, the badge stays visible with the
                            // drawable it already had.
                            if (result.getData().getShowLine() == 0) {
                                ivVip.setVisibility(View.VISIBLE);
                                List<UserTagsDTO> userTagsDTOList = new ArrayList<>();
                                if (result.getData().getUserTags() != null) {
                                    for (int i = 0; i < result.getData().getUserTags().size(); i++) {
                                        if (result.getData().getUserTags().get(i).getT().equals("ghsvip")) {
                                            ivVip.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_user_viptag_ghsvip));
                                        } else if (result.getData().getUserTags().get(i).getT().equals("fusvip")) {
                                            ivVip.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_user_viptag_fusvip));
                                        } else {
                                            userTagsDTOList.add(result.getData().getUserTags().get(i));
                                        }
                                    }
                                }
                                // The filtered list replaces the adapter data even when empty,
                                // which clears tags left over from an earlier load.
                                vipTagAdapter.setNewData(userTagsDTOList);

                            } else {
                                // Here the unfiltered tags, badge codes included, go to the row
                                // and the badge is hidden; a null tag list leaves the previous
                                // tags in place.
                                if (result.getData().getUserTags() != null) {
                                    vipTagAdapter.setNewData(result.getData().getUserTags());
                                }
                                ivVip.setVisibility(View.GONE);
                            }

                            GlideUtils.loadUserHead(getContext(), result.getData().getAvatar(), ivVipAvatar, DpUtils.dip2px(getContext(), 50));
                        } else {
                            // The non-VIP branch does not touch the tag adapter or the badge,
                            // since both live in the hidden VIP card.
                            clNoVipUser.setVisibility(View.VISIBLE);
                            clVipUser.setVisibility(View.GONE);
                            tvNoVipAddress.setText(result.getData().getArea());
                            tvNoVipUserName.setText(result.getData().getTitle());
                            GlideUtils.loadUserHead(getContext(), result.getData().getAvatar(), ivNoVipAvatar, DpUtils.dip2px(getContext(), 50));
                        }

                        // The update button is shown only when version_up is 1 and is hidden for
                        // any other value.
                        btnVersion.setVisibility(result.getData().getVersion_up()==1?View.VISIBLE:View.GONE);


                    }

                    @Override
                    public void onFail(Exception e) {
                        refreshLayout.finishRefresh();
                        // Failure swaps the page for the error layout whose retry runs the whole
                        // load again.
                        showStatusErrorLayout(new StatusLayout.OnRetryListener() {
                            @Override
                            public void onRetry(StatusLayout layout) {
                                // Shows loading again before re-requesting, matching the initial
                                // sequence in initView.
                                showStatusLoading(); //重试
                                initData();
                            }
                        });
                    }
                });
    }

    //菜单路由跳转
    public void goRouter(MeIndexApi.DataBean.ActionsDTO t) {
        // Codes such as wdsc through wdrz open the URL the server sent with the action; yyhb,
        // gywm, yssz, lxkf and fenx ignore that URL and open fixed destinations. Codes not listed
        // here do nothing.
        switch (t.getT()) {
            case "wdsc":
                MobStart.event(getAttachActivity(), "InterLgt_SY_WD_WDSC_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdqg":
                MobStart.event(getAttachActivity(), "InterLgt_SY_WD_GRQG_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdbj":
                MobStart.event(getAttachActivity(), "InterLgt_SY_WD_WDBJ_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdjy":
                MobStart.event(getAttachActivity(), "InterLgt_SY_WD_WDJY_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdgz":
                MobStart.event(getAttachActivity(), "InterLgt_SY_WD_WDGZ_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdwl":
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_WDGZ_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdcc":
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_WDGZ_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "wdrz":
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_WDGZ_C");
                Router.start(getActivity(), t.getUrl());
                break;
            case "yyhb": //语言切换
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_YYHB_C");
                startActivity(new Intent(getActivity(), LanguageSetActivity.class));
                break;
            case "gywm": //关于
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_GYWM_C");
                // The inner page path is URL-encoded so its ? and = stay inside the url
                // parameter's value instead of being read as part of the outer route;
                // about/index?nav=1 becomes about%2Findex%3Fnav%3D1.
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("about/index?nav=1")).call(getActivity(), new Callback() {
                    // The router's result map is ignored; the call is only used to open the page.
                    @Override
                    public void onResult(Map<String, Object> map) {

                    }
                });
                break;
            case "yssz": //隐私设置
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_YSSZ_C");
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("privacySet/index?nav=1")).call(getActivity(), new Callback() {
                    @Override
                    public void onResult(Map<String, Object> map) {

                    }
                });
                break;
            case "lxkf": //联系客服
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_LXKF_C");
                Router.start(getAttachActivity(), "InterLgt://open/htmlcontainer?url=/message/support?nav=1");
                break;
            case "fenx":
                MobStart.event(getAttachActivity(), "CARMU_WD_FXCARMU");
                Router.start(getAttachActivity(), "InterLgt://open/htmlcontainer?url=/about/index?nav=1");
                break;

            case "tcdl":  //退出登录
                // Logout happens in two steps: a confirmation dialog, then the LoginOutApi
                // request, and only a confirmed tap sends the request.
                XpopupHelper.showCommentDialog(getActivity(),getString(R.string.my_logout_title), getString(R.string.my_logout_msg), getString(R.string.my_logout_ok), getString(R.string.my_logout_cancel), new CommonDialog.OnLoadingClick() {
                    @Override
                    public void onClick(boolean confirm) {
                        if (confirm) {
                            EasyHttp.post(getActivity())
                                    .api(new LoginOutApi())
                                    .request(new HttpCallback<HttpData<LoginOutApi.DataBean>>(null) {
                                        @Override
                                        public void onEnd(Call call) {
                                            super.onEnd(call);

                                        }

                                        @Override
                                        public void onSucceed(HttpData<LoginOutApi.DataBean> data) {
                                            super.onSucceed(data);
                                            // Local logout runs only after the server request
                                            // succeeds, so a failed request leaves the user signed
                                            // in on the device.
                                            UserConfig.getInstance().logout(getActivity());
                                        }
                                    });
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads once after returning from the profile route; the flag is cleared on every
        // resume, so ordinary resumes do not refetch.
        if (isRefresh) {
            initData();
        }
        isRefresh = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnVersion: //版本信息
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_BBH_C");
                // The host activity is cast to AppActivity, so this relies on the fragment being
                // attached to one.
                AppConfig.checkVersion((AppActivity) getActivity(), 1);
                break;
            case R.id.clNoVipUser:
            case R.id.clVipUser:
                MobStart.event(getAttachActivity(), "CARMU_SY_WD_GRZL_C");
                // An empty or missing route skips both the navigation and the reload flag, so the
                // tap only logs the event.
                if(!TextUtils.isEmpty(goUserRouter)){
                    // Set before navigating so that coming back to this fragment triggers the
                    // reload in onResume.
                    isRefresh =true;
                    Router.start(getActivity(), goUserRouter);
                }

                break;
            case R.id.ivSetting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ivSetting2:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }
}
