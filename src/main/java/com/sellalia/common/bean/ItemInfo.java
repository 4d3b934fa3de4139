/*
 * Describes one row of the option reminder list: whether it is a title row, its text, and whether
 * that text is highlighted.
 */
package com.sellalia.common.bean;

/**
 * 期权提醒列表中的一行（标题行或内容行）
 */
public class ItemInfo {
    public boolean isTitle;      //是否为标题行
    public String label;         //显示文字
    public boolean isHighlight;  //是否突出显示（标题行、认购合约）

    public ItemInfo(boolean isTitle, String label, boolean isHighlight) {
        this.isTitle = isTitle;
        this.label = label;
        this.isHighlight = isHighlight;
    }
}
