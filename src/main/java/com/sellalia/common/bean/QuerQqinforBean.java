package com.sellalia.common.bean;

/**
 * 期权合约信息查询请求
 */
public class QuerQqinforBean {
    public String zjzh;        //资金账号
    public String tradePwd;    //交易密码
    public int market;         //交易市场
    public String gdzh;        //股东账号
    public String hydm;        //合约代码
    public String hymc;        //合约名称
    public String contractID;  //合约编码
}
