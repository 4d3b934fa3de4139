/*
 * Shows a web page inside the app, taking a title, a start URL and a token from the launching
 * Intent. The start URL is loaded with the token appended after a "?", but only when it is an http
 * or https address. A progress bar is shown while a page loads and hidden when it finishes or
 * fails. Link clicks stay inside the same WebView, and non-web links are dropped. The WebView is
 * torn down when the activity is destroyed.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.Logger;

/**
 * 网页显示界面
 */
public class SdxWebViewActivity extends BaseActivity {

    private final static String TAG = SdxWebViewActivity.class.getSimpleName();

    private WebView webView;
    private String title;
    private String iniUrl;
    /**
     * Appended unchanged after "?" when building the first URL, so it must already be in
     * query-string form.
     */
    private String token;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sdx_webview);
    }

    @Override
    protected void onDestroy() {
        // Detaching child views before destroy() releases the WebView's content; the null check
        // covers an activity destroyed before initView ran.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void initExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // Extra keys must match what the launching code puts; a missing extra leaves the field
            // null, and a null iniUrl means nothing is loaded.
            title = intent.getStringExtra("title");
            iniUrl = intent.getStringExtra("ini_url");
            token = intent.getStringExtra("TOKEN_VALUE");
            Logger.logInfo(TAG, "iniUrl--->" + iniUrl);
        }
    }

    @Override
    protected void initText() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // Reads title and iniUrl, so initExtras must have run first or the title is blank and no
        // page loads.
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        // 开启DOM storage API功能
        settings.setDomStorageEnabled(true);
        //应用缓存最大容量
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");//设置字符编码
        //不开启缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (isWebUrl(iniUrl)) {
            String url = iniUrl + "?" + token;
            webView.loadUrl(url);
        }
        Logger.logInfo(TAG, "url--->" + iniUrl);
        ProgressBar progressBar = findViewById(R.id.pb_loading);
        // The client is set after loadUrl, but page callbacks are delivered on the main thread
        // later, so the first page's start and finish still reach this client.
        webView.setWebViewClient(new WebViewClient() {
            //页面开始加载
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            //页面加载完毕
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            //页面加载错误
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                progressBar.setVisibility(View.GONE);
            }

            //点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isWebUrl(url)) {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    private static boolean isWebUrl(String url) {
        return url != null && (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url));
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
