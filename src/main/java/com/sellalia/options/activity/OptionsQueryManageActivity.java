/*
 * Reads query_type in initExtras, puts a QueryDateFragment for that type into fl_query, and titles
 * the page by the same value. initLayout and initView both read queryType, so initExtras must set
 * it first.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.widget.TextView;

import app.options.ui.QueryDateFragment;
import app.options.ui.QueryResultFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 期权查询管理：按日期段查询历史委托或历史成交。intent 参数 query_type 为
 * QueryResultFragment.TYPE_ORDER（默认）或 TYPE_DEAL。
 */
public class OptionsQueryManageActivity extends BaseActivity {

    /**
     * Never null once initExtras has run; protected so subclasses can read it.
     */
    protected String queryType;

    @Override
    protected void initExtras() {
        queryType = getIntent().getStringExtra("query_type");
        if (queryType == null) {
            queryType = QueryResultFragment.TYPE_ORDER;
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_query_history);
        // Only on first creation; after recreation the fragment manager restores the earlier
        // fragment, which a replace here would swap for a fresh instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_query, QueryDateFragment.newInstance(queryType, true))
                    .commit();
        }
    }

    @Override
    protected void initView() {
        TextView titleView = findViewById(R.id.tv_title);
        // Any value other than TYPE_DEAL, including the TYPE_ORDER default, titles the page 历史委托.
        titleView.setText(QueryResultFragment.TYPE_DEAL.equals(queryType) ? "历史成交" : "历史委托");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }
}
