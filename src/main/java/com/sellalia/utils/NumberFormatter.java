/*
 * Converts integer-encoded quote values into display strings and does decimal arithmetic on price
 * text. Every scaled format overload funnels into the private scaled helper. Every string
 * operation parses its operands through toDecimal, which maps null, blank or unparsable input to
 * zero. The many differently named wrappers add no behaviour of their own. Float inputs become
 * BigDecimal through Float.toString, so the shortest decimal form is used instead of the float's
 * exact binary value.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数值格式化与十进制运算
 * <p>
 * 行情价格以整数传输，小数位数由 priceTimes 给出：值 12345、priceTimes 3 表示 12.345。
 * format 系列的参数为 (整数值, 缩放位数 scale, 显示小数位数 digits)：结果为 value / 10^scale，
 * 四舍五入保留 digits 位小数，如 format(12345, 3, 2) 为 "12.35"。
 * <p>
 * 字符串形式的四则运算（保证金等）用 BigDecimal，避免浮点误差；无法解析的字符串按 0 计算。
 */
public class NumberFormatter {

    // ========== 缩放格式化 ==========

    public static String format(long value, int scale, int digits) {
        return scaled(BigDecimal.valueOf(value), scale, digits);
    }

    public static String format(float value, int scale, int digits) {
        // Float.toString gives "0.1" for 0.1f. Widening to double first would instead carry the
        // binary expansion 0.100000001490116..., which can tip a HALF_UP boundary.
        return scaled(new BigDecimal(Float.toString(value)), scale, digits);
    }

    public static String formatValue(long value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatValue(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatFloat(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatNumber(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatPrice(long value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatPrice(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatUnit(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatScaled(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatScaledLong(long value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatLong(long value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatDecimal(long value, int scale, int digits) {
        return format(value, scale, digits);
    }

    public static String formatDecimal(float value, int scale, int digits) {
        return format(value, scale, digits);
    }

    /**
     * value / divisor，四舍五入保留 digits 位小数；divisor 为 0 时返回 "0"
     */
    public static String formatWithDivisor(float value, long divisor, int digits) {
        if (divisor == 0) {
            return "0";
        }
        // Division needs an explicit scale and rounding mode. Without them, BigDecimal throws for
        // quotients with no finite expansion, such as 1/3.
        return new BigDecimal(Float.toString(value))
                .divide(BigDecimal.valueOf(divisor), digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * value / divisor，四舍五入保留 digits 位小数；divisor 为 0 时返回 "0"
     */
    public static String format(float value, long divisor, int digits) {
        return formatWithDivisor(value, divisor, digits);
    }

    /**
     * value / divisor，四舍五入保留 digits 位小数（如涨幅：差值 * 100 / 成本）；divisor 为 0 时返回 "0"
     */
    public static String format(float value, float divisor, int digits) {
        if (divisor == 0) {
            return "0";
        }
        return new BigDecimal(Float.toString(value))
                .divide(new BigDecimal(Float.toString(divisor)), digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 整数值转为实际价格，如 toPrice(12345, 3, 3) 为 12.345
     */
    public static double toPrice(int value, int scale, int digits) {
        // Goes through the formatted string, so the double matches what is displayed: 12345 with
        // scale 3 and digits 2 becomes "12.35" and then 12.35.
        return new BigDecimal(format((long) value, scale, digits)).doubleValue();
    }

    /**
     * 数量文本去掉小数部分末尾的 0，如 "100.00" 为 "100"、"12.50" 为 "12.5"；不是数字时原样返回，
     * null 返回 ""
     */
    public static String format(String value) {
        if (value == null) {
            return "";
        }
        String text = value.trim();
        try {
            BigDecimal decimal = new BigDecimal(text);
            // stripTrailingZeros on a zero such as 0.00 can return it with its scale kept, so zero
            // is answered directly as "0".
            if (decimal.signum() == 0) {
                return "0";
            }
            // toPlainString avoids the exponent form that stripping produces: "100.00" strips to
            // 1E+2, which prints here as "100".
            return decimal.stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String formatValue(String value) {
        return format(value);
    }

    // ========== 价格步长 ==========

    /**
     * 价格加一个最小变动单位（10^-priceTimes），结果保留 priceTimes 位小数
     */
    public static String addTick(String price, int priceTimes) {
        // A negative priceTimes is clamped to 0, giving a tick of 1. For "12.34" with priceTimes
        // 2, the tick is 0.01 and the result is "12.35". Unparsable price text counts as 0, giving
        // "0.01".
        BigDecimal tick = BigDecimal.ONE.movePointLeft(Math.max(priceTimes, 0));
        return toDecimal(price).add(tick).setScale(Math.max(priceTimes, 0), RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 价格减一个最小变动单位，最低为 0
     */
    public static String subtractTick(String price, int priceTimes) {
        BigDecimal tick = BigDecimal.ONE.movePointLeft(Math.max(priceTimes, 0));
        BigDecimal result = toDecimal(price).subtract(tick);
        // "0.00" minus 0.01 becomes "0.00" rather than "-0.01".
        if (result.signum() < 0) {
            result = BigDecimal.ZERO;
        }
        return result.setScale(Math.max(priceTimes, 0), RoundingMode.HALF_UP).toPlainString();
    }

    // ========== 十进制运算（字符串） ==========

    /**
     * a * b，四舍五入保留 digits 位小数；a、b 可为数字或数字字符串
     */
    public static String multiply(Object a, Object b, int digits) {
        return toDecimal(a).multiply(toDecimal(b)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * a + b，四舍五入保留 digits 位小数
     */
    public static String add(Object a, Object b, int digits) {
        return toDecimal(a).add(toDecimal(b)).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * a - b，不舍入
     */
    public static String subtract(String a, String b) {
        // With no setScale, the result keeps the larger operand scale: "1.5" minus "0.25" gives
        // "1.25".
        return toDecimal(a).subtract(toDecimal(b)).toPlainString();
    }

    /**
     * a / b，四舍五入保留 digits 位小数；b 为 0 时返回 0
     */
    public static String divide(String a, String b, int digits) {
        BigDecimal divisor = toDecimal(b);
        if (divisor.signum() == 0) {
            // setScale without a rounding mode is exact here because zero needs no rounding. With
            // digits 2 this gives "0.00", the same width as normal results.
            return BigDecimal.ZERO.setScale(digits).toPlainString();
        }
        return toDecimal(a).divide(divisor, digits, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * a / b，四舍五入保留 digits 位小数；b 为 0 时返回 0
     */
    public static double divide(double a, int b, int digits) {
        if (b == 0) {
            return 0;
        }
        // Uses Double.toString for the same reason as the float overloads. For example, 0.1
        // divided by 3 to 4 digits yields 0.0333.
        return new BigDecimal(Double.toString(a)).divide(BigDecimal.valueOf(b), digits, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * 两个价格中较大的一个（用于组合保证金取较高的昨结算价）
     */
    public static String selectPrice(String a, String b) {
        // Ties return a, so "1.50" against "1.5" gives "1.50" unchanged. Unparsable text compares
        // as 0.
        return toDecimal(a).compareTo(toDecimal(b)) >= 0 ? a : b;
    }

    // ========== 整数运算（行情坐标轴） ==========

    public static int add(int a, int b) {
        return a + b;
    }

    public static int subtract(int a, int b) {
        return a - b;
    }

    /**
     * 整数除法（舍去小数），b 为 0 时返回 0
     */
    public static int divide(long a, int b) {
        return b == 0 ? 0 : (int) (a / b);
    }

    public static long divideLong(long a, int b) {
        return b == 0 ? 0 : a / b;
    }

    /**
     * 把 range 分成 parts 段时每段的长度，向上取整，保证 parts 段能覆盖整个区间
     */
    public static int calcStep(int range, int parts) {
        // Zero or negative parts fall back to one step spanning the whole range.
        if (parts <= 0) {
            return range;
        }
        // Adding parts - 1 before dividing rounds up. Range 10 in 3 parts gives 12 / 3 = 4, and
        // three steps of 4 cover 10, whereas 10 / 3 = 3 would cover only 9.
        return (range + parts - 1) / parts;
    }

    private static String scaled(BigDecimal value, int scale, int digits) {
        // The decimal point is shifted before rounding, so rounding applies to the real value:
        // 12345 with scale 3 is 12.345, which gives 12.35 at 2 digits. Negative digits are treated
        // as 0.
        return value.movePointLeft(scale).setScale(Math.max(digits, 0), RoundingMode.HALF_UP).toPlainString();
    }

    private static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        // String.valueOf accepts numbers and strings alike, which lets multiply and add take
        // either kind. Exponent text such as "1.0E-5" from a Double still parses.
        String text = String.valueOf(value).trim();
        if (TextUtils.isEmpty(text)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }
}
