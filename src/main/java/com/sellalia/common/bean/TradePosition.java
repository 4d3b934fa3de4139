package com.sellalia.common.bean;

/**
 * 期权持仓查询请求
 */
public class TradePosition {
    public String zjzh;      //资金账号
    public String tradePwd;  //交易密码
    public int flag;         //查询标志
}
