/*
 * Formats one minute of intraday data as a single coloured line in a TextView. showTrendInfo picks
 * the reference price and asks StringSplitUtils for each value's text and colour. append then adds
 * each label and value to one SpannableStringBuilder as separately coloured spans.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendInfo;

/**
 * 分时图的信息提示
 */
public class PopupUtils {

    /**
     * 在 popView 上显示一分钟的分时信息：时间、价格、均价、涨跌、涨幅、成交量。价格与基准价（沪深
     * 市场为昨收，其它市场为昨结算）比较定色，其余标签为主文字色
     */
    public static void showTrendInfo(Context context, TextView popView, TrendInfo info, StockInfo stockInfo) {
        // Any missing argument leaves the view's previous text unchanged.
        if (popView == null || info == null || stockInfo == null) {
            return;
        }
        // The same base feeds price, average, change and rate, so all four colours agree on what
        // counts as up or down.
        int base = (stockInfo.market == 1 || stockInfo.market == 2) ? stockInfo.yesterday : stockInfo.ZRJSJ;
        int labelColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        append(builder, "时间 ", info.hqTime == null ? "" : info.hqTime, labelColor, labelColor);
        StockItemData price = StringSplitUtils.formatPrice(context, info.now, base, stockInfo.priceTimes, stockInfo.priceTimes);
        append(builder, "  价格 ", price.stockItem, labelColor, price.colorId);
        StockItemData average = StringSplitUtils.formatPrice(context, info.average, base, stockInfo.priceTimes, stockInfo.priceTimes);
        append(builder, "  均价 ", average.stockItem, labelColor, average.colorId);
        StockItemData change = StringSplitUtils.getChangeItem(context, info.now, base, stockInfo.priceTimes, stockInfo.priceTimes);
        append(builder, "  涨跌 ", change.stockItem, labelColor, change.colorId);
        StockItemData rate = StringSplitUtils.getChangeRateItem(context, info.now, base);
        append(builder, "  涨幅 ", rate.stockItem, labelColor, rate.colorId);
        // A null or zero VOLUNIT is replaced by 1, so formatVolume always receives a non-zero
        // unit.
        short unit = stockInfo.VOLUNIT == null || stockInfo.VOLUNIT == 0 ? 1 : stockInfo.VOLUNIT;
        append(builder, "  成交量 ", NumberFormatUtils.formatVolume(info.volume, unit), labelColor, labelColor);
        popView.setText(builder);
    }

    private static void append(SpannableStringBuilder builder, String label, String value, int labelColor, int valueColor) {
        // Each span runs from the length before an append to the length after it.
        // EXCLUSIVE_EXCLUSIVE keeps a span from growing over text appended next to it later.
        int start = builder.length();
        builder.append(label);
        builder.setSpan(new ForegroundColorSpan(labelColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = builder.length();
        builder.append(value);
        builder.setSpan(new ForegroundColorSpan(valueColor), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
