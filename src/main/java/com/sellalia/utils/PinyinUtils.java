/*
 * Builds search initials from a name. Each non-ASCII character is encoded to GB2312, and its
 * two-byte code is located in a sorted table of range starts. ASCII letters and digits are copied
 * in upper case. getIndex walks the string, and initialOf does the per-character lookup, returning
 * 0 when no initial applies.
 */
package com.sellalia.utils;

import java.nio.charset.Charset;

/**
 * 拼音首字母（证券名称的简拼检索）
 * <p>
 * 汉字按 GB2312 一级汉字的编码区间取拼音首字母（一级汉字按拼音排序）；英文字母转大写、数字原样保留；
 * 其它字符（二级汉字、标点、空白）略去。
 */
public class PinyinUtils {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 各首字母在 GB2312 一级汉字中的起始编码（I、U、V 没有汉字） */
    private static final int[] STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    /**
     * Holds one entry fewer than STARTS. Letter i covers codes from STARTS[i] up to STARTS[i+1],
     * and the final STARTS entry serves only as the exclusive upper bound.
     */
    private static final char[] LETTERS = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J',
            'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'W', 'X', 'Y', 'Z'};

    /**
     * 名称的简拼，如 "平安银行" 为 "PAYH"、"50ETF购3月" 为 "50ETFG3Y"；null 为 ""
     */
    public static String getIndex(String name) {
        if (name == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 0x80) {
                if (Character.isLetterOrDigit(c)) {
                    builder.append(Character.toUpperCase(c));
                }
                continue;
            }
            char letter = initialOf(c);
            if (letter != 0) {
                builder.append(letter);
            }
        }
        return builder.toString();
    }

    private static char initialOf(char c) {
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        // A character GB2312 cannot encode comes back as a single replacement byte, so any length
        // other than two means no initial.
        if (bytes.length != 2) {
            return 0;
        }
        // Masking with 0xFF stops the signed bytes from sign-extending before they are combined
        // into one big-endian code.
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < STARTS[0] || code >= STARTS[STARTS.length - 1]) {
            return 0;
        }
        // Searching from the end returns the last range whose start is at or below the code, which
        // is the range containing it.
        for (int i = LETTERS.length - 1; i >= 0; i--) {
            if (code >= STARTS[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
