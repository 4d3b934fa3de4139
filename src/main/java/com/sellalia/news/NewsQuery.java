/*
 * Request body of the news list POST, serialized by Gson under these field names.
 */
package com.sellalia.news;

/**
 * 新闻列表查询条件：市场、代码、类型
 */
public class NewsQuery {
    public int market;
    public String code;
    public String zqdm;
    public int type;
}
