package com.sellalia.common.constant;

/**
 * 行情常量
 */
public class HqConstants {
    /** 代码查询的市场：沪、深（股票代码查询） */
    public static final byte[] QUERY_TYPE = {1, 2};
}
