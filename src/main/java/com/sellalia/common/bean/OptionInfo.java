/*
 * Holds the quote details of one held option contract for reminders: market, contract and
 * underlying codes and name, call or put type, strike and expiry date. toString lists every field
 * and quotes the string ones.
 */
package com.sellalia.common.bean;

/**
 * 持仓合约的行情信息（期权提醒用）
 */
public class OptionInfo {
    public int market;      //市场
    public String hydm;     //合约代码
    public String zqdm;     //标的代码
    public String zqmc;     //标的名称
    public int type;        //0认购 1认沽
    public double xqj;      //行权价
    public String dqDate;   //到期日 yyyyMMdd

    @Override
    public String toString() {
        return "OptionInfo{" +
                "market=" + market +
                ", hydm='" + hydm + '\'' +
                ", zqdm='" + zqdm + '\'' +
                ", zqmc='" + zqmc + '\'' +
                ", type=" + type +
                ", xqj=" + xqj +
                ", dqDate='" + dqDate + '\'' +
                '}';
    }
}
