package com.sellalia.common.bean;

/**
 * 本地记录的一笔当日成交（分时图上标注买卖点）
 */
public class HoldingStockResp {
    public int hsTradeType;    //1 买入，其它 卖出
    public String hsCjDate;    //成交日期
    public String hsCjTime;    //成交时间
    public String hsCbj;       //成交价
    public long hsCjl;         //成交量
}
