/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, carrying ciphertext as hex text. The
 * key and IV are static fields loaded once from the app's config when the class is first used. A
 * second, default pair is also loaded from config. The WithDefaultKey variants swap the default
 * pair into the shared fields for one call and then restore it. Every public method is static
 * synchronized on the same class lock, so no other thread can run a cipher call while the pair is
 * swapped.
 */
package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static final String TAG = "j";
    /**
     * Both cipher methods return null unless this key is exactly 16 characters, which gives a
     * 128-bit AES key.
     */
    private static String key = "";
    private static String iv = "";

    // 默认因子
    private static String defaultKey = "";
    private static String defaultIv = "";

    static {
        // This runs once, at class load, so the app config must already be filled by then, and
        // later config changes are not seen.
        QlMobileApp app = QlMobileApp.getInstance();

        defaultKey = app.mConfigInfo.c();
        defaultIv = app.mConfigInfo.d();

        key = app.mConfigInfo.s();
        iv = app.mConfigInfo.t();
    }

    /**
     * 解密
     *
     * @param cryptedString
     * @return
     */
    public static synchronized String decrypt(String cryptedString) {
        try {

            if (key == null) {
                Logger.logDebug(TAG, "decrypt: Key为空null");
                return null;
            }
            if (key.length() != 16) {
                Logger.logDebug(TAG, "decrypt: Key长度不是16位");
                return null;
            }

            byte[] raw = key.getBytes("ASCII");

            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // CBC needs a 16-byte IV; if it is not, init throws, and the outer catch logs the
            // error and returns null.
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));

            // Parses the hex text two digits at a time, for example "7F" gives 7*16+15 = 127, and
            // "E3" gives 227, stored as byte -29. A trailing odd digit is ignored, and a non-hex
            // digit throws and returns null.
            int index = 0;
            byte[] bts = new byte[cryptedString.length() / 2];
            for (int i = 0; i < cryptedString.length() / 2; i++) {
                String a = cryptedString.substring(index, index + 1);
                String b = cryptedString.substring(index + 1, index + 2);
                int foo = Integer.parseInt(a, 16) * 16 + Integer.parseInt(b, 16);
                index += 2;
                bts[i] = (byte) foo;
            }

            byte[] cipherText = null;
            try {
                // A wrong key or IV, or corrupt ciphertext, usually fails the padding check here
                // and returns null.
                cipherText = cipher.doFinal(bts);
            } catch (Exception e) {
                Logger.logDebug(TAG, "decrypt: " + e.getLocalizedMessage());
                return null;
            }
            String newKey = new String(cipherText);
            return newKey;
        } catch (Exception e) {
            Logger.logDebug(TAG, "decrypt: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 使用默认因子解密
     *
     * @param cryptedString
     * @return
     */
    public static synchronized String decryptWithDefaultKey(String cryptedString) {
        // Saves the current pair, swaps in the default pair, and restores the saved pair in
        // finally, even if decrypt throws. The nested call to decrypt re-enters the same class
        // lock.
        String savedKey = key;
        String savedIv = iv;
        key = defaultKey;
        iv = defaultIv;
        try {
            return decrypt(cryptedString);
        } finally {
            key = savedKey;
            iv = savedIv;
        }
    }

    /**
     * 加密
     *
     * @return
     */
    public static synchronized String encrypt(String origString) {
        if (key == null) {
            Logger.logDebug(TAG, "encrypt: Key为空null");
            Logger.logDebug(TAG, "encrypt: ");
            return null;
        }
        if (key.length() != 16) {
            Logger.logDebug(TAG, "encrypt: Key长度不是16位");
            return null;
        }

        byte[] raw = key.getBytes();

        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
            // Encrypts the bytes of the plaintext in the platform's default charset.
            byte[] encrypted = cipher.doFinal(origString.getBytes());
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < encrypted.length; i++) {
                // The mask 0xFF makes the signed byte positive, so -1 becomes "ff". A one-digit
                // result gets a leading zero, so 10 becomes "0A", and the output is always two
                // uppercase hex digits per byte.
                String tmpStr = Integer.toHexString(0xFF & encrypted[i]);
                if (tmpStr.length() == 1) {
                    tmpStr = "0" + tmpStr;
                }
                buf.append(tmpStr.toUpperCase());

            }
            return buf.toString();
        } catch (Exception e) {
            Logger.logDebug(TAG, "encrypt: " + e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 使用默认因子加密
     *
     * @param origString
     * @return
     */
    public static synchronized String encryptWithDefaultKey(String origString) {
        // Uses the same save, swap and restore pattern as decryptWithDefaultKey.
        String savedKey = key;
        String savedIv = iv;
        key = defaultKey;
        iv = defaultIv;
        try {
            return encrypt(origString);
        } finally {
            key = savedKey;
            iv = savedIv;
        }
    }


}
