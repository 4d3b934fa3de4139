package com.sellalia.common.bean;

/**
 * 行情列表页配置
 */
public class StockCfgInfo {
    public String label;    //标题
    public int market;      //市场
    public int stockType;   //证券类型
    public int sortFiled;   //排序字段
}
