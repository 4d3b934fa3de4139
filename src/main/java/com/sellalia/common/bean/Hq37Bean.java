package com.sellalia.common.bean;

/**
 * 行情37请求（盘口数据）
 */
public class Hq37Bean {
    public String zqdm;  //证券代码
    public byte market;  //市场
}
