/*
 * Runs a two-step stock trade login. The button checks that the account and password are filled,
 * connects the stock trade connection if needed and asks for its version. The version reply in
 * handleMessage triggers sendTradeLogin, and a later reply with arg1 of 1 runs finishLogin. The
 * typed account and password are kept in fields between these steps because the login request is
 * sent from the message handler, not from the click. Connection failures and error replies hide
 * the progress dialog, and the error replies also set app.isGpLogin to false.
 */
package com.sellalia.ui.qlmoni.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.zhdc.ui.activity.ZhdcStructureZuHeActivity;

/**
 * 股票交易登录: the stock login the broker dispatcher LoginForGPActivity opens. The account and
 * trade password log in to the stock trade server (app.mTradegpNet, net type 5); on success
 * app.isGpLogin is set and the page goes on by from_which_page as the options login does.
 */
public class QlMoNiLoginForGPActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The from_which_page extra; only 14 and 20 lead to another page after login, and any other
     * value just returns RESULT_OK.
     */
    private int fromPage = -1;
    private EditText accountEdit;
    private EditText pwdEdit;
    private Button loginButton;
    private String accountName;
    private String tradePassword;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_login_qq);
    }

    @Override
    protected void initView() {
        fromPage = getIntent().getIntExtra("from_which_page", -1);
        ((TextView) findViewById(R.id.tv_title)).setText("股票交易登录");
        ((TextView) findViewById(R.id.tv_type)).setText("账户类型(资金账号)");
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        // This shared login layout also has an auth-code row and a QQ area, which this stock login
        // hides.
        findViewById(R.id.rl_login_authcode).setVisibility(View.GONE);
        findViewById(R.id.layout_loginqq_on).setVisibility(View.GONE);
        // Prefills the account that finishLogin saved after the last successful login.
        String last = app.spUtils.getString("account_gp");
        if (!TextUtils.isEmpty(last)) {
            accountEdit.setText(last);
        }
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_back) {
            // Backing out reports RESULT_CANCELED, so the caller can tell it apart from a finished
            // login.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.tv_clear) {
            // Clears only the account field; the password is kept.
            accountEdit.setText("");
        } else if (id == R.id.btn_login_trade) {
            // Values are trimmed, so input of only spaces counts as empty below.
            accountName = accountEdit.getText().toString().trim();
            tradePassword = pwdEdit.getText().toString().trim();
            if (TextUtils.isEmpty(accountName)) {
                showToast("请输入账号");
                return;
            }
            if (TextUtils.isEmpty(tradePassword)) {
                showToast("请输入密码");
                return;
            }
            connectAndLogin();
        }
    }

    /**
     * 连接并登录: the version reply (146/0) asks for the login.
     */
    private void connectAndLogin() {
        showProgress("登录中，请稍侯...");
        // A missing or disconnected connection is rebuilt from the saved stock trade address list.
        if (app.mTradegpNet == null || !app.mTradegpNet.isConnected()) {
            app.initGpTradeNet(app.spUtils.getStringList("addr_trade_gp"));
        }
        // If rebuilding still leaves no connection, the progress dialog is closed and the login
        // stops here.
        if (app.mTradegpNet == null) {
            hideProgress();
            showToast("无股票交易连接地址");
            return;
        }
        // The handler must be set before the version request so that the reply reaches
        // handleMessage.
        app.mTradegpNet.setHandler(tradeListener);
        // The version request is sent only if the connection is up at this point.
        if (app.mTradegpNet.isConnected()) {
            app.mTradegpNet.requestVersion("20090514.01");
        }
    }

    /**
     * Called only from handleMessage after the version reply. It sends the account and password
     * captured at the click, together with the stored phone number, the device identifiers and the
     * app's own fields, with type 0, att 6 and market 0 fixed.
     */
    private void sendTradeLogin() {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = 0;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = accountName;
        loginBean.tradePwd = tradePassword;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = DeviceUtils.getIpAddress();
        loginBean.mac = DeviceUtils.getMacAddress(this);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = "V1.7.0.220(20210709)";
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        loginBean.fileVersion = app.fileVersion;
        app.mTradegpNet.login(loginBean);
    }

    /**
     * 登录成功后保存账号并按来源页面跳转
     */
    private void finishLogin() {
        // Stores the password on the shared account info and marks the stock login done before any
        // follow-up page opens. With from_which_page 14 the trade page opens at index 1. With 20,
        // ZhdcStructureZuHeActivity opens if app.isTradeLogin is already true; otherwise the QQ
        // login page opens, and it is also given from_which_page 20. In every case this page then
        // finishes with RESULT_OK.
        app.gpAccountInfo.mBasicInfo.PassWord = tradePassword;
        app.isGpLogin = true;
        app.spUtils.putString("account_gp", accountName);
        if (fromPage == 14) {
            Intent trade = new Intent();
            trade.setClassName(this, "com.sellalia.main.activity.TradeActivity");
            trade.putExtra("trade_index", 1);
            startActivity(trade);
        } else if (fromPage == 20 && app.isTradeLogin) {
            startActivity(new Intent(this, ZhdcStructureZuHeActivity.class));
        } else if (fromPage == 20) {
            Intent qq = new Intent();
            qq.setClassName(this, "com.sellalia.login.LoginForQQActivity");
            qq.putExtra("from_which_page", 20);
            startActivity(qq);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void handleMessage(Message msg) {
        // 204 only shows a connection error. 106 and 102 are both handled as failures: they clear
        // app.isGpLogin and show the message text when it is a String. For 100, arg2 146 with arg1
        // 0 sends the login, and any other 100 reply with arg1 1 completes it.
        switch (msg.what) {
            case 204:
                hideProgress();
                showToast("连接交易服务器失败!");
                break;
            case 106:
            case 102:
                hideProgress();
                app.isGpLogin = false;
                if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                break;
            case 100:
                // The progress dialog stays up after the version reply because the login request
                // is still pending.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    sendTradeLogin();
                } else if (msg.arg1 == 1) {
                    hideProgress();
                    finishLogin();
                }
                break;
            default:
                break;
        }
    }
}
