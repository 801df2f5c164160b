/*
 * Shows a web page in a WebView, using the "title" and "url" extras from the starting intent, with
 * a timestamp query parameter appended to the URL. initView sets up the WebView through
 * initWebView, and initData then loads the URL into it, so initView must run first. The
 * WebViewClient shows a loading dialog while pages load and takes the page's own title when no
 * title was passed. It also hands .apk and tel: links to other apps. The back button and the back
 * key step back through WebView history before they close the screen.
 */
package com.zalmero.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmero.app.R;
import com.zalmero.app.ui.base.AppActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import timber.log.Timber;

public class StartWebActivity extends AppActivity {

    /**
     * title may be null or empty when no "title" extra was passed, and onPageFinished later fills
     * it in from the page.
     */
    private String url, title;
    private WebView mWebView;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_startweb_view;
    }

    @Override
    protected void initView() {
        // The back arrow goes back through page history first, while the right close icon always
        // finishes the screen at once.
        showBackButton(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        showRightIcon(R.drawable.ic_title_close,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initWebView();
    }

    @Override
    protected void initData() {
        // The extras bundle and its "url" entry must be present: a missing bundle or url throws a
        // NullPointerException here or at url.contains.
        Bundle bundle = getIntent().getExtras();
        title = bundle.getString("title");
        url = bundle.getString("url");
        showTitle(title);
        long currentTimeMillis = new Date().getTime();
        if(!url.contains("?")){
            mWebView.loadUrl(url + "?t=" + String.valueOf(currentTimeMillis));
        }else{
            mWebView.loadUrl(url + "&t=" + String.valueOf(currentTimeMillis));
        }

    }

    private void initWebView(){
        mWebView = findViewById(R.id.webView);
        WebSettings webSettings = this.mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        //加载进来后，webview自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        //设置不使用缓存
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoadingDialog();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Timber.v("Alpha_title" + view.getTitle());
                // The title from the intent always wins, and a page title containing "http" is
                // skipped. Storing it in title means later pages don't replace it.
                if(TextUtils.isEmpty(title)){
                    if(!TextUtils.isEmpty(view.getTitle()) && !view.getTitle().contains("http")) {
                        title = view.getTitle();
                        showTitle(view.getTitle());
                    }
                }
                hideLoadingDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String linkUrl) {
                // Returning false for an empty link lets the WebView handle it itself.
                if(TextUtils.isEmpty(linkUrl)) return false;
                // The undecoded form is kept so that http links are loaded exactly as the page
                // gave them.
                String link = linkUrl;
                try {
                    // The link is decoded before the checks below, so encoded ".apk" and "tel:"
                    // links still match. If decoding fails, the link is checked as it was. An http
                    // link loads as it was given.
                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // ".apk" anywhere in the decoded link sends it to another app through ACTION_VIEW,
                // and returning false lets the WebView go on loading it as well.
                if (linkUrl.contains(".apk")) {
                    Uri uri = Uri.parse(linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                    return false;
                }
                if (linkUrl.startsWith("tel:")) {
                    String tel = linkUrl.replace("/", "");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(tel));
                    startActivity(intent);
                    return true;
                }
                // Links that are not http, tel: or .apk still return true, so neither the WebView
                // nor another app opens them.
                if (linkUrl.startsWith("http")) {
                    mWebView.loadUrl(link);
                }
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    public void onBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy() releases the WebView, and no WebView call may
        // follow.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 1 reloads the current page.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                mWebView.reload();
            }
        }
    }
}
