/*
 * Shows one of three home-page web pages picked by the "webtype" extra: the same index chooses the
 * title from TITLES and the address key url0, url1 or url2 in the moni section.
 */
package com.sellalia.moni.activity;

import com.sellalia.main.activity.ExplainActivity;

/**
 * 首页的网页功能，按 Intent 的 "webtype"：0 玩赚期权（模拟交易）、1 投资学堂、2 我要开户；
 * 地址为 qlmobile.cfg [moni] url0、url1、url2。
 */
public class MoNiWebActivity extends ExplainActivity {

    private static final String[] TITLES = {"玩赚期权", "投资学堂", "我要开户"};

    /**
     * A missing or non-numeric extra makes parseInt throw NumberFormatException and gives 0; an
     * out-of-range value such as "3" or "-1" also gives 0.
     */
    private int webType() {
        try {
            int type = Integer.parseInt(getIntent().getStringExtra("webtype"));
            return type >= 0 && type < TITLES.length ? type : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected String pageTitle() {
        return TITLES[webType()];
    }

    @Override
    protected String pageUrl() {
        return iniFile.getString("moni", "url" + webType(), "");
    }
}
