package com.sellalia.common.bean;

/**
 * 期权交易登录请求（同时以 Gson 存为 qqlogin_info，交易密码与认证口令不存）
 */
public class TradeLoginBean {
    public int type;            //账号类型
    public int att;
    public int market;
    public String account;      //账号
    public transient String tradePwd;     //交易密码
    public String phone;        //手机号
    public String ip;
    public String mac;
    public String imei;
    public String imsi;
    public String iccid;
    public String lineNumber;
    public String version;      //版本号
    public String code_yyb;     //营业部代码
    public String phoneOs;      //机型,系统版本
    public int safeType;        //认证方式
    public transient String safePwd;      //认证口令
    public String fileVersion;  //配置文件版本号
}
