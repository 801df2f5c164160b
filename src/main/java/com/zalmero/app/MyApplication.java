/*
 * Sets up process-wide services when the app starts. attachBaseContext wraps the base context with
 * the saved app language. onCreate then publishes the instance through getInstance, initialises
 * the utility library, debug logging and the language library, and registers ActivityManager for
 * activity lifecycle callbacks. It configures the EasyHttp client with the host URL, a
 * RequestHandler and an interceptor that adds token and language to the request params, and
 * registers the router targets by name. Push starts only through regAgree, which onCreate calls
 * only when the privacy agreement is already accepted.
 */
package com.zalmero.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.Utils;
import com.hjq.http.EasyConfig;
import com.hjq.language.MultiLanguages;
import com.souche.android.router.core.Router;
import com.zalmero.app.http.model.RequestHandler;
import com.zalmero.app.manager.app.ActivityManager;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.manager.router.RouterToActivity;
import com.zalmero.app.manager.router.RouterToManager;
import com.zalmero.app.webview.YCGJHtmlActivity;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import timber.log.Timber;

public class MyApplication extends Application {

    /**
     * Set at the start of onCreate, so getInstance returns null before the Application has been
     * created.
     */
    private static MyApplication sInstance;

    public static MyApplication getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(MultiLanguages.attach(base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        Utils.init(this);
        // Planting only when no tree exists keeps a second DebugTree from being added, which would
        // print each log line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        MultiLanguages.init(this);
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());

        EasyConfig.getInstance()
                .setServer(AppConfig.getHostUrl())
                .setHandler(new RequestHandler())
                .setInterceptor((api, params) -> {
                    // The lambda reads the token each time it runs, so a token saved or cleared
                    // later is sent without reconfiguring the client.
                    params.put("token", UserConfig.getInstance().getUserToken());
                    params.put("lang", AppConfig.getLanguageNet());
                });

        Router.register("InterLgtRouter", RouterToActivity.OpActivity.class);
        Router.register("routerToManager", RouterToManager.class);
        Router.register("CarPhotoBrowser", RouterToActivity.CarPhotoBrowser.class);
        Router.register("ChattingRouter", RouterToActivity.ChattingRouter.class);
        Router.register("McShareViewManager", RouterToActivity.McShareViewManager.class);
        // The web container: every router parameter as a String extra, the request code as "code"
        Router.register("htmlcontainer", "open", (context, params, requestCode) -> {
            Intent intent = new Intent(context, YCGJHtmlActivity.class);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
            intent.putExtra("code", requestCode);
            // Starting an activity from a non-Activity context, such as the Application, needs
            // FLAG_ACTIVITY_NEW_TASK or Android refuses the start.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        });

        // Without accepted privacy terms push stays off until regAgree is called.
        if (AppConfig.isAgreePrivate()) {
            regAgree();
        }
    }

    /** Starts what may only run once the privacy terms are accepted. */
    public void regAgree() {
        JPushInterface.init(this);
    }
}
