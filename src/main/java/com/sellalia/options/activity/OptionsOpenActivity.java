/*
 * Shows a PositionListFragment in the shared query layout under the title 持仓; the page only hosts
 * that fragment and a back button that finishes.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.options.ui.PositionListFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 期权持仓：交易首页“持仓”与 SDK 的 PAGE_POSITION 打开，列出持仓（146/218）。
 */
public class OptionsOpenActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("持仓");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // replace leaves only this fragment in fl_content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, new PositionListFragment()).commit();
    }
}
