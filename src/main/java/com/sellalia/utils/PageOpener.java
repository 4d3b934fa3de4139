/*
 * Builds explicit or action intents for the web and list pages and routes them all through start.
 * open chooses between a local asset text page and the web page. openWithInterface picks the plain
 * or bridge web activity from the interface name. The StockCfgInfo overload resolves an in-package
 * action before starting it. start adds the new-task flag whenever the caller is not an activity.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.sellalia.common.bean.StockCfgInfo;

/**
 * 打开网页页面和行情列表页面
 * <p>
 * 网页由 com.sellalia.hq.activity.WebViewActivity 显示，参数：title 标题、url 地址、
 * isHideTitle 为 "0" 时隐藏原生标题栏、javaScriptName 注入页面的 JS 接口名；
 * 接口名给的是空串时（龙虎榜）是 JsBridge 网页，由 com.sellalia.hq.activity.BridgeWebViewActivity 显示。
 */
public class PageOpener {

    private static final String TAG = "PageOpener";
    private static final String WEB_VIEW_ACTIVITY = "com.sellalia.hq.activity.WebViewActivity";
    private static final String BRIDGE_WEB_VIEW_ACTIVITY = "com.sellalia.hq.activity.BridgeWebViewActivity";
    private static final String LOCAL_FILE_ACTIVITY = "com.sellalia.main.activity.PublicLoadlocalFileActivity";
    /** 行情列表页（涨跌排行、板块等）的 action，参数 label/market/stockType/sortFiled */
    public static final String ACTION_STOCK_LIST = "com.lczq.qqb.fz.action.STOCK_LIST";

    /**
     * 打开网页；hideTitle 为 true 时由页面自己显示标题。url 不是网址而是 assets 里的文件名时，
     * 由 PublicLoadlocalFileActivity 显示该文本
     */
    public static void open(Context context, String title, String url, boolean hideTitle) {
        // A url without "://" is treated as an asset file name, so "about.txt" opens the local
        // file page. Null or empty urls fall through to the web page.
        if (url != null && !url.isEmpty() && !url.contains("://")) {
            Intent intent = new Intent();
            intent.setClassName(context, LOCAL_FILE_ACTIVITY);
            intent.putExtra("title", title);
            intent.putExtra("fileName", url);
            start(context, intent);
            return;
        }
        openWithInterface(context, title, url, hideTitle, null);
    }

    public static void openWebPage(Context context, String title, String url, boolean hideTitle) {
        open(context, title, url, hideTitle);
    }

    /**
     * 打开网页并向页面注入名为 javaScriptName 的 JS 接口（为 null 时不注入，为空串时打开 JsBridge 网页）
     */
    public static void openWithInterface(Context context, String title, String url, boolean hideTitle, String javaScriptName) {
        Intent intent = new Intent();
        // Only the empty string selects the bridge page; null and any non-empty name both select
        // the plain web page.
        intent.setClassName(context, "".equals(javaScriptName) ? BRIDGE_WEB_VIEW_ACTIVITY : WEB_VIEW_ACTIVITY);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // The extra is inverted text: hideTitle true sends "0", false sends "1".
        intent.putExtra("isHideTitle", hideTitle ? "0" : "1");
        if (javaScriptName != null && !javaScriptName.isEmpty()) {
            intent.putExtra("javaScriptName", javaScriptName);
        }
        start(context, intent);
    }

    /**
     * 打开行情列表页；没有页面处理该 action 时只记日志
     */
    public static void open(Context context, StockCfgInfo info) {
        Intent intent = new Intent(ACTION_STOCK_LIST);
        // Limiting the action to this app's package means only activities inside this app can
        // resolve it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("label", info.label);
        intent.putExtra("market", info.market);
        intent.putExtra("stockType", info.stockType);
        intent.putExtra("sortFiled", info.sortFiled);
        // Resolving first avoids the ActivityNotFoundException that startActivity throws when no
        // activity declares the action.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            Log.w(TAG, "no page for " + ACTION_STOCK_LIST + ": " + info.label);
            return;
        }
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity can throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
