package com.sellalia.utils;

import b.a.a.a.e.f;

public class FutureCodeUtils {

    /**
     * 期货带02后缀的元素集合
     * UF2003-02
     */
    public static boolean isSuffix02(String code) {
        return !f.a((CharSequence) code) && f.b(code, "-02");
    }

    /**
     * 期货带01-06前缀的元素集合
     */
    public static boolean isPrefix01To06(String code) {
        return !f.a((CharSequence) code) &&
                (f.b(code, "01") || f.b(code, "02") || f.b(code, "03") ||
                        f.b(code, "04") || f.b(code, "05") || f.b(code, "06"));
    }

    /**
     * 期货带 01 后缀的元素集合
     * UF2003-01
     */
    public static boolean isSuffix01(String code) {
        return !f.a((CharSequence) code) && f.b(code, "-01");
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
