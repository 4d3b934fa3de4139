/*
 * Ex-rights data reply: the requesting page id and its entries, in a list that starts empty.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 权息数据应答
 */
public class QuanXiList {
    public int pageId;  //请求页面标识
    public List<QuanXiInfor> list = new ArrayList<>();  //证券简称与除权日期 yyyyMMdd
}
