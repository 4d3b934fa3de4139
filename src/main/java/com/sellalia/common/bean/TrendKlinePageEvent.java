package com.sellalia.common.bean;

/**
 * 走势/K线页选中标签的事件（EventBus 粘性事件）：0 分时，1 日K，2 周K，3 月K，4 年K，5 更多（分钟K，带名称），6 设置
 */
public class TrendKlinePageEvent {
    public int subIndex;       //标签
    public String klineName;   //分钟K线名称，如"5分钟"

    public TrendKlinePageEvent(int subIndex) {
        this.subIndex = subIndex;
    }

    public TrendKlinePageEvent(int subIndex, String klineName) {
        this.subIndex = subIndex;
        this.klineName = klineName;
    }
}
