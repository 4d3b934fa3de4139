package com.sellalia.common.bean;

/**
 * 分时走势请求
 */
public class TrendBean {
    public String code;      //代码
    public byte market;      //市场
    public short startTime;  //起始时间，0 表示从开盘起
}
