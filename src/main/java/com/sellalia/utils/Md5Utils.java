/*
 * Returns the lowercase hex MD5 of a string: 32 characters for the 16 digest bytes, or "" if the
 * platform has no MD5 digest. Each char is cut to its low 8 bits before hashing, so the result
 * matches UTF-8 hashing only for ASCII text.
 */
package com.sellalia.utils;

import java.security.MessageDigest;

/**
 * MD5 辅助类
 */
public class Md5Utils {

    //MD5
    private static final String TAG = "r0";

    public static String md5Hex(String pwd_jiami) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");//获取MD5转换器
        } catch (Exception e) {
            Logger.logDebug(TAG, "toMD5: ");
            return "";
        }

        char[] charArray = pwd_jiami.toCharArray();
        byte[] byteArray = new byte[charArray.length];//创建一个与字符数组一样大小的byte数组

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];//只保留每个字符的低8位
        }

        //获得加密后的数据
        byte[] digest = md5.digest(byteArray);

        //将每个字节与0xff求&，再转为两位十六进制字符串
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int val = digest[i] & 0xff;// 获取后八位
            // Integer.toHexString(10) is just "a", so the pad makes it "0a".
            if (val < 16) /* 不足两位补0 */ {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }

        return hexValue.toString();
    }

}
