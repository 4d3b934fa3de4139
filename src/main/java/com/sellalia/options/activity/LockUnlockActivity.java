/*
 * Shows the shared ql_activity_options_query layout titled 锁定解锁 with a back button that finishes;
 * unlike the other pages on this layout, it places no fragment in its content area.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 备兑证券锁定解锁：交易首页“锁定”、下单页备兑时的“锁定解锁”键与登录后的跳转打开。
 * 代码里没有锁定解锁的交易功能（没有请求、应答或字段配置），这里只是带标题与返回的空页面。
 */
public class LockUnlockActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("锁定解锁");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }
}
