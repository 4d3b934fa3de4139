package com.sellalia.common.bean;

/**
 * 除权信息
 */
public class QuanXiInfor {
    public String zqmc;  //证券名称
    public String data;  //除权数据
}
