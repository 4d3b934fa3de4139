package com.sellalia.common.bean;

/**
 * 股票交易基础请求
 */
public class StockBaseBean {
    public String zjzh;  //资金账号
    public String Pwd;   //交易密码
}
