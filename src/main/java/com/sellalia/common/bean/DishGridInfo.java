/*
 * Holds one cell's label and value; the no-arg constructor leaves every field null or zero for
 * later assignment.
 */
package com.sellalia.common.bean;

/**
 * 盘口表格中的一格
 */
public class DishGridInfo {
    public String label;          //名称
    public StockItemData value;   //数值
    public int index;             //行情字段id
    public String text;           //直接显示的文字

    public DishGridInfo() {
    }

    public DishGridInfo(String label, StockItemData value) {
        this.label = label;
        this.value = value;
    }
}
