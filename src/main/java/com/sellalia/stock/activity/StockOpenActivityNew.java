/*
 * Shows holdings by placing StockPositionFragment, created with argument 1, into fl_container
 * under the title "持仓", with a back button that finishes the activity. All loading is left to the
 * fragment: loadData does nothing and handleMessage ignores every message.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.subject.StockPositionFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 股票持仓
 */

public class StockOpenActivityNew extends BaseActivity {
    @Override
    protected void setLayout(Bundle paramBundle) {
        setContentView(R.layout.ql_activity_container);
    }

    @Override
    protected void readIntentArgs() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("持仓");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // Each call replaces whatever fragment fl_container already holds with a new instance.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, StockPositionFragment.newInstance(1));
        transaction.commit();
    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Messages are not handled here, so any reply routed to this activity's handler is dropped.
     */
    @Override
    public void handleMessage(Message msg) {

    }
}
