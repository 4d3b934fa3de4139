/*
 * Gives ExplainActivity the title 策略交易 and the page address read from iniFile, which is empty text
 * when the key is missing.
 */
package com.sellalia.policy.activity;

import com.sellalia.main.activity.ExplainActivity;

/**
 * 策略交易（选择策略），登录期权交易后进入：网页，地址为 qlmobile.cfg [home] policyUrl。
 */
public class QLPolicySelectActivity extends ExplainActivity {

    @Override
    protected String pageTitle() {
        return "策略交易";
    }

    @Override
    protected String pageUrl() {
        return iniFile.getString("home", "policyUrl", "");
    }
}
