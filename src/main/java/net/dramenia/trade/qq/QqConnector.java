/*
 * Ties a TradeConnector to the options trade session held on the app singleton; the listener goes
 * to the base class.
 */
package net.dramenia.trade.qq;

import net.dramenia.trade.TradeConnector;
import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeNetListener;

import com.sellalia.common.app.QlMobileApp;

/**
 * 期权交易连接 (net type 4): replies go to app.mTradeqqNet.
 */
public class QqConnector extends TradeConnector {

    public QqConnector(TradeNetListener listener) {
        super(listener);
    }

    @Override
    protected TradeNet session() {
        // Read on every call rather than stored, so a later change to this field takes effect.
        return QlMobileApp.getInstance().mTradeqqNet;
    }
}
