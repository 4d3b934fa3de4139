/*
 * Binds three check boxes to boolean preferences in app.spUtils. Each box starts from the stored
 * value, true when nothing is stored, and every toggle is written back at once, so there is no
 * save step and leaving the page keeps the changes.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 委托设置：期权下单页读取的开关——下单前确认（is_order_confirm）、风险提醒（is_risk_remind）、
 * 三键下单（entrust_btn_style，关闭时用传统买卖按钮），默认都开启。
 */
public class EntrustSetActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_set);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bind(R.id.cb_order_confirm, "is_order_confirm");
        bind(R.id.cb_risk_remind, "is_risk_remind");
        bind(R.id.cb_btn_style, "entrust_btn_style");
    }

    /**
     * setChecked runs before the listener is attached, so showing the stored value does not
     * trigger a write; key is captured by the listener for later writes.
     */
    private void bind(int id, final String key) {
        CheckBox checkBox = (CheckBox) findViewById(id);
        checkBox.setChecked(app.spUtils.getBoolean(key, true));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                app.spUtils.putBoolean(key, isChecked);
            }
        });
    }
}
