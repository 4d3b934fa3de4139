/*
 * Intraday trend reply: the requesting page id, market and code, and one TrendInfo per minute, in
 * a list that starts empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;

/**
 * 分时走势数据
 */
public class TrendData {
    public int pageId;                                        //请求页面标识
    public byte market;                                       //市场
    public String zqdm;                                       //代码
    public ArrayList<TrendInfo> mTrendInfos = new ArrayList<>();  //每分钟数据
}
