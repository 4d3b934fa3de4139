/*
 * Gives the base explanation page a fixed title and a URL read from the home section's
 * statisticsUrl setting, which is empty when that key is missing.
 */
package com.sellalia.statistics.activity;

import com.sellalia.main.activity.ExplainActivity;

/**
 * 市场统计（期权成交统计）：网页，地址为 qlmobile.cfg [home] statisticsUrl。
 */
public class OptionTransactionStatisticsActivity extends ExplainActivity {

    @Override
    protected String pageTitle() {
        return "市场统计";
    }

    @Override
    protected String pageUrl() {
        return iniFile.getString("home", "statisticsUrl", "");
    }
}
