package com.sellalia.common.bean;

/**
 * 分笔成交明细请求
 */
public class QQDetailBean {
    public String code;       //代码
    public byte market;       //市场
    public short requestLen;  //请求条数
}
