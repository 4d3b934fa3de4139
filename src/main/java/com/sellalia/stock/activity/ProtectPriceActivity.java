/*
 * Shows a one-column list of protection-price choices and returns the picked choice to the caller;
 * the wording depends on whether the order is a buy. The labels and the returned codes are built
 * side by side in two arrays of equal length, so a tapped row's position indexes straight into the
 * code array.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 科创板市价委托的保护价方式：买入取涨停价或最新价上浮的百分比，卖出取跌停价或最新价下浮的百分比。
 * 选中后以结果码 990 返回，"protect_price_type" 为 "-1"（涨停/跌停价）或百分比数。
 */
public class ProtectPriceActivity extends BaseActivity {

    /**
     * Percent steps offered after the limit-price row; both arrays are sized from this one, so
     * adding an entry here adds a label and a returned code together.
     */
    private static final String[] PERCENTS = {"1", "2", "3", "5"};

    private boolean isPurchase;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_protect_price);
    }

    @Override
    protected void readIntentArgs() {
        // Without the extra the page behaves as a buy and shows the limit-up and upward-offset
        // labels.
        isPurchase = getIntent().getBooleanExtra("isPurchase", true);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("保护价");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final String[] types = new String[PERCENTS.length + 1];
        String[] labels = new String[PERCENTS.length + 1];
        // Row 0 always carries "-1" for the limit price, and rows 1 to 4 carry the bare percent
        // text, so a buyer tapping row 2 gets "2" under the label 最新价上浮2%.
        types[0] = "-1";
        labels[0] = isPurchase ? "涨停价" : "跌停价";
        for (int i = 0; i < PERCENTS.length; i++) {
            types[i + 1] = PERCENTS[i];
            labels[i + 1] = "最新价" + (isPurchase ? "上浮" : "下浮") + PERCENTS[i] + "%";
        }
        ListView list = findViewById(R.id.lv_protect_price);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("protect_price_type", types[position]);
                // The caller only gets this extra through result code 990; leaving through the
                // back button sets no result, so the caller sees the default cancelled result.
                setResult(990, data);
                finish();
            }
        });
    }
}
