/*
 * Ties a TradeConnector to the stock trade session held on the app singleton; the listener goes to
 * the base class.
 */
package net.dramenia.trade.gp;

import net.dramenia.trade.TradeConnector;
import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeNetListener;

import com.sellalia.common.app.QlMobileApp;

/**
 * 股票交易连接 (net type 5): replies go to app.mTradegpNet.
 */
public class GpConnector extends TradeConnector {

    public GpConnector(TradeNetListener listener) {
        super(listener);
    }

    @Override
    protected TradeNet session() {
        // Read on every call rather than stored, so a later change to this field takes effect.
        return QlMobileApp.getInstance().mTradegpNet;
    }
}
