package com.sellalia.common.bean;

/**
 * 行情45应答（科创板/创业板盘后交易状态），由 Hq45Listener 回调
 */
public class Hq45Bean {
}
