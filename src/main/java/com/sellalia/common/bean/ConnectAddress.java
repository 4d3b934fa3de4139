package com.sellalia.common.bean;

/**
 * 当前连接的服务器地址
 */
public class ConnectAddress {
    public String qqAddress;  //当前连接的期权交易地址（addr_trade_qq 中的一项）
}
