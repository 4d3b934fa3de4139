/*
 * Thin wrappers over android.util.Log at info and error level.
 */
package app.modules.update.log;

import android.util.Log;

/**
 * 升级模块的日志。
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before logging.
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
