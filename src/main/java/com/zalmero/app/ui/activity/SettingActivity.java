/*
 * Settings screen with four rows. Two rows open in-app web pages through the router, one opens
 * account cancellation, and one logs out after a confirmation dialog. Local user state is cleared
 * only after the server's logout call succeeds, and every tap is handled by the single switch in
 * onClick.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.EncodeUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.souche.android.router.core.Callback;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.dialog.XpopupHelper;
import com.zalmero.app.http.api.login.LoginOutApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.MobStart;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.ui.base.AppActivity;

import java.util.Map;

import okhttp3.Call;

public class SettingActivity extends AppActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        // All four row ids route to the one onClick switch below.
        setOnClickListener(R.id.tvAbout, R.id.tvHide, R.id.tvCancel, R.id.tvLogout);
    }

    @Override
    protected void initData() {
        showTitle(R.string.home_me_settings);
        showBackButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The event name is fixed and is sent before the page is opened.
            case R.id.tvAbout: {//关于我们
                MobStart.event(this, "InterLgt_SY_WD_GYWM_C");
                // The relative page path is URL-encoded so its "?" and "=" stay inside the url
                // parameter instead of becoming parameters of the router URI; the empty callback
                // ignores any result the page returns.
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("about/index?nav=1")).call(getActivity(), new Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                    }
                });

            }
            break;
            case R.id.tvHide: {//隐私设置
                MobStart.event(this, "InterLgt_SY_WD_YSSZ_C");
                // Same pattern as the About row, with a different page path and event name.
                Router.parse("InterLgt://open/htmlcontainer?url=" + EncodeUtils.urlEncode("privacySet/index?nav=1")).call(getActivity(), new Callback() {
                    @Override
                    public void onResult(Map<String, Object> result) {
                    }
                });

            }
            break;
            case R.id.tvCancel: {//账号注销
                // Cancellation is a separate screen; nothing is sent from here.
                startActivity(new Intent(this, CancelInfoActivity.class));
            }
            break;
            case R.id.tvLogout: {//退出登录
                // isOk is true only when the user confirms; cancelling the dialog does nothing.
                XpopupHelper.showCommentDialog(getActivity(), getString(R.string.my_logout_title), getString(R.string.my_logout_msg), getString(R.string.my_logout_ok), getString(R.string.my_logout_cancel), isOk -> {
                    if (isOk) {
                        // Inside the lambda, this is still the activity, so the request is bound
                        // to this screen.
                        EasyHttp.post(this).api(new LoginOutApi()).request(new HttpCallback<HttpData<LoginOutApi.DataBean>>(null) {

                            @Override
                            public void onEnd(Call call) {
                                super.onEnd(call);
                            }

                            @Override
                            public void onSucceed(HttpData<LoginOutApi.DataBean> result) {
                                super.onSucceed(result);
                                // Local logout runs only in onSucceed, so a failed request leaves
                                // the user logged in on this device.
                                UserConfig.getInstance().logout(getActivity());
                            }
                        });
                    }
                });
            }
            break;
        }
    }
}
