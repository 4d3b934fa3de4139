/*
 * Toggles the soft keyboard through the system InputMethodManager, asking for a forced show when
 * it opens.
 */
package com.sellalia.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘工具类
 */
public class InputMethodUtils {

    /**
     * 切换软键盘显示状态
     *
     * @param context 上下文
     */
    public static void toggleSoftInput2(final Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
