/*
 * A one-method callback the SDK calls when a requested page jump cannot happen.
 */
package com.sellalia.common.app;

/**
 * 页面跳转结果：不能跳转时告知原因。
 */
public interface QLOptionsSDKJumpPageLisener {
    void jumpFail(String msg);
}
