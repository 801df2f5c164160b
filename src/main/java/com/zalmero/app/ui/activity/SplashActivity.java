/*
 * Launch screen that first waits for the privacy dialog from AppConfig to be dismissed. It then
 * reads any incoming app link, fetches service phone numbers into SharedPreferences and, one
 * second later, opens LoginActivity or MainActivity depending on whether a user token is stored.
 * The link travels from initWebLink through savePhone to onNext and reaches MainActivity as the
 * "link" extra only for a logged-in user. A failed fetch still continues to onNext, so startup
 * does not wait on that request.
 */
package com.zalmero.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.MyApplication;
import com.zalmero.app.R;
import com.zalmero.app.http.api.ShowPhoneApi;
import com.zalmero.app.http.model.HttpData;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.ui.base.AppActivity;

import timber.log.Timber;

public class SplashActivity extends AppActivity {
    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        AppConfig.showPrivateDialog(getActivity(), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A non-null dialog counts as agreement and is registered; initWebLink runs either
                // way.
                if (dialogInterface != null) {
                    MyApplication.getInstance().regAgree();
                }
                initWebLink();
            }
        });
    }

    @Override
    protected ImmersionBar createStatusBarConfig() {
        // 隐藏虚拟导航键
        return super.createStatusBarConfig()
                .hideBar(BarHide.FLAG_HIDE_NAVIGATION_BAR);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void savePhone(String link) {
        EasyHttp.post(this)
                .api(new ShowPhoneApi())
                .request(new OnHttpListener<HttpData<ShowPhoneApi.DataBean>>() {

                    @Override
                    public void onSucceed(HttpData<ShowPhoneApi.DataBean> result) {
                        if (result != null && result.getData() != null) {
                            // Six values are stored under fixed keys: the shown and dialled
                            // numbers, plus English and Russian variants. If the reply or its data
                            // is null, the earlier stored values remain.
                            SPUtils.getInstance().put("service_phone_show", result.getData().getShow());
                            SPUtils.getInstance().put("service_phone_call", result.getData().getCall());
                            SPUtils.getInstance().put("tell_call_en", result.getData().getTel_call_en());
                            SPUtils.getInstance().put("tell_show_en", result.getData().getTel_show_en());
                            SPUtils.getInstance().put("tell_call_ru", result.getData().getTel_call_ru());
                            SPUtils.getInstance().put("tell_show_ru", result.getData().getTel_show_ru());
                        }
                        // Both outcomes continue to onNext, so navigation does not depend on this
                        // request.
                        onNext(link);
                    }

                    @Override
                    public void onFail(Exception e) {
                        onNext(link);
                    }
                });
    }


    public void onNext(String link) {
        // Push registration is started only when a token exists, and it is given no listener.
        if (!TextUtils.isEmpty(UserConfig.getInstance().getUserToken())) {
            AppConfig.registrationPushId(this, null);
        }
        // 进行一个延迟跳转
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(UserConfig.getInstance().getUserToken())) {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // An empty link, as passed when no app link matched, adds no extra.
                    if (!TextUtils.isEmpty(link)) {
                        intent.putExtra("link", link);
                    }
                    startActivity(intent);
                }
                finish();
            }
        }, 1000);
    }

    public void initWebLink() {

        Intent intent = getIntent();
        String action = intent.getAction();


        Uri data = intent.getData();

        // A launch from recent-apps history replays the old intent, and this flag keeps an old
        // link from being opened again.
        boolean launchedFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        // Only a VIEW intent with data whose host exactly matches the expected one counts, and
        // then the full URI string is passed on; every other launch passes "".
        if (Intent.ACTION_VIEW.equals(action)
                && data != null && !launchedFromHistory && "s.sample.example".equals(data.getHost())) {
            // An app link opened the activity: pass its URI on
            Timber.v("appLinkData111=" + data);
            savePhone(data.toString());
        } else
            savePhone("");
    }
}
