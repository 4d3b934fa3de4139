/*
 * Declares the three operations a page implements for toasts and the loading dialog, and routes
 * each alias default method to one of them.
 */
package com.sellalia.common.base;

/**
 * 页面与页面碎片共用的提示（Toast）与加载框：子类习惯的名字不同，都转给 toast、openLoading、closeLoading。
 */
public interface PageTips {

    // 空文本不提示
    void toast(String msg);

    // 同一时间只有一个加载框，新的提示文字替换旧的
    void openLoading(String msg);

    void closeLoading();

    //提示信息（Toast）
    default void showToast(String msg) {
        // All four toast aliases end in the same toast call, so its empty-text rule applies to
        // each.
        toast(msg);
    }

    default void showTip(String msg) {
        toast(msg);
    }

    default void showMessage(String msg) {
        toast(msg);
    }

    default void showWarning(String msg) {
        toast(msg);
    }

    //加载框
    default void showLoading(String msg) {
        // Each loading alias replaces any open dialog, just as openLoading does.
        openLoading(msg);
    }

    default void showProgress(String msg) {
        openLoading(msg);
    }

    default void showProgressDialog(String msg) {
        openLoading(msg);
    }

    default void hideLoading() {
        closeLoading();
    }
}
