package com.sellalia.options.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.options.ui.TradeRecordFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 期权查询：当日委托（query_child_type 10）与当日成交（12）两个页签。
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
        tabGroup.check(R.id.rbtn_1);
        Bundle bundle = new Bundle();
        bundle.putInt("query_child_type", 10);
        recordFragment = TradeRecordFragment.newInstance(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, recordFragment).commit();
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                recordFragment.query(checkedId == R.id.rbtn_2 ? 12 : 10);
            }
        });
    }
}
