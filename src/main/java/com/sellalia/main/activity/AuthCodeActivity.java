package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import core.module.common.net.PhoneBindHelper;
import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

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
    private HqNet certNet;
    private String phone;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_auth_code);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.optlogin_auth_title);
        phoneEdit = findViewById(R.id.et_auth_phone);
        codeEdit = findViewById(R.id.et_auth_code);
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
        String input = phoneEdit.getText().toString().trim();
        if (!input.matches("1\\d{10}")) {
            showToast(getString(R.string.phone_invalid));
            return;
        }
        certNet = ConnectionManager.getInstance().connectCert();
        certNet.setHandler(handler);
        if (v.getId() == R.id.tv_auth_send) {
            PhoneBindHelper.sendCode(certNet, input);
        } else {
            String code = codeEdit.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                showToast(getString(R.string.phone_code_empty));
                return;
            }
            phone = input;
            PhoneBindHelper.bind(certNet, app.spUtils.getString("sjtxz"), iniFile.getInt("login", "qsdm", 0), input, code);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == -100) {
            showToast("连接认证服务器失败");
        } else if (msg.what == 102 && (msg.arg1 == HqProtocol.SUB_PHONE_CODE || msg.arg1 == HqProtocol.SUB_PHONE_BIND)) {
            showToast((String) msg.obj);
        } else if (msg.what == 100 && msg.arg1 == HqProtocol.SUB_PHONE_CODE) {
            showToast(getString(R.string.phone_code_sent));
        } else if (msg.what == 100 && msg.arg1 == HqProtocol.SUB_PHONE_BIND) {
            app.spUtils.putString("phone", phone);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (certNet != null && certNet.getHandler() == handler) {
            certNet.setHandler(null);
        }
        super.onDestroy();
    }
}
