/*
 * Hosts a CombinationPositionFragment, feeding it the combo strategy types parsed from the trade
 * config before it is added. The fragment's timer runs only while the activity is resumed:
 * onResume starts it and onPause stops it, so polling halts when the page is hidden.
 * positionFragment is created in initLayout, which has to run before onResume dereferences it.
 */
package com.sellalia.options.activity;

import android.os.Bundle;

import app.options.ui.CombinationPositionFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合持仓：组合策略持仓的查询、拆分与单腿平仓（CombinationPositionFragment）。
 * 策略类型取自交易配置 [opt_组合策略]（cn 个，cN = 策略代码,策略名称）。
 */
public class GroupDepositActivity extends BaseActivity {

    private CombinationPositionFragment positionFragment;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_group_deposit);
        positionFragment = new CombinationPositionFragment();
        positionFragment.setComboTypes(readComboTypes());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_group, positionFragment)
                .commit();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    /**
     * Reads entries c1 to cn; each item is split on commas, so 'X,Y' gives comboCode X and
     * comboName Y. A missing cn yields 0 and an empty list; a missing cN is read as empty text and
     * still adds an entry.
     */
    private List<ZuHeCelueType> readComboTypes() {
        TradeConfig tradeCfg = app.getTradeCfg();
        List<ZuHeCelueType> types = new ArrayList<>();
        int count = tradeCfg.getInt("opt_组合策略", "cn", 0);
        for (int i = 1; i <= count; i++) {
            String item = tradeCfg.getString("opt_组合策略", "c" + i, "");
            ZuHeCelueType type = new ZuHeCelueType();
            type.comboCode = StringSplitUtils.getField(item, 1, ',');
            type.comboName = StringSplitUtils.getField(item, 2, ',');
            types.add(type);
        }
        return types;
    }

    @Override
    protected void onResume() {
        super.onResume();
        positionFragment.startTimer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        positionFragment.stopTimer();
    }
}
