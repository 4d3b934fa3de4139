package com.sellalia.main.activity;

/**
 * 重要通告：网页，地址为 qlmobile.cfg [home] noticeUrl。
 */
public class ImportantNoticeActivity extends ExplainActivity {

    @Override
    protected String pageTitle() {
        return "重要通告";
    }

    @Override
    protected String pageUrl() {
        return iniFile.getString("home", "noticeUrl", "");
    }
}
