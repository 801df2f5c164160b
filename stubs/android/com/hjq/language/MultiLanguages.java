// Stand-in for MultiLanguages (com.hjq.language), which no registry serves: keeps the chosen app locale in
// SharedPreferences and applies it to the application's resources and to contexts given to attach().
package com.hjq.language;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;

import java.util.Locale;

public final class MultiLanguages {

    private static final String PREFS = "multi_languages";
    private static final String KEY = "app_language";

    private MultiLanguages() {
    }

    public static void init(Application application) {
        update(application.getResources(), getAppLanguage(application));
    }

    /** For attachBaseContext: base with the app locale in its configuration. */
    public static Context attach(Context base) {
        Configuration config = new Configuration(base.getResources().getConfiguration());
        Locale locale = getAppLanguage(base);
        config.setLocales(new LocaleList(locale));
        return base.createConfigurationContext(config);
    }

    /** Saves the app locale and applies it to the application's resources; true if it changed. */
    public static boolean setAppLanguage(Context context, Locale locale) {
        boolean changed = !locale.equals(getAppLanguage(context));
        prefs(context).edit().putString(KEY, locale.toLanguageTag()).apply();
        update(context.getApplicationContext().getResources(), locale);
        return changed;
    }

    /** The saved app locale, else the system locale. */
    public static Locale getAppLanguage(Context context) {
        String tag = prefs(context).getString(KEY, null);
        return tag != null ? Locale.forLanguageTag(tag) : Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocales(new LocaleList(locale));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
