/*
 * Holds one displayed quote value with its text and color ids; the text defaults to empty, and the
 * background and comparison flag both default to -1.
 */
package com.sellalia.common.bean;

/**
 * 一个行情数据项：显示文字及其颜色
 */
public class StockItemData {
    public String stockItem = "";   //显示文字
    public int colorId;             //文字颜色
    public int bgColorId = -1;      //背景颜色，-1 表示不设置
    public int compareFlag = -1;    //与基准价比较：0 上涨，-2 下跌，-1 持平

    public StockItemData() {
    }

    public StockItemData(int colorId) {
        this.colorId = colorId;
    }

    public StockItemData(String stockItem, int colorId) {
        this.stockItem = stockItem;
        this.colorId = colorId;
    }
}
