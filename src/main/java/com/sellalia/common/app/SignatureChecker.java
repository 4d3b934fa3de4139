/*
 * Compares the installed package's signing certificates with an expected fingerprint. isValid
 * reads the signatures through PackageManager, hashes each certificate with sha1, and compares the
 * colon-separated hex text case-insensitively. Any exception during the lookup or hashing is
 * printed and counts as not valid.
 */
package com.sellalia.common.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 验签：应用签名证书的 SHA-1 指纹须与券商指纹一致（"AA:BB:..." 大写十六进制）。
 */
public class SignatureChecker {
    private final Context context;
    private final String fingerprint;

    public SignatureChecker(Context context, String fingerprint) {
        this.context = context;
        this.fingerprint = fingerprint;
    }

    /**
     * 任一签名证书的指纹与给定指纹相同即有效；取不到签名或指纹为空时无效。
     */
    public boolean isValid() {
        if (fingerprint == null || fingerprint.isEmpty()) {
            return false;
        }
        try {
            // With GET_SIGNATURES the package may report several certificates, and a match on any
            // one of them is enough.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                if (fingerprint.equalsIgnoreCase(sha1(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static String sha1(byte[] cert) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert);
        StringBuilder sb = new StringBuilder();
        // Each byte is masked to 0 to 255 and printed as two uppercase hex digits with ':' between
        // bytes, so a 20-byte SHA-1 digest gives 59 characters; for example, bytes 0x0A and 0xFF
        // give "0A:FF".
        for (byte b : digest) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }
}
