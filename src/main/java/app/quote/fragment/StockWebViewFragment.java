/*
 * Shows a web page for the current stock in a Cordova web view and reloads it whenever a sticky
 * StockRecord event names a different stock. initialize reads the arguments and registers with
 * EventBus. onCreateView builds the view and the Cordova setup once, and onEvent builds a url from
 * the record and loads it. The fragment's lifecycle callbacks are forwarded to the Cordova web
 * view. The page calls back into the fragment through the object exposed to JavaScript as
 * "android", and each of its methods moves onto the UI thread before it acts.
 */
package app.quote.fragment;

import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.stockdata.StockRecord;
import app.order.entry.BaseTradeFragment;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PageOpener;
import com.sellalia.utils.PageNavigator;
import com.sellalia.utils.WebUrlUtils;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockWebViewFragment extends BaseTradeFragment {

    private static final String TAG = StockWebViewFragment.class.getSimpleName();
    CordovaWebView cordovaWebView;
    SystemWebView systemWebView;
    private int viewType;
    private String url;
    /**
     * The stock name, stock code and market are changed only in onEvent; openqlwebview uses them
     * for the page title and to choose the url path.
     */
    private String stockName = "";
    private String stockCode = "";
    private byte marketType = 0;
    /**
     * Passed to handlePause and handleResume; it is never changed here, so it stays true.
     */
    protected boolean keepRunning = true;
    private boolean pageLoaded = true;
    private ProgressBar progressBar;

    /**
     * 从bundle中获得传递过来的参数
     */
    @Override
    public void initialize() {
        // Arguments are read before registering because EventBus may deliver a sticky StockRecord
        // to onEvent as soon as register is called, and onEvent needs viewType to build the url.
        readArguments();
        // EventBus throws if an object registers twice, so every register call here is guarded by
        // isRegistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 解除注册EventBus
     */
    @Override
    public void release() {
        super.release();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 重新注册EventBus
     */
    @Override
    public void reactivate() {
        // Registering again redelivers the sticky StockRecord; onEvent then returns early if the
        // stock code has not changed, so the page is not reloaded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_webview;
    }

    @Override
    public void initData() {

    }

    /**
     * 从bundle中获得传递过来的参数
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // newInstance stores only viewType, so url stays null here until onEvent builds one;
            // getInt gives 0 when the key is absent.
            url = arguments.getString("webview_url");
            viewType = arguments.getInt("viewType");
        }
    }

    /**
     * 加载页面
     */
    private void loadWebviewUrl() {
        Logger.logInfo(TAG, "lodaWebviewUrl：" + url);
        // A null or empty url loads nothing and exposes no JavaScript interface.
        if (!TextUtils.isEmpty(url)) {
            Logger.logInfo(TAG, "url:" + url);
            cordovaWebView.loadUrl(url);
            pageLoaded = true;
            systemWebView.addJavascriptInterface(this, "android");
        }
    }

    /**
     * WebView calls JavaScript interface methods on a background thread, so the work is posted to
     * the UI thread.
     */
    @JavascriptInterface
    public void openqlwebview(final String s) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.logInfo(TAG, "openqlwebview");
                String url;
                // Markets 3 and 17 use the Hk path and all other markets use the AR path, and the
                // page's argument is appended. For example, with marketType 17 and s = "x", the
                // url is base url + mobileHkDeppUrl + "x". The title is "stockName(stockCode)".
                if (3 == marketType || 17 == marketType) {
                    url = QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + WebUrlUtils.mobileHkDeppUrl;
                } else {
                    url = QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + WebUrlUtils.mobileARDeppUrl;
                }
                url += s;
                PageOpener.openWebPage(activity, stockName + "(" + stockCode + ")", url, false);
            }
        });

    }

    @JavascriptInterface
    public void openqlstockdetails(String callBackFunction, String type, String code, String marketType2) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @JavascriptInterface
    public void changeqlstockdetails(final String code, final String type, final String marketType2, String callBackFunction) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int stockType;
                int market;
                try {
                    // The type from JavaScript is offset by one, so "0" becomes stockType 1; the
                    // market is used as given. A null or non-numeric value throws
                    // NumberFormatException, which is logged, and no page is opened.
                    stockType = Integer.parseInt(type) + 1;
                    market = Integer.parseInt(marketType2);
                } catch (NumberFormatException e) {
                    Logger.logInfo(TAG, "changeqlstockdetails: " + e.getMessage());
                    return;
                }
                PageNavigator.open(activity, "", code, market, stockType);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int layoutResId = getLayoutId();
        // The view and the whole Cordova setup are built only on the first call; once rootView
        // exists, the call goes to the base class.
        if (layoutResId != 0 && rootView == null) {
            rootView = inflater.inflate(layoutResId, container, false);
            activity = getActivity();
            systemWebView = (SystemWebView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
            cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
            // Must run before the config is read by cordovaWebView.init below, and init before the
            // clients below are made: Cordova 10's SystemWebViewClient reads the engine's preferences.
            Config.init(getActivity());
            final String packageName = getActivity().getPackageName();
            final PackageManager pm = getActivity().getPackageManager();
            ApplicationInfo appInfo;
            try {
                appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                // Remote debugging of web contents is turned on only for a debuggable build on API
                // 19 or later.
                if ((0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE))
                        && (Build.VERSION.SDK_INT >= 19)) {
                    // this for 4.4
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package info cannot be read, debugging stays off and setup continues.
                e.printStackTrace();
            }
            // The plugin entries and preferences passed here are the ones loaded by Config.init
            // above.
            cordovaWebView.init(new CordovaInterfaceImpl((AppCompatActivity) getActivity()), Config.getPluginEntries(),
                    Config.getPreferences());

            // Both clients subclass Cordova's own and call super first, so Cordova keeps handling
            // progress and page events; the overrides only drive the progress bar and log.
            systemWebView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) cordovaWebView.getEngine()){
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Each progress report starts a new animation from 0 to the reported value.
                    animateProgress(progressBar,newProgress) ;
                    Log.i(TAG,"onProgressChanged："+newProgress);
                }
            });
            systemWebView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()){
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    Log.i(TAG,"onProgressChanged："+"onPageFinished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    Log.i(TAG,"onProgressChanged："+"onPageStarted");
                }
            });
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cordovaWebView != null) {
            // Cache and history are cleared before handleDestroy tears down the Cordova web view.
            cordovaWebView.clearCache();
            cordovaWebView.clearHistory();
            cordovaWebView.handleDestroy();
        }
    }

    /**
     * 行情消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StockRecord currentStock) {
        // A null record is ignored, so the page and the current stock stay as they are.
        if (currentStock == null) {
            return;
        }
        Logger.logInfo(TAG, "StockChangeEvent--->code:" + currentStock.name + "  stockCode:" + stockCode);
        // The record's senders pass the code first, which StockRecord keeps in name (as the dish
        // pages read it) and the stock's name in code. The same code as the current one returns
        // early so the page is not reloaded; a null code matches only while stockCode is empty.
        if (TextUtils.equals(stockCode, currentStock.name)) {
            return;
        }
        stockCode = currentStock.name;
        stockName = currentStock.code;
        marketType = currentStock.market;
        // The last argument is true for the light theme and false for the dark one.
        url = WebUrlUtils.buildStockUrl(viewType, stockCode, currentStock.market, currentStock.index, stockName, !ThemeManager.getInstance().isDarkTheme());
        loadWebviewUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cordovaWebView != null) {
            // Forwarding the lifecycle callbacks keeps Cordova's plugins in step with the
            // fragment; the null check covers callbacks that arrive before onCreateView has built
            // the web view.
            cordovaWebView.handlePause(this.keepRunning);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cordovaWebView == null) {
            return;
        }
        cordovaWebView.handleResume(this.keepRunning);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cordovaWebView != null) {
            cordovaWebView.handleStart();
        }
        // When a url is already set, onStart clears pageLoaded, and loadWebviewUrl sets it again
        // on the next load.
        if (!TextUtils.isEmpty(url)) {
            if (pageLoaded) {
                pageLoaded = false;
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (cordovaWebView == null) {
            return;
        }
        cordovaWebView.handleStop();
    }

    /**
     * Only viewType is put into the arguments, so the page shows nothing until a StockRecord
     * arrives.
     */
    public static StockWebViewFragment newInstance(int viewType) {
        StockWebViewFragment webViewFragment = new StockWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("viewType", viewType);
        webViewFragment.setArguments(args);
        return webViewFragment;
    }

    private void animateProgress(final ProgressBar progressBar, int newProgress) {
        // For example, a report of 60 animates the bar from 0 to 60 over 2000 ms and leaves it
        // visible. Only an animation that reaches exactly 100 hides the bar, and any later report
        // below 100 shows it again.
        ValueAnimator animator = ValueAnimator.ofInt(0, newProgress).setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress((Integer) animation.getAnimatedValue());
                if ((Integer) animation.getAnimatedValue() == 100) {
                    // This is the same bar that onCreateView passes in, so hiding it through the
                    // field and setting progress on the parameter act on one view.
                    StockWebViewFragment.this.progressBar.setVisibility(View.GONE);
                } else {
                    StockWebViewFragment.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        animator.start();
    }
}
