package com.zalmero.app.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.bean.MenuItemBean;
import com.zalmero.app.bean.RefreshEvent;
import com.zalmero.app.http.api.chat.MessageBean;
import com.zalmero.app.http.api.main.FindCarCountApi;
import com.zalmero.app.http.api.main.HomeKeFuApi;
import com.zalmero.app.http.api.main.MessageCountApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.DoubleClickHelper;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.ActivityManager;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.permission.PermissionCheckUtil;
import com.zalmero.app.ui.base.AppActivity;
import com.zalmero.app.ui.base.AppFragment;
import com.zalmero.app.ui.fragment.FindFragment;
import com.zalmero.app.ui.fragment.HomeFragment;
import com.zalmero.app.ui.fragment.MeFragment;
import com.zalmero.app.ui.fragment.MessageFragment;
import com.zalmero.app.ui.fragment.PublishFragment;
import com.zalmero.app.ui.rtc.AliRtcChatActivity;
import com.zalmero.app.util.DpUtils;
import com.zalmero.app.util.LogUtils;
import com.zalmero.librarys.base.FragmentPagerAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * @description 应用主界面
 */

public class MainActivity extends AppActivity implements CompoundButton.OnCheckedChangeListener {
    public RelativeLayout layout_root;
    private ViewPager mViewPager;
    private FragmentPagerAdapter<AppFragment<?>> mPagerAdapter;
    private HomeFragment homeFragment;
    private FindFragment findFragment;
    private PublishFragment publishFragment;
    private MessageFragment messageFragment;
    private MeFragment meFragment;
    private List<MenuItemBean> phoneList = new ArrayList<>();
    private String defaultTabTag;
    private int isShowPublishTab = 1;
    public int redDotNumber = 0;
    private int currentTabIndex;
    private int index;
    private String goPubRoute;
    private TextView redDot1, redDot2;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    @Override
    protected void initView() {
        layout_root = findViewById(R.id.layout_root);
        mViewPager = findViewById(R.id.viewPager);
        initFragment();
    }

    @Override
    protected void initData() {
        checkVersion();
        loadServicePhone();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("normal message");
        intentFilter.addAction("findcar");
        intentFilter.addAction("notify");
        if (receiverMain == null) {
            receiverMain = new MessageMainReceiver();
        }
        ContextCompat.registerReceiver(this, receiverMain, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // 通知权限检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionCheckUtil.checkNotification(this, () -> {});
        }

        // 用于跳转至特定页面
        initLink();
        initWebLink();

        HANDLER.postDelayed(() -> changeTab(), 300);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // 用于特殊情况下跳转
        initLink();
        initWebLink();

        HANDLER.postDelayed(() -> changeTab(), 300);
    }

    private void initLink() {
        Intent intent = getIntent();
        if (intent.hasExtra("link")) {
            String link = intent.getStringExtra("link");

            Uri uri = Uri.parse(link);

            // 应用内协议直接跳转
            if (uri.getScheme().equals("zalmero")) {
                HANDLER.postDelayed(new Runnable() {
                    public void run() {
                        Router.start(MainActivity.this, link);
                    }
                }, 200);
            } else {
                new Thread(() -> {
                    try {
                        // 自己拦截短链的重定向，取出跳转地址
                        HttpURLConnection con = (HttpURLConnection) (new URL(link).openConnection());
                        con.setInstanceFollowRedirects(false);
                        Uri redirectUri = Uri.parse(con.getHeaderField("location"));
                        con.disconnect();
                        String dandelion_link = redirectUri.getQuery();

                        Timber.v("link解析前_" + redirectUri.getQuery());
                        if (!TextUtils.isEmpty(dandelion_link)) {
                            Timber.v("dandelion_link=" + dandelion_link);
                            HANDLER.postDelayed(new Runnable() {
                                public void run() {
                                    Router.start(MainActivity.this, dandelion_link);
                                }
                            }, 200);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }).start();

            }


        }
    }

    public void initWebLink() {
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri appLinkData = intent.getData();
        boolean isFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (Intent.ACTION_VIEW.equals(action) && appLinkData != null && !isFromHistory) {
            if (appLinkData.getScheme().equals("zalmero") && appLinkData.getHost().equals("splash") && appLinkData.getPath().equals("/webopen")) {
                String url = appLinkData.getQueryParameter("url");
                Timber.v("appLinkData2222="+appLinkData);
                HANDLER.postDelayed(new Runnable() {
                    public void run() {
                        Router.start(MainActivity.this, url);
                    }
                }, 200);
            }

        }
    }

    private void initFragment() {
        mPagerAdapter = new FragmentPagerAdapter<>(this);
        homeFragment = new HomeFragment();
        findFragment = new FindFragment();
        publishFragment = new PublishFragment();
        messageFragment = new MessageFragment();
        meFragment = new MeFragment();

        mPagerAdapter.addFragment(homeFragment);
        mPagerAdapter.addFragment(findFragment);
        mPagerAdapter.addFragment(publishFragment);
        mPagerAdapter.addFragment(messageFragment);
        mPagerAdapter.addFragment(meFragment);
        mViewPager.setAdapter(mPagerAdapter);


        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                try {

                    if (mPagerAdapter.getShowFragment() != null) {
                        mPagerAdapter.getShowFragment().onHiddenChanged(false);
                    }

                } catch (Exception e) {
                }

            }
        });

        ((RadioButton) findViewById(R.id.radio_button0)).setChecked(true);
        ((RadioButton) findViewById(R.id.radio_button0)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button1)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button2)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button3)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.radio_button4)).setOnCheckedChangeListener(this);
        isShowPublishTab = SPUtils.getInstance("main_tag").getInt("showPublish", 0);
        if (isShowPublishTab == 1) {
            findViewById(R.id.radio_button2).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.radio_button2).setVisibility(View.GONE);
        }
        createRedDot();
        checkRedDot();
        queryFindCarCount();


    }

    public void refreshVip(int showPublish) {
        if (showPublish == SPUtils.getInstance("main_tag").getInt("showPublish", 0)) {
            SPUtils.getInstance("main_tag").put("showPublish", showPublish);
        } else {
            isShowPublishTab = showPublish;
            if (isShowPublishTab == 1) {
                findViewById(R.id.radio_button2).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.radio_button2).setVisibility(View.GONE);
            }
            SPUtils.getInstance("main_tag").put("showPublish", showPublish);
            createRedDot();
            checkRedDot();
            queryFindCarCount();
        }

    }

    public void setGoPublushRoute(String route) {
        goPubRoute = route;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.radio_button0:
                    MobStart.event(this, "InterLgt_SY_P");
                    index = 0;
                    break;
                case R.id.radio_button1:
                    MobStart.event(this, "InterLgt_SY_QGTAB_C");
                    index = 1;
                    break;
                case R.id.radio_button2:
                    MobStart.event(this, "InterLgt_SY_FBCYTAB_C");
                    index = 2;

                    break;
                case R.id.radio_button3:
                    MobStart.event(this, "InterLgt_SY_XXTAB_C");
                    index = 3;
                    break;
                case R.id.radio_button4:
                    MobStart.event(this, "InterLgt_SY_WDTAB_C");
                    index = 4;
                    break;

            }

            if (buttonView.getId() == R.id.radio_button2 && !TextUtils.isEmpty(goPubRoute)) {
                // 发布 tab 改为打开路由页面，并恢复选中当前 tab

                index = currentTabIndex;
                AppConfig.auth(getActivity(), "tabFB", new Callback() {
                    @Override
                    public void onResult(Map<String, Object> map) {
                        Router.parse(goPubRoute).call(getActivity(), new Callback() {
                            @Override
                            public void onResult(Map<String, Object> map) {
                                Timber.v("DaLong_Main_find" + map.toString());
                                EventBus.getDefault().post(new RefreshEvent("refreshFind"));
                            }
                        });
                    }
                });

                HANDLER.postDelayed(new Runnable() {
                    public void run() {
                        if (index == 0) {
                            ((RadioButton) findViewById(R.id.radio_button0)).setChecked(true);
                        } else if (index == 1) {
                            ((RadioButton) findViewById(R.id.radio_button1)).setChecked(true);
                        } else if (index == 2) {
                            ((RadioButton) findViewById(R.id.radio_button2)).setChecked(true);
                        } else if (index == 3) {
                            ((RadioButton) findViewById(R.id.radio_button3)).setChecked(true);
                        } else if (index == 4) {
                            ((RadioButton) findViewById(R.id.radio_button4)).setChecked(true);
                        }
                    }
                }, 100);
                return;

            }

            if (currentTabIndex != index) {
                mViewPager.setCurrentItem(index, false);
            }
            currentTabIndex = index;


        }
    }

    /**
     * 改变Tab
     */
    public void changeTab() {
        String tab = getString("defaultTabTag");
        if (tab.equals("home")) {
            findViewById(R.id.radio_button0).performClick();
        } else if (tab.equals("find")) {
            findViewById(R.id.radio_button1).performClick();
        } else if (tab.equals("publish")) {
            findViewById(R.id.radio_button2).performClick();
        } else if (tab.equals("message")) {
            findViewById(R.id.radio_button3).performClick();
        } else if (tab.equals("me")) {
            findViewById(R.id.radio_button4).performClick();
        }

    }

    private void createRedDot() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = 0;
        // 得到屏幕的宽度
        if (wm != null) {
            width = wm.getDefaultDisplay().getWidth();
        }
        int left = 0;
        if (isShowPublishTab == 1) {
            left = width * 3 / 5 + width / 10 + DpUtils.dp2px(getContext(), 2);
        } else {
            left = width * 2 / 4 + width / 8 + DpUtils.dp2px(getContext(), 2);
        }
        int bottom = (int) getResources().getDimension(R.dimen.dp_34);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DpUtils.dp2px(getContext(), 18));
        layoutParams.setMargins(left, 0, 0, bottom);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (redDot1 != null) {
            layout_root.removeView(redDot1);
        }
        redDot1 = new TextView(this);
        redDot1.setTextSize(12);
        redDot1.setGravity(Gravity.CENTER);
        redDot1.setPadding(DpUtils.dp2px(getContext(), 4), DpUtils.dp2px(getContext(), 1), DpUtils.dp2px(getContext(), 4), DpUtils.dp2px(getContext(), 1));
        redDot1.setTextColor(getResources().getColor(R.color.white));
        redDot1.setBackgroundResource(R.drawable.shape_red_dot_num2);
        redDot1.setMinWidth(DpUtils.dp2px(getContext(), 18));
        redDot1.setVisibility(View.GONE);
        layout_root.addView(redDot1, layoutParams);


        if (isShowPublishTab == 1) {
            left = width * 1 / 5 + width / 10 + DpUtils.dp2px(getContext(), 2);
        } else {
            left = width * 1 / 4 + width / 8 + DpUtils.dp2px(getContext(), 2);
        }
        bottom = (int) getResources().getDimension(R.dimen.dp_34);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                DpUtils.dp2px(getContext(), 18));
        layoutParams1.setMargins(left, 0, 0, bottom);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (redDot2 != null) {
            layout_root.removeView(redDot2);
        }
        redDot2 = new TextView(this);
        redDot2.setTextSize(12);
        redDot2.setGravity(Gravity.CENTER);
        redDot2.setPadding(DpUtils.dp2px(getContext(), 4), DpUtils.dp2px(getContext(), 1), DpUtils.dp2px(getContext(), 4), DpUtils.dp2px(getContext(), 1));
        redDot2.setTextColor(getResources().getColor(R.color.white));
        redDot2.setBackgroundResource(R.drawable.shape_red_dot_num2);
        redDot2.setMinWidth(DpUtils.dp2px(getContext(), 18));

        redDot2.setVisibility(View.GONE);
        layout_root.addView(redDot2, layoutParams1);

    }

    public void joinChat(String channel, String nickName, String avatar, boolean isMyPublish) {
        Intent macIntent = new Intent(this, AliRtcChatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);

        bundle.putString("avatar", avatar);
        bundle.putString("name", nickName);
        bundle.putBoolean("isMyPublish", isMyPublish);
        macIntent.putExtras(bundle);
        startActivity(macIntent);
        overridePendingTransition(R.anim.alivc_voice_call_login_fade_in, R.anim.alivc_voice_call_login_fade_out);
    }

    /**
     * 清空角标
     */
    public void clearRedDot() {
        JPushInterface.setBadgeNumber(getActivity(), 0);
        redDot1.setVisibility(View.GONE);
        redDot2.setVisibility(View.GONE);
    }

    /**
     * 检查角标
     */
    public void checkRedDot() {
        // 调取小红点接口，获取是否有未读信息
        querymessageCount();


    }


    public void querymessageCount() {
        EasyHttp.post(this)
                .api(new MessageCountApi())
                .request(new OnHttpListener<HttpData<MessageCountApi.DataBean>>() {

                    @Override
                    public void onSucceed(HttpData<MessageCountApi.DataBean> result) {
                        if (result.getData().getUnreadNum() > 0) {
                            redDot1.setText(result.getData().getUnreadNum() > 99 ? "99+" : "" + result.getData().getUnreadNum());
                            redDot1.setVisibility(View.VISIBLE);
                            JPushInterface.setBadgeNumber(getActivity(), result.getData().getUnreadNum());
                        } else {
                            redDot1.setVisibility(View.GONE);
                            JPushInterface.setBadgeNumber(getActivity(), 0);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
    }

    public void queryFindCarCount() {
        String id = SPUtils.getInstance().getString(AppConfig.FIND_CAR_LASTID, "");
        EasyHttp.post(this)
                .api(new FindCarCountApi().setLastId(id))
                .request(new OnHttpListener<HttpData<FindCarCountApi.DataBean>>() {

                    @Override
                    public void onSucceed(HttpData<FindCarCountApi.DataBean> result) {
                        if (result.getData().getUnread() > 0) {
                            redDotNumber = result.getData().getUnread();
                            redDot2.setText(result.getData().getUnread() > 99 ? "99+" : "" + result.getData().getUnread());
                            redDot2.setVisibility(View.VISIBLE);

                        } else {
                            redDotNumber = 0;
                            redDot2.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });

    }

    /**
     * 检查版本更新
     */
    public void checkVersion() {
        AppConfig.checkVersion(this, 0);
    }

    /**
     * 加载客服电话
     */
    public void loadServicePhone() {
        EasyHttp.post(this)
                .api(new HomeKeFuApi())
                .request(new OnHttpListener<HttpData<HomeKeFuApi.DataBean>>() {
                    @Override
                    public void onSucceed(HttpData<HomeKeFuApi.DataBean> result) {
                        phoneList.clear();

                        for (int i = 0; i < result.getData().getKefu().size(); i++) {
                            HomeKeFuApi.DataBean.KefuDTO bean = result.getData().getKefu().get(i);
                            phoneList.add(new MenuItemBean(bean.getTitle(), GsonUtils.fromJson(GsonUtils.toJson(bean), Map.class)));
                        }

                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.v("AAAAA");

    }

    @Override
    public void onBackPressed() {
        // 两次点击退出
        if (!DoubleClickHelper.isOnDoubleClick()) {
            showToast(R.string.home_exit_hint);
            return;
        }
        ActivityManager.getInstance().finishAllActivities();
    }

    private MessageMainReceiver receiverMain;

    class MessageMainReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction.equals("findcar")) {
                queryFindCarCount();
                return;
            } else if (intentAction.equals("notify") || intentAction.equals("normal message")) {
                checkRedDot();
            }
            try {
                String json = intent.getStringExtra("obj");
                MessageBean message = new Gson().fromJson(json, MessageBean.class);
                if (message.getType2() == 9) {
                    if ("connect".equals(message.getExtraobj().getStatus())) {
                        joinChat(message.getExtraobj().getChannelId(), message.getName(), message.getAvatar(), false);
                    }
                }
            } catch (Exception e) {

            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverMain != null) {
            unregisterReceiver(receiverMain);
        }

    }
}
