/*
 * Lists the contracts held by StockListManager and, on a tap, saves the chosen one as ZxStockInfo
 * JSON under the preference key hyinfo, makes it the manager's current stock and closes with
 * RESULT_OK. initViews copies the manager's list once, and choose maps a StockInfo field by field
 * onto the saved record.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.StockListManager;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择合约：列出浏览过的合约（StockListManager），选中一个即设为当前合约（hyinfo）并以
 * RESULT_OK 返回。
 */
public class ChooseContractActivity extends BaseActivity {

    /**
     * Snapshot taken in initViews; a tapped row's position indexes straight into it, so it must
     * stay in the same order as the names given to the adapter.
     */
    private List<StockInfo> contracts;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_choose_contract);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择合约");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contracts = new ArrayList<>(StockListManager.getInstance().stockList);
        List<String> names = new ArrayList<>();
        for (StockInfo stock : contracts) {
            names.add(stock.zqmc + "  " + stock.zqdm);
        }
        ListView list = findViewById(R.id.lv_contract);
        // With no contracts the tv_empty view is shown instead of rows.
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(contracts.get(position));
            }
        });
    }

    private void choose(StockInfo stock) {
        ZxStockInfo info = new ZxStockInfo();
        info.name = stock.zqmc;
        info.market = stock.market;
        info.zqdm = stock.zqdm;
        // stockType 0 maps to C; every other value, not only 1, maps to P.
        info.hytype = stock.stockType == 0 ? "C" : "P";
        info.priceTimes = stock.priceTimes;
        info.zqlb = stock.zqlb;
        // The record is saved and the current stock set before the result is delivered by finish.
        app.spUtils.putString("hyinfo", new Gson().toJson(info));
        StockListManager.getInstance().setCurrentStock(stock);
        setResult(RESULT_OK);
        finish();
    }
}
