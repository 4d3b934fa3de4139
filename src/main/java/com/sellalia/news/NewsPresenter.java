/*
 * Fetches the news titles for the query the view gives, posting it as JSON to the configured news
 * address and parsing the reply into NewsTitle objects. Every reply, including failed or
 * unparsable ones, is passed to deliver(). deliver() hands the list to the view on the main thread
 * only if the view is still attached and not paused.
 */
package com.sellalia.news;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.net.http.NetworkManager;
import app.core.net.http.ResponseCallback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BasePresenter;
import com.sellalia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 个股新闻：按页面给出的 NewsQuery 以 JSON POST 到新闻地址（qlmobile.cfg [home] newsUrl），
 * 应答为新闻标题数组 [{newsId,title,date}]，在主线程交给页面；detach 后或暂停时到达的应答丢弃。
 */
public class NewsPresenter<T extends NewsView> extends BasePresenter {

    private static final String TAG = "NewsPresenter";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private T view;
    /**
     * Holds the view passed in; view is non-null only between attach() and detach().
     */
    private final T target;

    public NewsPresenter(T view) {
        this.target = view;
    }

    public void attach() {
        view = target;
    }

    public void detach() {
        view = null;
    }

    public void loadNews() {
        // Without an attached view, a query or a news address, nothing is sent and showNews is not
        // called.
        if (view == null) {
            return;
        }
        NewsQuery query = view.getNewsQuery();
        String url = QlMobileApp.getInstance().mConfigInfo.getNewsUrl();
        if (query == null || TextUtils.isEmpty(url)) {
            return;
        }
        NetworkManager.getInstance().post(url, new Gson().toJson(query), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                List<NewsTitle> titles;
                try {
                    titles = new Gson().fromJson(response, new TypeToken<List<NewsTitle>>() {
                    }.getType());
                } catch (Exception e) {
                    Logger.logInfo(TAG, "新闻列表解析失败:" + e);
                    titles = null;
                }
                // A parse error, or a "null" response that Gson turns into null, yields an empty
                // list, so showNews never receives null.
                deliver(titles == null ? new ArrayList<NewsTitle>() : titles);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.logInfo(TAG, "新闻列表请求失败:" + throwable);
                deliver(new ArrayList<NewsTitle>());
            }
        });
    }

    private void deliver(final List<NewsTitle> titles) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when the reply arrives, so a detach or pause
                // in between drops the list.
                if (view != null && !paused) {
                    view.showNews(titles);
                }
            }
        });
    }
}
