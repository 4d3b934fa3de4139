package com.sellalia.common.bean;

/**
 * 行情登录参数
 */
public class HqLoginInfo {
    public String passport;  //通行证(sjtxz)
    public int qsdm;         //券商代码
    public String version;   //版本号
}
