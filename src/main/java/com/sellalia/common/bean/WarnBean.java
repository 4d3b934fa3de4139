package com.sellalia.common.bean;

/**
 * 风险警示查询请求
 */
public class WarnBean {
    public String zjzh;  //资金账号
    public String Pwd;   //交易密码
    public int market;   //市场
    public String zqdm;  //证券代码
    public int mmlb;     //买卖类别 1买 2卖
}
