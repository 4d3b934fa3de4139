package com.sellalia.common.bean;

/**
 * K线请求
 */
public class KLineBean {
    public String code;    //代码
    public byte market;    //市场
    public byte period;    //周期 1日 2周 3月 4五分钟 5六十分钟 6十五分钟 7三十分钟 12年
    public int num;        //请求根数
    public int lastdate;   //从该日期往前取，0 表示最新
}
