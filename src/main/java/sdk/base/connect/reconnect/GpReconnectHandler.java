/*
 * Singleton retry target for the stock trade session: the base timer asks isConnected and, while
 * false, calls reconnect to redial app.mTradegpNet.
 */
package sdk.base.connect.reconnect;

import com.sellalia.common.app.QlMobileApp;

/**
 * 股票交易掉线重连: dials app.mTradegpNet again with the addresses of the last connect.
 */
public class GpReconnectHandler extends ReconnectHandler {

    private static GpReconnectHandler instance;

    public static synchronized GpReconnectHandler getInstance() {
        if (instance == null) {
            instance = new GpReconnectHandler();
        }
        return instance;
    }

    @Override
    protected boolean isConnected() {
        QlMobileApp app = QlMobileApp.getInstance();
        // A null session counts as connected, so the base task resets its tries and stops
        // retrying.
        return app.mTradegpNet == null || app.mTradegpNet.isConnected();
    }

    @Override
    protected void reconnect() {
        QlMobileApp app = QlMobileApp.getInstance();
        // Reuses the GP address list and count stored by the last connect.
        app.mTradegpNet.connect(app.mAddress_GP, app.mAddrNum_GP);
    }
}
