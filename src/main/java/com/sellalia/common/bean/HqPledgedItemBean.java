package com.sellalia.common.bean;

/**
 * 质押回购盘口的一项（pledged.cfg 中的一行）
 */
public class HqPledgedItemBean {
    public String name;   //名称
    public int type;      //项目类型
    public String value;  //显示的值
}
