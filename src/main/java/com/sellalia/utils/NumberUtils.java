/*
 * Lenient text-to-int parsing: an exact integer parse is tried first, then a double parse, and 0
 * if both fail.
 */
package com.sellalia.utils;

/**
 * 数字解析
 */
public class NumberUtils {

    /**
     * 解析整数，允许带小数部分（取整数部分，如 "100.00" 为 100）；null、空或不是数字时为 0
     */
    public static int parseInt(String text) {
        if (text == null) {
            return 0;
        }
        String value = text.trim();
        if (value.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            try {
                // The cast truncates toward zero, so "-2.7" gives -2. Values beyond the int range
                // saturate at Integer.MAX_VALUE or MIN_VALUE.
                return (int) Double.parseDouble(value);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }
}
