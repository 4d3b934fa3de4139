/*
 * Trade-detail reply: the requesting page id plus the detail records, in a list that starts empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 成交明细应答
 */
public class QQDetailList {
    public int pagerId;                                        //请求页面标识
    public List<QQDetailResponse> qqDetails = new ArrayList<>();  //成交明细
}
