/*
 * Formats, parses and compares calendar dates held as strings or ints. Parsing goes through the
 * private parse, which is strict and returns null on bad input; each public method then picks its
 * own fallback, such as 0 days, the unchanged input or the current time. The display helpers work
 * on the digits directly, without parsing, and choose a layout by string length. Many public
 * methods are plain aliases that return exactly what another method returns.
 */
package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 日期、时间工具
 * <p>
 * 日期字符串默认为 yyyyMMdd（行情、交易接口的日期格式），时间整数为 HHmmss（如 93005 为 09:30:05）。
 */
public class DateUtils {

    private static final String DATE = "yyyyMMdd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // ========== 今天 ==========

    /**
     * 今天，yyyyMMdd
     */
    public static String getToday() {
        return format(new Date(), DATE);
    }

    /**
     * getCurrentDate and today return the same string as getToday.
     */
    public static String getCurrentDate() {
        return getToday();
    }

    public static String today() {
        return getToday();
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss（日志用）
     */
    public static String formatNow() {
        return format(new Date(), DATE_TIME);
    }

    /**
     * currentTime and currentTimeText are aliases of formatNow.
     */
    public static String currentTime() {
        return formatNow();
    }

    public static String currentTimeText() {
        return formatNow();
    }

    // ========== 日期差 ==========

    /**
     * date1 比 date2 晚多少天（yyyyMMdd），如 ("20240105", "20240101") 为 4；无法解析时为 0
     */
    public static int daysBetween(String date1, String date2) {
        Calendar c1 = parse(date1, DATE);
        Calendar c2 = parse(date2, DATE);
        // If either date fails to parse the result is 0, the same as for two equal dates.
        if (c1 == null || c2 == null) {
            return 0;
        }
        // Dividing by a day's length and rounding keeps the count whole when a daylight-saving
        // change makes the gap an hour shorter or longer. For "20240105" and "20240101" the gap is
        // 345600000 ms, and 345600000 / 86400000 is exactly 4.
        long diff = c1.getTimeInMillis() - c2.getTimeInMillis();
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    public static int getDaysBetween(String date1, String date2) {
        return daysBetween(date1, date2);
    }

    /**
     * 距今天数：date 比今天晚多少天
     */
    public static int daysFromToday(String date) {
        // A past date gives a negative count, because today is subtracted from date.
        return daysBetween(date, getToday());
    }

    /**
     * 剩余天数的文本，如到期日 20240110、当前 20240101 为 "9"
     */
    public static String remainingDays(String endDate, String currentDate) {
        return String.valueOf(daysBetween(endDate, currentDate));
    }

    // ========== 日期加减 ==========

    /**
     * date（按 pattern 解析）加 days 天，结果仍为 pattern 格式；无法解析时原样返回
     */
    public static String addDays(int days, String date, String pattern) {
        Calendar calendar = parse(date, pattern);
        if (calendar == null) {
            return date;
        }
        // Calendar.add carries over month and year ends, so adding 1 day to 20240131 gives
        // 20240201.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(calendar.getTime(), pattern);
    }

    /**
     * yyyyMMdd 日期往前推 days 天
     */
    public static String offsetDays(int days, String date) {
        // A positive days value moves back in time: offsetDays(3, "20240101") gives "20231229".
        return addDays(-days, date, DATE);
    }

    /**
     * 今天往前推 days 天，按 pattern 格式化
     */
    public static String getPastDate(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        // Starts from the current moment, so patterns with time fields keep the present time of
        // day.
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(calendar.getTime(), pattern);
    }

    // ========== 解析与转换 ==========

    /**
     * 按 pattern 解析，无法解析时返回当前时间的 Calendar
     */
    public static Calendar parseCalendar(String date, String pattern) {
        Calendar calendar = parse(date, pattern);
        // A bad date yields now rather than null, so callers cannot tell the two cases apart.
        return calendar == null ? Calendar.getInstance() : calendar;
    }

    /**
     * 日期格式转换，如 ("20240105", "yyyyMMdd", "yyyy年MM月dd日") 为 "2024年01月05日"；无法解析时原样返回
     */
    public static String convertFormat(String date, String fromPattern, String toPattern) {
        Calendar calendar = parse(date, fromPattern);
        return calendar == null ? date : format(calendar.getTime(), toPattern);
    }

    /**
     * 同 convertFormat，参数顺序为 (原格式, 新格式, 日期)
     */
    public static String convertDate(String fromPattern, String toPattern, String date) {
        return convertFormat(date, fromPattern, toPattern);
    }

    /**
     * 两位补零，如 5 为 "05"
     */
    public static String padTwoDigits(int value) {
        // Only 0 to 9 get a leading zero; negative numbers and numbers of two or more digits come
        // back as plain text.
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    // ========== 显示格式 ==========

    /**
     * yyyyMMdd 整数显示为 yyyy-MM-dd
     */
    public static String formatDate(int date) {
        return formatDate(String.valueOf(date), '-');
    }

    /**
     * 8 位日期 yyyyMMdd 显示为 yyyy-MM-dd；不超过 6 位的时间 HHmmss 显示为 HH:mm:ss；其它原样返回
     */
    public static String formatDate(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        // Up to six digits are read as a time, so "93005" shows as "09:30:05". Exactly eight
        // digits get the date layout, and any other text comes back trimmed.
        if (isDigits(text) && text.length() <= 6) {
            return formatTime(Integer.parseInt(text));
        }
        return formatDate(text, '-');
    }

    /**
     * yyyyMMdd 用 separator 分隔，如 ("20240105", '-') 为 "2024-01-05"；不是 8 位数字时原样返回
     */
    public static String formatDate(String date, char separator) {
        if (date == null) {
            return "";
        }
        String text = date.trim();
        // When the value is not exactly eight digits, the original untrimmed string is returned.
        if (text.length() != 8 || !isDigits(text)) {
            return date;
        }
        return text.substring(0, 4) + separator + text.substring(4, 6) + separator + text.substring(6, 8);
    }

    /**
     * 到期月份，yyyyMMdd 整数显示为 yyyy年MM月
     */
    public static String formatMonth(int date) {
        String text = String.valueOf(date);
        // Fewer than six digits cannot hold a year and month, so the number is shown as it is;
        // 20240105 becomes "2024年01月".
        if (text.length() < 6) {
            return text;
        }
        return text.substring(0, 4) + "年" + text.substring(4, 6) + "月";
    }

    /**
     * K 线时间的显示：日线 yyyyMMdd 为 yyyy-MM-dd，分钟线 yyMMddHHmm 为 MM-dd HH:mm
     * （分钟线超出 int 的正数范围，按无符号数读）
     */
    public static String formatDisplayDate(int time) {
        // A ten-digit minute time above 2147483647 is stored as a negative int, and reading it
        // unsigned restores the digits, so 2401051030 shows as "01-05 10:30". Any other length is
        // returned as the plain unsigned digits.
        String text = Integer.toUnsignedString(time);
        if (text.length() == 8) {
            return formatDate(text, '-');
        }
        if (text.length() == 10) {
            return text.substring(2, 4) + "-" + text.substring(4, 6) + " " + text.substring(6, 8) + ":" + text.substring(8, 10);
        }
        return text;
    }

    /**
     * K 线时间取日期 yyyyMMdd：日线原样，分钟线 yyMMddHHmm 取前 6 位并补世纪
     */
    public static String toDateString(int time) {
        String text = Integer.toUnsignedString(time);
        if (text.length() == 10) {
            // The two-digit year is placed in the 2000s, so 2401051030 gives "20240105".
            return "20" + text.substring(0, 6);
        }
        return text;
    }

    /**
     * 成交时间 HHmmss 显示为 HH:mm:ss，如 93005 为 "09:30:05"
     */
    public static String formatTime(int hhmmss) {
        // Splits the digits by place value: 93005 gives hour 9, minute 30 and second 5.
        int hour = hhmmss / 10000;
        int minute = hhmmss / 100 % 100;
        int second = hhmmss % 100;
        return padTwoDigits(hour) + ":" + padTwoDigits(minute) + ":" + padTwoDigits(second);
    }

    /**
     * 推送明细的时间，格式同 formatTime
     */
    public static String formatPushTime(int hhmmss) {
        return formatTime(hhmmss);
    }

    // ========== 周、月 ==========

    /**
     * 两个 yyyyMMdd 日期是否在同一周（周一为一周的第一天）
     */
    public static boolean isSameWeek(String date1, String date2) {
        Calendar c1 = parse(date1, DATE);
        Calendar c2 = parse(date2, DATE);
        if (c1 == null || c2 == null) {
            return false;
        }
        // Both dates are moved back to their Monday and compared as yyyyMMdd numbers, so 20240107
        // (a Sunday) and 20240101 (a Monday) count as the same week.
        return toMonday(c1) == toMonday(c2);
    }

    /**
     * 两个 yyyyMMdd 日期是否在同一年的同一月
     */
    public static boolean isSameMonth(String date1, String date2) {
        if (date1 == null || date2 == null || date1.length() < 6 || date2.length() < 6) {
            return false;
        }
        // Only the first six characters are compared, without parsing, so any two strings with the
        // same leading yyyyMM count as the same month.
        return date1.substring(0, 6).equals(date2.substring(0, 6));
    }

    private static long toMonday(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers the days Sunday 1 to Saturday 7; adding 5 and taking modulo 7 turns
        // Monday (2) into 0 and Sunday (1) into 6, the number of days to step back.
        int back = (dayOfWeek + 5) % 7; // 周一 0 … 周日 6
        c.add(Calendar.DAY_OF_MONTH, -back);
        // Packs the Monday into one long, for example 2024*10000 + 1*100 + 1 = 20240101, so equal
        // values mean the same week.
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100L + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar parse(String date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        // A new formatter on each call means no SimpleDateFormat instance is shared, since that
        // class is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict parsing rejects impossible dates such as 20240230 instead of rolling them into
        // March.
        format.setLenient(false);
        try {
            Date parsed = format.parse(date.trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parsed);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    private static boolean isDigits(String text) {
        // An empty string does not count as digits, so formatDate never passes it to
        // Integer.parseInt.
        if (text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
