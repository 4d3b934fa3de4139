/*
 * Turns numeric filter codes into Chinese display labels. Each method falls back to 全部 ("all") for
 * -1 and for any code it does not list.
 */
package com.sellalia.utils;

public class FilterLabels {
    /**
     * Expiry codes: 0 is the current month, 1 the next month, 2 the next quarter and 3 the quarter
     * after that.
     */
    public static String getExpiryLabel(int mExpiry) {
        switch (mExpiry) {
            case -1:
                return "全部";
            case 0:
                return "当月";
            case 1:
                return "下月";
            case 2:
                return "下季";
            case 3:
                return "隔季";
            default:
                return "全部";
        }
    }

    // 活跃度类型 ：-1-全部，0-非常活跃，1-较活跃，2-不活跃
    public static String getActivityLabel(int mActivity) {
        switch (mActivity) {
            case 0:
                return "非常活跃";
            case 1:
                return "较活跃";
            case 2:
                return "不活跃";
            case -1:
            default:
                return "全部";
        }

    }

    // 期权类型 ：0-认购，1-认沽
    public static String getOptionTypeLabel(int mOptionType) {
        // Only 0 (call) and 1 (put) have their own labels.
        switch (mOptionType) {
            case 0:
                return "认购";
            case 1:
                return "认沽";
            case -1:
            default:
                return "全部";
        }

    }

    // 实虚类型 ：0-深实值，1-中实值，2-浅实值，3-浅虚值，4-中虚值，5-深虚值
    public static String getMoneynessLabel(int mMoneyness) {
        // Codes 0 to 5 run from deep in-the-money to deep out-of-the-money.
        switch (mMoneyness) {
            case 0:
                return "深实值";
            case 1:
                return "中实值";
            case 2:
                return "浅实值";
            case 3:
                return "浅虚值";
            case 4:
                return "中虚值";
            case 5:
                return "深虚值";
            case -1:
            default:
                return "全部";
        }

    }
}
