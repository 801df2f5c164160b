// Stand-in for JPush's JPushInterface (cn.jpush.android.api), whose Android SDK no registry serves: no push
// service; a registration id made once and kept in SharedPreferences, and the badge number stored there.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class JPushInterface {

    private static final String PREFS = "jpush_stand_in";

    private JPushInterface() {
    }

    public static void init(Context context) {
        getRegistrationID(context);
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
