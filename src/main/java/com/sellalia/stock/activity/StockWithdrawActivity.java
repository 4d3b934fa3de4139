/*
 * Order-cancel screen titled "撤单". initViews wires the back button and title, and loadData places
 * an OrderQueryCallback fragment, built with history_query_child_type 3, into fl_withd_open.
 * Unlike the container screens, the fragment is added in loadData rather than initViews, and the
 * activity itself handles no messages.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.subject.OrderQueryCallback;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 撤单
 */

public class StockWithdrawActivity extends BaseActivity {

    @Override
    protected void setLayout(Bundle paramBundle) {
        setContentView(R.layout.ql_activity_withdraw_open);
    }

    @Override
    protected void readIntentArgs() {

    }

    @Override
    protected void loadData() {
        Bundle bundle = new Bundle();
        // The fragment receives this value through its argument bundle; 3 is passed as given.
        bundle.putInt("history_query_child_type", 3);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves exactly one fragment in fl_withd_open, even if loadData runs again.
        transaction.replace(R.id.fl_withd_open, OrderQueryCallback.newInstance(bundle));
        transaction.commit();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText("撤单");
    }

    @Override
    protected void bindListeners() {

    }

    /**
     * Empty, so any message sent to this activity's handler has no effect.
     */
    @Override
    public void handleMessage(Message msg) {

    }


}
