/*
 * Builds a list page whose rows pair a contract name with a varying number of value columns, one
 * per entry in fieldKeys. initView finds the header and list in the shared layout, installs a
 * single-layout adapter whose convert step is bindRow, and routes row clicks to onItemSelected.
 * bindRow rebuilds the columns for every row from the item's FiledList, colours selected rows,
 * then hands the row to bindItem. calcExerciseProfit gives subclasses a formatted exercise profit,
 * negated for put contracts.
 */
package com.sellalia.common.base;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.OrderQueryInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 持仓类列表页基类。表头是名称列 headerText 加 tableLayout 中的各列标题（每列屏宽的四分之一），
 * 子类按配置填写列标题、fieldKeys（各列取值的字段号）与 hyName_1 等字段号。
 * 每行显示合约名称与 fieldKeys 各列在 FiledList 中的值，选中行高亮，再交给 bindItem；
 * 点击行交给 onItemSelected。持仓查询的应答经 positionRequest 回到 handleMessage。
 */
public abstract class BaseListFragment<T extends OrderQueryInfo> extends BaseFragment {

    protected TextView headerText;
    protected LinearLayout tableLayout;
    protected ListView listView;
    protected MultiLayoutAdapter<T> adapter;

    // 各列在应答中的字段号（名称列除外）
    protected List<Integer> fieldKeys = new ArrayList<>();
    // 合约名称、可用数量、浮动盈亏、行权盈亏的字段号
    protected int hyName_1;
    protected int kysl_1;
    protected int fdyk_1;
    protected int xqyk_1;

    /**
     * Initialised after BaseFragment's construction-time createHandler has run, so it is the same
     * Handler object as handler.
     */
    protected Handler positionRequest = handler;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_list;
    }

    @Override
    protected void initView() {
        headerText = rootView.findViewById(R.id.tv_list_header);
        tableLayout = rootView.findViewById(R.id.ll_list_header);
        listView = rootView.findViewById(R.id.lv_list);
        // The adapter is given one row layout, so every row is inflated from it.
        adapter = new MultiLayoutAdapter<T>(context, new int[]{R.layout.ql_item_base_list}) {
            @Override
            protected void convert(ViewHolder holder, T item) {
                bindRow(holder, item);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is passed straight through; no header views are added to the list here,
                // so it matches the adapter index.
                onItemSelected(position);
            }
        });
    }

    private void bindRow(ViewHolder holder, T item) {
        holder.setText(R.id.tv_list_item_name, item.hyName == null ? "" : item.hyName);

        LinearLayout group = holder.getView(R.id.ll_list_item_group);
        // 复用的行仍带着上次的列，先清空
        group.removeAllViews();
        // One TextView per key is created on every bind; on a 1080-pixel-wide screen each column
        // is 270 pixels. A key missing from FiledList shows as empty text.
        for (int key : fieldKeys) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            String value = item.FiledList.get(key);
            textView.setText(value == null ? "" : value);
            group.addView(textView);
        }
        // Set on every bind, including the transparent case, so a reused row does not keep an
        // earlier highlight.
        holder.getConvertView().setBackgroundColor(item.isSelected
                ? ContextCompat.getColor(context, R.color.base_list_selected_bg) : Color.TRANSPARENT);

        // 默认各列之后再交给子类
        bindItem(holder, item);
    }

    public abstract void bindItem(ViewHolder holder, T data);

    /**
     * 点击第 position 行
     */
    protected void onItemSelected(int position) {
    }

    /**
     * 行权盈亏 = (现价 - 行权价) × 数量 × 合约单位，认沽取相反数；保留两位小数。
     */
    protected String calcExerciseProfit(OrderQueryInfo order, float exercisePrice, float price, int unit) {
        // For example price 3.2, exercisePrice 3.0, hynum 2 and unit 10000 give about 4000,
        // formatted as 4000.00, or -4000.00 for a put; Locale.US keeps the decimal separator a
        // dot.
        float profit = (price - exercisePrice) * order.hynum * unit;
        if (isPut(order)) {
            profit = -profit;
        }
        return String.format(Locale.US, "%.2f", profit);
    }

    // 合约类型：P 或名称含“沽”为认沽
    private boolean isPut(OrderQueryInfo order) {
        // hyType P matches in either case; otherwise a non-empty name containing 沽 marks a put.
        return "P".equalsIgnoreCase(order.hyType)
                || (!TextUtils.isEmpty(order.hyTypeName) && order.hyTypeName.contains("沽"));
    }
}
