/*
 * Display helpers for quote data: the number of price decimals for a security, StockItemData rows
 * carrying formatted text, a compare flag and a theme color, and a percentage string. Empty data
 * shows as the placeholder "- - - -" in both builders and in calcPercentText.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.math.BigDecimal;

public class StockUtils {

    /**
     * 获取股票代码的小数位数
     *
     * @param stockInfo 股票代码信息
     * @return 价格的有效小数位数
     */
    public static int getPriceDecimals(StockInfo stockInfo) {
        // Null info, market 3 with zqlb 1, and market 16 all fix the count at 2; every other
        // security uses its own priceTimes.
        if (stockInfo == null) {
            return 2;
        }
        if (isBondStock(stockInfo) || isHkStock(stockInfo)) {
            return 2;
        }
        return stockInfo.priceTimes;
    }

    /**
     * 判断是否为市场3且证券类别为1
     *
     * @param stockInfo 股票代码信息
     * @return 市场为3且证券类别为1时返回true
     */
    private static boolean isBondStock(StockInfo stockInfo) {
        boolean isBond = false;
        if (stockInfo == null) {
            return isBond;
        }
        if (stockInfo.market == 3) {
            if (stockInfo.zqlb == 1) {
                isBond = true;
            }
        }

        return isBond;
    }

    /**
     * 判断市场是否为16
     *
     * @param stockInfo 股票代码信息
     * @return 市场为16时返回true
     */
    private static boolean isHkStock(StockInfo stockInfo) {
        boolean isHk = false;
        if (stockInfo == null) {
            return isHk;
        }

        if (stockInfo.market == 16) {
            isHk = true;
        }

        return isHk;
    }

    /**
     * The flag compares price with prePrice: -1 for equal in the main text color, 0 for higher in
     * the up color, and -2 for lower in the down color. For example, 1050 against 1000 gives flag
     * 0 and qlColorUp; the text comes from NumberFormatter.formatFloat.
     */
    public static StockItemData buildCompareItem(int price, int prePrice, int decimalCount, int priceTimes) {
        StockItemData stockItemData = new StockItemData();
        if (price == 0) {
            stockItemData.stockItem = "- - - -";
        } else {
            stockItemData.stockItem = NumberFormatter.formatFloat(price, decimalCount, priceTimes);
        }
        //价格与参考价比较，决定比较标志和颜色
        if (price == prePrice) {
            stockItemData.compareFlag = -1;
            stockItemData.colorId = ThemeManager.getInstance().getColor(R.color.qlColorTextmain);
        } else if (price > prePrice) {
            stockItemData.compareFlag = 0;
            stockItemData.colorId = ThemeManager.getInstance().getColor(R.color.qlColorUp);
        } else {
            stockItemData.compareFlag = -2;
            stockItemData.colorId = ThemeManager.getInstance().getColor(R.color.qlColorDown);
        }

        // A zero price shows the dash placeholder in the main text color with the flat flag -1,
        // whatever the comparison gave (0 against 1050 gives -2).
        if (TextUtils.equals(stockItemData.stockItem, "- - - -")) {
            stockItemData.compareFlag = -1;
            stockItemData.colorId = ThemeManager.getInstance().getColor(R.color.qlColorTextmain);
        }
        return stockItemData;
    }

    /**
     * Volume rows always use the main text color and get no compare flag here; zero shows the
     * placeholder.
     */
    public static StockItemData buildVolumeItem(long volume, int decimalCount, int priceTimes) {
        StockItemData stockItemData = new StockItemData();
        if (volume == 0) {
            stockItemData.stockItem = "- - - -";
        } else {
            stockItemData.stockItem = NumberFormatter.formatLong(volume, decimalCount, priceTimes);
        }
        stockItemData.colorId = ThemeManager.getInstance().getColor(R.color.qlColorTextmain);
        return stockItemData;
    }

    /**
     * 计算百分比
     *
     * @param numerator   分子
     * @param denominator 分母
     * @return 百分比数字
     */
    public static String calcPercentText(long numerator, long denominator) {
        // A zero numerator or denominator, or a ratio that rounds to 0.00, gives the placeholder.
        // For example, 1 of 3 is 100/3 = 33.33, giving "33.33%", while 1 of 100000 is 0.001, which
        // rounds to 0.00 and returns "- - - -".
        if (numerator == 0 || denominator == 0) {
            return "- - - -";
        } else {
            // The numerator is scaled by 100 before dividing, so the quotient is already in
            // percent and rounds half-up to 2 places.
            BigDecimal dc = new BigDecimal(numerator * 100);
            dc = dc.divide(new BigDecimal(denominator), 2, BigDecimal.ROUND_HALF_UP);
            if (dc.doubleValue() == 0) {
                return "- - - -";
            } else {
                return dc.toString() + "%";
            }
        }
    }

    /**
     * True only for market 3, the same code that NumberFormatUtils.formatCount formats with K/M/B
     * units.
     */
    public static boolean isSpecialMarket(int market) {
        return market == 3;
    }
}
