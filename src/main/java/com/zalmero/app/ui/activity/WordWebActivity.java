package com.zalmero.app.ui.activity;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hjq.http.listener.OnHttpListener;
import com.zalmero.app.R;
import com.zalmero.app.http.AliyunUploadUtil;
import com.zalmero.app.ui.base.AppActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * A document under "title" in a WebView: "wordUrl", or the file downloaded by "aliId".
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
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        String wordUrl = getString("wordUrl");
        String aliId = getString("aliId");
        if (!TextUtils.isEmpty(wordUrl)) {
            webView.loadUrl(wordUrl);
        } else if (!TextUtils.isEmpty(aliId)) {
            showLoadingDialog();
            new AliyunUploadUtil().downLoadFile(this, aliId, new OnHttpListener<ArrayList<String>>() {
                @Override
                public void onSucceed(ArrayList<String> result) {
                    hideLoadingDialog();
                    webView.loadUrl(Uri.fromFile(new File(result.get(0))).toString());
                }

                @Override
                public void onFail(Exception e) {
                    hideLoadingDialog();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }
}
