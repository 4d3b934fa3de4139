/*
 * Decides whether a minute of the day lies inside a security's trading sessions or after the last
 * one. Session bounds come from the StockInfo startTime/endTime arrays, parsed to minutes by
 * parseClock and toMinutes, and fall back to 9:30–11:30 and 13:00–15:00 when missing, empty or
 * unparseable. Each check rebuilds the session table and keeps no state.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;

/**
 * 交易时段判断（分时图实时更新用），时间均为自零点起的分钟数
 */
public class TimeUtils {

    /** 未下发交易时段时使用的默认时段：9:30-11:30、13:00-15:00 */
    private static final int[][] DEFAULT_SESSIONS = {{9 * 60 + 30, 11 * 60 + 30}, {13 * 60, 15 * 60}};

    /**
     * 行情时间转为分钟数：HHmmss（如 93005）或 HHmm（如 930）均可，如 93005 为 570
     */
    public static int toMinutes(int hqtime) {
        // Values of 10000 or more are read as HHmmss and lose the seconds: 93005 becomes 930, then
        // 9×60+30 = 570; smaller values such as 930 are taken as HHmm directly.
        int hhmm = hqtime >= 10000 ? hqtime / 100 : hqtime;
        return hhmm / 100 * 60 + hhmm % 100;
    }

    /**
     * minutes 是否落在该证券的某个交易时段内（含首尾）
     */
    public static boolean isInSession(int minutes, StockInfo stockInfo) {
        for (int[] session : sessions(stockInfo)) {
            if (minutes >= session[0] && minutes <= session[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * minutes 是否已到最后一个交易时段结束之后（含结束时刻）
     */
    public static boolean isAfterSession(int minutes, StockInfo stockInfo) {
        int[][] sessions = sessions(stockInfo);
        // Only the end of the last row is compared, so this relies on sessions being listed in
        // time order.
        return minutes >= sessions[sessions.length - 1][1];
    }

    /**
     * 证券下发的交易时段（startTime/endTime，"HH:mm" 或 "HHmm"），没有或无法解析时用默认时段
     */
    private static int[][] sessions(StockInfo stockInfo) {
        if (stockInfo == null || stockInfo.timeNum <= 0 || stockInfo.startTime == null || stockInfo.endTime == null) {
            return DEFAULT_SESSIONS;
        }
        // Never reads more rows than timeNum or either array holds, so arrays of unequal length
        // are cut to the shortest.
        int count = Math.min(stockInfo.timeNum, Math.min(stockInfo.startTime.length, stockInfo.endTime.length));
        if (count <= 0) {
            return DEFAULT_SESSIONS;
        }
        int[][] sessions = new int[count][2];
        for (int i = 0; i < count; i++) {
            int start = parseClock(stockInfo.startTime[i]);
            int end = parseClock(stockInfo.endTime[i]);
            // One bad time discards all the security's sessions in favour of the defaults, not
            // just that row.
            if (start < 0 || end < 0) {
                return DEFAULT_SESSIONS;
            }
            sessions[i][0] = start;
            sessions[i][1] = end;
        }
        return sessions;
    }

    private static int parseClock(String text) {
        if (text == null) {
            return -1;
        }
        // Colons are removed so "09:30" and "0930" both become 930, then 570 minutes; a
        // non-numeric text gives -1.
        String digits = text.trim().replace(":", "");
        try {
            return toMinutes(Integer.parseInt(digits));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
