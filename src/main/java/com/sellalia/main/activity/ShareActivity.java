/*
 * Static share page whose only behavior is a back button that finishes the activity and a fixed
 * title. initView looks the two views up, and initText and initListener then use them.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

public class ShareActivity extends BaseActivity {

    private TextView backView;
    private TextView titleView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_share);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initText() {
        // Depends on titleView from initView, so initView must run first.
        titleView.setText("二维码分享");
    }

    @Override
    protected void initView() {
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {

    }
}
