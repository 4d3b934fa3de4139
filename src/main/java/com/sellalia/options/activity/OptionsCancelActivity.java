/*
 * Places an OrderListFragment in the shared query layout's content area under the title 撤单, with a
 * back button that finishes; the activity keeps no state of its own.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.options.ui.OrderListFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 期权撤单：承载撤单页签 OrderListFragment。
 */
public class OptionsCancelActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("撤单");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // replace leaves only this fragment in fl_content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, new OrderListFragment()).commit();
    }
}
