// Stand-in for Apache HttpComponents' legacy org.apache.http.util.EncodingUtils (part of
// org.apache.http.legacy, which android-all does not include).
package org.apache.http.util;

import java.io.UnsupportedEncodingException;

public final class EncodingUtils {

    private EncodingUtils() {
    }

    /**
     * Decodes data with the named charset; an unknown charset falls back to the platform default
     */
    public static String getString(byte[] data, String charset) {
        if (data == null) {
            throw new IllegalArgumentException("Parameter may not be null");
        }
        if (charset == null || charset.length() == 0) {
            throw new IllegalArgumentException("charset may not be null or empty");
        }
        try {
            return new String(data, 0, data.length, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(data, 0, data.length);
        }
    }
}
