package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.EncodeUtils;
import com.zalmero.app.R;
import com.zalmero.app.ui.base.AppActivity;

/**
 * Slider check: loads "url" with appkey, scene and token as query parameters. The page reports a
 * passed check through window.app.checkPassed(token, sessionid, sig), and the screen returns
 * RESULT_OK with those three extras.
 */
public class SafetyCheckWebActivity extends AppActivity {

    private WebView webView;
    /** The page's "app" interface; a named class so it can also be called directly. */
    public final CheckBridge checkBridge = new CheckBridge();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_safety_check_web;
    }

    @Override
    protected void initView() {
        showTitle(R.string.scr_safety_title);
        showBackButton();
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(checkBridge, "app");
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String url = getString("url");
        webView.loadUrl(url + (url.contains("?") ? "&" : "?")
                + "appkey=" + EncodeUtils.urlEncode(getString("appkey"))
                + "&scene=" + EncodeUtils.urlEncode(getString("scene"))
                + "&token=" + EncodeUtils.urlEncode(getString("token")));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /** window.app of the check page (its calls arrive on a background thread). */
    public class CheckBridge {

        @JavascriptInterface
        public void checkPassed(String token, String sessionid, String sig) {
            runOnUiThread(() -> {
                Intent data = new Intent();
                data.putExtra("token", token);
                data.putExtra("sessionid", sessionid);
                data.putExtra("sig", sig);
                setResult(RESULT_OK, data);
                finish();
            });
        }
    }
}
