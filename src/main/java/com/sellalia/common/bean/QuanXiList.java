package com.sellalia.common.bean;

/**
 * 权息数据应答
 */
public class QuanXiList {
    public int pageId;  //请求页面标识
}
