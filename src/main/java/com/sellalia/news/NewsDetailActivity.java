/*
 * Shows one news item as a web page: the news address from the config, with the id from the
 * "bh_name" extra added as an "id" query parameter.
 */
package com.sellalia.news;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 一条新闻：新闻地址（qlmobile.cfg [home] newsUrl）带上新闻编号（extra "bh_name"）的网页
 */
public class NewsDetailActivity extends BaseActivity {

    private String newsId;

    @Override
    protected void readIntentExtras() {
        newsId = getIntent().getStringExtra("bh_name");
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_news);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText("新闻");
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing extra gives an empty id; appendQueryParameter encodes the value and keeps any
        // query the address already has, adding id after it.
        String url = Uri.parse(app.mConfigInfo.getNewsUrl()).buildUpon()
                .appendQueryParameter("id", newsId == null ? "" : newsId).build().toString();
        ((WebView) findViewById(R.id.wv_news)).loadUrl(url);
    }
}
