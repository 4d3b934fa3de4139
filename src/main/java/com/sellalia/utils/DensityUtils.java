/*
 * Converts between dp, px and sp with the display metrics of the given context, and reads the
 * system navigation bar height from the platform's dimension resources.
 */
package com.sellalia.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp、px、sp 换算及系统栏尺寸
 */
public class DensityUtils {

    /**
     * dp 转 px，四舍五入
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * dip2px and dpToPx give the same result as dp2px.
     */
    public static int dip2px(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        return dp2px(context, dpValue);
    }

    /**
     * px 转 sp（供 TextView.setTextSize(float) 使用）
     */
    public static float px2sp(Context context, float pxValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so the same px value gives a smaller sp
        // when large text is turned on.
        return pxValue / scaledDensity;
    }

    /**
     * 系统导航栏高度（px），没有导航栏资源时为 0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, and that is mapped to a height of
        // 0.
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * 贴底弹窗需要抬高的距离：导航栏高度
     */
    public static int getBottomOffset(Context context) {
        // Returns exactly the navigation bar height, so it is 0 wherever getNavigationBarHeight is
        // 0.
        return getNavigationBarHeight(context);
    }
}
