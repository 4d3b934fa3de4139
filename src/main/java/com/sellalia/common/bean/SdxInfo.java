package com.sellalia.common.bean;

/**
 * 适当性请求
 */
public class SdxInfo {
    public String zjzh;           //资金账号
    public String tradePwd;       //交易密码
    public String mutualValue;    //交互确认值
    public String ProtocalIndex;  //协议序号
}
