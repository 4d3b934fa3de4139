/*
 * A two-method callback that a dialog calls for its confirm and cancel buttons.
 */
package com.sellalia.common.app;

/**
 * 对话框按钮回调。
 */
public interface IClickCallBack {
    void onClickOk();

    void onClickCancel();
}
