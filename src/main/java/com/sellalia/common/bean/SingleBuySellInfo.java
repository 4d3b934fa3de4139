/*
 * Describes one order-book level for display: a label key, a styled price, a volume string, and
 * two optional extra fields.
 */
package com.sellalia.common.bean;

/**
 * 买卖盘中的一档
 */
public class SingleBuySellInfo {
    public String key;            //买1..卖5
    public StockItemData value;   //价格
    public String value2;         //数量
    public String value3;
    public StockItemData value4;

    public SingleBuySellInfo(String key, StockItemData value, String value2) {
        this.key = key;
        this.value = value;
        this.value2 = value2;
    }

    /**
     * Calls the three-argument constructor, then fills value3 and value4, which otherwise stay
     * null.
     */
    public SingleBuySellInfo(String key, StockItemData value, String value2, String value3, StockItemData value4) {
        this(key, value, value2);
        this.value3 = value3;
        this.value4 = value4;
    }
}
