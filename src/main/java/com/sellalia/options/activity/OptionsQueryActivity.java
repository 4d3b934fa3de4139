/*
 * Uses the shared query layout with its tab group and history row made visible. One
 * TradeRecordFragment stays in place, and switching tabs calls its query with 10 or 12 instead of
 * swapping fragments. Both history links share one listener, which opens the date query page with
 * the matching type or, when trading is not logged in, the login page.
 */
package com.sellalia.options.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.options.ui.QueryResultFragment;
import app.options.ui.TradeRecordFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.login.LoginForQQActivity;

/**
 * 期权查询：当日委托（query_child_type 10）与当日成交（12）两个页签；历史委托、历史成交入口
 * 打开按日期查询页，未登录时先登录（fromPage 7，登录后打开历史委托）。
 */
public class OptionsQueryActivity extends BaseActivity {

    private TradeRecordFragment recordFragment;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_query);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("查询");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RadioGroup tabGroup = (RadioGroup) findViewById(R.id.rg_tab);
        tabGroup.setVisibility(View.VISIBLE);
        // The first tab is checked before the listener is attached, so it sends no query; the
        // fragment is created with type 10 to match that tab.
        tabGroup.check(R.id.rbtn_1);
        Bundle bundle = new Bundle();
        bundle.putInt("query_child_type", 10);
        recordFragment = TradeRecordFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, recordFragment).commit();
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every tab other than rbtn_2 maps to 10, so rbtn_1 gives 10 and rbtn_2 gives 12.
                recordFragment.query(checkedId == R.id.rbtn_2 ? 12 : 10);
            }
        });
        findViewById(R.id.ll_history).setVisibility(View.VISIBLE);
        View.OnClickListener historyListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Login state is read at click time, so a login finished elsewhere takes effect
                // without recreating this page.
                if (app.isTradeLogin) {
                    intent = new Intent(OptionsQueryActivity.this, OptionsQueryManageActivity.class);
                    // The clicked view picks the type: tv_history_deal gives TYPE_DEAL, any other
                    // view TYPE_ORDER.
                    intent.putExtra("query_type", v.getId() == R.id.tv_history_deal
                            ? QueryResultFragment.TYPE_DEAL : QueryResultFragment.TYPE_ORDER);
                } else {
                    intent = new Intent(OptionsQueryActivity.this, LoginForQQActivity.class);
                    // The login intent carries only from_which_page 7, not the query type, so
                    // which history link was tapped is not passed on.
                    intent.putExtra("from_which_page", 7);
                }
                startActivity(intent);
            }
        };
        findViewById(R.id.tv_history_order).setOnClickListener(historyListener);
        findViewById(R.id.tv_history_deal).setOnClickListener(historyListener);
    }
}
