package com.sellalia.common.bean;

/**
 * 股票持仓查询请求
 */
public class StockPos {
    public String zjzh;  //资金账号
    public String Pwd;   //交易密码
    public int market;   //市场
    public int start;    //起始位置
    public int num;      //请求条数
}
