/*
 * Drop-down panel showing a grid of labelled quote fields for one stock, rebound whenever a
 * StockSelection event arrives. The constructor registers with the default EventBus, inflates and
 * configures the popup, builds the grid adapter and binds the given stock; dismiss unregisters
 * again. bindStock reads a per-product-type section of the quote config: a count under "num" and
 * entries "c1" to "cN". Each entry gives a label and a field index, which StockPanelUtils turns
 * into a displayed value. For stocks that isKcbGgStock or isCybGgStock accepts, buildDishes then
 * appends fixed cells built from flag info.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;

import listener.StockInfoListsListener;
import app.cache.manager.DictPreferenceManager;
import app.cache.manager.KcbSha1Manager;
import com.market.core.dict.StockFlagInfo;
import app.core.common.util.TradeTimeUtils;
import app.stockdata.StockSelection;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.ProductTypeLabels;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockDishPopup extends PopupWindow implements StockInfoListsListener {

    private Context context;

    private View contentView;
    private ImageView arrowTop;
    private GridView gridView;
    private MultiLayoutAdapter<DishGridInfo> dishAdapter;
    private List<DishGridInfo> dishes = new ArrayList<>();

    /**
     * initViews must run before bindStock, which uses gridView and dishAdapter.
     */
    public StockDishPopup(Context context, StockInfo stockInfo, Fragment fragment) {
        this.context = context;
        init();
        initViews();
        bindStock(stockInfo);
    }

    private void init() {
        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_ppw_stock_dish, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background, together with outside-touchable, lets a tap outside the popup
        // dismiss it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(android.R.style.Animation_Dialog);
        update();
    }

    private void initViews() {
        gridView = contentView.findViewById(R.id.gridView);
        dishAdapter = new MultiLayoutAdapter<DishGridInfo>(context, new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(ViewHolder holder, DishGridInfo data) {
                // Cells with an empty label are hidden; an empty value shows the dash placeholder
                // instead.
                holder.getConvertView().setVisibility(TextUtils.isEmpty(data.label) ? View.GONE : View.VISIBLE);
                holder.setText(R.id.tv_label, TextUtils.isEmpty(data.label) ? "" : data.label);
                TextView tvValue = (TextView) holder.getView(R.id.tv_value);
                tvValue.setText(TextUtils.isEmpty(data.value.stockItem) ? "- - - -" : data.value.stockItem);
                tvValue.setTextColor(data.value.colorId);
            }
        };
        gridView.setAdapter(dishAdapter);
        arrowTop = contentView.findViewById(R.id.iv_arrow_top);
        arrowTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Unregisters on every close path, including outside taps and toggle. Because registration
        // happens only in the constructor, showing the same popup again receives no further events
        // and keeps the last bound stock.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStockInfoList(List<StockInfo> info, int position) {}

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockSelection event) {
        // Delivered on the main thread, as the subscription requests, so bindStock can touch views
        // directly; events without a stock are ignored.
        if (event == null) return;
        if (event.stock != null) bindStock(event.stock);
    }

    private void bindStock(StockInfo mStock) {
        if (mStock == null) return;
        TradeConfig hqConfig = QlMobileApp.getInstance().getHqCfg();
        // The list is rebuilt from scratch on every bind and handed to the adapter again at the
        // end.
        dishes.clear();
        String strKey = ProductTypeLabels.getProductTypeLabel(mStock.market, mStock.zqlb, mStock.zqdm) + "下拉框";
        // A key containing 沪深质押式回购 gives two columns; every other product type gives three.
        gridView.setNumColumns(strKey.contains("沪深质押式回购") ? 2 : 3);
        // With the default 0, a product type missing from the config adds no configured cells,
        // leaving only the extra KCB or CYB cells, if any.
        int count = hqConfig.getInt(strKey, "num", 0);
        for (int i=0; i<count; i++) {
            DishGridInfo dishItem = new DishGridInfo();
            // 标注
            String str = hqConfig.getString(strKey, "c"+(i+1), "");
            // Entries are numbered from 1, so loop index i reads key "c" + (i + 1): i = 0 reads
            // "c1". The label and the field index both come from that comma-separated entry.
            dishItem.label = StringSplitUtils.getField(str, 1, ',');
            // 字段索引
            dishItem.index = StringSplitUtils.getFieldAt(str, 2, ',');
            // 字段值
            dishItem.value = StockPanelUtils.getStockItem(context, mStock, Integer.valueOf(dishItem.index));
            // 添加
            dishes.add(dishItem);
        }
        // 构建科创板、创业板字段
        boolean isKcbGg = StockInfoUtils.isKcbGgStock(mStock.market, mStock.zqlb);
        boolean isCybGg = StockInfoUtils.isCybGgStock(mStock.market, mStock.zqlb);
        // Called after the configured cells are added, so any extra cells come last in the grid.
        buildDishes(isKcbGg, isCybGg, mStock);
        dishAdapter.setData(dishes);
    }

    private void buildDishes(boolean isKcbGg, boolean isCybGg, StockInfo stockInfo) {
        // Neither board type applies, so no extra cells are added.
        if (!isKcbGg && !isCybGg) return;
        if (dishes == null) return;
        StockFlagInfo stockFlagInfo = null;
        StockItemData item0 = null;
        StockItemData item00 = null;
        StockItemData item1 = null;
        StockItemData item2 = null;
        StockItemData item3 = null;
        String label010 = "是否盈利";
        String value010 = "已盈利";
        String label011 = "投票权";
        String value011 = "无差异";
        String label02 = "注册";
        String value02 = "注册";
        String label03 = "";
        String value020 = "- - - -";

        if (isKcbGg) { // 科创板
            // KCB flag info comes from KcbSha1Manager and CYB flag info from
            // DictPreferenceManager. A missing entry keeps the defaults 已盈利 and 无差异.
            stockFlagInfo = KcbSha1Manager.getInstance().getFlagInfo(stockInfo.zqdm);
            if (stockFlagInfo != null) {
                // 标签-是否盈利
                if (TextUtils.equals(stockFlagInfo.profitStatus, "U")) value010 = "未盈利";
                // 标签-投票权差异
                if (TextUtils.equals(stockFlagInfo.differenceStatus, "W")) value011 = "存在差异";
            }
            value020 = TradeTimeUtils.getStatusText(stockInfo.kcbStatus);
            item1 = new StockItemData(NumberFormatUtils.divideAndFormat(stockInfo.kcbFX, 1, stockInfo.market),
                    context.getResources().getColor(R.color.ql_text_main));
            // For KCB, item0 holds the formatted zzcgb value, which later fills the cell labelled
            // 注册.
            item0 = new StockItemData(NumberFormatUtils.formatPrice(stockInfo.zzcgb, 1),
                    context.getResources().getColor(R.color.ql_text_main));
        } else if (isCybGg) { // 创业板
            stockFlagInfo = DictPreferenceManager.getInstance().getFlagInfo(stockInfo.zqdm);
            if (stockFlagInfo != null) {
                // 标签-是否盈利
                if (TextUtils.equals(stockFlagInfo.profitStatus, "U")) value010 = "未盈利";
                // 标签-投票权差异
                if (TextUtils.equals(stockFlagInfo.differenceStatus, "W")) value011 = "存在差异";
                // 标签-注册制
                value02 = TextUtils.equals(stockFlagInfo.registeredFlag, "Y") ? "是" : "否";
                // 标签-协议架构
                String value021 = TextUtils.equals(stockFlagInfo.protocolFlag, "Y") ? "是" : "否";
                // The CYB registration values exist only when flag info was found. Otherwise the
                // 注册制 cell gets an empty value.
                item0 = new StockItemData(value02,
                        context.getResources().getColor(R.color.ql_text_main));
                item00 = new StockItemData(value021,
                        context.getResources().getColor(R.color.ql_text_main));
            }
            label03 = "协议架构";
            // In the CYB case the registration cell is relabelled 注册制, and label03 becomes
            // non-empty, which enables the 协议架构 cell at the end.
            label02 = "注册制";
        }
        String value2 = NumberFormatUtils.formatWithUnit(String.valueOf(stockInfo.phl), stockInfo.VOLUNIT.shortValue(), false);
        String value3 = NumberFormatUtils.formatVolume((long) stockInfo.phe, 1);
        item2 = new StockItemData(value2, context.getResources().getColor(R.color.ql_text_main));
        item3 = new StockItemData(value3, context.getResources().getColor(R.color.ql_text_main));
        // Order of the cells appended below. KCB: 发行, 是否盈利, 投票权, 注册. CYB: 是否盈利, 投票权, 注册制, then
        // 协议架构 only when item00 was built.
        StockItemData item010 = new StockItemData(value010, context.getResources().getColor(R.color.ql_text_main));
        StockItemData item011 = new StockItemData(value011, context.getResources().getColor(R.color.ql_text_main));
        StockItemData item020 = new StockItemData(value020, context.getResources().getColor(R.color.ql_text_main));
        // 发行
        if (isKcbGg) dishes.add(new DishGridInfo("发行", item1));
        // 是否盈利
        dishes.add(new DishGridInfo(label010, item010));
        // 投票权
        dishes.add(new DishGridInfo(label011, item011));
        // 注册
        dishes.add(new DishGridInfo(label02, item0 != null ? item0
                : new StockItemData("", context.getResources().getColor(R.color.ql_text_main))));
        // 协议架构
        if (isCybGg) {
            if (!TextUtils.isEmpty(label03) && item00 != null) {
                dishes.add(new DishGridInfo(label03, item00));
            }
        }
    }

    /**
     * Shows the popup below v when it is hidden, otherwise dismisses it, which also unregisters it
     * from EventBus.
     */
    public void toggle(View v) {
	    if (!isShowing()) {
	        showAsDropDown(v);
        } else dismiss();
    }
}
