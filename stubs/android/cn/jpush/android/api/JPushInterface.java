// Stand-in for JPush's JPushInterface (cn.jpush.android.api), whose Android SDK no registry serves: a plain
// stand-in for the push service. The registration id is made once and kept in SharedPreferences, the badge
// number is stored there; after init it asks the server (setting zalmero.server, api push/receive) every few
// seconds for this device's pushes and hands each to the app as a custom-message broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class JPushInterface {

    /** The broadcast (to the app's own package) of a custom message, and the extra with its text. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final String PREFS = "jpush_stand_in";
    private static final long POLL_MILLIS = 3000;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final Executor NETWORK = Executors.newSingleThreadExecutor();
    private static Context polling;

    private JPushInterface() {
    }

    public static void init(Context context) {
        getRegistrationID(context);
        Context app = context.getApplicationContext();
        if (polling != app) {
            polling = app;
            HANDLER.postDelayed(() -> poll(app), POLL_MILLIS);
        }
    }

    /** Fetches this device's pending pushes off the main thread, broadcasts each, then polls again. */
    private static void poll(Context app) {
        if (polling != app) {
            return;
        }
        String url = System.getProperty("zalmero.server", "http://127.0.0.1:8360/")
                + "push/receive?registrationId=" + getRegistrationID(app);
        NETWORK.execute(() -> {
            List<String> messages = new ArrayList<>();
            try (InputStream in = new URL(url).openStream()) {
                JsonElement data = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("data");
                for (JsonElement message : data.getAsJsonArray()) {
                    messages.add(message.getAsString());
                }
            } catch (Exception e) {
                // no answer this time: the next poll asks again
            }
            HANDLER.post(() -> {
                if (polling == app) {
                    for (String message : messages) {
                        app.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                                .putExtra(EXTRA_MESSAGE, message));
                    }
                    HANDLER.postDelayed(() -> poll(app), POLL_MILLIS);
                }
            });
        });
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setBadgeNumber(Context context, int number) {
        prefs(context).edit().putInt("badge", number).apply();
    }

    public static int getBadgeNumber(Context context) {
        return prefs(context).getInt("badge", 0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
