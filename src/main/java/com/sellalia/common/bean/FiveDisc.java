/*
 * Groups one order-book level's label, price and volume, all set together by the single
 * constructor.
 */
package com.sellalia.common.bean;

/**
 * 五档盘口中的一档
 */
public class FiveDisc {
    public String label;          //买1..卖5
    public StockItemData price;   //价格
    public String volume;         //数量

    public FiveDisc(String label, StockItemData price, String volume) {
        this.label = label;
        this.price = price;
        this.volume = volume;
    }
}
