/*
 * Helpers for stock quote screens: board checks for the two listing types, builders for the
 * order-book rows shown with a quote, a market-prefix label and a name-suffix rule. Both
 * order-book builders choose the base price the same way. They switch to the after-hours fields
 * (phcjj, phSellNum, phBuyNum) when the stock is a listed board stock whose own board status is in
 * auction time; otherwise they read the live sellprice and buyprice arrays. Many methods at the
 * end are aliases that forward to the main ones.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

import core.market.common.dict.DictItem;
import app.cache.manager.DictPreferenceManager;
import app.cache.manager.KcbSha1Manager;
import app.core.common.util.TradeTimeUtils;

/**
 * 股票基础信息工具类
 */
public class StockInfoUtils {

    // ========== 市场判断 ==========

    /** 科创板挂牌 */
    public static boolean isKcbGgStock(int market, int stockType) {
        // All three conditions must hold, including the app-wide isKCB_CYBGG switch; when that
        // switch is off no stock counts as listed, and the builders below always take the live
        // path.
        return market == 1 && stockType == 22 && QlMobileApp.getInstance().isKCB_CYBGG;
    }

    /** 创业板挂牌 */
    public static boolean isCybGgStock(int market, int stockType) {
        // Market 2 with stock type 8 or 21 counts, and, as in isKcbGgStock, only when the app flag
        // is on.
        return market == 2
                && (stockType == 8 || stockType == 21)
                && QlMobileApp.getInstance().isKCB_CYBGG;
    }

    /** 是否为科创板或创业板挂牌 */
    public static boolean isKcbOrCybGgStock(int market, int stockType) {
        return isKcbGgStock(market, stockType) || isCybGgStock(market, stockType);
    }

    // ========== 盘口数据构建 ==========

    /**
     * 构建五档盘口列表（可选分隔行）
     */
    public static List<SingleBuySellInfo> buildFullBuySellList(Context context,
                                                                StockInfo stock, boolean includeSeparator) {
        // Rows run from 卖5 down to 卖1, then an optional separator, then 买1 to 买5: 10 rows, or 11
        // with the separator at index 5.
        List<SingleBuySellInfo> list = new ArrayList<>();

        // Markets 1 and 2 use yesterday as the base price and other markets use ZRJSJ; formatPrice
        // gets this base with every price.
        int basePrice = (stock.market == 1 || stock.market == 2)
                ? stock.yesterday : stock.ZRJSJ;

        boolean isKcbGg = isKcbGgStock(stock.market, stock.zqlb);
        boolean isCybGg = isCybGgStock(stock.market, stock.zqlb);

        boolean isKcbAuctionTime = TradeTimeUtils.isAuctionTime(stock.hqtime, stock.kcbStatus);
        boolean isCybAuctionTime = TradeTimeUtils.isAuctionTime(stock.hqtime, stock.cybStatus);
        // Each board's listing uses its own board status. Both checks share the same
        // hqtime.
        boolean isKcbGgDisplay = (isKcbGg && isKcbAuctionTime) || (isCybGg && isCybAuctionTime);

        // In auction display only the first level carries data, taken from the after-hours fields;
        // levels 2 to 5 are formatted from zero price and zero volume.
        if (isKcbGgDisplay) {
            // 科创板/创业板挂牌：卖5-卖2 显示为 0，卖1 取 phcjj / phSellNum
            list.add(new SingleBuySellInfo("卖5",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("卖4",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("卖3",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("卖2",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            // A zero phSellNum shows 卖1 as zeros too, so phcjj is shown only with a non-zero
            // volume.
            if (stock.phSellNum == 0L) {
                list.add(new SingleBuySellInfo("卖1",
                        StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                        NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            } else {
                list.add(new SingleBuySellInfo("卖1",
                        StringSplitUtils.formatPrice(context, stock.phcjj, basePrice, stock.priceTimes, stock.priceTimes),
                        NumberFormatUtils.formatVolume(stock.phSellNum, stock.VOLUNIT.shortValue())));
            }
        } else {
            // 其他情况：显示卖盘五档
            list.add(new SingleBuySellInfo("卖5",
                    StringSplitUtils.formatPrice(context, stock.sellprice[4], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.sellvolume[4], stock.VOLUNIT.shortValue())));
            // The live path reads indexes 4 down to 0 for sells and 0 up to 4 for buys, so
            // sellprice, sellvolume, buyprice and buyvolume each need at least five entries;
            // VOLUNIT must be non-null for shortValue.
            list.add(new SingleBuySellInfo("卖4",
                    StringSplitUtils.formatPrice(context, stock.sellprice[3], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.sellvolume[3], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("卖3",
                    StringSplitUtils.formatPrice(context, stock.sellprice[2], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.sellvolume[2], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("卖2",
                    StringSplitUtils.formatPrice(context, stock.sellprice[1], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.sellvolume[1], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("卖1",
                    StringSplitUtils.formatPrice(context, stock.sellprice[0], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.sellvolume[0], stock.VOLUNIT.shortValue())));
        }

        // 分隔行
        if (includeSeparator) {
            // The separator row carries empty labels and a null price.
            list.add(new SingleBuySellInfo("", null, ""));
        }

        // 买盘
        if (isKcbGgDisplay) {
            // Same rule as 卖1: a zero phBuyNum shows 买1 as zeros.
            if (stock.phBuyNum == 0L) {
                list.add(new SingleBuySellInfo("买1",
                        StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                        NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            } else {
                list.add(new SingleBuySellInfo("买1",
                        StringSplitUtils.formatPrice(context, stock.phcjj, basePrice, stock.priceTimes, stock.priceTimes),
                        NumberFormatUtils.formatVolume(stock.phBuyNum, stock.VOLUNIT.shortValue())));
            }
            list.add(new SingleBuySellInfo("买2",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买3",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买4",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买5",
                    StringSplitUtils.formatPrice(context, 0, 0, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(0L, stock.VOLUNIT.shortValue())));
        } else {
            list.add(new SingleBuySellInfo("买1",
                    StringSplitUtils.formatPrice(context, stock.buyprice[0], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.buyvolume[0], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买2",
                    StringSplitUtils.formatPrice(context, stock.buyprice[1], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.buyvolume[1], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买3",
                    StringSplitUtils.formatPrice(context, stock.buyprice[2], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.buyvolume[2], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买4",
                    StringSplitUtils.formatPrice(context, stock.buyprice[3], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.buyvolume[3], stock.VOLUNIT.shortValue())));
            list.add(new SingleBuySellInfo("买5",
                    StringSplitUtils.formatPrice(context, stock.buyprice[4], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.buyvolume[4], stock.VOLUNIT.shortValue())));
        }

        return list;
    }

    /**
     * 构建简版盘口列表（仅买1和卖1）
     */
    public static List<SingleBuySellInfo> buildSimpleBuySellList(Context context,
                                                                  StockInfo stock, boolean includeSeparator) {
        // Uses the same base price and auction test as buildFullBuySellList, but produces only 卖1,
        // an optional separator and 买1: 2 or 3 rows.
        List<SingleBuySellInfo> list = new ArrayList<>();

        int basePrice = (stock.market == 1 || stock.market == 2)
                ? stock.yesterday : stock.ZRJSJ;

        boolean isKcbGg = isKcbGgStock(stock.market, stock.zqlb);
        boolean isCybGg = isCybGgStock(stock.market, stock.zqlb);
        boolean isKcbAuctionTime = TradeTimeUtils.isAuctionTime(stock.hqtime, stock.kcbStatus);
        boolean isCybAuctionTime = TradeTimeUtils.isAuctionTime(stock.hqtime, stock.cybStatus);
        boolean isAuctionTime = (isKcbGg && isKcbAuctionTime) || (isCybGg && isCybAuctionTime);

        // Unlike the full list, auction time shows phcjj in both rows even when phSellNum or
        // phBuyNum is zero.
        if (isAuctionTime) {
            list.add(new SingleBuySellInfo("卖1",
                    StringSplitUtils.formatPrice(context, stock.phcjj, basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.phSellNum, stock.VOLUNIT.shortValue())));
        } else {
            list.add(new SingleBuySellInfo("卖1",
                    StringSplitUtils.formatPrice(context, stock.sellprice[0], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.sellvolume[0], stock.VOLUNIT.shortValue())));
        }

        if (includeSeparator) {
            list.add(new SingleBuySellInfo("", null, ""));
        }

        if (isAuctionTime) {
            list.add(new SingleBuySellInfo("买1",
                    StringSplitUtils.formatPrice(context, stock.phcjj, basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.phBuyNum, stock.VOLUNIT.shortValue())));
        } else {
            list.add(new SingleBuySellInfo("买1",
                    StringSplitUtils.formatPrice(context, stock.buyprice[0], basePrice, stock.priceTimes, stock.priceTimes),
                    NumberFormatUtils.formatVolume(stock.buyvolume[0], stock.VOLUNIT.shortValue())));
        }

        return list;
    }

    // ========== 股票名称工具 ==========

    /**
     * 获取市场类型的标题前缀文字（如"沪A "、"深B "）
     *
     * @param marketType 市场类型
     * @return 市场前缀文字加空格，未知类型时仅返回空格
     */
    public static String getMarketTitlePrefix(int marketType) {
        // Types 1 to 4 map to 沪A, 深A, 沪B and 深B; the trailing space is always added, so an unknown
        // type such as 0 returns a single space.
        String prefix;
        switch (marketType) {
            case 1:
                prefix = "沪A";
                break;
            case 2:
                prefix = "深A";
                break;
            case 3:
                prefix = "沪B";
                break;
            case 4:
                prefix = "深B";
                break;
            default:
                prefix = "";
                break;
        }
        return prefix + " ";
    }

    /**
     * 为挂牌股票追加后缀
     * <p>在股票名称后追加尚未追加过的后缀</p>
     *
     * @param stockInfo 股票信息
     */
    public static void appendStockNameSuffix(StockInfo stockInfo) {
        // Listed 科创板 stocks look up the suffix in KcbSha1Manager and listed 创业板 stocks in
        // DictPreferenceManager; any other stock gets no lookup and is left unchanged.
        DictItem dictItem = null;
        if (isKcbGgStock(stockInfo.market, stockInfo.zqlb)) {
            dictItem = KcbSha1Manager.getInstance().getItem(stockInfo.zqdm);
        } else if (isCybGgStock(stockInfo.market, stockInfo.zqlb)) {
            dictItem = DictPreferenceManager.getInstance().getItem(stockInfo.zqdm);
        }
        if (dictItem != null && !TextUtils.isEmpty(dictItem.suffix)) {
            String suffix = "-" + dictItem.suffix;
            // The contains check makes repeat calls harmless: name ABC with suffix X becomes
            // ABC-X, and a second call leaves it as it is. Null or empty names are left alone.
            if (!TextUtils.isEmpty(stockInfo.zqmc_qq) && !stockInfo.zqmc_qq.contains(suffix)) {
                stockInfo.zqmc_qq = stockInfo.zqmc_qq + suffix;
            }
            if (!TextUtils.isEmpty(stockInfo.zqmc) && !stockInfo.zqmc.contains(suffix)) {
                stockInfo.zqmc = stockInfo.zqmc + suffix;
            }
        }
    }

    /**
     * 批量追加后缀
     *
     * @param stockInfos 股票列表
     */
    public static void appendStockNameSuffixes(List<StockInfo> stockInfos) {
        // The list must be non-null; each element is changed in place.
        if (stockInfos.isEmpty()) {
            return;
        }
        for (StockInfo stockInfo : stockInfos) {
            appendStockNameSuffix(stockInfo);
        }
    }

    /**
     * 获取市场代码
     *
     * @return 市场代码（listingMarketFlag 为 true 时 216/217，否则 1/2）
     */
    public static int getMarketCode(boolean isSh, boolean listingMarketFlag) {
        // Example: isSh true gives 216 with listingMarketFlag true and 1 without; isSh false gives
        // 217 or 2.
        if (listingMarketFlag) {
            return isSh ? 216 : 217;
        }
        return isSh ? 1 : 2;
    }

    /** 科创板挂牌，同 isKcbGgStock */
    public static boolean isStarBoard(int market, int stockType) {
        return isKcbGgStock(market, stockType);
    }

    /**
     * Forwards to isKcbGgStock, the same as isStarBoard.
     */
    public static boolean isHsStock(int market, int stockType) {
        return isKcbGgStock(market, stockType);
    }

    /** 创业板挂牌，同 isCybGgStock */
    public static boolean isGrowthBoard(int market, int stockType) {
        return isCybGgStock(market, stockType);
    }

    /**
     * Forwards to isCybGgStock, the same as isGrowthBoard.
     */
    public static boolean isCyStock(int market, int stockType) {
        return isCybGgStock(market, stockType);
    }

    /** 五档盘口列表，同 buildFullBuySellList */
    public static List<SingleBuySellInfo> getBuySellList(Context context, StockInfo stock, boolean includeSeparator) {
        return buildFullBuySellList(context, stock, includeSeparator);
    }

    /** 买一卖一盘口列表，同 buildSimpleBuySellList */
    public static List<SingleBuySellInfo> getRealBuySellList(Context context, StockInfo stock, boolean includeSeparator) {
        return buildSimpleBuySellList(context, stock, includeSeparator);
    }

    /** 市场前缀文字，同 getMarketTitlePrefix */
    public static String getMarketName(int marketType) {
        return getMarketTitlePrefix(marketType);
    }

    /**
     * Forwards to getMarketTitlePrefix, the same as getMarketName.
     */
    public static String getMarketPrefix(int marketType) {
        return getMarketTitlePrefix(marketType);
    }

    /**
     * 股票委托的买卖类别：买 1、卖 2，盘后固定价格委托买 216、卖 217（同 getMarketCode）
     */
    public static int getOrderType(boolean isBuy, boolean isAfterHours) {
        // isBuy fills the isSh slot and isAfterHours fills the listing flag, so a buy gives 1 or
        // 216 and a sell gives 2 or 217.
        return getMarketCode(isBuy, isAfterHours);
    }

    /** 挂牌股票名称追加后缀，同 appendStockNameSuffix */
    public static void normalize(StockInfo stockInfo) {
        appendStockNameSuffix(stockInfo);
    }

    /**
     * Forwards to appendStockNameSuffix, the same as normalize.
     */
    public static void prepare(StockInfo stockInfo) {
        appendStockNameSuffix(stockInfo);
    }
}
