/*
 * Request body for the watchlist upload: the codes travel as one comma-separated string.
 */
package com.sellalia.common.bean;

/**
 * 自选股上传请求
 */
public class ZxStockBean {
    public String codeList;  //自选代码串，如 "01600000,02000001,"
}
