/*
 * Carries one market's code-table reply: the market, its md5 tag, and the entries, in a list that
 * starts empty rather than null.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个市场的码表应答
 */
public class OblaTraResp {
    public int market;                                   //市场
    public String md5Flag;                               //码表 md5 标识
    public List<OblaTraItem> mDictList = new ArrayList<>();  //码表
}
