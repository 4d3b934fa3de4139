/*
 * Reads whole asset files into strings and copies asset files to disk, both through a 4 KB buffer
 * loop. Errors in either are logged and returned as an empty string or false rather than thrown.
 * closeQuietly releases the streams in the finally blocks whether or not the read or copy worked.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 读取 assets 下的文本文件（协议、风险揭示书等），以及把 assets 文件复制到本地路径
 */
public class AssetFileReader {

    private static final String TAG = "AssetFileReader";

    /**
     * 读出 assets 文件的全部文本（UTF-8，带 BOM 时去掉 BOM）；文件不存在时返回 ""
     */
    public static String readAsset(Context context, String fileName) {
        // Null arguments give the same empty result as a missing file, and the asset manager is
        // never touched.
        if (context == null || fileName == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            byte[] bytes = out.toByteArray();
            int start = 0;
            // The three bytes EF BB BF are the UTF-8 byte order mark; skipping them keeps it from
            // showing up as an invisible first character of the text.
            if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
                start = 3;
            }
            return new String(bytes, start, bytes.length - start, Charset.forName("UTF-8"));
        } catch (IOException e) {
            // A missing asset arrives here as an IOException, so a caller cannot tell it from an
            // empty file.
            Log.w(TAG, "readAsset--->" + fileName + " " + e);
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * read, readFile and readText all return exactly what readAsset returns.
     */
    public static String read(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public static String readFile(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    public static String readText(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    /**
     * 把 assets 文件复制到 destPath（覆盖已有文件），成功返回 true
     */
    public static boolean copyAssetToFile(Context context, String assetName, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetName);
            File dest = new File(destPath);
            File parent = dest.getParentFile();
            // If the directories cannot be made, opening the output stream below throws, and the
            // method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream replaces any existing content at destPath.
            out = new FileOutputStream(dest);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "copyAssetToFile--->" + assetName + " " + e);
            return false;
        } finally {
            // Both streams are closed even when the copy fails partway; errors while closing are
            // dropped.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
