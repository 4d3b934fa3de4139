package com.sellalia.common.bean;

/**
 * 码表中的一个证券
 */
public class OblaTraItem {
    public int market;           //市场
    public String zqdm;          //证券代码
    public String zqmc;          //证券名称
    public int zqlb;             //证券类别
    public String zj_realZqdm;   //真实代码（市场23用）
    public String subMatter;     //标的名称
    public String subMatter_dm;  //标的代码
}
