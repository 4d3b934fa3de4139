/*
 * Gives the Chinese weekday numeral for a yyyyMMdd string by parsing it strictly and indexing a
 * name table with Calendar.DAY_OF_WEEK.
 */
package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 星期
 */
public class WeekdayUtils {

    /**
     * Indexed by DAY_OF_WEEK − 1; Calendar numbers Sunday 1, so Sunday maps to 七.
     */
    private static final String[] NAMES = {"七", "一", "二", "三", "四", "五", "六"};

    /**
     * yyyyMMdd 日期是星期几："一" … "六"，星期日为 "七"；无法解析时返回 ""
     */
    public static String getWeekday(String date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Strict parsing rejects impossible dates such as a 30th of February instead of rolling
        // them into the next month.
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date.trim()));
            return NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }
}
