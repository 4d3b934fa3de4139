/*
 * Hosts a web page in a WebView under an optional title bar, loading the URL from the launching
 * intent's "url" extra. initContentView sets the layout and calls initView. initView reads the
 * intent extras, sets up the title bar and an optional withdraw-consent button, and then calls
 * initWebView. initWebView applies the settings, registers this activity as a JavaScript bridge
 * and loads the page. Pages call back through clickBack and mutual, and mutual passes account
 * values only to a page whose origin matches the start URL. FullScreenChromeClient swaps the
 * WebView for a full-screen custom view in landscape, and onConfigurationChanged hides or shows
 * the title bar to match.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

import base.lib.core.util.text.StringUtils;

import com.lczq.qqb.fz.R;
import com.sellalia.common.view.ConfirmDialog;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.Logger;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();
    private FrameLayout fullScreenContainer;
    private WebView webView;
    RelativeLayout titleBar;
    TextView backText;
    private TextView titleText;
    private ProgressBar progressBar;

    private String title;
    private boolean showRecallView;
    /**
     * Shown only when the "show_recall_view" extra and the stored "yinSiXieYiAndMianZe" preference
     * are both true.
     */
    private TextView withdrawExitText;

    /**
     * initView compares this with "0" to decide whether to hide the title bar, and the
     * "isHideTitle" extra replaces this default.
     */
    private String hideTitleFlag = "1";
    private String jsInterfaceName = "Android";


    /**
     * Uses webView, progressBar and fullScreenContainer, so it must run after initView has looked
     * them up; initView calls it as its last step.
     */
    private void initWebView(){
        webView.setWebChromeClient(new FullScreenChromeClient());
        webView.setWebViewClient(new PageLoadClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
        // With LOAD_NO_CACHE, page resources are fetched from the network instead of being served
        // from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Exposes this activity to page script; only methods marked @JavascriptInterface, here
        // clickBack and mutual, can be called through it.
        webView.addJavascriptInterface(this, jsInterfaceName);
        try {
            // Any exception from reading the extra or starting the load is printed and swallowed,
            // so the activity stays open.
            webView.loadUrl(getIntent().getStringExtra("url"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //页面调用，关闭当前页面
    @JavascriptInterface
    public void clickBack() {
        finish();
    }

    //页面调用，把资金账号和密码回传给页面
    @JavascriptInterface
    public void mutual() {
        // Bridge methods run on a WebView background thread, so the values are read here and the
        // script call is posted to the UI thread, where WebView methods must be called.
        String zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
        String password = qlApp.qqAccountInfo.mBasicInfo.PassWord;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The origin is checked when the UI task runs, so a page that navigated to another
                // host between the call and this check receives nothing.
                if (!isStartOrigin(webView.getUrl())) {
                    return;
                }
                // JSONObject.quote wraps each value in double quotes and escapes quotes,
                // backslashes and control characters, so the values arrive as script string
                // literals. For example, account 123 and password p"w produce
                // setUserInfo("123","p\"w").
                webView.loadUrl("javascript:setUserInfo(" + JSONObject.quote(zjzh) + "," + JSONObject.quote(password) + ")");
            }
        });
    }

    private boolean isStartOrigin(String pageUrl) {
        String startUrl = getIntent().getStringExtra("url");
        if (pageUrl == null || startUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(startUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(start.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(start.getHost())
                && page.getPort() == start.getPort();
    }

    private class PageLoadClient extends WebViewClient{
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs when each load finishes and reveals the page while hiding the spinner that
            // onPageStarted showed.
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            Logger.logInfo(TAG, "onPageStarted=" + s);
            // Fires on every navigation, including links followed through
            // shouldOverrideUrlLoading, so the spinner reappears for each one.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Every link is loaded in this same WebView instead of being handed to another app;
            // returning true tells the WebView that the app has handled the URL.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            // This overload is also called for failed subresources, not only the main page. The
            // child at index 2 is hidden only when the ini broker id is 61 and the container holds
            // exactly three children.
            if(qlApp.getQSIDFromMIniFile()==61&&fullScreenContainer.getChildCount()==3){
                fullScreenContainer.getChildAt(2).setVisibility(View.GONE);
            }
        }
    }

    private class FullScreenChromeClient extends WebChromeClient{
        /**
         * Holds at most one full-screen view at a time; null means none is showing.
         */
        private View customView;
        private CustomViewCallback customViewCallback;
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second request while one view is already showing is refused by reporting the new
            // view as hidden straight away.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            fullScreenContainer.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            // Forcing landscape sets up the landscape branch of onConfigurationChanged, which
            // hides the title bar and sets the full-screen window flag.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView is made visible again even when no custom view is held.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            fullScreenContainer.removeView(customView);
            // The page is told the view is gone, and the field is then cleared so that a later
            // onShowCustomView is accepted.
            customViewCallback.onCustomViewHidden();
            customView = null;
            // Always returns to portrait, whatever the orientation was before full screen began.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch(newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE:
                titleBar.setVisibility(View.GONE);
                // The two flags conflict, so each branch clears one before adding the other;
                // landscape hides the status bar and portrait brings it back.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                // Portrait makes the title bar visible even if initView had hidden it for a
                // missing title or an isHideTitle of "0".
                titleBar.setVisibility(View.VISIBLE);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView!=null){
            // Child views are removed before destroy so the WebView drops them before its native
            // resources are released.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps through the WebView's own history first, and only when there is
        // nothing to go back to does default handling close the screen.
        if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    @Override
    public void handleMessage(Message message) { }

    @Override
    protected void initData() { }

    @Override
    protected void initContent() { }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview_new);
        // View setup runs from here, as part of creating the content view, rather than from the
        // empty initData and initContent hooks.
        initView();
    }

    @Override
    public void initView() {
        // The stored consent flag is read before the views, and it decides together with
        // show_recall_view whether the withdraw button appears.
        boolean yinsiFlag = qlApp.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        fullScreenContainer = (FrameLayout)findViewById(R.id.mFrameLayout);
        webView = (WebView)findViewById(R.id.webview);
        titleBar = (RelativeLayout)findViewById(R.id.rl_title);
        titleText = (TextView)findViewById(R.id.tv_title);
        backText = (TextView)findViewById(R.id.tv_back);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        withdrawExitText = (TextView)findViewById(R.id.tv_withdraw_exit_app);

        try {
            getIntent().getIntExtra("from_which_page",-1);
            hideTitleFlag = getIntent().getStringExtra("isHideTitle");

            showRecallView = getIntent().getBooleanExtra("show_recall_view",false);

            // Only a non-empty "javaScriptName" replaces the default bridge name "Android".
            if(!StringUtils.isEmpty(getIntent().getStringExtra("javaScriptName"))){
                jsInterfaceName = getIntent().getStringExtra("javaScriptName");
            }
            title = getIntent().getStringExtra("title");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // For example, title "Help" with isHideTitle "1" shows the bar with that text, while the
        // same title with "0", or an empty title, hides the bar.
        if(!TextUtils.isEmpty(title)&& !StringUtils.equals("0",hideTitleFlag)){
                backText.setVisibility(View.VISIBLE);
                titleText.setText(title);
        }else titleBar.setVisibility(View.GONE);

        // This button closes the screen at once, unlike the hardware back key, which first walks
        // the page history.
        findViewById(R.id.tv_back).setOnClickListener(v->finish());

        if(showRecallView&&yinsiFlag){
            withdrawExitText.setVisibility(View.VISIBLE);
            withdrawExitText.setOnClickListener(view -> {
                ConfirmDialog.Builder dialog = new ConfirmDialog.Builder(WebViewActivity.this, "撤回同意并退出APP,我们无法再为您服务");
                // The message colour depends on whether the configured broker id is 61.
                dialog.setMessageColor(getResources().getColor(qlApp.mConfigInfo.getBrokerId() == 61 ? R.color.ql_white : R.color.ql_text_main));
                dialog.setCancelColor(getResources().getColor(R.color.btn_blue_normal));
                dialog.setConfirmColor(getResources().getColor(R.color.btn_blue_normal));
                dialog.setCancelText(R.string.text_continue_use);
                dialog.setConfirmText(R.string.text_withdraw_exit);
                dialog.setOnConfirmListener(() -> {
                    // The stored consent flag is cleared before finishAffinity closes this task's
                    // activities and System.exit ends the process.
                    qlApp.spUtils.putBoolean("yinSiXieYiAndMianZe",false);
                    finishAffinity();
                    System.exit(0);
                });
                dialog.show();
            });
        }
        // Called last so the bridge is registered under the final jsInterfaceName and the views
        // the clients touch are already looked up.
        initWebView();
    }

    @Override
    protected void onInitFinished() { }
}
