/*
 * Stacks a TrendView and a semi-transparent popup list in one frame. The view's move listener
 * copies the touch state into fields and calls updatePopup, which places the popup and rebuilds
 * its rows from trendView.selectedInfo using preClose, priceTimes and volumeUnit taken from
 * setRealStock. Only the constructor with attributes creates trendView and the popup; after the
 * one-argument constructor setRealStock, setTrendData and updatePopup all return early.
 * setRealStock should run before the first move, or preClose and priceTimes stay 0.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

public class TrendLayout extends FrameLayout {

    private TrendView trendView;
    private Context context;
    /**
     * Both stay 0 until setRealStock; preClose is the base for the change and change-rate rows.
     */
    private int preClose, priceTimes;
    private TrendInfo selectedInfo;
    /**
     * Compared with popX in updatePopup to choose which side the popup sits on.
     */
    private float moveRatio = 0;
    private FrameLayout.LayoutParams popParams;
    private boolean popVisible = false;
    private LinearLayout popLayout;
    private int popX, popY;
    private BaseListAdapter<PopItem> popAdapter;
    private List<PopItem> popItems = new ArrayList<>();
    /**
     * True for markets 1 and 2, and selects which row set updatePopup builds.
     */
    private boolean isIndex;
    private int volumeUnit = 1;//成交量单位
    private StockInfo stockInfo;

    public TrendLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * 设置股票数据
     *
     * @param stockInfo
     */
    public void setRealStock(StockInfo stockInfo) {
        // Saved before the guards, so a null argument clears it and the volume row then shows a
        // placeholder.
        this.stockInfo = stockInfo;
        if (trendView == null) return;
        if (stockInfo == null) return;

        isIndex = (stockInfo.market == 2 || stockInfo.market == 1);

        /*按市场和证券类别选择昨收价或昨结算价*/
        if (stockInfo.market == 18 || stockInfo.market == 19) {
            if (stockInfo.zqlb == 3 ||
                    stockInfo.zqlb == 4 ||
                    stockInfo.zqlb == 5) {
                preClose = stockInfo.yesterday;
            } else {
                preClose = stockInfo.ZRJSJ;
            }
        } else {
            preClose = stockInfo.yesterday;
        }

        priceTimes = stockInfo.priceTimes;
        volumeUnit = stockInfo.VOLUNIT.shortValue();
        trendView.setRealStock(stockInfo);
    }


    /**
     * 设置分时数据
     *
     * @param trendData
     */
    public void setTrendData(TrendData trendData, int panhouFSPos) {
        if (trendView == null) return;
        // panhouFSPos is passed through unchanged.
        trendView.setTrendData(trendData, panhouFSPos);
    }

    /** 更新pop的位置和内容 */
    public void updatePopup() {
        // Returns until a move has reported a point; the rows themselves read
        // trendView.selectedInfo.
        if (trendView == null || selectedInfo == null) return;
        // Visibility is applied first, so a hidden popup still has its position and rows rebuilt.
        popLayout.setVisibility(popVisible ? VISIBLE : GONE);

        popParams.setMargins(0, popY, 0, 0);
        // The popup sits left when moveRatio exceeds popX, for example 300 against 200, and right
        // otherwise, including when they are equal.
        if (moveRatio > popX) {
            popParams.gravity = Gravity.LEFT;
        } else {
            popParams.gravity = Gravity.RIGHT;
        }
        popLayout.setLayoutParams(popParams);

        // The same list is cleared and refilled on every call and then handed to the adapter
        // again.
        popItems.clear();
        StockItemData time = new StockItemData(trendView.selectedInfo.hqTime, Color.WHITE);
        StockItemData price = StringSplitUtils.getPriceItem(context, trendView.selectedInfo.now, preClose, priceTimes, priceTimes);
        // The average row passes 4 where the price row passes priceTimes.
        StockItemData average = StringSplitUtils.getPriceItem(context, trendView.selectedInfo.average, preClose, 4, priceTimes);
        StockItemData volume;
        if (stockInfo != null) {
            volume = new StockItemData(NumberFormatUtils.formatVolume(trendView.selectedInfo.volume, stockInfo.VOLUNIT.shortValue()), Color.YELLOW);
        } else {
            volume = new StockItemData("- - -", Color.YELLOW);
        }
        StockItemData differ = StringSplitUtils.getChangeRateItem(context, trendView.selectedInfo.now, preClose);
        StockItemData range = StringSplitUtils.getChangeItem(context, trendView.selectedInfo.now, preClose, priceTimes, priceTimes);
        PopItem timeItem = new PopItem("时间", time);
        PopItem nowItem = new PopItem("最新", price);
        PopItem avgItem = new PopItem("均价", average);

        //市场 1、2 显示金额，不显示涨跌和持仓
        if (isIndex) {
            StockItemData turnover = new StockItemData(NumberFormatUtils.formatVolume(trendView.selectedInfo.amount, 100), Color.YELLOW);
            PopItem differItem = new PopItem("幅度", differ);
            PopItem volumeItem = new PopItem("总量", volume);
            PopItem turnoverItem = new PopItem("金额", turnover);
            popItems.add(timeItem);
            popItems.add(nowItem);
            popItems.add(avgItem);
            popItems.add(differItem);
            popItems.add(volumeItem);
            popItems.add(turnoverItem);
        } else {
            StockItemData cc = new StockItemData(NumberFormatUtils.formatVolume(trendView.selectedInfo.ccl / volumeUnit, 1), Color.YELLOW);
            PopItem rangeItem = new PopItem("涨跌", range);
            PopItem differItem = new PopItem("幅度", differ);
            PopItem volumeItem = new PopItem("总量", volume);
            PopItem ccItem = new PopItem("持仓", cc);
            popItems.add(timeItem);
            popItems.add(nowItem);
            popItems.add(avgItem);

            popItems.add(rangeItem);
            popItems.add(differItem);

            popItems.add(volumeItem);
            popItems.add(ccItem);
        }
        // Giving the adapter the refilled list is what refreshes the visible rows.
        popAdapter.setData(popItems);
    }

    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        trendView = new TrendView(context);
        addView(trendView);
        popLayout = new LinearLayout(context);
        popLayout.removeAllViews();
        popLayout.setOrientation(LinearLayout.VERTICAL);
        // Width comes from a dimension resource and height wraps its rows.
        int popWidth = (int) context.getResources().getDimension(R.dimen.popupinfo_width);
        popParams = new FrameLayout.LayoutParams(popWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        popLayout.setLayoutParams(popParams);

        ListView popList = new ListView(context);
        popList.setDividerHeight(0);
        // Disabled so the rows do not respond to selection.
        popList.setEnabled(false);
        // The row layout depends on whether the hosting context is a LandscapeActivity.
        popAdapter = new BaseListAdapter<PopItem>(context, (context instanceof LandscapeActivity) ? R.layout.ql_view_trend_popup1 : R.layout.ql_view_trend_popup) {
            @Override
            protected void convert(ViewHolder holder, PopItem item) {
                holder.setText(R.id.tv_key, item.key);
                TextView valueView = (TextView) holder.getView(R.id.tv_value);
                valueView.setText(item.value.stockItem);
                // colorId is applied directly as a color int.
                valueView.setTextColor(item.value.colorId);
            }
        };
        popList.setAdapter(popAdapter);
        popLayout.addView(popList);
        popLayout.setBackgroundColor(Color.BLACK);
        // Alpha 200 of 255 keeps the chart visible through the black background.
        popLayout.getBackground().setAlpha(200);
        popLayout.setVisibility(GONE);
        // Added after trendView, so it draws on top of the chart.
        addView(popLayout);

        trendView.setOnMoveListener(new TrendView.OnMoveListener() {
            @Override
            public void onMove(boolean popVisible, TrendInfo trendInfo, float moveRatio, float trendWidth, float trendHeight) {
                TrendLayout.this.popVisible = popVisible;
                TrendLayout.this.selectedInfo = trendInfo;
                TrendLayout.this.moveRatio = moveRatio;
                TrendLayout.this.popX = (int) trendWidth;
                TrendLayout.this.popY = (int) trendHeight;
                updatePopup();
            }
        });
    }

    /**
     * One popup row: a caption and the text and color shown beside it.
     */
    public class PopItem {
        public String key;
        public StockItemData value;

        public PopItem(String key, StockItemData value) {
            this.key = key;
            this.value = value;
        }
    }
}
