/*
 * Classifies notices by market type and news type, gated by the app-wide isKCB_CYBGG flag:
 * isKcbNotice accepts market 1 with type 22, or market 2 with type 8 or 21. isStockMarket accepts
 * markets 1 and 2.
 */
package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;

public class KcbRules {
    /**
     * 判断是否科创板公告
     */
    public static boolean isKcbNoticeType2(int nMarketType, int news_type) {
        // Every input gives false while isKCB_CYBGG is false.
        if (nMarketType == 2 && (news_type == 8 || news_type == 21) && QlMobileApp.getInstance().isKCB_CYBGG) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否科创板公告
     */
    public static boolean isKcbNoticeType1(int nMarketType, int news_type) {
        if (nMarketType == 1 && news_type == 22 && QlMobileApp.getInstance().isKCB_CYBGG) {
            return true;
        }
        return false;
    }

    public static boolean isKcbNotice(int nMarketType, int news_type) {
        if (isKcbNoticeType1(nMarketType, news_type)) {
            return true;
        }
        return isKcbNoticeType2(nMarketType, news_type);
    }

    public static boolean isStockMarket(int nMarketType){
        return nMarketType == 1 || nMarketType == 2;
    }
}
