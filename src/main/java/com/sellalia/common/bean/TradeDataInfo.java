package com.sellalia.common.bean;

/**
 * 保存交易的一些信息（QlMobileApp.trade）
 */
public class TradeDataInfo {
}
