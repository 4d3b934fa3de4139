/*
 * Describes one T-quote underlying and is reused as the T-quote request, in which date, startPos
 * and num choose the expiry and the slice of rows to fetch. It implements Serializable, so an
 * instance can go through Java serialization together with its ArrayList of expiry dates.
 */
package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * T型报价的一个标的（菜单项），也用作T型报价请求
 */
public class TypeTmenu implements Serializable {
    public byte market;                                //市场
    public String code;                                //标的代码
    public String name;                                //标的名称
    public double yesterday;                           //标的昨收价
    public double noterday;                            //标的前收价
    public List<Integer> dateList = new ArrayList<>(); //到期日列表 yyyyMMdd
    public int date;                                   //到期日
    public int startPos;                               //请求起始位置
    public int num;                                    //请求条数，-1 表示全部
}
