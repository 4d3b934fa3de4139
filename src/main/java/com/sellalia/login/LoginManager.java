/*
 * Process-wide singleton whose clear() logs out of option trading. It replaces the app's
 * qqAccountInfo with an empty AccountInfo and, when preferences are available, resets
 * "login_time_qq" to "0".
 */
package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;

/**
 * 期权交易的登录信息：登录成功后 TradeNet 填入的账户信息（qqAccountInfo）与登录时间。
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * 退出登录：忘掉账户信息与登录时间
     */
    public void clear() {
        QlMobileApp app = QlMobileApp.getInstance();
        app.qqAccountInfo = new AccountInfo();
        if (app.spUtils != null) {
            app.spUtils.putString("login_time_qq", "0");
        }
    }
}
