/*
 * Hosts a Cordova web view under an optional title bar and implements CordovaInterface. initData
 * registers for EventBus events and reads the title, url and isHideTitle extras. It wraps the
 * layout's SystemWebView in a SystemWebViewEngine and CordovaWebViewImpl, initializes the shared
 * Cordova Config if needed and loads the URL. It then installs a chrome client that manages
 * fullscreen custom views. initData relies on initViews having already set the title views and
 * contentFrame. Page actions reach onEvent as QueryResult messages, and each code opens a native
 * page, another web page or search, or closes the screen. onDestroy unregisters from EventBus and
 * tears the web view down.
 */
package com.sellalia.hq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PageNavigator;
import com.sellalia.utils.PageOpener;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

import app.stockdata.QueryResult;

public class CordovaWebViewActivity extends BaseActivity implements CordovaInterface, View.OnClickListener{
    private static final String TAG = CordovaWebViewActivity.class.getSimpleName();

    RelativeLayout titleLayout;
    TextView backButton;
    TextView titleView;
    FrameLayout contentFrame;
    CordovaWebView cordovaWebView;
    SystemWebView systemWebView;
    private String title = "";
    /**
     * True only when the "isHideTitle" extra equals "0"; the title bar is then hidden on load and
     * on every received page title.
     */
    private boolean isHideTitle = false;

    /**
     * The fullscreen view a page asked to show, such as a video player, or null when none is
     * shown. customViewCallback is kept alongside it to tell the WebView when that view is
     * dismissed.
     */
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;

    private SystemWebChromeClient chromeClient;
    /**
     * Weak reference to this activity, set in initData. getActivity reads through it, so it
     * depends on initData having run past the intent check.
     */
    private Reference<CordovaWebViewActivity> activityRef = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_cordova_webview);
    }

    @Override
    protected void initExtras() {

    }

    private void registerEventBus(){
        // EventBus throws when the same subscriber registers twice, so this check keeps repeated
        // calls harmless.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterEventBus(){
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void initData() {
        // Registered before the intent check, so events arrive even when nothing is loaded;
        // onDestroy undoes this.
        registerEventBus();
        if(getIntent() == null) return;

        activityRef = new WeakReference<CordovaWebViewActivity>(this);

        title = getIntent().getStringExtra("title");
        if(getIntent().getStringExtra("isHideTitle").equalsIgnoreCase("0")) isHideTitle = true;

        // The first child of the window's content view is the inflated layout root, and the
        // SystemWebView is found inside it.
        systemWebView = (SystemWebView) ((ViewGroup)findViewById (android.R.id.content)).getChildAt(0).
                findViewById(R.id.cordovaWebView);

        final SystemWebViewEngine engine = new SystemWebViewEngine(systemWebView);
        cordovaWebView = new CordovaWebViewImpl(engine);

        // getActivity goes through activityRef, so this must follow the assignment above.
        String packageName = getActivity().getPackageName();
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo appInfo;
        try {
            appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // 可调试的安装包开启 WebView 远程调试
            if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))
                    && Build.VERSION.SDK_INT >= 19){
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(isHideTitle){
            titleLayout.setVisibility(View.GONE);
        }

        // Config keeps the parsed Cordova settings in static state, so they are read once and
        // reused by later instances.
        if (!Config.isInitialized()) {
            Config.init(this);
        }

        String url = getIntent().getStringExtra("url");
        // The Cordova view must be initialized with plugin entries and preferences before loadUrl.
        // It gets its own CordovaInterfaceImpl rather than this activity.
        cordovaWebView.init(new CordovaInterfaceImpl(getActivity()), Config.getPluginEntries(), Config.getPreferences());

        // URLs containing "http:" or "https:" anywhere load as given, and all others are treated
        // as relative. For example, "index.html#/news" becomes Config.getStartUrl() followed by
        // "index.html#/news".
        if(-1 != url.indexOf("http:") || -1 != url.indexOf("https:")){

        }else {
            url = Config.getStartUrl() + url;
        }
        cordovaWebView.loadUrl(url);

        // The chrome client swaps the web view for a page-requested fullscreen view and back. It
        // rotates the screen to landscape while that view is shown and to portrait afterwards.
        chromeClient = new SystemWebChromeClient(engine) {
            @Override
            public void onHideCustomView() {
                systemWebView.setVisibility(View.VISIBLE);
                // Re-attaches the web view if it was detached from contentFrame.
                if(systemWebView.getParent() == null){
                    contentFrame.addView(systemWebView);
                }
                // When no custom view is showing there is nothing more to undo.
                if(customView == null) return;
                customView.setVisibility(View.GONE);
                contentFrame.removeView(customView);
                customViewCallback.onCustomViewHidden();
                customView = null;
                CordovaWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onHideCustomView();
            }

            // The page's own title is ignored; the bar shows the intent's title, or stays hidden
            // when isHideTitle is set.
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);

                if(!isHideTitle){
                    titleView.setText(CordovaWebViewActivity.this.title);
                    titleLayout.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    titleLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // Only one custom view is kept at a time, so a second request is reported hidden
                // at once.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // A view may have only one parent, so it is detached here; adding it to
                // contentFrame while still attached would throw.
                FrameLayout parent = (FrameLayout) view.getParent();
                if (parent != null)
                    parent.removeAllViews();

                customView = view;
                systemWebView.setVisibility(View.GONE);
                contentFrame.addView(customView);
                customViewCallback = callback;
                // The landscape request leads to onConfigurationChanged, which switches the window
                // to fullscreen.
                CordovaWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        };

        systemWebView.setWebChromeClient(chromeClient);
    }

    @Override
    protected void initViews() {
        titleLayout = (RelativeLayout)findViewById(R.id.rl_title);
        backButton = (TextView)findViewById(R.id.tv_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        contentFrame = (FrameLayout)findViewById(R.id.frameLayout);
        backButton.setOnClickListener(this::onClick);
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Plugin messages are not handled by the activity and get null.
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {

    }

    /**
     * Back closes a showing fullscreen view first; otherwise the screen finishes without going
     * back through the web history.
     */
    @Override
    public void onBackPressed() {
        if(customView != null){
            chromeClient.onHideCustomView();
        }else {
            finish();
        }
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
    public AppCompatActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void startActivityForResult(CordovaPlugin plugin, Intent intent, int i) {

    }

    /**
     * No shared executor or permission handling is offered: getThreadPool returns null and
     * hasPermission reports false for every permission.
     */
    @Override
    public ExecutorService getThreadPool() {
        return null;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {

    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {

    }

    @Override
    public boolean hasPermission(String permission) {
        return false;
    }

    /**
     * Pairs with the chrome client's orientation requests: portrait leaves fullscreen, landscape
     * enters it, and other orientations change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration){
        super.onConfigurationChanged(configuration);
        switch (configuration.orientation){
            case Configuration.ORIENTATION_PORTRAIT: //竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//退出全屏
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE://横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterEventBus();
        // cordovaWebView stays null if initData returned early without an intent, and teardown is
        // skipped then. Cache and history are cleared before handleDestroy releases the view.
        if(cordovaWebView != null){
            cordovaWebView.clearCache();
            cordovaWebView.clearHistory();

            cordovaWebView.handleDestroy();
        }
    }

    /**
     * Receives page requests forwarded through EventBus on the main thread, so each case can open
     * screens or finish directly. The message code selects the action, and unlisted codes do
     * nothing.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onEvent(final QueryResult msg){
        int type = msg.getCode();
        Logger.logInfo(TAG, "type:"+ type);
        switch (type){
            // 涨跌排行
            case 1:
            {
                // Codes 1, 2, 3, 5 and 6 each open a list page through PageOpener with a fixed
                // label, market, stock type and sort field.
                StockCfgInfo tempInfo = new StockCfgInfo();
                tempInfo.label = "涨跌排行";
                tempInfo.market = 100;
                tempInfo.stockType = 2;
                tempInfo.sortFiled = 23;
                PageOpener.open(context, tempInfo);
                break;
            }
            case 2:
            {
                StockCfgInfo tempInfo = new StockCfgInfo();
                tempInfo.label = "热门板块";
                tempInfo.market = 9;
                tempInfo.stockType = 0;
                tempInfo.sortFiled = 23;
                PageOpener.open(context, tempInfo);
                break;
            }
            case 3:
            {
                StockCfgInfo tempInfo = new StockCfgInfo();
                tempInfo.label = "资金流向";
                tempInfo.market = 100;
                tempInfo.stockType = 2;
                tempInfo.sortFiled = 111;
                PageOpener.open(context, tempInfo);
                break;
            }
            case 5:
            {
                StockCfgInfo tempInfo = new StockCfgInfo();
                tempInfo.label = "股指期货";
                tempInfo.market = 4;
                tempInfo.stockType = 40;// 股指期货
                tempInfo.sortFiled = 0;
                PageOpener.open(context, tempInfo);
                break;
            }
            case 6:{
                StockCfgInfo tempInfo = new StockCfgInfo();
                tempInfo.label = "全球指数";
                tempInfo.market = 10;
                tempInfo.stockType = 1;// 全球指数
                tempInfo.sortFiled = 0;
                PageOpener.open(context, tempInfo);
                break;
            }
            case 10:{
                // Expects [key string, market Integer, type Integer]; a missing array or one with
                // fewer than three entries is ignored.
                JSONArray jsonArray = msg.getData();
                if (jsonArray == null || jsonArray.length() < 3) {
                    break;
                }
                try {
                    String key = (String) jsonArray.get(0);
                    Integer marketId = (Integer)jsonArray.get(1);
                    Integer type1 = (Integer)jsonArray.get(2);
                    PageNavigator.open(this, "", key, marketId, type1);
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            }
            case 11:{/*关闭当前页*/
                finish();
                break;
            }
            case 15:{
                startActivity(new Intent(this, SearchActivity.class));
                break;
            }
            case 16:{
                // Expects [url, title, optional isHideTitle]. Returning here has the same effect
                // as break, since nothing follows the switch.
                JSONArray jsonArray = msg.getData();
                if(jsonArray == null || jsonArray.length() < 2) return;

                try {
                    String url = (String)jsonArray.get(0);
                    String title = (String)jsonArray.get(1);
                    // An empty isHideTitle keeps the title bar visible in a new
                    // CordovaWebViewActivity, since only "0" hides it.
                    String isHideTitle = "";
                    if(jsonArray.length()>2) isHideTitle = (String)jsonArray.get(2);
                    Intent intent = null;
                    // Only a literal "http:" selects WebViewActivity. A URL starting with "https:"
                    // has no such substring, so it opens another CordovaWebViewActivity, as
                    // relative paths do. An "http:" URL containing "#" opens nothing.
                    if(-1 == url.indexOf("http:")){
                        intent = new Intent(this, CordovaWebViewActivity.class);
                    }else {
                        if(url.indexOf("#") != -1) return;
                        intent = new Intent(this, WebViewActivity.class);
                    }
                    intent.putExtra("title",title);
                    intent.putExtra("url",url);
                    intent.putExtra("isHideTitle",isHideTitle);
                    Logger.logInfo(TAG, "url-->"+ url);

                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            case 34:{
                JSONArray jsonArray = msg.getData();
                if(jsonArray == null || jsonArray.length() < 3) return;

                try {
                    String code = (String)jsonArray.get(0);
                    // The module number arrives as a string and is remapped. For example, "5" maps
                    // to 3, "7" maps to 20, and an unlisted value such as "9" falls back to 1.
                    int moduleNO = Integer.parseInt((String) jsonArray.get(1));
                    // 网页传入的模块号转换为页面模块号
                    switch (moduleNO){
                        case 1:
                            moduleNO = 2;
                            break;
                        case 2:
                        case 5:
                            moduleNO = 3;
                            break;
                        case 6:
                            moduleNO = 4;
                            break;
                        case 7:
                            moduleNO = 20;
                            break;
                        default:
                            moduleNO = 1;
                            break;
                    }
                    // The third element is unboxed straight to int.
                    PageNavigator.open(this, "", code, moduleNO,(int) jsonArray.get(2));
                }catch (JSONException e){
                    e.printStackTrace();
                }
                break;
            }
            // Code 24 is accepted but does nothing.
            case 24:{
                break;
            }
            default:
                break;
        }
    }
}
