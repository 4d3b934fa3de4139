/*
 * Shows two equal-width text cells side by side. The left cell, in the up colour, shows wpzl and
 * its share of wpzl plus npzl. The right cell, in the down colour, shows npzl.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.NumberFormatUtils;

/**
 * 资金流向：外盘（主动买入）与内盘（主动卖出）的量及外盘占比
 */
public class MoneyFlowsView2 extends LinearLayout {

    private final TextView inView;
    private final TextView outView;

    public MoneyFlowsView2(Context context) {
        this(context, null);
    }

    public MoneyFlowsView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Padding values are raw pixels, not dp.
        setPadding(20, 8, 20, 8);
        inView = new TextView(context);
        inView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_price_up));
        addView(inView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        outView = new TextView(context);
        outView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_price_down));
        addView(outView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setStockInfo(StockInfo stockInfo) {
        // A null stock leaves the previous text on screen.
        if (stockInfo == null) {
            return;
        }
        long total = stockInfo.wpzl + stockInfo.npzl;
        // Example: wpzl 300 and npzl 100 give 300 * 100.0 / 400 = "75.00%". When both are zero the
        // ratio shows "--" instead of dividing by zero.
        String ratio = total == 0 ? "--" : String.format("%.2f%%", stockInfo.wpzl * 100.0 / total);
        inView.setText("外盘 " + NumberFormatUtils.formatVolume(stockInfo.wpzl, 1) + "  " + ratio);
        outView.setText("内盘 " + NumberFormatUtils.formatVolume(stockInfo.npzl, 1));
    }
}
