/*
 * Holds one static flag that setShowLoading writes for all callers.
 */
package com.sellalia.common.view;

/**
 * T型报价切换到期月份后的加载状态：页面显示进度条并重新请求时置为 true。
 */
public class LoadingHelper {

    private static boolean showLoading;

    public static void setShowLoading(boolean show) {
        showLoading = show;
    }
}
