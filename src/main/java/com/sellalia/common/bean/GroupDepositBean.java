/*
 * Carries the account, market, shareholder account, combo identifiers, both legs and the order
 * quantity as public fields filled by the caller; nothing here validates them or sets defaults
 * beyond Java's null and zero.
 */
package com.sellalia.common.bean;

/**
 * 组合策略持仓查询 / 组合拆分请求
 */
public class GroupDepositBean {
    public String zjzh;         //资金账号
    public String passWord;     //交易密码
    public int market;          //交易市场
    public String gdzh;         //股东账号
    public int type;            //业务类型
    public String comboCode;    //组合策略代码
    public String comboId;      //组合编码
    public String LegCode1;     //第一腿合约代码
    public int LegDirect1;      //第一腿持仓方向
    public String LegCode2;
    public int LegDirect2;
    public String wtNum;        //委托数量

    @Override
    public String toString() {
        // passWord is the only field left out, so logging the bean does not print the password.
        return "GroupDepositBean{" +
                "zjzh='" + zjzh + '\'' +
                ", market=" + market +
                ", gdzh='" + gdzh + '\'' +
                ", type=" + type +
                ", comboCode='" + comboCode + '\'' +
                ", comboId='" + comboId + '\'' +
                ", LegCode1='" + LegCode1 + '\'' +
                ", LegDirect1=" + LegDirect1 +
                ", LegCode2='" + LegCode2 + '\'' +
                ", LegDirect2=" + LegDirect2 +
                ", wtNum='" + wtNum + '\'' +
                '}';
    }
}
