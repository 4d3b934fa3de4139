/*
 * Keeps one shared RSA key pair: generateKeyPair creates it, getPublicKey hands out the public
 * half as Base64 text, and decrypt turns Base64 ciphertext back into a string. Both getters depend
 * on generateKeyPair having run first.
 */
package com.sellalia.utils;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

public class RsaKeyHolder {
    private static final String TAG = "f1";

    private RSAPublicKey publicKey;
    private RSAPrivateKey privateKey;

    private static RsaKeyHolder instance;

    private RsaKeyHolder() {
    }

    /**
     * Lazily creates the shared instance, so every caller sees the same keys until generateKeyPair
     * replaces them.
     */
    public static RsaKeyHolder getInstance() {
        if (instance == null) {
            instance = new RsaKeyHolder();
        }
        return instance;
    }


    /**
     * @Description: 随机生成密钥对
     */
    public void generateKeyPair() {
        // KeyPairGenerator类用于生成公钥和私钥对，基于RSA算法生成对象
        KeyPairGenerator keyPairGen = null;
        try {
            keyPairGen = KeyPairGenerator.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // 初始化密钥对生成器，密钥大小为1024位
        keyPairGen.initialize(1024);
        // 生成一个密钥对，保存在keyPair中
        KeyPair keyPair = keyPairGen.generateKeyPair();
        privateKey = (RSAPrivateKey) keyPair.getPrivate();   // 得到私钥
        publicKey = (RSAPublicKey) keyPair.getPublic();  // 得到公钥

    }


    /**
     * @Description: 获取私钥
     */
    public RSAPrivateKey getPrivateKey() {
        return privateKey;

    }

    /**
     * @Description: 获取公钥
     */
    public String getPublicKey() {
        // 得到公钥字符串
        String strPublicKey = encodeBase64(publicKey.getEncoded());
        Logger.logInfo(TAG, "publickey--->" + strPublicKey);

        return strPublicKey;
    }


    /**
     * @param prk 私钥
     * @Description: RSA解密
     */
    public String decrypt(RSAPrivateKey prk, String data) {
        if (prk == null) {
            return "";
        }
        Logger.logInfo(TAG, "start decrypt");
        try {
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, prk);
            // Base64-decodes first, then decrypts with PKCS#1 v1.5 padding; the bytes become a
            // String in the platform default charset.
            byte[] output = cipher.doFinal(Base64.decode(data.getBytes(), Base64.DEFAULT));
            return new String(output);
        } catch (Exception e) {
            // Any failure, such as bad Base64 or a mismatched key, is logged and yields an empty
            // string, the same as a null key.
            Logger.logError(TAG, e.toString());
        }
        return "";
    }



    /**
     * getEncoded gives the standard X.509 form; NO_WRAP keeps the Base64 on one line.
     */
    private String encodeBase64(byte[] input) {
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }
}
