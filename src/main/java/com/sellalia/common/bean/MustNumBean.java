package com.sellalia.common.bean;

/**
 * 最大可委托数量应答
 */
public class MustNumBean {
    public byte mPageId;  //请求时带的页面标识（21 买开，22 卖开）
    public String num;    //最大可委托数量
}
