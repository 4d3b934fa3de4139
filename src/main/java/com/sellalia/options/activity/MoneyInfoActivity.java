/*
 * Builds one row per opt_资金信息 config entry with a placeholder value, then on each resume asks the
 * options connection for capital data and fills every row from the reply. labels, fieldKeys and
 * items are parallel lists in config order, so index i in each refers to the same row. When the
 * connection is missing or trading is not logged in, no request is sent and the placeholders stay.
 */
package com.sellalia.options.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import app.options.core.net.HqPacket;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权资金信息：交易首页点资金概要进入，按 tradeCfg 的 "opt_资金信息"（标题,0,字段号:0）列出资金查询
 * （146/217）的各项。
 */
public class MoneyInfoActivity extends BaseActivity {

    private List<String> labels = new ArrayList<>();
    private List<Integer> fieldKeys = new ArrayList<>();
    /**
     * Rebuilt on every 217 reply, keeping the order of labels and fieldKeys, which are filled once
     * in initViews.
     */
    private List<String[]> items = new ArrayList<>();
    private BaseListAdapter<String[]> adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TradeConfig tradeCfg = app.getTradeCfg();
        int count = tradeCfg.getInt("opt_资金信息", "cn", 0);
        for (int i = 1; i <= count; i++) {
            String value = tradeCfg.getString("opt_资金信息", "c" + i, "");
            labels.add(StringSplitUtils.split(value, 1, ','));
            // Takes the third comma field, then its first colon field as an int: an entry
            // 'X,0,12:0' gives label X and key 12.
            fieldKeys.add(StringSplitUtils.splitToInt(StringSplitUtils.split(value, 3, ','), 1, ':'));
            // labels.get(i - 1) is the label just added, since each loop pass adds exactly one.
            items.add(new String[]{labels.get(i - 1), "- - -"});
        }
        adapter = new BaseListAdapter<String[]>(this, R.layout.ql_item_money_info, items) {
            @Override
            protected void convert(ViewHolder holder, String[] item) {
                holder.setText(R.id.tv_label, item[0]);
                holder.setText(R.id.tv_value, item[1]);
            }
        };
        ((ListView) findViewById(R.id.lv_money)).setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the request is resent on every resume, the values refresh whenever the page
        // comes back to the front.
        if (app.mTradeqqNet == null || !app.isTradeLogin) {
            return;
        }
        // The handler is set before the request so the reply reaches handleMessage.
        app.mTradeqqNet.setHandler(handler);
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.queryCapital(bean);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only messages with arg1 217 are handled; other replies on the same handler are ignored.
        if (msg.arg1 != 217) {
            return;
        }
        if (msg.what == 100 && msg.obj instanceof HqPacket) {
            HqPacket result = (HqPacket) msg.obj;
            // Every value is read from the first row.
            result.moveToRow(0);
            items.clear();
            for (int i = 0; i < labels.size(); i++) {
                String value = result.getString(fieldKeys.get(i));
                // Empty or null values show the placeholder again instead of blank text.
                items.add(new String[]{labels.get(i), TextUtils.isEmpty(value) ? "- - -" : value});
            }
            adapter.notifyDataSetChanged();
        } else if (msg.what == 102) {
            // On what 102, obj is shown as text; String.valueOf turns a null obj into the word
            // null.
            showMessage(String.valueOf(msg.obj));
        }
    }
}
