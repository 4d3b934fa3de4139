/*
 * Shows a web page under a title bar. The title and address come from pageTitle and pageUrl, which
 * read the Intent and which subclasses override. JavaScript and DOM storage are enabled, and the
 * plain WebViewClient keeps link navigation inside this view. Because of that, the back key first
 * walks back through the page history before leaving the screen.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 说明网页：标题栏加网页，标题、地址由 Intent 的 "title"、"url" 给出（首页图片横幅）。
 * 首页其他只显示网页的功能（重要通告、玩赚期权等）沿用本页，由子类给出标题和地址。
 */
public class ExplainActivity extends BaseActivity {

    protected WebView webView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_explain);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(pageTitle());
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = findViewById(R.id.ql_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        String url = pageUrl();
        // A missing or empty address loads nothing and leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    protected String pageTitle() {
        String title = getIntent().getStringExtra("title");
        // A missing extra becomes an empty string, so the title view never receives null.
        return title == null ? "" : title;
    }

    protected String pageUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
