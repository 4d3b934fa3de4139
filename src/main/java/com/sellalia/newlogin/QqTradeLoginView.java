package com.sellalia.newlogin;

import android.os.Message;

/**
 * 期权交易登录（SDK 的 token 登录）结果
 */
public interface QqTradeLoginView {
    void qqLoginSuccess();

    void qqLoginFail(String msg);

    /**
     * 登录过程中收到的每条交易应答
     */
    void handlerMsg(Message msg);

    /**
     * 交易服务器返回的错误信息
     */
    void showErrorMessage(String errorMessage);

    /**
     * 登录用的 token（宿主应用交给 SDK 的）
     */
    String getTokenValue();
}
