/*
 * Lists option contracts as rows with a name and one text cell per column key. Cell text, colours
 * and backgrounds are prepared up front by StockPanelUtils.buildStockItems in setData, which fills
 * names and itemData in the same order as stocks, and getView reads all three at the row position.
 * Each new row's scroll view is registered with the hosting HybjActivity when the context is one.
 * A tap or long press stores the contract as JSON under the "hyinfo" preference, then starts a
 * page chosen by the app's configuration and login state.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.HScrollViewContract;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StockViewUtils;

import java.util.ArrayList;
import java.util.List;

public class HybjAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each cell is one fifth of this width and 40dp high.
     */
    private int columnWidth = 0;// 列宽
    /**
     * Cells are matched to keys by index, and each key picks one entry from a row's SparseArray.
     */
    private List<Integer> columnKeys;// 列对应的关键字
    /**
     * stocks, names and itemData are kept parallel: index i of each describes the same contract.
     */
    private List<StockInfo> stocks;//股票
    private List<SparseArray<StockItemData>> itemData = new ArrayList<>();//股票数据
    private List<String> names = new ArrayList<>();//股票名字
    /**
     * Null when the context is not a HybjActivity; scroll views are then not registered.
     */
    private HybjActivity activity;

    public HybjAdapter(Context pContext, int pColumnWidth, List<Integer> pColumnKeys) {
        this.context = pContext;
        this.columnWidth = pColumnWidth;
        this.columnKeys = pColumnKeys;
        if (pContext instanceof HybjActivity) {
            this.activity = (HybjActivity) pContext;
        }
    }

    @Override
    public int getCount() {
        // Row count follows names, which setData fills with one entry per stock.
        return names == null ? 0 : names.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final HybjViewHolder viewHolder;
        // stocks is null until setData receives a list, but getCount is 0 until then, so getView
        // is not reached before that.
        StockInfo stockInfo = stocks.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_hybj, parent, false);

            viewHolder = new HybjViewHolder();
            viewHolder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_main);
            viewHolder.scrollView = (HScrollViewContract) convertView.findViewById(R.id.hsvc);
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            if (activity != null) {
                activity.addScrollView(viewHolder.scrollView);
            }
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // Cells are created only when a view is first inflated, one per column key, so a
            // recycled row already holds the right number of cells.
            int columnCount = columnKeys.size();
            for (int index = 0; index < columnCount; index++) {
                TextView tvItem = new TextView(context);
                // For example, a columnWidth of 1000 px gives 200 px cells.
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dip2px(context, 40.0F));
                tvItem.setLayoutParams(linearParams);
                tvItem.setGravity(Gravity.CENTER);
                viewHolder.groupLayout.addView(tvItem);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HybjViewHolder) convertView.getTag();
        }

        // Name text, colour, lines, size and gravity are reapplied on every bind, so recycled rows
        // show nothing from their previous use.
        viewHolder.nameView.setText(names.get(position));
        viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_red));
        viewHolder.nameView.setSingleLine(false);
        viewHolder.nameView.setMaxLines(2);
        viewHolder.nameView.setTextSize(14);
        viewHolder.nameView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        StockViewUtils.setTextCompoundIcon(context, viewHolder.nameView, stockInfo.market);

        int startIndex = 0;
        // startIndex is 0, so child n is paired with columnKeys entry n.
        for (int index = startIndex; index < viewHolder.groupLayout.getChildCount(); index++) {
            View stockItemView = viewHolder.groupLayout.getChildAt(index);
            if (stockItemView instanceof TextView) {
                TextView textView = (TextView) stockItemView;
                int colorId = context.getResources().getColor(R.color.ql_text_main);
                int columnKey = columnKeys.get(index);
                // When the row has no SparseArray the cell is left as it was; otherwise an entry
                // is needed for every key, since get(columnKey) is used directly.
                if (itemData.get(position) != null) {
                    String data = itemData.get(position).get(columnKey).stockItem;
                    int color = itemData.get(position).get(columnKey).colorId;
                    textView.setText(data);
                    textView.setTextColor(color);
                    textView.setTextSize(14);
                    // A bgColorId of -1 means no background colour is set for this cell here.
                    if (itemData.get(position).get(columnKey).bgColorId != -1) {
                        textView.setBackgroundColor(itemData.get(position).get(columnKey).bgColorId);
                    }
                }
            }
        }

        // The row and the cell container both get listeners, so either one opens the page; the new
        // listener objects carry this bind's position.
        viewHolder.mainLayout.setOnClickListener(new ItemClickListener(position));
        viewHolder.mainLayout.setOnLongClickListener(new ItemLongClickListener(position));
        viewHolder.groupLayout.setOnClickListener(new ItemClickListener(position));
        viewHolder.groupLayout.setOnLongClickListener(new ItemLongClickListener(position));
        return convertView;
    }

    private class ItemClickListener implements View.OnClickListener {

        private int position;

        public ItemClickListener(int pPosition) {
            this.position = pPosition;
        }

        @Override
        public void onClick(View v) {

            // fromPage is 2 for a tap and 4 for a long press; openPage uses it to choose the
            // destination.
            openPage(position, 2);
        }
    }

    private class ItemLongClickListener implements View.OnLongClickListener {

        private int position;

        public ItemLongClickListener(int pPosition) {
            this.position = pPosition;
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so lifting the finger does not also
            // deliver a click.
            openPage(position, 4);
            return true;
        }
    }

    private void openPage(int position, int fromPage) {

        Intent intent = null;
        StockInfo stockInfo = new StockInfo();
        stockInfo = stocks.get(position);

        // Copies the fields the next page reads into a ZxStockInfo; hytype is "C" when stockType
        // is 0 and "P" for any other value.
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = stockInfo.zqmc_qq;
        zxStockInfo.market = stockInfo.market;
        zxStockInfo.zqdm = stockInfo.zqdm;
        zxStockInfo.hytype = stockInfo.stockType == 0 ? "C" : "P";
        zxStockInfo.priceTimes = stockInfo.priceTimes;
        zxStockInfo.zqlb = stockInfo.zqlb;
        Gson gson = new Gson();
        // Saved before any activity starts, including the login path, so the chosen contract is
        // stored whichever page opens.
        PreferenceHelper.getInstance(context).putString("hyinfo", gson.toJson(zxStockInfo));

        // In standalone mode a tap opens QLTrendKlineActivity, and a long press opens
        // OrderActivity, or LoginForQQActivity with from_which_page 13 when isTradeLogin is false.
        // Otherwise both open SubMainActivity with sub_index set to fromPage, so 2 or 4.
        boolean isOptionsMode = QlMobileApp.getInstance().mConfigInfo.useStandalonePage();
        if (isOptionsMode) {
            if (fromPage != 4) {
                intent = new Intent(context, QLTrendKlineActivity.class);
            } else {
                if (!QlMobileApp.getInstance().isTradeLogin) {
                    intent = new Intent(context, LoginForQQActivity.class);
                    intent.putExtra("from_which_page", 13);
                    // Starts login and returns at once, so the order page is not opened from here.
                    context.startActivity(intent);
                    return;
                }
                intent = new Intent(context, OrderActivity.class);
            }
        } else {
            intent = new Intent(context, SubMainActivity.class);
            intent.putExtra("sub_index", fromPage);
        }
        context.startActivity(intent);

    }

    /**
     * 设置数据
     */
    public void setData(List<StockInfo> pStocks, int pPrice) {
        // A null list leaves the current rows unchanged.
        if (pStocks == null) return;
        // Both derived lists are rebuilt from scratch so they stay the same length as stocks,
        // which holds the caller's list itself.
        names.clear();
        itemData.clear();
        this.stocks = pStocks;
        for (StockInfo stockInfo : pStocks) {
            names.add(stockInfo.zqmc_qq);
            SparseArray<StockItemData> stockItems = StockPanelUtils.buildStockItems(
                    context, stockInfo, columnKeys);
            itemData.add(stockItems);
        }
        notifyDataSetChanged();
    }

    public final class HybjViewHolder {
        // 主界面
        public LinearLayout mainLayout;
        // 股票名称
        public TextView nameView;
        // 横向滑动容器
        public HScrollViewContract scrollView;
        // 股票Item容器
        public LinearLayout groupLayout;
    }
}
