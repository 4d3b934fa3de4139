/*
 * Fills a TextView with one formatted stock field and its color, both taken from
 * StockPanelUtils.getStockItem; bindValue and setPriceText forward to bindStockText.
 */
package com.sellalia.utils;

import android.content.Context;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

/**
 * 股票信息与 TextView 的绑定工具
 * <p>
 * 设置股票项文字及颜色
 */
public class StockTextViewBinder {

    /**
     * 绑定股票信息到 TextView
     *
     * @param textView  目标 TextView
     * @param stockInfo 股票信息
     * @param flag      股票项类型
     * @param context   上下文
     */
    public static void bindStockText(TextView textView, StockInfo stockInfo, int flag, Context context) {
        // A null view or null stock returns without changing anything; context is passed on
        // unchecked.
        if (textView == null || stockInfo == null) {
            return;
        }
        StockItemData itemData = StockPanelUtils.getStockItem(context, stockInfo, Integer.valueOf(flag));
        textView.setText(itemData.stockItem);
        // setTextColor takes a color int, so colorId is applied as a color value rather than as a
        // resource id.
        textView.setTextColor(itemData.colorId);
    }

    public static void bindValue(TextView textView, StockInfo stockInfo, int flag, Context context) {
        bindStockText(textView, stockInfo, flag, context);
    }

    public static void setPriceText(TextView textView, StockInfo stockInfo, int flag, Context context) {
        bindStockText(textView, stockInfo, flag, context);
    }
}
