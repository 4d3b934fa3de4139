package com.sellalia.common.bean;

/**
 * 分时走势中的一分钟
 */
public class TrendInfo {
    public String hqTime;          //时间 HH:mm
    public int hqTimeInt;          //时间（分钟数）
    public int sjc;                //与下一分钟的时间差
    public int now;                //价格
    public int average;            //均价
    public long volume;            //本分钟成交量
    public long amount;            //本分钟成交额
    public long totalVolume;       //截至本分钟的累计成交量
    public long totalAmount;       //截至本分钟的累计成交额
    public long ccl;               //持仓量
    public int lb;                 //量比
    public double ZLDX_DDX;        //分时主力
    public float pointX;           //绘制位置
    public float pointY;
    public int toadydealState;     //当日成交状态 0无 1买入 2卖出 3买卖都有
    public long toadayDealVol;     //当日成交量（买卖都有时为买减卖）
}
