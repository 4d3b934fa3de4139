/*
 * An event with two shapes: a stock with a selected flag, or a type with data. Each constructor
 * leaves the other pair at Java defaults, so a stock event has type 0 and null data.
 */
package com.sellalia.common.app;

import com.sellalia.common.bean.StockInfo;

/**
 * 行情事件，经 EventBus 分发。选中合约时带 stock（合约行情）与 selected；
 * 行情连接状态变化时带 type 与 data（如 type 3、data "DisconnectQQSucceed"）。
 */
public class QuoteEvent {
    /**
     * stock and selected are public and can be changed, unlike type and data.
     */
    public StockInfo stock;
    public boolean selected;
    private int type;
    private Object data;

    public QuoteEvent(StockInfo stock, boolean selected) {
        this.stock = stock;
        this.selected = selected;
    }

    public QuoteEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
