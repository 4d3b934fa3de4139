/*
 * One element of the JSON array that the news list reply is parsed into, matched by field name.
 */
package com.sellalia.news;

/**
 * 新闻标题
 */
public class NewsTitle {
    public String newsId;
    public String title;
    public String date;
}
