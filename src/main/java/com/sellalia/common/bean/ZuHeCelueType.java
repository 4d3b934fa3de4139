package com.sellalia.common.bean;

/**
 * 组合策略类型
 */
public class ZuHeCelueType {
    public String comboCode;  //组合策略代码
    public String comboName;  //组合策略名称
}
