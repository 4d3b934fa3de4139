/*
 * Singleton retry target for the options trade session: the base timer asks isConnected and, while
 * false, calls reconnect to redial app.mTradeqqNet.
 */
package sdk.base.connect.reconnect;

import com.sellalia.common.app.QlMobileApp;

/**
 * 期权交易掉线重连: dials app.mTradeqqNet again with the addresses of the last connect.
 */
public class QqReconnectHandler extends ReconnectHandler {

    private static QqReconnectHandler instance;

    public static synchronized QqReconnectHandler getInstance() {
        if (instance == null) {
            instance = new QqReconnectHandler();
        }
        return instance;
    }

    @Override
    protected boolean isConnected() {
        QlMobileApp app = QlMobileApp.getInstance();
        // A null session counts as connected, so the base task resets its tries and stops
        // retrying.
        return app.mTradeqqNet == null || app.mTradeqqNet.isConnected();
    }

    @Override
    protected void reconnect() {
        QlMobileApp app = QlMobileApp.getInstance();
        // Reuses the QQ address list and count stored by the last connect.
        app.mTradeqqNet.connect(app.mAddress_QQ, app.mAddrNum_QQ);
    }
}
