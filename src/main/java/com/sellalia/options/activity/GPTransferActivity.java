/*
 * Points BaseTransferActivity at the stock trading connection app.mTradegpNet and the stock
 * account app.gpAccountInfo; these two hooks are all it overrides.
 */
package com.sellalia.options.activity;

import com.sellalia.common.bean.AccountInfo;

import net.dramenia.trade.TradeNet;

/**
 * 股票银证转账：银行转证券、证券转银行两页，走股票交易连接。
 */
public class GPTransferActivity extends BaseTransferActivity {

    @Override
    protected TradeNet tradeNet() {
        return app.mTradegpNet;
    }

    @Override
    protected AccountInfo accountInfo() {
        return app.gpAccountInfo;
    }
}
