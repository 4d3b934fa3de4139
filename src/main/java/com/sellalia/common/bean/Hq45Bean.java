package com.sellalia.common.bean;

/**
 * 行情45应答（科创板/创业板盘后交易状态），由 Hq45Listener 回调。
 * 状态：0 未开始，1 交易中，2 已结束；-1 应答中没有该市场
 */
public class Hq45Bean {
    public int kcbStatus = -1;   //科创板（市场 1）
    public int cybStatus = -1;   //创业板（市场 2）
}
