package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.widget.RadioGroup;

import com.hjq.language.MultiLanguages;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.ActivityManager;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.base.AppActivity;

import java.util.Locale;

/**
 * The app languages (cn, en, ru) with the current one checked. Choosing one sets it and restarts
 * the app at MainActivity, as HomeFragment's language popup does.
 */
public class LanguageSetActivity extends AppActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_language_set;
    }

    @Override
    protected void initView() {
        showTitle(R.string.scr_language_title);
        showBackButton();
        RadioGroup group = findViewById(R.id.rgLanguage);
        String lang = AppConfig.getLanguageNet();
        group.check("en".equals(lang) ? R.id.rbEn : "ru".equals(lang) ? R.id.rbRu : R.id.rbCn);
        group.setOnCheckedChangeListener((g, id) -> {
            Locale locale = id == R.id.rbEn ? Locale.ENGLISH : id == R.id.rbRu ? new Locale("ru") : Locale.SIMPLIFIED_CHINESE;
            MultiLanguages.setAppLanguage(this, locale);
            ActivityManager.getInstance().finishAllActivities();
            startActivity(new Intent(this, MainActivity.class));
        });
    }

    @Override
    protected void initData() {
    }
}
