/*
 * ExplainActivity page titled 组合对冲 whose address is the [home] zhdcUrl entry read through
 * iniFile.getString, empty when it is not configured.
 */
package com.sellalia.zhdc.ui.activity;

import com.sellalia.main.activity.ExplainActivity;

/**
 * 组合对冲（构建组合），股票、期权交易都登录后进入：网页，地址为 qlmobile.cfg [home] zhdcUrl。
 */
public class ZhdcStructureZuHeActivity extends ExplainActivity {

    @Override
    protected String pageTitle() {
        return "组合对冲";
    }

    @Override
    protected String pageUrl() {
        return iniFile.getString("home", "zhdcUrl", "");
    }
}
