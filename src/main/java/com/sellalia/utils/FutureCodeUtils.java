/*
 * Classifies order-type codes by exact string match: "-01" is the limit-price type, "-02" the
 * after-hours fixed-price type, and "01" to "06" the market-price types. Null or empty codes give
 * false in every method.
 */
package com.sellalia.utils;

import base.lib.core.util.text.StringUtils;

public class FutureCodeUtils {

    /**
     * 期货带02后缀的元素集合
     * UF2003-02
     */
    public static boolean isSuffix02(String code) {
        // Equality is used, not a suffix test, so only the exact string "-02" returns true.
        return !StringUtils.isEmpty((CharSequence) code) && StringUtils.equals(code, "-02");
    }

    /**
     * 期货带01-06前缀的元素集合
     */
    public static boolean isPrefix01To06(String code) {
        // Only the six exact strings "01" to "06" match; "1" or "07" return false.
        return !StringUtils.isEmpty((CharSequence) code) &&
                (StringUtils.equals(code, "01") || StringUtils.equals(code, "02") || StringUtils.equals(code, "03") ||
                        StringUtils.equals(code, "04") || StringUtils.equals(code, "05") || StringUtils.equals(code, "06"));
    }

    /**
     * 期货带 01 后缀的元素集合
     * UF2003-01
     */
    public static boolean isSuffix01(String code) {
        return !StringUtils.isEmpty((CharSequence) code) && StringUtils.equals(code, "-01");
    }

    /**
     * 限价委托类型 "-01"
     */
    public static boolean isLimitPriceType(String code) {
        return isSuffix01(code);
    }

    /**
     * 盘后固定价格委托类型 "-02"
     */
    public static boolean isAfterHoursType(String code) {
        return isSuffix02(code);
    }

    /**
     * 市价委托类型 "01" … "06"
     */
    public static boolean isMarketPriceType(String code) {
        return isPrefix01To06(code);
    }
}
