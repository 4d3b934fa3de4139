package com.sellalia.news;

import java.util.List;

/**
 * 显示新闻列表的页面
 */
public interface NewsView {
    /**
     * 新闻标题到达（主线程）
     */
    void showNews(List<NewsTitle> newsTitles);

    /**
     * 要查询的新闻，null 时不查询
     */
    NewsQuery getNewsQuery();
}
