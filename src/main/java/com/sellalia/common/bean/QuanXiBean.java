/*
 * Request for the ex-rights data of one code in one market.
 */
package com.sellalia.common.bean;

/**
 * 权息数据请求
 */
public class QuanXiBean {
    public String code;            //代码
    public byte market;            //市场
    public int type;
    public int isReturnLastDate;   //1 返回最后日期
}
