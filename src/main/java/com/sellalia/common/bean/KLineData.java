package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * K线数据（也以 Gson 在 K线视图之间传递）
 */
public class KLineData {
    public int pagerId;                                      //请求页面标识
    public List<KLineInfo> mKLineInfos = new ArrayList<>();  //K线，时间从早到晚
}
