package com.zalmero.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.blankj.utilcode.util.SPUtils;
import com.hjq.http.EasyHttp;
import com.zalmero.app.bean.LoginBean;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.jpush.android.api.JPushInterface;

import stubserver.StubServer;

/** Base of the app's tests: the server replacement in-process, and helpers to let the app's work finish. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubServer server;

    /** A fresh server replacement for each test class, so no class sees another's changes. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        System.setProperty("zalmero.server", server.url());
    }

    /** Installed apps are signed. */
    @Before
    public void signed() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .signatures = new Signature[]{new Signature("01")};
    }

    /** The next test starts as a fresh install: SPUtils and FileProvider cache statically, and the app is made before @Before. */
    @After
    public void uninstall() throws Exception {
        java.lang.reflect.Field stores = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        stores.setAccessible(true);
        ((java.util.Map<?, ?>) stores.get(null)).clear();
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
    }

    /** Runs the main looper until no request is in flight and nothing is left to run. */
    protected static void idle() {
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = EasyHttp.getRunningCount() == 0 ? quiet + 1 : 0;
            sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on, then lets the work finish. */
    protected static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores a seed user's session as a login would (the seed tokens are "tok" + uid). */
    protected static void login(String uid) {
        LoginBean bean = new LoginBean();
        bean.setU("tok" + uid);
        bean.setUid(uid);
        UserConfig.getInstance().saveLoginData(bean, "");
        SPUtils.getInstance().put("agree_private", true);
        MyApplication.getInstance().regAgree();
        try {
            post("login/bindPushId", "token=tok" + uid + "&registrationId=" + JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Posts a form to the server the app uses. */
    protected static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getHostUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        c.getInputStream().close();
    }

    /** Lets the push stand-in poll until the app has broadcast the newest of these pushes (the server's JSON), then handles it. */
    protected static void pushed(List<String> pushes) {
        String json = pushes.get(pushes.size() - 1);
        BooleanSupplier sent = () -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(b -> "normal message".equals(b.getAction()) && json.equals(b.getStringExtra("obj")));
        for (int i = 0; i < 100 && !sent.getAsBoolean(); i++) {
            later(500);
        }
        assertTrue(sent.getAsBoolean());
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app asked to start, or null. */
    protected static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String nextClass() {
        Intent intent = next();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }
}
