/*
 * Futures main screen that only hosts a FuturesMarketFragment: initViews swaps it into
 * fl_container, and the other BaseActivity hooks do nothing.
 */
package com.sellalia.futures.trade.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import app.orderquery.ui.FuturesMarketFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

public class QLFuturesMainActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_qh_main);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initViews() {
        // replace removes any fragment already in fl_container before adding the new market
        // fragment.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, new FuturesMarketFragment());
        transaction.commit();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void bindListeners() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

}
