package com.sellalia.common.bean;

/**
 * 一根K线
 */
public class KLineInfo {
    public int time;               //日期 yyyyMMdd（分钟线 yyMMddHHmm，按无符号数读）
    public int open;               //开盘
    public int high;               //最高
    public int low;                //最低
    public int close;              //收盘
    public int yesterday;          //昨收
    public int jsj;                //结算价
    public long volume;            //成交量
    public long volume_s;          //成交量（K线副图所画）
    public long amount;            //成交额
    public long ccl;               //持仓量
    public boolean isFirstKLine;   //是否为第一根
}
