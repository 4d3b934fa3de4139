package com.sellalia.common.bean;

/**
 * 委托下单请求
 */
public class OrderBean {
    public String zjzh;      //资金账号
    public String tradePwd;  //交易密码
    public int market;       //交易市场 1沪 2深
    public String gdzh;      //股东账号
    public String hydm;      //合约 / 证券代码
    public int zqType;       //证券类别
    public int mmlb;         //买卖类别
    public int kpcFlag;      //开平仓标志
    public int bdFlag;       //备兑标志
    public int jglb;         //价格类别
    public int fokFlag;      //FOK 标志
    public String wtPrice;   //委托价格
    public int wtNum;        //委托数量
    public String ComboId;   //组合编码
}
