/*
 * One position sent to the page as JSON; holdCount and available start at -1 and stay so when no
 * counts were found.
 */
package com.sellalia.yun.bean;

/**
 * 持仓
 */
public class HoldPostionBean {
    public String fundAccount;
    public String stockAccount;
    public int exchange;
    public String commodityCode = "";
    public String commodityName = "";
    public String commoditySubName = "";
    public int positionKind;
    public int holdCount = -1;
    public int available = -1;
    public int isCovered = 0;
}
