/*
 * Login screen for futures trading. initViews looks up the views. initData sets the title and
 * creates the LoginPresenter, which runs the login and calls back through the LoginView methods.
 * LoginFutures hands control to the presenter. The presenter reads the form through
 * buildLoginRequest and then reports back here: it shows progress, shows an error, dismisses the
 * loading dialog or opens the main futures screen. Pause and resume are passed on to the
 * presenter.
 */
package com.sellalia.futures.trade.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import core.module.futures.trade.presenter.LoginPresenter;
import app.orderquery.request.OrderCancelRequest;
import core.module.futures.trade.view.LoginView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.DeviceUtils;

public class QLFuturesLoginActivity extends BaseActivity implements LoginView {

    private TextView titleView;
    private LoginPresenter presenter = null;
    private EditText userEdit;
    private EditText pwdEdit;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_qh);
    }

    @Override
    protected void initExtras() {

    }

    @Override
    protected void initData() {
        titleView.setText("期货交易登陆");
        presenter = new LoginPresenter(this);
        // 调试模式下预填测试账号
        if (app.getIsDebug()) {
            userEdit.setText("DEBUG_USER");
            pwdEdit.setText("DEBUG_PASSWORD");
        }
    }

    @Override
    protected void initViews() {
        titleView = findViewById(R.id.tv_title);
        userEdit = findViewById(R.id.et_user);
        pwdEdit = findViewById(R.id.et_pwd);
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    public void handleMessage(Message msg) {

    }

    public void LoginFutures(View v) {
        presenter.login();
    }

    @Override
    public void showLoginProgress() {
        showLoading("登录中，请稍侯...");
    }

    @Override
    public void showError(String message) {
        showToast(message);
    }

    @Override
    public void navigateToMain() {
        // Passes sub_index 4 to the main screen and finishes, so going back from there does not
        // return to the login form.
        Intent intent = new Intent(context, QLFuturesMainActivity.class);
        intent.putExtra("sub_index", 4);
        startActivity(intent);
        finish();
    }

    @Override
    public void dismissLoading() {
        hideLoading();
    }

    @Override
    public OrderCancelRequest buildLoginRequest() {
        OrderCancelRequest request = new OrderCancelRequest();
        request.defaultAccount = userEdit.getText().toString().trim();
        request.stockCode = pwdEdit.getText().toString().trim();
        request.price = DeviceUtils.getDeviceId();
        request.quantity = DeviceUtils.getVersionName(this);
        request.remark = "V1.7.0.220(20210709)";
        return request;
    }

    @Override
    protected void onPause() {
        super.onPause();
        presenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }
}
