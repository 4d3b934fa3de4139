/*
 * Shows an About screen built at runtime: initData fills contentLayout with one TextView per line
 * of text and picks extra contact lines by the stored qsdm value. The build-number line is a
 * hidden trigger. Six taps on it within 100 seconds open a key prompt. A matching key leads to a
 * dialog that rewrites the stored QQ and GP trade addresses and restarts both trade connections,
 * while a wrong key shows a thanks dialog. initData writes into tvTitle and contentLayout, so
 * initView must have bound them first.
 */
package com.sellalia.main.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import base.app.ui.common.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvBack;
    private LinearLayout contentLayout;

    /**
     * Theme text colour read once in initData and applied to every generated line.
     */
    private int textColor;
    /**
     * Time in milliseconds of the first counted tap on the build line; 0 means no tap series is
     * running.
     */
    private long lastClickTime = 0;
    /**
     * Taps counted in the current series; reset to 0 together with lastClickTime once the key
     * prompt opens.
     */
    private long count = 0;

    @Override
    protected void initData() {
        tvTitle.setText("关于我们");

        textColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
        // qsdm defaults to 0 when no login value is stored, which matches neither branch below, so
        // only the three base lines are shown.
        int qsdm = sharedPrefs.readInt("login", "qsdm", 0);
        ArrayList<String> lsAbout = new ArrayList<>();
        lsAbout.add(getString(R.string.ql_about_name));
        lsAbout.add("内部版本号:V1.7.0.220 B009-245(20210709)");
        lsAbout.add(getString(R.string.ql_company));
        if (qsdm == 64) {
            lsAbout.add("服务热线：00000");
            lsAbout.add("示例券商官网：wap.broker.example");
        }
        if (qsdm == 220) {
            lsAbout.add("服务热线：400-000-0000");
        }
        for (String str : lsAbout) {
            TextView mTextView = new TextView(this);
            mTextView.setText(str);
            mTextView.setTextSize(16);
            mTextView.setTextColor(textColor);
            mTextView.setPadding(20, 20, 0, 0);
            contentLayout.addView(mTextView);
            // The tap trigger is attached by matching the exact text added above, so the two
            // string literals must be changed together.
            if (str.equals("内部版本号:V1.7.0.220 B009-245(20210709)")) {
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date date = new Date();
                        if (lastClickTime == 0) {
                            lastClickTime = date.getTime();
                        }
                        // 10 * 10000 ms gives a 100-second window measured from the first tap: six
                        // taps within those 100 seconds open the prompt, and taps arriving later
                        // are not counted.
                        if (date.getTime() - lastClickTime < 10 * 10000) {
                            count++;
                            //点击6次后打开密钥输入窗口
                            if (count >= 6) {
                                showDebugSecretDialog();

                                // Resetting both fields starts a fresh series, so six more taps
                                // are needed to reopen the prompt.
                                lastClickTime = 0;
                                count = 0;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);

        contentLayout = (LinearLayout) findViewById(R.id.ll_content);
    }

    @Override
    protected void setListeners() {
        tvBack.setOnClickListener(this);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_about_us);
    }

    /***行情，交易账号等配置查看代码****** start *************************/
    /*
     * 显示秘密窗口
     */
    private void showDebugSecretDialog() {
        //创建对话框构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        //获取布局
        View view = getLayoutInflater().inflate(R.layout.ql_activity_debug_first_view, null);
        //查找Layout里面的控件
        final EditText ipEditText = (EditText) view.findViewById(R.id.txt_debug_tip_name);
        //添加布局
        builder.setView(view);
        //指定点击事件，并且取名为positiveButton
        builder.setPositiveButton(getString(R.string.ql_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The positive button closes the dialog in every case. Empty input then does
                // nothing else, any text other than the string resource value shows the thanks
                // dialog, and only the matching value opens the connect dialog.
                String keys = ipEditText.getText().toString();
                String key = getString(R.string.txt_debug_secret_key);
                if (TextUtils.isEmpty(keys)) {
                    return;
                } else if (keys.equals(key)) {
                    showDebugConnectDialog();
                } else {
                    showThanksDialog();
                }
            }
        });
        //生成对话框
        AlertDialog alertDialog = builder.create();
        //显示窗口
        alertDialog.show();
    }

    /*
     * 显示网络设置窗口
     */
    private void showDebugConnectDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //获取布局
        View view = getLayoutInflater().inflate(R.layout.ql_activity_debug_secred_view, null);
        //查找Layout里面的控件
        final EditText ipEditText = (EditText) view.findViewById(R.id.txt_debug_address);
        final EditText portEditText = (EditText) view.findViewById(R.id.txt_debug_port);
        Button btnOk = (Button) view.findViewById(R.id.btn_debug_ok);
        //添加布局
        builder.setView(view);
        // No positive button is set, and btnOk dismisses the dialog only after the addresses are
        // saved, so the dialog stays open while validation fails.
        final AlertDialog alertDialog = builder.create();

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String ipEd = ipEditText.getText().toString();
                String portEd = portEditText.getText().toString();

                // The address must match Android's Patterns.IP_ADDRESS. The port is only checked
                // for being non-empty.
                if (TextUtils.isEmpty(ipEd)
                        || !Patterns.IP_ADDRESS.matcher((CharSequence) ipEd).matches()) {
                    Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_ip_tip), Toast.LENGTH_SHORT).show();
                    ipEditText.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(portEd)) {
                    Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_port_tip), Toast.LENGTH_SHORT).show();
                    portEditText.requestFocus();
                    return;
                }
                try {

                    // Both stored lists are cleared and replaced by a single entry of the form
                    // "ip:port|label", so the QQ and GP trade settings both point at the one
                    // entered server.
                    app.spUtils.remove("addr_trade_qq");
                    app.spUtils.remove("addr_trade_gp");
                    List<String> tradeList = new ArrayList<>();
                    String mStrTradeAddress = ipEd + ":" + portEd;
                    tradeList.add(mStrTradeAddress + "|" + "您输入的IP:" + ipEd + "Port:" + portEd);
                    app.spUtils.putList(tradeList, "addr_trade_qq");
                    app.spUtils.putList(tradeList, "addr_trade_gp");

                    // Both trade networks are reinitialised from the same one-entry list that was
                    // just stored.
                    app.initQqTradeNet(tradeList);
                    app.initGpTradeNet(tradeList);

                    Toast.makeText(AboutUsActivity.this, getString(R.string.txt_debug_trade_tip), Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        });
        //显示窗口
        alertDialog.show();
    }


    /*
    * 显示感谢弹窗
    * */
    private void showThanksDialog() {
        //创建对话框构造器
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        // A centred TextView is the whole dialog body; the OK button has no listener and only
        // closes the dialog.
        TextView tv = new TextView(this);
        tv.setPadding(30, 30, 30, 0);
        tv.setText(getString(R.string.txt_debug_thanks));
        tv.setTextColor(getResources().getColor(R.color.notice_black));
        tv.setGravity(Gravity.CENTER);

        //添加布局
        builder.setView(tv);
        //指定点击事件，并且取名为positiveButton
        builder.setPositiveButton(getString(R.string.ql_ok), null);
        //生成对话框
        AlertDialog alertDialog = builder.create();
        //显示窗口
        alertDialog.show();
    }
    /***行情，交易账号等配置查看代码****** end *************************/
}
