/*
 * Lets the user choose the server for each of three address groups: the quote ("hq") servers and
 * two trade groups. Each group's list and saved choice live in app.spUtils under paired keys such
 * as "addr_hq" and "select_addr_hq". initText shows the saved choice or the auto-connect label. A
 * tap opens a ChoiceDialog; picking an entry saves the full list entry, or the label for position
 * 0. For the quote group it also reconnects three connectors on a background task and logs in
 * again. A connection failure reported as -100 sends handleMessage back to auto-connect over the
 * whole list.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import core.module.common.net.HqLoginHelper;
import net.dramenia.ConnectionManager;
import net.dramenia.transport.BaseConnector;
import net.dramenia.transport.TaskExecutor;
import net.dramenia.hq.HqTcpConnector;

import base.lib.core.util.text.StringUtils;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.service.ServiceManager;
import com.sellalia.common.view.ChoiceDialog;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectServerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SelectServerActivity.class.getSimpleName();

    private TextView titleView;
    private TextView backView;
    private TextView hqAddressView;
    private TextView qqAddressView;
    private TextView gpAddressView;
    private LinearLayout gpLayout;
    /**
     * Shared between showAddressPicker and its dialog callback so a chosen position can be mapped
     * back to the full stored entry; it is cleared and refilled each time the picker opens.
     */
    List<String> addressList = new ArrayList<>();
    /**
     * Shown as item 0 of every picker and also saved as the selection itself when chosen, so
     * resolveAddress compares against this exact text.
     */
    private String autoConnectText = "自动连接最快站点";

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_server);
    }

    @Override
    protected void initData() {
        
    }

    @Override
    protected void initText() {
        if (app.spUtils == null) {
            app.spUtils = PreferenceHelper.getInstance(this);
        }

        // Uses gpLayout, so initView must run before initText. An ini value of 1 hides the whole
        // trade_gp row.
        if (app.getMIniFile().readInt("HaveStock", "isHave", 0) == 1) {
            gpLayout.setVisibility(View.GONE);
        }

        String qqAddr = resolveAddress(app.spUtils.getStringList("addr_trade_qq"), app.spUtils.getString("select_addr_trade_qq"));
        qqAddressView.setText(qqAddr);

        String hqAddr = resolveAddress(app.spUtils.getStringList("addr_hq"), app.spUtils.getString("select_addr_hq"));
        hqAddressView.setText(hqAddr);

        String gpAddr = resolveAddress(app.spUtils.getStringList("addr_trade_gp"), app.spUtils.getString("select_addr_trade_gp"));
        gpAddressView.setText(gpAddr);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText("连接服务器选择");
        hqAddressView = (TextView) findViewById(R.id.tv_hq_address);
        qqAddressView = (TextView) findViewById(R.id.tv_qq_address);
        gpAddressView = (TextView) findViewById(R.id.tv_gp_address);
        backView = (TextView) findViewById(R.id.tv_back);
        gpLayout = (LinearLayout) findViewById(R.id.ll_select_gp);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        hqAddressView.setOnClickListener(this);
        qqAddressView.setOnClickListener(this);
        gpAddressView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
            return;
        }
        showAddressPicker(v);
    }

    /**
     * Returns the auto-connect label unless originAddress is non-empty and contained in some list
     * entry. In that case it returns the '|'-split part of originAddress given by StringSplitUtils
     * for index 2, which is the same part the picker shows. Example: no saved value returns the
     * label. A saved value no longer in the list also falls back to the label.
     */
    private String resolveAddress(List<String> allAddress, String originAddress) {
        String selectAddr = autoConnectText;
        if (!TextUtils.isEmpty(originAddress)) {
            for (String allAddr : allAddress) {
                if (allAddr.contains(originAddress)) {
                    selectAddr = originAddress;
                    break;
                }
            }
        }
        // The label itself is never split, because it has no '|' fields.
        if (!TextUtils.equals(selectAddr, autoConnectText)) {
            selectAddr = StringSplitUtils.getSplitValue(selectAddr, 2, '|');
        }
        return selectAddr;
    }

    @Override
    public void handleMessage(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // -100 arrives through the handler set on app.mHqNet before reconnecting. The display and
        // saved value return to auto-connect and the quote net is rebuilt from the whole address
        // list.
        if (msg.what == -100) {
            hqAddressView.setText(autoConnectText);
            app.spUtils.putString("select_addr_hq", autoConnectText);
            app.initHqNet(app.spUtils.getStringList("addr_hq"));
        }
    }

    /**
     * 选择链接地址
     *
     * @param v
     */
    private void showAddressPicker(View v) {
        final int viewId = v.getId();
        // The dialog callback reads addressList by position, so it must be reset here before the
        // new list is loaded.
        addressList.clear();
        // 获取地址列表并初始化地址选择框
        List<String> addressCollection = null;
        // Only the three address views reach here, because onClick handles tv_back first and
        // returns. Each view maps to its own preference list key.
        if (viewId == R.id.tv_hq_address) {
            addressCollection = app.spUtils.getStringList("addr_hq");
        } else if (viewId == R.id.tv_qq_address) {
            addressCollection = app.spUtils.getStringList("addr_trade_qq");
        } else if (viewId == R.id.tv_gp_address) {
            addressCollection = app.spUtils.getStringList("addr_trade_gp");
        }
        addressList.addAll(addressCollection);

        // Slot 0 is the auto-connect label, so list entry i sits at slot i+1. With three stored
        // entries the array has four items, and choosing position 2 saves addressList.get(1).
        String[] addresses = new String[addressList.size() + 1];
        addresses[0] = autoConnectText;
        for (int i = 0; i < addressList.size(); i++) {
            addresses[i + 1] = StringSplitUtils.getSplitValue(addressList.get(i), 2, '|');
        }

        // 显示地址选择框，获取新的地址
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(addresses, -1, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String datas, int position) {
                if(viewId == R.id.tv_hq_address){
                    hqAddressView.setText(datas);
                    String selectedAddress;
                    // Position 0 saves the label text; any other position saves the full stored
                    // entry, not the shortened text shown.
                    if (position == 0) {
                        selectedAddress = datas;
                    } else {
                        selectedAddress = addressList.get(position - 1);
                    }
                    // 保存新地址
                    app.spUtils.putString("select_addr_hq", selectedAddress);
                    // Network work runs off the UI thread. The three connectors are fetched by
                    // type, and any that does not exist yet is created.
                    TaskExecutor.getInstance().execute2(() -> {
                        // 重新链接行情服务器
                        BaseConnector connectionNet = (HqTcpConnector) ConnectionManager.getInstance().getNetByType(2);
                        BaseConnector connectionNet2 = (HqTcpConnector) ConnectionManager.getInstance().getNetByType(6);
                        BaseConnector connectionNet3 = (HqTcpConnector) ConnectionManager.getInstance().getNetByType(7);
                        if (connectionNet == null) connectionNet = ConnectionManager.getInstance().connectHq();
                        if (connectionNet2 == null) connectionNet2 = ConnectionManager.getInstance().connectHq1();
                        if (connectionNet3 == null) connectionNet3 = ConnectionManager.getInstance().connectHq2();
                        String addr = connectionNet.getAddress();
                        // Nothing is redone when the first connector's address is non-empty,
                        // appears in the saved selection and at least one of the three connectors
                        // is connected.
                        if (!StringUtils.isEmpty(addr)
                                && app.spUtils.getString("select_addr_hq").contains(addr)
                                && (ConnectionManager.getInstance().isConnected(2)
                                || ConnectionManager.getInstance().isConnected(6)
                                || ConnectionManager.getInstance().isConnected(7))) {
                            return;
                        }
                        // All three connectors are closed, then reconnected to a one-item list
                        // holding just the saved selection.
                        List<String> address = new ArrayList<>();
                        address.add(app.spUtils.getString("select_addr_hq"));
                        ConnectionManager.getInstance().closeNet(2);
                        ConnectionManager.getInstance().closeNet(6);
                        ConnectionManager.getInstance().closeNet(7);
                        // A failed connection (-100) comes back to this page's fallback.
                        app.mHqNet.setHandler(handler);
                        connectionNet.connectDefault(address);
                        connectionNet2.connectDefault(address);
                        connectionNet3.connectDefault(address);
                        // Login runs on a second task after a 400 ms pause following the connect
                        // calls. The service start is posted to the UI thread.
                        TaskExecutor.getInstance().execute2(() -> {
                            SystemClock.sleep(400L);
                            loginHq();
                            runOnUiThread(() -> ServiceManager.getInstance(context).start());
                        });
                    });
                } else if (viewId == R.id.tv_qq_address) {
                    // 展示新地址
                    qqAddressView.setText(datas);

                    String selectedAddress;
                    if (position == 0) {
                        selectedAddress = datas;
                    } else {
                        selectedAddress = addressList.get(position - 1);
                    }
                    // 保存新地址
                    app.spUtils.putString("select_addr_trade_qq", selectedAddress);
                } else if (viewId == R.id.tv_gp_address) {
                    // 展示新地址
                    gpAddressView.setText(datas);

                    String selectedAddress;
                    if (position == 0) {
                        selectedAddress = datas;
                    } else {
                        selectedAddress = addressList.get(position - 1);
                    }
                    // 保存新地址
                    app.spUtils.putString("select_addr_trade_gp", selectedAddress);
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * Skips login when no "sjtxz" value is saved. Otherwise it routes replies to this page's
     * handler and builds the login info from that value, the ini "qsdm" value and a fixed version
     * string before sending it over app.mHqNet.
     */
    private void loginHq() {
        HqLoginInfo hqLoginInfo = new HqLoginInfo();
        hqLoginInfo.passport = app.spUtils.getString("sjtxz");
        if (TextUtils.isEmpty(hqLoginInfo.passport)) {
            return;
        }
        app.mHqNet.setHandler(handler);
        hqLoginInfo.qsdm = iniFile.readInt("login", "qsdm", 0);
        hqLoginInfo.version = "V1.7.0.220(20210709)";  // 版本号
        HqLoginHelper.login(app.mHqNet, hqLoginInfo);
    }
}
