package com.zalmero.app.webview;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.EncodeUtils;
import com.souche.android.router.core.Router;
import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.manager.app.UserConfig;
import com.zalmero.app.ui.base.AppActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app's web container (InterLgt://open/htmlcontainer?url=…). It loads "url" (a path relative
 * to the web pages' address, or a full http URL) with the other extras added as query parameters,
 * shows the page title, and gives the page window.app: routerUrl(url) opens a router URL,
 * result(json) hands the JSON object to the router callback of request code "code" and closes.
 */
public class YCGJHtmlActivity extends AppActivity {

    private WebView webView;
    /** The page's "app" interface; a named class so it can also be called directly. */
    public final JsBridge jsBridge = new JsBridge();

    @Override
    protected int getContentViewId() {
        return R.layout.activity_html_container;
    }

    @Override
    protected void initView() {
        showBackButton(0, v -> onBackPressed());
        webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(jsBridge, "app");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!TextUtils.isEmpty(title) && !title.contains("http")) {
                    showTitle(title);
                }
            }
        });
    }

    @Override
    protected void initData() {
        webView.loadUrl(getPageUrl());
    }

    /** "url" resolved against AppConfig.getWebUrl(), plus every other extra but "code", the language and the token as query parameters. */
    public String getPageUrl() {
        String url = getString("url");
        if (!url.startsWith("http")) {
            url = AppConfig.getWebUrl() + (url.startsWith("/") ? url.substring(1) : url);
        }
        StringBuilder sb = new StringBuilder(url);
        Bundle extras = getIntent().getExtras();
        for (String key : extras.keySet()) {
            if (key.equals("url") || key.equals("code")) continue;
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(key).append('=')
                    .append(EncodeUtils.urlEncode(String.valueOf(extras.get(key))));
        }
        sb.append(sb.indexOf("?") < 0 ? '?' : '&').append("lang=").append(AppConfig.getLanguageNet())
                .append("&token=").append(EncodeUtils.urlEncode(UserConfig.getInstance().getUserToken()));
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    /** JSON object to a map: objects become maps, arrays lists, whole numbers Integer (or Long). */
    static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    /** window.app of the page (its calls arrive on a background thread). */
    public class JsBridge {

        @JavascriptInterface
        public void routerUrl(String url) {
            runOnUiThread(() -> Router.start(YCGJHtmlActivity.this, url));
        }

        @JavascriptInterface
        public void result(String json) {
            Map<String, Object> map;
            try {
                map = toMap(new JSONObject(json));
            } catch (JSONException e) {
                map = new HashMap<>();
            }
            Map<String, Object> result = map;
            runOnUiThread(() -> {
                Router.invokeCallback(getIntent().getIntExtra("code", -1), result);
                finish();
            });
        }
    }
}
