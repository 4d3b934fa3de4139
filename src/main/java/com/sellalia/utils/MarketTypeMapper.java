/*
 * Maps a security's market, category (zqlb) and code (zqdm) to a market type number. Both public
 * overloads end in the StockInfo version; the ZxStockInfo one copies just those three fields into
 * a new StockInfo. Null input and unmatched markets give 4.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;

/**
 * 市场类型映射工具
 * <p>根据市场、证券类别和代码得出市场类型编号。
 */
public class MarketTypeMapper {

    private static final String TAG = "n1";

    /**
     * 根据 ZxStockInfo 确定市场类型
     *
     * @param stockInfo ZxStockInfo 对象
     * @return 市场类型编号
     */
    public static int getMarketType(ZxStockInfo stockInfo) {
        if (stockInfo == null) {
            return 4;
        }
        StockInfo si = new StockInfo();
        si.market = stockInfo.market;
        si.zqlb = stockInfo.zqlb;
        si.zqdm = stockInfo.zqdm;
        return getMarketType(si);
    }

    /**
     * 根据 StockInfo 确定市场类型
     *
     * @param stockInfo StockInfo 对象
     * @return 市场类型编号
     */
    public static int getMarketType(StockInfo stockInfo) {
        if (stockInfo == null) {
            return 4;
        }
        Logger.logInfo(TAG, "market:" + stockInfo.market + "  zqlb:" + stockInfo.zqlb);
        // Branch order matters: markets 9, 21, 20 and 10 are decided before the zqlb == 1 index
        // check, so an index on those markets never returns 0 or 1. Market 21 also returns 2 here,
        // so only 3, 17 and 22 reach the branch that returns 5.
        if (stockInfo.market == 9 || stockInfo.market == 21) {
            return 2;
        } else if (stockInfo.market == 20) {
            return stockInfo.zqlb == 1 ? 12 : 9;
        } else if (stockInfo.market == 10) {
            return 7;
        } else if (stockInfo.zqlb == 1) {
            // 特殊指数判断
            if (TextUtils.equals(stockInfo.zqdm, "000001") || TextUtils.equals(stockInfo.zqdm, "399001")
                    || TextUtils.equals(stockInfo.zqdm, "999999") || TextUtils.equals(stockInfo.zqdm, "399300")
                    || TextUtils.equals(stockInfo.zqdm, "399006")) {
                // Reached when zqdm equals one of the five listed codes; TextUtils.equals also
                // accepts a null zqdm.
                Logger.logInfo(TAG, "---特例指数---");
                return 1;
            } else {
                Logger.logInfo(TAG, "---指数---");
                return 0;
            }
        } else if (stockInfo.market == 3 || stockInfo.market == 17
                || stockInfo.market == 21 || stockInfo.market == 22) {
            return 5;
        } else if (stockInfo.market == 4) {
            return 6;
        } else if (stockInfo.market == 16) {
            return 8;
        } else if (stockInfo.market == 18 || stockInfo.market == 19) {
            // Markets 18 and 19 split on StockViewUtils.isPriceMode: 14 when it holds, otherwise
            // 10.
            boolean isPriceMode = StockViewUtils.isPriceMode(stockInfo.market, stockInfo.zqlb);
            return isPriceMode ? 14 : 10;
        } else {
            return 4;
        }
    }

    /**
     * 同 getMarketType(ZxStockInfo)
     */
    public static int getTradeType(ZxStockInfo stockInfo) {
        return getMarketType(stockInfo);
    }
}
