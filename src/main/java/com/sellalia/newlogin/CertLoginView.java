/*
 * Callbacks for the result of the certify login: success, or failure with a message.
 */
package com.sellalia.newlogin;

/**
 * 认证登录结果
 */
public interface CertLoginView {
    void certSuccess();

    void certFail(String msg);
}
