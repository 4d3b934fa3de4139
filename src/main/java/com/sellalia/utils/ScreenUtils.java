/*
 * Reads screen dimensions in pixels. Width and height come from the default display's metrics. The
 * status bar height is found through reflection on an internal dimen resource. The navigation bar
 * height is the difference between the display's real height and its height as seen by the app.
 */
package com.sellalia.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * 获取屏幕宽高
 */
public class ScreenUtils {

    /**
     * 获取屏幕高度，单位是px
     *
     * @return
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        // getMetrics reports the area available to the app, which can be smaller than the physical
        // panel.
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.heightPixels;
    }

    /**
     * 获取屏幕宽度，单位是px
     *
     * @return
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * 获取状态栏的高度
     *
     * @param context
     * @return statusBarHeight
     */
    public static int getStatusBarHeight(Context context) {
        // Stays -1 when the reflection or the resource lookup fails.
        int statusHeight = -1;
        try {
            // Reads the int resource id of the internal status_bar_height dimen by reflection,
            // then converts it to pixels through the context's resources.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz
                    .getField("status_bar_height").get(object)
                    .toString());
            statusHeight = context.getResources()
                    .getDimensionPixelSize(height);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
        return statusHeight;
    }

    /**
     * 获取虚拟按键栏高度
     *
     * @param context
     * @return
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realDisplayMetrics);
            // Real metrics include the system bars, while getHeight does not, so the difference is
            // the bar height; for example, 2340 - 2208 = 132. Only the vertical difference is
            // measured, and the result stays 0 if reflection fails.
            result = realDisplayMetrics.heightPixels - wm.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
