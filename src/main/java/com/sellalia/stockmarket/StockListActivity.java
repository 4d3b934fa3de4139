/*
 * Lists the securities of one market and category that the opening Intent describes, sorted by one
 * field. loadData sends the sort-list request on the shared quote connection with this activity's
 * handler. handleMessage then swaps in the returned RecordSet and refills rows with one index per
 * record. The adapter and the click listener both move the RecordSet cursor to a row before
 * reading its fields, so the list always shows whatever table currently holds, and the empty text
 * shows whenever no rows came back.
 */
package com.sellalia.stockmarket;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.common.net.HqRequests;

import net.dramenia.transport.RecordSet;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PageNavigator;

import java.util.ArrayList;
import java.util.List;

import static net.dramenia.hq.HqProtocol.*;

/**
 * 行情列表（涨跌排行、热门板块、资金流向、股指期货、全球指数）：PageOpener.open(context, StockCfgInfo)
 * 以 Intent 的 label、market、stockType、sortFiled 打开；行情功能 56 按排序字段从高到低列出该市场该类别的证券，
 * 点一行打开该证券的行情页面。
 */
public class StockListActivity extends BaseActivity {

    private final StockCfgInfo info = new StockCfgInfo();
    /**
     * Replaced whole by each successful reply; it starts as an empty set so the adapter has
     * something to read before the first answer.
     */
    private RecordSet table = new RecordSet();
    /**
     * Row positions into table, 0 to count-1; the adapter binds these integers rather than copied
     * records.
     */
    private final List<Integer> rows = new ArrayList<>();
    private BaseListAdapter<Integer> adapter;
    private TextView emptyView;

    @Override
    protected void initExtras() {
        info.label = getIntent().getStringExtra("label");
        info.market = getIntent().getIntExtra("market", 0);
        info.stockType = getIntent().getIntExtra("stockType", 0);
        info.sortFiled = getIntent().getIntExtra("sortFiled", 0);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_list);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(info.label);
        ((TextView) findViewById(R.id.tv_value_title)).setText(info.sortFiled == F_ZJLX ? "资金流向" : "涨幅");
        emptyView = findViewById(R.id.tv_empty);
        ListView listView = findViewById(R.id.lv_stock);
        adapter = new BaseListAdapter<Integer>(this, R.layout.ql_item_stock_list, rows) {
            @Override
            protected void convert(ViewHolder holder, Integer row) {
                // RecordSet reads go through its cursor, so the cursor must sit on this row before
                // any getter runs.
                table.moveToRow(row);
                int priceTimes = table.getInt(F_PRICE_TIMES);
                holder.setText(R.id.tv_name, table.getString(F_ZQMC));
                holder.setText(R.id.tv_code, table.getString(F_ZQDM));
                // priceTimes sets both the scaling and the number of shown decimals of the latest
                // price.
                holder.setText(R.id.tv_now, NumberFormatter.format(table.getLong(F_NOW), priceTimes, priceTimes));
                // The value column shows capital flow only when the sort field is F_ZJLX; any
                // other sort field shows the change with two decimals and a percent sign.
                holder.setText(R.id.tv_value, info.sortFiled == F_ZJLX
                        ? NumberFormatUtils.formatLargeNumber(table.getString(F_ZJLX), 1)
                        : NumberFormatter.format(table.getLong(F_ZF), 2, 2) + "%");
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Because rows holds 0..n-1 in order, the clicked position equals the record's row in
            // table.
            table.moveToRow(position);
            PageNavigator.open(this, table.getString(F_ZQMC), table.getString(F_ZQDM), table.getInt(F_MARKET), table.getInt(F_ZQLB));
        });
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadData() {
        // With no quote connection nothing is requested and the list stays as it is.
        if (app.mHqNet == null) {
            return;
        }
        // Pointing the connection at this activity's handler is what routes the reply into
        // handleMessage.
        app.mHqNet.setHandler(handler);
        HqRequests.requestSortList(app.mHqNet, info);
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies for other request types return before touching the list.
        if (msg.arg1 != SUB_SORT_LIST) {
            return;
        }
        // Clearing first means any reply other than a successful RecordSet leaves the list empty
        // and shows the empty view.
        rows.clear();
        if (msg.what == 100 && msg.obj instanceof RecordSet) {
            table = (RecordSet) msg.obj;
            for (int row = 0; row < table.getRowCount(); row++) {
                rows.add(row);
            }
        } else if (msg.what == 102) {
            // 服务器的提示代替列表
            emptyView.setText(String.valueOf(msg.obj));
        }
        adapter.notifyDataSetChanged();
        // Runs after the adapter refresh, so the empty text appears exactly when the list has no
        // rows.
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
