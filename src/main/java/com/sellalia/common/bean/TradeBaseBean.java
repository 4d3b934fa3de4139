package com.sellalia.common.bean;

/**
 * 只带资金账号和密码的交易请求
 */
public class TradeBaseBean {
    public String zjzh;      //资金账号
    public String tradePwd;  //交易密码
}
