/*
 * Sends messages to android.util.Log under the fixed tag "TAG", but only while
 * QlMobileApp.getInstance().getIsDebug() is true; when it is false each method returns without
 * logging. Two-argument forms join their strings as first + "--->" + second, and the methods after
 * logError are aliases that forward to the log* method of the same level.
 */
package com.sellalia.utils;

import android.util.Log;

import com.sellalia.common.app.QlMobileApp;

public class Logger {

    /**
     * The parameters named TAG are message text, not the log tag: ("Order", "sent") is logged at
     * verbose level as "Order--->sent".
     */
    public static void logVerbose(String TAG1, String TAG2) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.v("TAG", TAG1 + "--->" + TAG2);
        }
    }

    public static void logDebug(String TAG) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.d("TAG", TAG);
        }
    }

    public static void logDebug(String TAG1, String TAG2) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.d("TAG", TAG1 + "--->" + TAG2);
        }
    }

    public static void logInfo(String TAG) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.i("TAG", TAG);
        }
    }

    public static void logInfo(String TAG1, String TAG2) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.i("TAG", TAG1 + "--->" + TAG2);
        }
    }

    public static void logWarn(String TAG1, String TAG2) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.w("TAG", TAG1 + "--->" + TAG2);
        }
    }

    public static void logError(String TAG) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.e("TAG", TAG);
        }
    }

    public static void logError(String TAG1, String TAG2) {
        if (QlMobileApp.getInstance().getIsDebug()) {
            Log.e("TAG", TAG1 + "--->" + TAG2);
        }
    }

    /**
     * debug, LogDebug and log all reach logDebug, so they share its debug check.
     */
    public static void debug(String TAG) {
        logDebug(TAG);
    }

    public static void LogDebug(String TAG) {
        logDebug(TAG);
    }

    public static void LogDebug(String TAG1, String TAG2) {
        logDebug(TAG1, TAG2);
    }

    public static void log(String TAG) {
        logDebug(TAG);
    }

    public static void info(String TAG) {
        logInfo(TAG);
    }

    public static void info(String TAG1, String TAG2) {
        logInfo(TAG1, TAG2);
    }

    public static void LogInfo(String TAG1, String TAG2) {
        logInfo(TAG1, TAG2);
    }

    /**
     * Despite its name, it logs exactly like logInfo(String), still under "TAG".
     */
    public static void logInfoNoTag(String TAG) {
        logInfo(TAG);
    }

    public static void error(String TAG) {
        logError(TAG);
    }

    public static void error(String TAG1, String TAG2) {
        logError(TAG1, TAG2);
    }
}
