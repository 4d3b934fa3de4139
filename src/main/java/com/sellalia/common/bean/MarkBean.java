package com.sellalia.common.bean;

/**
 * 风险揭示确认留痕
 */
public class MarkBean {
    public String account;      //资金账号
    public String password;     //交易密码
    public String mutualValue;  //确认结果
    public String riskMark;     //风险揭示内容
    public String elecSign;     //电子签名标记
}
