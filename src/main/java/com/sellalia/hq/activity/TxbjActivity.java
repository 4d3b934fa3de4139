/*
 * Full-screen host for the T-quote page: setLayout loads the single-container layout, and
 * initViews places a new TxbjFragment in it. The fragment reads its parameters from this
 * activity's Intent, so nothing is passed to it here.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;

import app.quote.fragment.TxbjFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * T型报价全屏页：承载 TxbjFragment。标的由 Intent 的 "sub_index"（TypeTmenu）给出，
 * "visible_index" 为策略选合约时的页签/策略编号；两者都由 TxbjFragment 从本页的 Intent 读取。
 */
public class TxbjActivity extends BaseActivity {

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initViews() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, new TxbjFragment())
                .commit();
    }
}
