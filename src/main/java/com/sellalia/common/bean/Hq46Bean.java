package com.sellalia.common.bean;

/**
 * 行情46应答（科创板/创业板个股的盘后交易），由 Hq46Listener 回调；出错时为空对象（zqdm 为 null）
 */
public class Hq46Bean {
    public String zqdm;          //代码
    public int market;           //市场
    public int status = -1;      //盘后交易状态 0 未开始，1 交易中，2 已结束
    public int price;            //盘后成交价（收盘价）
    public long buyAmount;       //买入申报量
    public long sellAmount;      //卖出申报量
    public long volume;          //盘后成交量
    public String amount;        //盘后成交额
}
