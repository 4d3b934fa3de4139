/*
 * Singleton that restarts the option trading connection held by the app.
 */
package com.sellalia.common.service;

import net.dramenia.trade.TradeNet;

import com.sellalia.common.app.QlMobileApp;

/**
 * 期权交易连接的维护
 */
public class TradeService {

    private static final TradeService instance = new TradeService();

    public static TradeService getInstance() {
        return instance;
    }

    /**
     * 断开期权交易连接并按上次的地址重连（登录由连接层在重连后重放）
     */
    public void reconnect() {
        TradeNet net = QlMobileApp.getInstance().mTradeqqNet;
        // Before the connection exists there is nothing to restart. Disconnecting first lets
        // connect begin a new session.
        if (net == null) {
            return;
        }
        net.disconnect();
        net.connect();
    }
}
