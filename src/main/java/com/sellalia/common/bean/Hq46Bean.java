package com.sellalia.common.bean;

/**
 * 行情46应答（科创板/创业板盘后交易状态），由 Hq46Listener 回调
 */
public class Hq46Bean {
}
