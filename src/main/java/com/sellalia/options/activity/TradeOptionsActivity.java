package com.sellalia.options.activity;

import com.sellalia.main.activity.TradeActivity;

/**
 * SDK 的 PAGE_TRADE_QQ 打开的期权交易页：与 TradeActivity 同一页面（期权交易首页）。
 */
public class TradeOptionsActivity extends TradeActivity {
}
