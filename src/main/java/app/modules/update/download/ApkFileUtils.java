/*
 * Derives the installer file name from a download URL, so that saving and installing agree on one
 * name.
 */
package app.modules.update.download;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 升级包文件名：取下载地址路径的最后一段（不含参数），取不到时为 update.apk。
 * 下载（NetworkManager.download）与安装（UpdateApkActivity）用同一个名字。
 */
public class ApkFileUtils {
    private static final String DEFAULT_NAME = "update.apk";

    public static String getFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return DEFAULT_NAME;
        }
        String name = Uri.parse(url).getLastPathSegment();
        // Example: a path ending in /files/app.apk, with or without a query string, gives app.apk;
        // a URL with an empty path gives update.apk.
        return TextUtils.isEmpty(name) ? DEFAULT_NAME : name;
    }
}
