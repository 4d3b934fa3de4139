/*
 * Loads nothing itself: it writes the page title, a hide-title flag of "1" and the home section's
 * stockMarketUrl setting into its own Intent as extras for the Cordova web view base class.
 */
package com.sellalia.stockmarket;

import com.sellalia.hq.activity.CordovaWebViewActivity;

/**
 * 股票行情：Cordova 行情网页，地址为 qlmobile.cfg [home] stockMarketUrl；页面经 QueryPlugin 打开各行情列表。
 */
public class StockMarketActivity extends CordovaWebViewActivity {

    @Override
    protected void initExtra() {
        getIntent().putExtra("title", "股票行情").putExtra("isHideTitle", "1")
                .putExtra("url", iniFile.getString("home", "stockMarketUrl", ""));
    }
}
