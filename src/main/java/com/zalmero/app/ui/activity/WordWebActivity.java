/*
 * Shows a document in a WebView by loading the configured document-viewer page with the document's
 * address as its url parameter. The address is "wordUrl" when present, otherwise the OSS base url
 * followed by "aliId". When both are empty, nothing is loaded.
 */
package com.zalmero.app.ui.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmero.app.R;
import com.zalmero.app.manager.app.AppConfig;
import com.zalmero.app.ui.base.AppActivity;

/**
 * A document under "title" shown by the document viewer in a WebView: "wordUrl", or object "aliId".
 */
public class WordWebActivity extends AppActivity {

    private WebView webView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_word_web;
    }

    @Override
    protected void initView() {
        String title = getString("title");
        showTitle(TextUtils.isEmpty(title) ? getString(R.string.scr_word_title) : title);
        showBackButton();
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String wordUrl = getString("wordUrl");
        String aliId = getString("aliId");
        if (!TextUtils.isEmpty(wordUrl) || !TextUtils.isEmpty(aliId)) {
            // wordUrl wins when both are set; Uri.encode escapes the whole address so its slashes
            // and query stay inside the viewer's url parameter.
            String url = TextUtils.isEmpty(wordUrl) ? AppConfig.getOssUrl() + aliId : wordUrl;
            webView.loadUrl(AppConfig.getDocViewerUrl() + "?url=" + Uri.encode(url));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after the base onDestroy so the page and its JavaScript stop with the screen.
        webView.destroy();
    }
}
