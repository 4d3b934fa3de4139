/*
 * Holds the candlestick chart settings: period, period position, extremum marking, price
 * adjustment mode, and the moving-average day list for each period. Each list field is filled from
 * defaultOpenItems, so every new instance starts with 5, 10 and 20 in all eight lists. The
 * three-argument constructor sets only period, position and name, and leaves the other fields at
 * their defaults. toString prints every field.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K线设置（以 Gson 存为 k_setingdata，首次启动时写入默认值）；也用作"更多"菜单中的分钟周期项
 */
public class KlineSetingInfor {
    public String name;                  //周期名称，如"5分钟"
    public int period = 1;               //周期 1日 2周 3月 4五分钟 5六十分钟 6十五分钟 7三十分钟 12年
    /**
     * The two codings differ: the default daily setting is period 1 but position 4, and nothing
     * here checks that a given pair matches.
     */
    public int periodPositon = 4;        //周期位置 0五分钟 1十五分钟 2三十分钟 3六十分钟 4日 5周 6月 7年
    public String isSetingPoint = "1";   //是否标注最高最低价 "1"是 "0"否
    public String powerType = "0";       //复权方式 "0" "1" "2"

    //各周期显示的均线（天数）
    public List<String> openItemListDay = defaultOpenItems();
    public List<String> openItemListWeek = defaultOpenItems();
    public List<String> openItemListMonth = defaultOpenItems();
    public List<String> openItemListYear = defaultOpenItems();
    public List<String> openItemList5Minute = defaultOpenItems();
    public List<String> openItemList15Minute = defaultOpenItems();
    public List<String> openItemList30Minute = defaultOpenItems();
    public List<String> openItemList60Minute = defaultOpenItems();

    public KlineSetingInfor() {
    }

    public KlineSetingInfor(int period, int periodPositon, String name) {
        this.period = period;
        this.periodPositon = periodPositon;
        this.name = name;
    }

    /**
     * Builds a new mutable ArrayList on each call, so adding to or removing from one period's list
     * does not change another list or another instance; Arrays.asList alone would give a
     * fixed-size list.
     */
    private static List<String> defaultOpenItems() {
        return new ArrayList<>(Arrays.asList("5", "10", "20"));
    }

    @Override
    public String toString() {
        return "KlineSetingInfor{" +
                "name='" + name + '\'' +
                ", period=" + period +
                ", periodPositon=" + periodPositon +
                ", isSetingPoint='" + isSetingPoint + '\'' +
                ", powerType='" + powerType + '\'' +
                ", openItemListDay=" + openItemListDay +
                ", openItemListWeek=" + openItemListWeek +
                ", openItemListMonth=" + openItemListMonth +
                ", openItemListYear=" + openItemListYear +
                ", openItemList5Minute=" + openItemList5Minute +
                ", openItemList15Minute=" + openItemList15Minute +
                ", openItemList30Minute=" + openItemList30Minute +
                ", openItemList60Minute=" + openItemList60Minute +
                '}';
    }
}
