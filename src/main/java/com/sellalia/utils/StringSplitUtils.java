/*
 * Static helpers that pull one field out of single-character-delimited text, look up key/value
 * entries and host:port parts, and turn scaled integer quote values into StockItemData display
 * items with theme colours. Most public methods only forward to a few workers: getField,
 * getIntField, the keyed getValue, formatPrice and the five-argument formatItem. Colour choice is
 * centralised in setCompare, which maps a comparison sign to compareFlag and a ThemeManager
 * colour, and in mainColor for the neutral case. No state is kept between calls.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockItemData;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 分隔字段解析与行情数值的显示项
 * <p>
 * <b>字段解析</b>：配置值、地址等以单个字符分隔，字段序号从 1 开始，如
 * getField("a|b", 1, '|') 为 "a"、getField("label,?,5:1", 3, ',') 为 "5:1"；序号越界时返回 ""，
 * 取整数时越界或不是整数返回 0。空字段保留（"a,,c" 的第 2 个字段为 ""）。
 * <p>
 * <b>显示项</b>：行情整数值按 (缩放位数 scale, 显示小数位数 digits) 格式化为 {@link StockItemData}，
 * 颜色取主题的涨（ql_price_up）、跌（ql_price_down）、平（ql_text_main）色，compareFlag 为
 * 0 涨、-2 跌、-1 平。价格项与基准价比较定色，值为 0（无报价）时显示 "- - - -"；涨跌、涨幅等带符号的
 * 数值按正负定色。调用方在涨幅等文字后自行加 "%"。
 */
public class StringSplitUtils {

    /** 无报价时价格项显示的文字 */
    public static final String EMPTY_PRICE = "- - - -";

    // ========== 分隔字段 ==========

    /**
     * 第 index 个字段（从 1 开始），越界或 text 为 null 时返回 ""
     */
    public static String getField(String text, int index, char separator) {
        // Index counts from 1, so 0 or a negative index gives "" just like an index past the last
        // field.
        if (text == null || index < 1) {
            return "";
        }
        int start = 0;
        // Skips index-1 separators, leaving start just past the last one skipped; for
        // getField("label,?,5:1", 3, ',') the separators at 5 and 7 leave start at 8.
        for (int i = 1; i < index; i++) {
            int pos = text.indexOf(separator, start);
            // Fewer separators than index-1 means the field does not exist, e.g. index 3 in "a,b".
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        // The field runs to the next separator or to the end of the text, giving "5:1" above; a
        // trailing separator, as in "a,", makes field 2 "".
        int end = text.indexOf(separator, start);
        return end < 0 ? text.substring(start) : text.substring(start, end);
    }

    /**
     * Forwards unchanged to getField, as do all the String getters with these parameters down to
     * getSplitField, so field rules are changed only in getField.
     */
    public static String getPart(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    /**
     * Picked by parameter types: this positional form differs from getValue(String, String, char,
     * char), which searches by key.
     */
    public static String getValue(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    public static String split(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    public static String splitField(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    public static String splitText(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    public static String splitPart(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    public static String getSplitValue(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    public static String getSplitField(String text, int index, char separator) {
        return getField(text, index, separator);
    }

    /**
     * 第 index 个字段的整数值，越界或不是整数时返回 0
     */
    public static int getIntField(String text, int index, char separator) {
        try {
            // A missing field comes back as "", which parseInt rejects, so missing, blank, decimal
            // or out-of-int-range fields and null text all give 0; trim allows spaces around the
            // digits.
            return Integer.parseInt(getField(text, index, separator).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Forwards to getIntField, as do the other int getters down to getSplitIndex.
     */
    public static int getFieldInt(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int getFieldAt(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int getIntValue(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int splitInt(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int splitToInt(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int splitValue(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int splitPartInt(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    public static int getSplitIndex(String text, int index, char separator) {
        return getIntField(text, index, separator);
    }

    /**
     * 在 "key1=value1,key2=value2" 形式的文本中取 key 的值：条目以 itemSeparator 分隔，键值以
     * keySeparator 分隔，值中可以再含 keySeparator；找不到时返回 ""
     */
    public static String getValue(String text, String key, char keySeparator, char itemSeparator) {
        if (text == null || key == null) {
            return "";
        }
        int start = 0;
        // Using <= lets a trailing item separator produce one last empty item, which matches
        // nothing and ends through end < 0; empty text takes the same path and returns "".
        while (start <= text.length()) {
            int end = text.indexOf(itemSeparator, start);
            String item = end < 0 ? text.substring(start) : text.substring(start, end);
            int pos = item.indexOf(keySeparator);
            // pos > 0 skips items with no key separator or nothing before it. Only the item's key
            // is trimmed, not the argument, and the first matching item wins. The value is
            // returned untrimmed from just after the first keySeparator: in "a=1,b=x=y" key "b"
            // gives "x=y".
            if (pos > 0 && item.substring(0, pos).trim().equals(key)) {
                return item.substring(pos + 1);
            }
            if (end < 0) {
                break;
            }
            start = end + 1;
        }
        return "";
    }

    /**
     * Forwards to the keyed getValue, as do findValue and extractValue.
     */
    public static String findField(String text, String key, char keySeparator, char itemSeparator) {
        return getValue(text, key, keySeparator, itemSeparator);
    }

    public static String findValue(String text, String key, char keySeparator, char itemSeparator) {
        return getValue(text, key, keySeparator, itemSeparator);
    }

    public static String extractValue(String text, String key, char keySeparator, char itemSeparator) {
        return getValue(text, key, keySeparator, itemSeparator);
    }

    /**
     * "host:port" 的一部分，序号从 0 开始：0 为主机，1 为端口（以最后一个 ':' 分开）；没有 ':' 时
     * 0 为整个文本，1 为 ""
     */
    public static String getAddressPart(String address, int index) {
        if (address == null) {
            return "";
        }
        String text = address.trim();
        // Splitting at the last colon makes "srv:8080" give "srv" and "8080", and "a:b:80" give
        // host "a:b" and port "80".
        int pos = text.lastIndexOf(':');
        if (index == 0) {
            return pos < 0 ? text : text.substring(0, pos);
        }
        if (index == 1) {
            return pos < 0 ? "" : text.substring(pos + 1);
        }
        // Any index other than 0 or 1 gives "".
        return "";
    }

    // ========== 价格项（与基准价比较） ==========

    /**
     * 价格项：value/10^scale 保留 digits 位小数，颜色由与 base 的比较决定。base 的小数位数按
     * digits 计（两者通常都是 priceTimes），如 (1234, 1200, 3, 3) 为 "1.234" 涨色
     */
    public static StockItemData formatPrice(Context context, int value, int base, int scale, int digits) {
        StockItemData item = new StockItemData();
        // Both sides become decimals, and compareTo ignores trailing zeros, so differing scales
        // still line up: (1234, 1200, 3, 3) compares 1.234 with 1.200 and is positive (up colour),
        // while value 12340 at scale 4 against base 1234 at digits 3 is 1.2340 against 1.234,
        // equal (flat colour).
        int compare = BigDecimal.valueOf(value).movePointLeft(scale)
                .compareTo(BigDecimal.valueOf(base).movePointLeft(digits));
        setCompare(item, compare);
        // A zero value shows the placeholder and overrides the colour set above, so a missing
        // quote is neutral rather than down against a positive base.
        if (value == 0) {
            item.stockItem = EMPTY_PRICE;
            item.compareFlag = -1;
            item.colorId = mainColor();
        } else {
            // The text comes from NumberFormatter.format with the value widened to long and the
            // same scale and digits.
            item.stockItem = NumberFormatter.format((long) value, scale, digits);
        }
        return item;
    }

    /**
     * Forwards to formatPrice, as do every price-item maker with these parameters down to
     * formatItemDiff.
     */
    public static StockItemData getPriceItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData createPriceItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData toPriceItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData getCompareItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData createStockItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData formatNowPrice(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData getNowItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    public static StockItemData getNowPriceItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    /**
     * Five ints after the context select this base-comparison path; formatItem(context, value,
     * scale, digits) or with a trailing boolean selects the sign-coloured path instead.
     */
    public static StockItemData formatItem(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    /**
     * Compares value with base like formatPrice and does not subtract; getChangeItem with five
     * ints is the one that formats value - base.
     */
    public static StockItemData formatItemDiff(Context context, int value, int base, int scale, int digits) {
        return formatPrice(context, value, base, scale, digits);
    }

    // ========== 带符号的数值项（涨跌、涨幅、希腊值…） ==========

    /**
     * value/10^scale 保留 digits 位小数；colorBySign 为 true 时按正负取涨跌色，否则为主文字色
     */
    public static StockItemData formatItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        StockItemData item = new StockItemData();
        // Zero is formatted as a number here, not replaced by the placeholder as in formatPrice.
        item.stockItem = NumberFormatter.format((long) value, scale, digits);
        if (colorBySign) {
            // The sign of the raw value decides the colour: positive up, negative down, zero flat.
            setCompare(item, Integer.signum(value));
        } else {
            item.compareFlag = -1;
            item.colorId = mainColor();
        }
        return item;
    }

    /**
     * 按正负定色的数值项，同 formatItem(context, value, scale, digits, true)
     */
    public static StockItemData formatItem(Context context, int value, int scale, int digits) {
        return formatItem(context, value, scale, digits, true);
    }

    /**
     * Forwards to formatItem, as do all makers with a trailing boolean down to getRateItem; none
     * of them appends "%".
     */
    public static StockItemData formatValue(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData formatChange(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    /**
     * With a boolean last, this formats value as given; the overload with an int last subtracts
     * base first.
     */
    public static StockItemData getChangeItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData getSignedItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData buildPriceItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData createPercentItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData formatPercent(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData formatRate(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData formatStockItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData getPercentItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    public static StockItemData getRateItem(Context context, int value, int scale, int digits, boolean colorBySign) {
        return formatItem(context, value, scale, digits, colorBySign);
    }

    /**
     * 涨跌额：value - base，按 scale/digits 格式化并按正负定色
     */
    public static StockItemData getChangeItem(Context context, int value, int base, int scale, int digits) {
        // For (1234, 1200, 3, 3) the difference is 34, formatted with scale 3 and 3 digits and
        // given the up colour.
        return formatItem(context, value - base, scale, digits, true);
    }

    /**
     * 涨跌幅：(value - base) / base，保留 2 位小数并带 "%"，按正负定色；base 为 0 时为 "- - - -"
     */
    public static StockItemData getChangeRateItem(Context context, int value, int base) {
        // A zero base would make the division fail, so the placeholder is returned with the main
        // colour.
        if (base == 0) {
            return new StockItemData(EMPTY_PRICE, mainColor());
        }
        // The difference is taken in long so value - base cannot overflow int, then scaled by 100
        // and divided to 2 places with HALF_UP: (1234, 1200) gives 3400 / 1200 = 2.8333…, so 2.83.
        BigDecimal rate = BigDecimal.valueOf((long) value - base).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(base), 2, RoundingMode.HALF_UP);
        StockItemData item = new StockItemData();
        // Unlike the other makers, this one appends "%" itself; a negative change reads like
        // "-1.50%".
        item.stockItem = rate.toPlainString() + "%";
        // Colour follows the rounded rate, so 100001 against 100000 (0.001) shows 0.00% in the
        // flat colour.
        setCompare(item, rate.signum());
        return item;
    }

    // ========== 其它显示文字 ==========

    /**
     * 到期日项：yyyyMMdd 显示为 yyyy-MM-dd，主文字色
     */
    public static StockItemData buildDateItem(int date) {
        // The text is whatever DateUtils.formatDate returns for date; the colour is the main text
        // colour.
        return new StockItemData(DateUtils.formatDate(date), mainColor());
    }

    /**
     * 分时时间：自零点起的分钟数显示为 HH:mm，如 570 为 "09:30"
     */
    public static String formatTime(int minutes) {
        // Hours are wrapped with % 24 and minutes with % 60, each padded by
        // DateUtils.padTwoDigits: 570 gives 9 and 30, and 1440 or more wraps past midnight.
        return DateUtils.padTwoDigits(minutes / 60 % 24) + ":" + DateUtils.padTwoDigits(minutes % 60);
    }

    /**
     * Forwards to formatTime, as does toHqTime.
     */
    public static String formatHqTime(int minutes) {
        return formatTime(minutes);
    }

    public static String toHqTime(int minutes) {
        return formatTime(minutes);
    }

    /**
     * 交易状态文字，取状态代码的第 1 位（交易阶段）：S 启动、C 集合竞价、T 连续交易、B 休市、
     * E 闭市、V 波动性中断、P 临时停牌、U 收盘集合竞价、M/N 熔断；其它为 ""
     */
    public static String getStatusText(String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        // Only the first character is read, upper-cased, so lower-case codes give the same texts.
        switch (Character.toUpperCase(status.charAt(0))) {
            case 'S':
                return "启动";
            case 'C':
                return "集合竞价";
            case 'T':
                return "连续交易";
            case 'B':
                return "休市";
            case 'E':
                return "闭市";
            case 'V':
                return "波动性中断";
            case 'P':
                return "临时停牌";
            case 'U':
                return "收盘集合竞价";
            case 'M':
                return "可恢复熔断";
            case 'N':
                return "不可恢复熔断";
            default:
                return "";
        }
    }

    /**
     * Forwards to getStatusText.
     */
    public static String formatStatus(String status) {
        return getStatusText(status);
    }

    /**
     * 状态代码第 2 位为 '1' 时为 "停牌"，第 3 位为开仓限制（'1' 起），其它为 ""
     */
    public static String getStatusSubText(String status) {
        if (TextUtils.isEmpty(status)) {
            return "";
        }
        // A '1' in the second position wins, and the third position is then not read.
        if (status.length() > 1 && status.charAt(1) == '1') {
            return "停牌";
        }
        if (status.length() > 2) {
            // The third digit reads as a sum of flags taken from the texts: 1 covered, 2 sell, 4
            // buy opening limits, so 3 is sell plus covered and 7 is all three; any other
            // character gives "".
            switch (status.charAt(2)) {
                case '1':
                    return "限制备兑开仓";
                case '2':
                    return "限制卖出开仓";
                case '3':
                    return "限制卖出、备兑开仓";
                case '4':
                    return "限制买入开仓";
                case '5':
                    return "限制买入、备兑开仓";
                case '6':
                    return "限制买入、卖出开仓";
                case '7':
                    return "限制开仓";
                default:
                    break;
            }
        }
        return "";
    }

    /**
     * Maps a comparison sign to compareFlag and colour: positive is 0 with ql_price_up, negative
     * is -2 with ql_price_down, zero is -1 with the main text colour. Every colour this class sets
     * comes from here or from mainColor.
     */
    private static void setCompare(StockItemData item, int compare) {
        if (compare > 0) {
            item.compareFlag = 0;
            item.colorId = ThemeManager.getInstance().getColor(R.color.ql_price_up);
        } else if (compare < 0) {
            item.compareFlag = -2;
            item.colorId = ThemeManager.getInstance().getColor(R.color.ql_price_down);
        } else {
            item.compareFlag = -1;
            item.colorId = mainColor();
        }
    }

    private static int mainColor() {
        return ThemeManager.getInstance().getColor(R.color.ql_text_main);
    }
}
