/*
 * Quote reply sent to the page; -1 values mark missing data.
 */
package com.sellalia.yun.bean;

/**
 * 行情报价
 */
public class YunHqBean {
    public String now;
    public int holdCount;
    public int available;
}
