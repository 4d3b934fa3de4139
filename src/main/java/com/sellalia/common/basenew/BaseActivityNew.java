/*
 * Activity base that loads shared app config, reads the broker code, sets the layout and calls the
 * subclass hooks in a fixed order within onCreate. The broker code is read once from the app's ini
 * file and copied into netState. Every hook except getLayoutId has an empty default, and
 * showMessage shows a short toast for non-empty text.
 */
package com.sellalia.common.basenew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.TradeConfig;

/**
 * 新版页面基类。onCreate 中依次：设置布局、initData()、initLayout、initView/initViews、
 * initListener/initListeners、initData(Bundle)（控件已找到）；子类只覆写自己用到的钩子。
 */
public abstract class BaseActivityNew extends AppCompatActivity {
    protected QlMobileApp app;
    protected TradeConfig iniFile;
    protected Activity hostActivity;
    protected Activity activity;
    protected Context context;
    /** 券商代码（qlmobile.cfg [login] qsdm）；netState 为同一值，205 时走不申请存储权限的流程。 */
    protected int qsdm;
    protected int netState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        // Filled only when still null, so a value a subclass assigned earlier, such as in a field
        // initializer, is kept; hostActivity is always this.
        if (activity == null) {
            activity = this;
        }
        context = this;
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        // A missing key yields 0, which netState then also holds.
        qsdm = iniFile.getInt("login", "qsdm", 0);
        netState = qsdm;

        // The content view is set before any hook, so findViewById works from initView on;
        // initData() runs before initView, so views are not yet looked up there.
        setContentView(getLayoutId());
        initData();
        initLayout(savedInstanceState);
        initView();
        initViews();
        initListener();
        initListeners();
        initData(savedInstanceState);
    }

    //布局资源 id
    public abstract int getLayoutId();

    public void initData() {
    }

    public void initData(Bundle savedInstanceState) {
    }

    public void initLayout(Bundle savedInstanceState) {
    }

    public void initView() {
    }

    public void initViews() {
    }

    public void initListener() {
    }

    public void initListeners() {
    }

    /**
     * EventBus 事件；需要的子类覆写并加 @Subscribe。
     */
    public void onEvent(AppEvent event) {
    }

    /**
     * 提示信息；空文本不提示。
     */
    public void showMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
