package sdk.base.connect.net;

import net.dramenia.ConnectionManager;
import net.dramenia.trade.TradeNet;

import com.sellalia.common.app.QlMobileApp;

import java.util.List;

import sdk.base.connect.reconnect.GpReconnectHandler;
import sdk.base.connect.reconnect.ReconnectHandler;

/**
 * 股票交易网络 (app.mTradegpNet): the trade session of net type 5.
 */
public class TradeGpNet extends TradeNet {

    public TradeGpNet(QlMobileApp app) {
        super(app, 5);
    }

    @Override
    protected void dial(List<String> list) {
        ConnectionManager.getInstance().connectGp(list);
    }

    @Override
    protected boolean shouldReconnect() {
        return app.isgpReconnect && app.isGpLogin;
    }

    @Override
    protected ReconnectHandler reconnectHandler() {
        return GpReconnectHandler.getInstance();
    }
}
