package com.sellalia.common.bean;

/**
 * 修改密码请求
 */
public class ModfiyPwdBean {
    public String zjzh;      //资金账号
    public String tradePwd;  //交易密码
    public String pwd;       //原密码
    public String newPwd;    //新密码
    public int pwdType;      //密码类型
}
