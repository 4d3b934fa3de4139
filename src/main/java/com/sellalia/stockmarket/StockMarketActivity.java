package com.sellalia.stockmarket;

import com.sellalia.main.activity.ExplainActivity;

/**
 * 股票行情：网页，地址为 qlmobile.cfg [home] stockMarketUrl。
 */
public class StockMarketActivity extends ExplainActivity {

    @Override
    protected String pageTitle() {
        return "股票行情";
    }

    @Override
    protected String pageUrl() {
        return iniFile.getString("home", "stockMarketUrl", "");
    }
}
