/*
 * Shows the "more news" web page from the config, with the title 新闻 and a back button that
 * finishes the activity.
 */
package com.sellalia.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 新闻列表：新闻地址（qlmobile.cfg [home] newsMoreUrl）的网页
 */
public class NewsTitlesActivity extends BaseActivity {

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        // Shares its layout with NewsDetailActivity, so the layout must keep tv_title, tv_back and
        // wv_news.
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
        ((WebView) findViewById(R.id.wv_news)).loadUrl(app.mConfigInfo.getNewsMoreUrl());
    }
}
