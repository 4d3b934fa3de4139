package com.sellalia.common.bean;

/**
 * 国债质押回购品种及其日期（pledged.cfg [国债_市场_天数]）
 */
public class HqPledgedBean {
    public String stockCode;        //代码
    public int market;              //市场
    public int dayPeriod;           //回购天数
    public String fristTradeDate;   //首次交易日 yyyyMMdd
    public String fristFinishDate;  //首次资金可用日
    public String endTradeDate;     //到期日
    public String endFinishDate;    //到账日
}
