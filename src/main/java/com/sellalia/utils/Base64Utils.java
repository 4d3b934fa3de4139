package com.sellalia.utils;

import android.util.Base64;

/**
 * Base64 编解码工具类
 * <p>
 * 提供 String 与 Base64 字符串之间的编解码方法，
 * 使用 Android 原生 android.util.Base64.DEFAULT 编码格式。
 */
public class Base64Utils {
    /**
     * 将 Base64 字符串解码为普通字符串
     *
     * @param str Base64 编码的字符串
     * @return 解码后的原始字符串
     */
    public static String decodeBase64(String str) {
        // Both directions use the platform default charset. A null str throws
        // NullPointerException.
        byte[] result = Base64.decode(str.getBytes(), Base64.DEFAULT);
        return new String(result);
    }

    /**
     * 将普通字符串编码为 Base64 字符串
     *
     * @param str 需要编码的原始字符串
     * @return Base64 编码后的字符串
     */
    public static String encodeBase64(String str) {
        // DEFAULT output breaks lines every 76 characters and ends with a newline.
        return Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
    }
}
