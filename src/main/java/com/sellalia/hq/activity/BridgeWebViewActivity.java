/*
 * Shows a web page in a JsBridge BridgeWebView, taking the title and URL from the launching
 * intent's "title" and "url" extras. initViews looks up the views and wires the back button.
 * initData configures the WebView for alert handling, user agent, JavaScript, DOM storage and app
 * cache. It then loads the page and exposes this activity to page scripts as "registerObject".
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lczq.qqb.fz.R;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.utils.ToastUtils;

public class BridgeWebViewActivity extends BaseActivityNew implements View.OnClickListener{

    TextView backButton;
    TextView titleView;
    BridgeWebView webView;
    private String title = "";
    private String url = "";

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_bridge_webview;
    }

    @Override
    public void initViews() {
        RelativeLayout titleLayout = findViewById(R.id.rl_title);
        backButton = (TextView)findViewById(R.id.tv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        FrameLayout contentFrame = findViewById(R.id.frameLayout);
        webView = findViewById(R.id.webview);

        // Equivalent to passing this as the listener; onClick reacts only to tv_back.
        backButton.setOnClickListener(this::onClick);
    }

    @Override
    public void initListeners() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without an intent nothing is loaded and the title stays empty.
        if(getIntent() == null) return;
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        titleView.setText(title);

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                ToastUtils.showToast(context,message);
                if (result != null) {
                    result.confirm();
                }
                return true;
            }
        });
        webView.getSettings().setUserAgentString("Mozilla/5.0 Firefox/50.0 qlandroid");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 1024*1024*8 caps the app cache at 8,388,608 bytes, stored under the app's cache
        // directory.
        webView.getSettings().setAppCacheMaxSize(1024*1024*8);
        String appCachePath = context.getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.loadUrl(url);
        webView.addJavascriptInterface(this,"registerObject");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
