/*
 * Quote-list reply holding StockInfo entries, in a list that starts empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情列表应答
 */
public class StockListData {
    public List<StockInfo> mStockInfos = new ArrayList<>();
}
