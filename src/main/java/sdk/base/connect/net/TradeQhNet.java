package sdk.base.connect.net;

import net.dramenia.trade.TradeConnector;
import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeNetListener;

import com.sellalia.common.app.QlMobileApp;

import java.util.List;

import sdk.base.connect.reconnect.ReconnectHandler;

/**
 * 期货交易网络 (app.mTradeqhNet). ConnectionManager has no futures type, so this session keeps
 * its own connector (listener type 8).
 */
public class TradeQhNet extends TradeNet {

    private TradeConnector connector;

    public TradeQhNet(QlMobileApp app) {
        super(app, 8);
    }

    @Override
    protected void dial(List<String> list) {
        if (connector != null) {
            connector.close2();
        }
        connector = new TradeConnector(new TradeNetListener(8)) {
            @Override
            protected TradeNet session() {
                return TradeQhNet.this;
            }
        };
        connector.connect2(list, false);
    }

    @Override
    protected TradeNet transport() {
        return connector;
    }

    @Override
    public void disconnect() {
        if (connector != null) {
            connector.close2();
        }
    }

    @Override
    protected ReconnectHandler reconnectHandler() {
        return null;
    }
}
