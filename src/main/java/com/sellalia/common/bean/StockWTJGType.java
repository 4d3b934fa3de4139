/*
 * Pairs a stock order price-type display name with the code sent for it.
 */
package com.sellalia.common.bean;

/**
 * 股票委托价格类型
 */
public class StockWTJGType {
    public String name;   //名称，如"限价"
    public String value;  //价格类型代码，如"-01"

    public StockWTJGType(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
