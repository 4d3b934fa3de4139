package com.sellalia.common.bean;

/**
 * K线绘制区的价格范围
 */
public class KLineDrawInfo {
    public float minX;  //最低价
    public float maxX;  //最高价
}
