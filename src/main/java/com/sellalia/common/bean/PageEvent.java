/*
 * Event that switches the main page; it carries the main tab index and the second-level tab index.
 */
package com.sellalia.common.bean;

/**
 * 切换主页面标签的事件（EventBus）
 */
public class PageEvent {
    public int subIndex;        //主标签
    public int secondSubIndex;  //二级标签

    public PageEvent(int subIndex, int secondSubIndex) {
        this.subIndex = subIndex;
        this.secondSubIndex = secondSubIndex;
    }
}
