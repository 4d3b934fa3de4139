/*
 * One eager process-wide instance whose clear removes the stored qqlogin_info entry from the app's
 * spUtils, skipping the removal when spUtils is not set.
 */
package core.lib.common.session;

import com.sellalia.common.app.QlMobileApp;

/**
 * 期权交易会话：登录时存下的登录请求（qqlogin_info，断线重连时重发）。
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * 结束会话：忘掉存下的登录请求，断线后不再以它重新登录
     */
    public void clear() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.spUtils != null) {
            app.spUtils.remove("qqlogin_info");
        }
    }
}
