/*
 * showToast keeps one shared Toast, created from the application context on its first call and
 * reused afterwards. New text replaces the shown text at once, while the same text is shown again
 * only after more than 2 seconds since it was last shown. showShortToast and showLongToast bypass
 * that state and create a new Toast from the app context on every call.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.sellalia.common.app.QlMobileApp;

import java.lang.ref.WeakReference;

public class ToastUtils {
    protected static Toast toast = null;
    private static long lastShowTime = 0;

    // 保存上次显示的内容
    private static String lastMessage;


    private static long currentTime;

    /**
     * 显示Toast
     *
     * @param context 上下文
     * @param text    要显示的文字
     */
    public static void showToast(Context context, String text) {
        // Only the application context is captured, so the static Toast does not hold the caller's
        // Activity.
        final WeakReference<Context> contextRef = new WeakReference<Context>(context.getApplicationContext());
        if (null == toast) {
            toast = Toast.makeText(contextRef.get(), text, Toast.LENGTH_SHORT);
            toast.show();
            lastMessage = text;
            lastShowTime = System.currentTimeMillis();
        } else {
            currentTime = System.currentTimeMillis();
            // 如果内容相同
            if (TextUtils.equals(text, lastMessage)) {
                // 判断时间大于2秒钟就显示
                boolean mResult = currentTime - lastShowTime > 2 * 1000;
                if (mResult) {
                    toast.show();
                    lastShowTime = currentTime;
                }
            } else {
                lastMessage = text;
                toast.setText(text);
                toast.show();
                lastShowTime = currentTime;
            }
        }
    }

    /**
     * 弹出短时间的吐司
     *
     * @param message 要显示的文字
     */
    public static void showShortToast(String message) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 弹出长时间的吐司
     *
     * @param message 要显示的文字
     */
    public static void showLongToast(String message) {
        Toast.makeText(QlMobileApp.getInstance().getContext(), message, Toast.LENGTH_LONG).show();
    }
}
