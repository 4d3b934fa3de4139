package com.sellalia.common.bean;

/**
 * 最大可委托数量查询请求
 */
public class QuMaxAmount {
    public String zjzh;      //资金账号
    public String tradePwd;  //交易密码
    public int market;       //交易市场
    public String gdzh;      //股东账号
    public String hydm;      //合约代码
    public int mmlb;         //买卖类别
    public int bdFlag;       //备兑标志
    public int jglb;         //价格类别
    public int fokFlag;      //FOK 标志
    public String wtPrice;   //委托价格
}
