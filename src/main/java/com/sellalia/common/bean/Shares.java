/*
 * Holds one shareholder account that belongs to a trading account.
 */
package com.sellalia.common.bean;

/**
 * 账号下的一个股东账号
 */
public class Shares {
    public String shaName;  //股东账号
}
