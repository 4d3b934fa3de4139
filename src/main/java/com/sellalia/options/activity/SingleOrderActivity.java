/*
 * Sets OrderWindowState.isOpen to true on each creation and, on first creation only, puts a
 * SingleOrderFragment into fl_single_order.
 */
package com.sellalia.options.activity;

import android.os.Bundle;

import app.options.ui.OrderWindowState;
import app.options.ui.SingleOrderFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 单腿平仓：组合持仓页把所选的腿与组合存入 singlepositioninfor 后打开，页面为 SingleOrderFragment。
 */
public class SingleOrderActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_single_order);
        // Set before the fragment is added, and again after recreation.
        OrderWindowState.isOpen = true;
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_single_order, new SingleOrderFragment())
                    .commit();
        }
    }
}
