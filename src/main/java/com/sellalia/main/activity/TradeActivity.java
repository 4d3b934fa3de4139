/*
 * Hosts a TradeFragment in fl_content and forwards activity results to it. The "trade_index"
 * extra, defaulting to 0, is set on the fragment before the transaction commits, so the fragment
 * sees it when it is created. onActivityResult passes the request code, result code and data
 * straight to that fragment.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import app.options.ui.TradeFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 交易界面框架
 */
public class TradeActivity extends BaseActivity {

    private TradeFragment tradeFragment = null;

    @Override
    protected void initData() {

    }
    @Override
    protected void initText() {

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception thrown while forwarding, including one from a missing fragment, is caught
        // and discarded.
        try {
            tradeFragment.onActivityResult(requestCode,resultCode,data);

        }catch (Exception e){

        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_trade);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        try {
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            tradeFragment = new TradeFragment();
            // Set as a field rather than through arguments, so the value is only the one from this
            // launch.
            tradeFragment.tradeIndex = getIntent().getIntExtra("trade_index",0);
            transaction.replace(R.id.fl_content, tradeFragment);
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void handleMessage(Message msg) {

    }
}
