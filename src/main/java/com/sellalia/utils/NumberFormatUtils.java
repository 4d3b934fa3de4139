/*
 * Formats numeric strings and longs for display by dividing by a caller-given divisor. The digit
 * count of the quotient's integer part then picks either plain text or a unit: 万, 亿 or 万亿 through
 * formatLargeNumber, or K, M or B through formatThousands. The static flag useWanUnit is shared
 * state read inside formatLargeNumber; formatWithUnit sets it for one call, and formatLargeNumber
 * puts it back to true on its plain and unit paths. formatVolume(long, int) and its aliases turn
 * any exception into "", formatVolumeOrDash and formatCount give "--" for zero or failing input,
 * and formatLargeNumber and formatUnit let exceptions through. isThrottled keeps its own timestamp
 * for a 500 ms debounce.
 */
package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class NumberFormatUtils {
    // true 时除法四舍五入，false 时向下取舍，用后恢复为 true
    private static boolean useWanUnit = true;
    // 防抖处理
    private static long lastCallTime;


    /**
     * 格式化数字，根据数值大小添加单位
     *
     * @param value         原始数字值字符串
     * @param isThousandTag 除数
     * @return 格式化后的字符串
     */
    public static String formatWithUnit(String value, int isThousandTag, boolean isWan) {
        // Sets the shared flag for a single formatLargeNumber call and puts it back to true
        // afterwards, even when that call throws.
        useWanUnit = isWan;
        try {
            return formatLargeNumber(value, isThousandTag);
        } finally {
            useWanUnit = true;
        }
    }

    /**
     * Picks the range by the integer digits of value/divisor at 2 decimals, not counting a minus
     * sign: up to 4 is plain, 5–8 is 万, 9–12 is 亿, and 13 or more is 万亿. For example, ("2500000",
     * 100) gives 25000.00, which has 5 digits, so 2500000 / 100 / 10000.0 rounds to "2.50" and the
     * result is "2.50万".
     */
    public static String formatLargeNumber(String value, int isThousandTag) {
        StringBuilder sb = new StringBuilder();
        // 先除以除数并保留2位小数
        String result = divideHalfUp(value, isThousandTag, 2);
        // The rounding mode can move the digit count: 9999.995 rounds half-up to 10000.00 (5
        // digits, 万) but down to 9999.99 (4 digits, plain).
        if (!useWanUnit) {
            result = divideRoundDown(value, isThousandTag, 2);
        }
        // 先计算整数部分位数（含小数点前的数字）
        String integerPart = result.substring(0, result.indexOf("."));
        int intLength = integerPart.replace("-", "").length();

        if (intLength <= 4) {
            // 小于万，直接格式化
            if (!useWanUnit) {
                useWanUnit = true;
                return divideRoundDown(value, isThousandTag, 0);
            }
            return divideHalfUp(value, isThousandTag, 0);
        } else if (intLength < 9) {
            // 万单位：计算abc.de
            sb.append(divideAndFormat(value, isThousandTag, 4));
            sb.append("万");
        } else if (intLength < 13) {
            // 亿单位：计算abc.de
            sb.append(divideAndFormat(value, isThousandTag, 8));
            sb.append("亿");
        } else {
            // 万亿单位：计算abc.de
            sb.append(divideAndFormat(value, isThousandTag, 12));
            sb.append("万亿");
        }

        if (!useWanUnit) {
            useWanUnit = true;
        }
        return sb.toString();
    }

    /**
     * Picks the range by the integer digits of value/divisor at 2 decimals: up to 4 is plain, 5–6
     * is K (÷10³), 7–9 is M (÷10⁶), and 10 or more is B (÷10⁹). Trailing zeros and a trailing dot
     * are trimmed; for example, 2500000 with divisor 1 gives 2.50, trimmed to "2.5M".
     */
    private static String formatThousands(String value, int isThousandTag) {
        StringBuilder sb = new StringBuilder();
        String result = divideHalfUp(value, isThousandTag, 2);
        int index = result.indexOf(".");
        String integerPart = result.substring(0, index);
        // The minus sign is removed, so -12345 counts 5 digits, like 12345.
        if (integerPart.contains("-")) {
            integerPart = integerPart.substring(1, index);
        }
        int intLength = integerPart.length();
        if (intLength <= 4) {
            // 小于万，直接格式化
            return divideHalfUp(value, isThousandTag, 0);
        } else if (intLength < 7) {
            // 千单位
            String n = formatPrice(result, 3);
            n = trimTrailingZeros(n);
            n = trimTrailingDot(n);
            sb.append(n);
            sb.append("K"); // 千的英文缩写
        } else if (intLength < 10) {
            // 百万单位
            String n = formatPrice(result, 6);
            n = trimTrailingZeros(n);
            n = trimTrailingDot(n);
            sb.append(n);
            sb.append("M"); // 百万的英文缩写
        } else {
            // 十亿以上用B表示（Billion）
            String n = formatPrice(result, 9);
            n = trimTrailingZeros(n);
            n = trimTrailingDot(n);
            sb.append(n);
            sb.append("B"); // 十亿的英文缩写
        }
        return sb.toString();
    }

    /**
     * 获取成交量的显示格式
     *
     * @param volume        成交量数值
     * @param isThousandTag 除数
     * @return 格式化的成交量字符串
     */
    public static String formatVolume(long volume, int isThousandTag) {
        // Any exception, including the ArithmeticException from a zero divisor, becomes an empty
        // string.
        try {
            return formatLargeNumber(String.valueOf(volume), isThousandTag);
        } catch (Exception e) {
            return "";
        }
    }

    private static String divideAndFormat(String value, int isThousandTag, int exponent) {
        return new BigDecimal(value).divide(new BigDecimal(isThousandTag)).divide(BigDecimal.valueOf(Math.pow(10, exponent)), 2, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * After dividing by 10^digits, the double's text picks the pattern: exactly 4 integer digits
     * keep no decimals, exactly 3 keep one, and other lengths keep two. For example, "123456.00"
     * with digits 3 becomes 123.46 and then "123.5"; texts under 5 characters, like 2.5, keep the
     * BigDecimal text "2.50".
     */
    private static String formatPrice(String price, int digits) {
        // 数值缩小10的digits次方倍后保留2位小数四舍五入
        price = new BigDecimal(price).divide(new BigDecimal(Math.pow(10, digits)), 2, BigDecimal.ROUND_HALF_UP).toString();
        Double p = Double.parseDouble(price); // 转为double
        DecimalFormat decimalFormat;
        String e = String.valueOf(Math.abs(p)); // 取绝对值后取长度
        if (e.contains(".") && e.length() >= 5) { // 若数字含有小数点并且长度>=5
            boolean isEnd = e.substring(0, 5).endsWith("."); // 判断前5位最后一位是否含有小数点
            if (isEnd) {
                decimalFormat = new DecimalFormat("####"); // 若包含，则只保留整数部分四舍五入
            } else if (e.indexOf(".") == 3) { // 判断第一个小数点位置
                decimalFormat = new DecimalFormat("###.0"); // 若是3位整数则保留（整数3位，小数1位）四舍五入
            } else {
                decimalFormat = new DecimalFormat("##.00"); // 否则保留2位小数四舍五入
            }
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            price = decimalFormat.format(p);
        } else if (e.contains(".") || e.length() < 4) { // 若长度小于4位，或含有小数点则不处理
        } else {
            decimalFormat = new DecimalFormat("####"); // 不含小数点且长度>=4，只保留整数部分四舍五入
            decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            price = decimalFormat.format(p);
        }
        return price;
    }

    /**
     * 除法运算，按指定小数位数向下取舍
     *
     * @param value         原始数字值字符串
     * @param isThousandTag 除数
     * @return 调整后的字符串
     */
    private static String divideRoundDown(String value, int isThousandTag, int scale) {
        return new BigDecimal(value).divide(new BigDecimal(isThousandTag), scale, BigDecimal.ROUND_DOWN).toString();
    }

    /**
     * 除法运算，按指定小数位数四舍五入
     *
     * @param value         原始数字值字符串
     * @param isThousandTag 除数
     * @return 调整后的字符串
     */
    private static String divideHalfUp(String value, int isThousandTag, int scale) {
        return new BigDecimal(value).divide(new BigDecimal(isThousandTag), scale, BigDecimal.ROUND_HALF_UP).toString();
    }


    /**
     * Returns true when called within 500 ms of the last call that returned false. Only
     * non-throttled calls move lastCallTime, so calls at 0, 300 and 600 ms return false, true,
     * false; synchronized keeps the read and the update together across threads.
     */
    public static synchronized boolean isThrottled() {
        long current = System.currentTimeMillis();
        if (current - lastCallTime < 500) return true;
        lastCallTime = current;
        return false;
    }



    /**
     * Drops zeros one at a time, only while the text has a decimal point: "12.500" becomes "12.5",
     * "12.00" becomes "12." for trimTrailingDot, and "100" is unchanged.
     */
    public static String trimTrailingZeros(String input) {
        if (input.contains(".") && input.endsWith("0")) {
            // 递归调用自身来处理字符串末尾多个零的情况
            return trimTrailingZeros(input.substring(0, input.length() - 1));
        } else {
            // 如果字符串末尾没有零或不包含小数点，则直接返回原字符串
            return input;
        }
    }

    public static String trimTrailingDot(String input) {
        if (input.endsWith(".")) {
            // 去掉末尾的小数点
            return input.substring(0, input.length() - 1);
        } else {
            // 末尾不是小数点则直接返回原字符串
            return input;
        }
    }

    /**
     * isThreeOrSix picks the K/M/B style over the 万/亿 style.
     */
    public static String formatVolumeOrDash(long volume, int isThousandTag, boolean isThreeOrSix) {
        if (volume == 0) {
            return "--";
        }
        try {
            return isThreeOrSix ? formatThousands(String.valueOf(volume), isThousandTag) :
                    formatLargeNumber(String.valueOf(volume), isThousandTag);
        } catch (Exception e) {
            return "--";
        }
    }

    /**
     * A divisor of 0 gives "--" first; after that, market types 3 and 16 ignore the divisor and
     * use 1, and only type 3 switches to K/M/B. For example, (2500000, 100, 3) gives "2.5M", while
     * (2500000, 100, 1) gives "2.50万".
     */
    public static String formatCount(long value, int isThousandTag, int typeFlag) {
        if (isThousandTag == 0) {
            return "--";
        }
        return formatVolumeOrDash(value, isTypeThreeOrSixteen(typeFlag) ? 1 : isThousandTag, isTypeThree(typeFlag));
    }

    public static boolean isTypeThreeOrSixteen(int value) {
        return value == 3 || value == 16;
    }

    public static boolean isTypeThree(int value) {
        return value == 3;
    }

    /**
     * 同 formatVolume(long, int)
     */
    public static String formatAmount(long volume, int isThousandTag) {
        return formatVolume(volume, isThousandTag);
    }

    /**
     * 同 formatCount：typeFlag 为市场，3、16 不除 isThousandTag，3 用 K/M/B 单位
     */
    public static String formatVolume(long value, int isThousandTag, int typeFlag) {
        return formatCount(value, isThousandTag, typeFlag);
    }

    /**
     * 同 formatLargeNumber(String, int)
     */
    public static String formatUnit(String value, int isThousandTag) {
        return formatLargeNumber(value, isThousandTag);
    }

    /**
     * 数字文本转为 BigDecimal，null、空或不是数字时为 0
     */
    public static BigDecimal toDecimal(String value) {
        if (value == null || value.trim().isEmpty()) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /**
     * 去掉小数部分末尾的 0 后的普通写法（不用科学计数法），如 98.5000 为 "98.5"
     */
    public static String toPlainString(BigDecimal value) {
        // Zero of any scale, such as 0.00, returns "0" directly instead of going through
        // stripTrailingZeros.
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /**
     * 同 formatVolume(long, int, int)
     */
    public static String divideAndFormat(long value, int isThousandTag, int typeFlag) {
        return formatCount(value, isThousandTag, typeFlag);
    }

    /**
     * 同 formatVolume(long, int)
     */
    public static String formatPrice(long value, int isThousandTag) {
        return formatVolume(value, isThousandTag);
    }
}
