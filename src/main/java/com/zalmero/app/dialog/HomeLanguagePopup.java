/*
 * Builds the menu in onCreate by pairing each TextView id in IDS with the Locale at the same index
 * in LOCALES, so the two arrays must keep the same length and order. The current app language is
 * compared by language code only, so, for example, a saved zh_TW still marks the Chinese row. Each
 * tap dismisses before calling the listener.
 */
package com.zalmero.app.dialog;

import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.hjq.language.MultiLanguages;
import com.lxj.xpopup.core.AttachPopupView;
import com.zalmero.app.R;
import com.zalmero.app.ui.base.AppActivity;

import java.util.Locale;

/**
 * The app-language menu: 中文 / English / Русский. Picking the current language calls onshowError().
 */
public class HomeLanguagePopup extends AttachPopupView {

    public interface SelectLanguageLinsener {
        void onSelect(Locale locale);

        void onshowError();
    }

    private static final int[] IDS = {R.id.tvLangZh, R.id.tvLangEn, R.id.tvLangRu};
    /**
     * Russian is built from its language code because Locale has no constant for it.
     */
    private static final Locale[] LOCALES = {Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH, new Locale("ru")};

    private final SelectLanguageLinsener listener;

    public HomeLanguagePopup(AppActivity context, SelectLanguageLinsener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_home_language;
    }

    @Override
    protected void onCreate() {
        String current = MultiLanguages.getAppLanguage(getContext()).getLanguage();
        for (int i = 0; i < IDS.length; i++) {
            Locale locale = LOCALES[i];
            boolean selected = locale.getLanguage().equals(current);
            TextView tv = findViewById(IDS[i]);
            tv.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.btn_bg_blue : R.color.color_111111));
            tv.setOnClickListener(v -> {
                dismiss();
                // selected was fixed for each row when the menu was built; listener must be
                // non-null, since it is called without a check.
                if (selected) {
                    listener.onshowError();
                } else {
                    listener.onSelect(locale);
                }
            });
        }
    }
}
