/*
 * Callbacks for the result of the quote login: success, or failure with a message.
 */
package com.sellalia.newlogin;

/**
 * 行情登录结果
 */
public interface HqLoginView {
    void hqLoginSuccess();

    void hqLoginFail(String msg);
}
