package com.sellalia.common.bean;

/**
 * 一根K线对应的均线值
 */
public class KLineMA {
    public int MA;           //均线值
    public boolean isShow;   //根数足够时才显示
}
