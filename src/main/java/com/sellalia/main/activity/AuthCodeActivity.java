/*
 * Phone verification screen. Both the send-code button and the confirm button pass the typed phone
 * number and code to PhoneBindHelper, with a flag telling whether this is the send step. Replies
 * come back through this activity's handler. The helper's handleMessage returns true on a
 * successful binding, which ends the page with RESULT_OK. The helper is released in onDestroy.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import core.module.common.net.PhoneBindHelper;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;

/**
 * 交易登录前校验手机号（qlmobile.cfg [SmsSwitch] switch=1 且尚未关联手机号时由登录页打开）：
 * 认证服务器发来短信验证码，以验证码关联手机号，成功后存为 pref "phone" 并返回 RESULT_OK；
 * 返回键为 RESULT_CANCELED。
 */
public class AuthCodeActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText codeEdit;
    private PhoneBindHelper bindHelper;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_auth_code);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.optlogin_auth_title);
        phoneEdit = findViewById(R.id.et_auth_phone);
        codeEdit = findViewById(R.id.et_auth_code);
        bindHelper = new PhoneBindHelper(this, this, handler);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_auth_send).setOnClickListener(this);
        findViewById(R.id.btn_auth_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Every click other than back reaches here; the flag is true only for the send button, so
        // the confirm button submits with false. Both fields are trimmed first.
        bindHelper.submit(phoneEdit.getText().toString().trim(), codeEdit.getText().toString().trim(), v.getId() == R.id.tv_auth_send);
    }

    @Override
    public void handleMessage(Message msg) {
        // Only a true result closes the page; every other message leaves it open for another try.
        if (bindHelper.handleMessage(msg)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        bindHelper.release();
        super.onDestroy();
    }
}
