/*
 * Builds the display rows for a pledged repurchase quote. Config sections supply the row list, a
 * table mapping code to market and term, and the non-trading days. fillPledgedDates derives trade
 * and settlement dates on an HqPledgedBean, and fillPledgedItems then writes each row's value from
 * that bean and a StockInfo. fillPledgedDates has to run first, because the day count and the date
 * rows read the dates it sets.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.HqPledgedItemBean;
import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class PledgeRepurchaseUtils {
    private static final String TAG = "f0";

    /**
     * 完善显示条目的内容
     */
    public static List<HqPledgedItemBean> fillPledgedItems(List<HqPledgedItemBean> items, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        // A null list or bean leaves the list untouched; rows are filled in place and the same
        // list is returned.
        if (items != null && hqPledgedBean != null) {
            for (HqPledgedItemBean item : items) {
                fillItemValue(item, stockInfo, hqPledgedBean);
            }
        }
        return items;
    }

    /**
     * Returns the input unchanged unless it parses to zero or fails to parse, in which case the
     * dash placeholder is shown; e.g. "0.000" becomes "- - - -" while "1.5" stays "1.5".
     */
    private static String formatValueOrDash(String value) {

        if (TextUtils.isEmpty("- - - -")) {
            return "- - - -";
        }
        try {
            Double number = Double.parseDouble(value);
            if (number == 0) {
                return "- - - -";
            }
        } catch (Exception e) {
            Logger.logError(TAG, "handleSpecialData--->" + e.toString());
            return "- - - -";
        }
        return value;
    }

    private static void fillItemValue(HqPledgedItemBean item, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        if (item != null && stockInfo != null && hqPledgedBean != null) {
            // Market 1 takes the per-hundred-thousand branches; every other market value takes the
            // per-thousand ones.
            boolean isShanghai = stockInfo.market == 1 ? true : false;
            // Day count between the two finish dates set by fillPledgedDates; it feeds both row
            // type 1 and the expected income in row type 2.
            int day = DateUtils.daysBetween(hqPledgedBean.endFinishDate, hqPledgedBean.fristFinishDate);
            // Row types outside 1 to 9 keep whatever value they already had.
            switch (item.type) {
                case 1:
                    item.value = day + "天";
                    break;
                case 2:
                    // Prices are scaled integers: the divisor is 10^priceTimes, or 100 when
                    // priceTimes is 0 or less; e.g. priceTimes 3 gives 1000.
                    int offset = 100;
                    if (stockInfo.priceTimes > 0) {
                        offset = (int) Math.pow(10, stockInfo.priceTimes);
                    }
                    if (isShanghai) {
                        item.name = "预期每十万元收益";
                        // Example: now 2500 and day 1 give 2500 * 100000 / 36500 ≈ 6849.3, handed
                        // to formatWithDivisor with the divisor above and two decimals.
                        float nValue = stockInfo.now * 100000.0F * day / 36500.0F;
                        item.value = NumberFormatter.formatWithDivisor(nValue, (long) offset, 2);
                    } else {
                        item.name = "预期每千元收益";
                        float nValue = stockInfo.now * 1000.0F * day / 36500.0F;
                        item.value = NumberFormatter.formatWithDivisor(nValue, (long) offset, 2);
                    }
                    break;
                case 3:
                    item.value = DateUtils.formatDate(hqPledgedBean.endTradeDate, '-') + "(" + WeekdayUtils.getWeekday(hqPledgedBean.endTradeDate) + ")";
                    break;
                case 4:
                    item.value = DateUtils.formatDate(hqPledgedBean.endFinishDate, '-') + "(" + WeekdayUtils.getWeekday(hqPledgedBean.endFinishDate) + ")";
                    break;
                case 5:
                    if (isShanghai) {
                        item.value = "100000元";
                    } else {
                        item.value = "1000元";
                    }
                    break;
                case 6:
                    if (isShanghai) {
                        item.value = "100";
                    } else {
                        item.value = "10";
                    }
                    break;
                case 7: //加权利率
                    // Rows 7 and 9 scale mPHWeighed values with 6 and priceTimes, row 8 with 6 and
                    // 1; rows 8 and 9 pass through formatValueOrDash, so zero shows as the dash
                    // placeholder.
                    item.value = NumberFormatter.formatScaled((float) stockInfo.mPHWeighed.ulWARate, 6, stockInfo.priceTimes);
                    break;
                case 8: //加权净价
                    item.value = formatValueOrDash(NumberFormatUtils.toPlainString(NumberFormatUtils.toDecimal(NumberFormatter.formatScaledLong(stockInfo.mPHWeighed.ulWABP, 6, 1))));
                    break;
                case 9:
                    item.value = formatValueOrDash(NumberFormatter.formatScaled((float) stockInfo.mPHWeighed.ulWAPreCloseRate, 6, stockInfo.priceTimes));
                    break;
            }
        }
    }

    /**
     * A null list or empty date counts as a trading day, so weekends are not skipped either in
     * that case. Otherwise a date is rejected when WeekdayUtils gives "六" or "七", or when it
     * exactly equals a listed string, so list entries must match the yyyyMMdd dates produced here.
     */
    private static boolean isHoliday(String specifyDate, List<String> holidays) {
        if (holidays == null || TextUtils.isEmpty(specifyDate)) {
            return false;
        }
        if (TextUtils.equals(WeekdayUtils.getWeekday(specifyDate), "六") || TextUtils.equals(WeekdayUtils.getWeekday(specifyDate), "七")) {
            return true;
        }
        for (String holiday : holidays) {
            if (TextUtils.equals(holiday, specifyDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载显示项
     */
    public static List<HqPledgedItemBean> loadPledgedItems(TradeConfig iniFile) {
        List<HqPledgedItemBean> items = new ArrayList<>();
        if (iniFile == null) {
            return items;
        }
        // Reads num lines c1..cN (missing num gives an empty list); field 1 is the row name and
        // field 2 the type number that selects the case in fillItemValue.
        String strSection = "沪深质押式回购_盘口条目";
        int nItemNum = iniFile.readInt(strSection, "num", 0);
        for (int i = 0; i < nItemNum; i++) {
            String strKey = "c" + (i + 1);
            String line = iniFile.readString(strSection, strKey, "");
            HqPledgedItemBean item = new HqPledgedItemBean();
            item.name = StringSplitUtils.getField(line, 1, ',');
            item.type = StringSplitUtils.getIntField(line, 2, ',');
            items.add(item);
        }
        return items;
    }


    public static int getPledgeType(String market) {
        Logger.logInfo(TAG, "getPledgeType:code:" + market);
        if (TextUtils.isEmpty(market)) {
            return -1;
        }
        // Only the prefix matters: "204001" gives 100, "131810" gives 101, and anything else,
        // including an empty value, gives -1.
        if (market.startsWith("204")) {
            return 100;
        }
        if (market.startsWith("1318")) {
            return 101;
        }
        return -1;
    }

    private static String nextTradingDate(String specifyDate, List<String> holidays) {
        return shiftTradingDate(specifyDate, holidays, 1);
    }

    /**
     * Adds dayStep calendar days, then moves one day at a time until isHoliday is false. Example:
     * with step 1, if the next two days are both holidays, the result is the third day.
     */
    private static String shiftTradingDate(String specifyDate, List<String> holidays, int dayStep) {
        specifyDate = DateUtils.addDays(dayStep, specifyDate, "yyyyMMdd");
        while (isHoliday(specifyDate, holidays)) {
            specifyDate = shiftTradingDate(specifyDate, holidays, 1);
            Logger.logInfo(TAG, "specifyDate:" + specifyDate);
        }
        return specifyDate;
    }

    public static boolean isPledgeType(int supType) {
        return supType == 100 || supType == 101;
    }


    public static void fillPledgedDates(HqPledgedBean hqPledgedBean, List<String> holidays) {
        // Today drives every date; if today is not a trading day, the first trade date moves to
        // the next one.
        String currentDate = DateUtils.getCurrentDate();
        String fristTradeDate = currentDate;
        if (isHoliday(currentDate, holidays)) {
            fristTradeDate = nextTradingDate(currentDate, holidays);
        }
        hqPledgedBean.fristTradeDate = fristTradeDate;
        // Each finish date is the trading day after its trade date. The end trade date is
        // dayPeriod calendar days after the first trade date, pushed past holidays; e.g. dayPeriod
        // 7 from day D lands on D+7 when that is a trading day.
        hqPledgedBean.fristFinishDate = nextTradingDate(hqPledgedBean.fristTradeDate, holidays);

        hqPledgedBean.endTradeDate = shiftTradingDate(hqPledgedBean.fristTradeDate, holidays, hqPledgedBean.dayPeriod);
        hqPledgedBean.endFinishDate = nextTradingDate(hqPledgedBean.endTradeDate, holidays);
        Logger.logInfo(TAG, "dayPeriod:" + hqPledgedBean.dayPeriod + " currentDate:" + currentDate);
        Logger.logInfo(TAG, "fristTradeDate:" + hqPledgedBean.fristTradeDate + " fristFinishDate:" + hqPledgedBean.fristFinishDate);
        Logger.logInfo(TAG, " endTradeDate:" + hqPledgedBean.endTradeDate + " endFinishDate:" + hqPledgedBean.endFinishDate);
    }

    /**
     * 依据检索到的代码
     */
    public static HqPledgedBean findPledgedBean(TradeConfig iniFile, String code) {
        HqPledgedBean pledgedBean = new HqPledgedBean();
        // Null config, empty code or no matching line all return a bean with only its constructor
        // defaults.
        if (iniFile == null || TextUtils.isEmpty(code)) {
            return pledgedBean;
        }
        String strSection = "国债_市场_天数";
        // Scans c1..cN (N defaults to 100), stopping at the first empty line or at the first line
        // whose field 1 equals the code; fields 2 and 3 become market and dayPeriod.
        int nItemNum = iniFile.readInt(strSection, "num", 100);
        for (int i = 0; i < nItemNum; i++) {
            String strKey = "c" + (i + 1);
            String line = iniFile.readString(strSection, strKey, "");
            if (TextUtils.isEmpty(line)) {
                break;
            }
            String sCode = StringSplitUtils.getField(line, 1, ',');
            if (TextUtils.equals(code, sCode)) {
                pledgedBean.stockCode = sCode;
                pledgedBean.market = StringSplitUtils.getIntField(line, 2, ',');
                pledgedBean.dayPeriod = StringSplitUtils.getIntField(line, 3, ',');
                break;
            }
        }
        return pledgedBean;
    }

    /**
     * 加载节假日
     */
    public static List<String> loadHolidays(TradeConfig iniFile) {
        List<String> holidays = new ArrayList<>();
        if (iniFile == null) {
            return holidays;
        }
        String strSection = "Holiday_非交易日";
        // Same scan as findPledgedBean; only field 1 of each line is kept as a date string.
        int nItemNum = iniFile.readInt(strSection, "num", 100);
        for (int i = 0; i < nItemNum; i++) {
            String strKey = "c" + (i + 1);
            String line = iniFile.readString(strSection, strKey, "");
            if (TextUtils.isEmpty(line)) {
                break;
            }
            String sCode = StringSplitUtils.getField(line, 1, ',');
            holidays.add(sCode);
        }
        return holidays;
    }
}
