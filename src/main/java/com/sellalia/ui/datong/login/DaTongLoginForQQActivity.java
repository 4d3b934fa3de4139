/*
 * Runs the options trading login screen. It fills the form from intent extras, preferences and the
 * trade config, then checks the input and a local captcha. After that it connects to a trade
 * server and sends the login request. Replies come into handleMessage; on success they pass
 * through optional account hint, risk and password-change dialogs before completeLogin and
 * onLoginSuccess save the account and route by fromPage. A broker chosen in initBrokers or from a
 * BrokersEvent goes to applyBrokers, which rebuilds the trade address list and reloads the account
 * and auth options, with shared state kept on qlApp and its spUtils preferences.
 */
package com.sellalia.ui.datong.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import base.lib.core.util.text.StringUtils;

import core.trade.client.net.QueryResponse;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.ChoiceDialog;
import com.sellalia.common.view.ListDialog;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MessageDialog;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.activity.BankTransferActivity;
import com.sellalia.options.activity.ExerciseActivity;
import com.sellalia.options.activity.LockUnlockActivity;
import com.sellalia.options.activity.QueryHistoryOrderActivity;
import com.sellalia.policy.activity.QLPolicySelectActivity;
import com.sellalia.policy.activity.QLSelectBrokersActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.AccountStorage;
import com.sellalia.utils.CallbackUtils;
import com.sellalia.utils.CaptchaImageGenerator;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DaTongLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = DaTongLoginForQQActivity.class.getSimpleName();
    // 标题
    private TextView titleView;
    // 返回
    private TextView backView;
    // 券商名称
    private TextView brokerNameView;
    // 券商图标
    private ImageView brokerIconView;
    // 账号输入框
    private EditText accountEdit;
    // 密码输入框
    private EditText passwordEdit;
    // 账号类型
    private TextView accountTypeView;
    // 登录按钮
    private Button loginButton;
    protected QlMobileApp app;
    /**
     * Full account number behind the masked text shown in accountEdit; StringUtils.restoreAccount
     * uses it to rebuild the real account when the user logs in.
     */
    private String accountZjzh;
    private LoginPopupWindow popupWindow;
    // 登录超时时长布局
    private LinearLayout loginQqLayout;
    // 登录超时时长
    private TextView minuteView;
    public Gson gson = new Gson();
    public PreferenceHelper dataHelper;
    /**
     * password and account hold the values last submitted in onClick; retries in handleMessage and
     * saveAccountToLocal reuse them.
     */
    private String password;
    private String account;
    private EditText authCodeEdit;
    private Button authCheckButton;
    private ImageView authCodeImage;
    private ImageView userIcon;
    private RelativeLayout authCodeLayout;
    /**
     * Text of the current local captcha; refreshAuthCode regenerates it and checkAuthCode compares
     * the typed code against it.
     */
    private String authCodeText;
    private TradeConfig tradeConfig = null;
    private DialogUtils dialogUtils;
    /**
     * Value of authcode in the LoginAuthCode ini section; only 1 shows the captcha layout in
     * initData and enforces the captcha in checkAuthCode.
     */
    private int authCodeMode = -1;
    /**
     * Caller id from the from_which_page extra, -1 when absent; cancelResult and onLoginSuccess
     * choose their result or next screen by it, and 3 leaves the account field empty.
     */
    private int fromPage = -1;
    /**
     * Code of the chosen auth option. Code 0 makes checkAuthCode check the local captcha, code 4
     * sends the auth field as safePwd, and any other code skips the captcha check.
     */
    private int safeType;
    private int accountType;
    /**
     * Command password copied into qqAccountInfo on a successful login; set from the auth field
     * before the login request and from the new password in modfiyPwd.
     */
    private String commandPwd;
    private TextView clearButton;
    /**
     * Address list handed to connectTrade, narrowed by filterAddresses to the saved server
     * selection when one matches.
     */
    private List<String> tradeAddresses;
    /**
     * One option parsed from the trade config: code is what gets stored and sent, label is what
     * the choosers show.
     */
    private class TypeOption {
        public int code;
        public String label = "";
    }
    /**
     * Keys are positions 0..n-1 in config order, so get(i) in the chooser loops walks the entries
     * by index.
     */
    private SparseArray<TypeOption> accountTypes = new SparseArray<>(); //账号类型
    private SparseArray<TypeOption> authTypes = new SparseArray<>(); //鉴权方式
    private CaptchaImageGenerator authCodeGenerator = new CaptchaImageGenerator();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the app config enables secure screen, FLAG_SECURE keeps this window out of
        // screenshots and the recent-apps preview.
        if (QlMobileApp.getInstance().mConfigInfo.isSecureScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Broker choices arrive here on the main thread; their code and name are saved so initBrokers
     * can restore the broker on the next launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo mBrokersInfo = event.getBrokers();
        if (mBrokersInfo == null) {
            return;
        }
        applyBrokers(mBrokersInfo);
        qlApp.spUtils.putInt("brokers_code", mBrokersInfo.qsdm);
        qlApp.spUtils.putString("brokers_name", mBrokersInfo.qsName);
    }

    public void initBrokers() {
        // Broker handling only runs when qsdm in the ini login section is 0; a missing key reads
        // as -1 and also returns.
        if (iniFile.getInt("login", "qsdm", -1) != 0) return;
        // A saved non-zero broker code rebuilds BrokersInfo from preferences and runs
        // applyBrokers; otherwise the label prompts the user to pick a broker.
        if (qlApp.spUtils.getInt("brokers_code") != 0) {
            qlApp.mBrokersInfo = new BrokersInfo();
            qlApp.mBrokersInfo.qsdm = qlApp.spUtils.getInt("brokers_code");
            qlApp.mBrokersInfo.qsName = qlApp.spUtils.getString("brokers_name");
            applyBrokers(qlApp.mBrokersInfo);
        } else {
            brokerNameView.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);

        // The broker picker stays without a listener once a broker is set and isGpLogin is true.
        if (qlApp.mBrokersInfo != null && qlApp.isGpLogin) return;
        findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
    }

    /**
     * True while the server chooser is open; showErrorDialog returns early on it so a failure
     * dialog does not cover the chooser, and connectTrade clears it.
     */
    private boolean addressDialogShowing;

    private void showAddressDialog() {
        // Entries are '|'-separated, and field 2 is the label shown. The entry equal to
        // qlApp.mConnectAddress.qqAddress is tagged as current and preselected. Nothing is shown
        // when the list is null or empty.
        List<String> addrs = qlApp.spUtils.getList("addr_trade_qq");
        String connectAddr = qlApp.mConnectAddress.qqAddress;
        if (addrs == null || addrs.size() < 1) return;
        List<String> items = new ArrayList<>();
        int select = 0;
        int i = 0;
        for (String string : addrs) {
            String item0 = StringSplitUtils.getField(string, 2, '|');
            if (TextUtils.equals(string, connectAddr)) {
                item0 += " (当前连接服务器)";
                select = i;
            }
            items.add(item0);
            i++;
        }
        addressDialogShowing = true;
        final ListDialog addressDialog = new ListDialog(this);
        addressDialog.setTitle("选择交易服务器");
        addressDialog.setItems(items, select, new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String second, int index) {
                List<String> items = new ArrayList<>();
                // Only the picked entry is passed on, so connectTrade builds the trade connection
                // with that single address.
                items.add(addrs.get(index));
                Logger.logInfo("address==选择==>" + items.get(0));
                DaTongLoginForQQActivity.this.connectTrade(items);
                addressDialogShowing = false;
            }
        });

        addressDialog.show();
    }

    /**
     * Shows the clear button only while the account field holds text.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Checks the three fields of the change-password dialog in order and stops at the first
     * failure with a warning. The new password is kept in commandPwd before sending, so the
     * success branch of handleMessage can store it.
     */
    public void modfiyPwd(View view) {
        EditText et_pwd = view.findViewById(R.id.et_pwd);
        EditText et_newPwd = view.findViewById(R.id.et_newPwd);
        EditText et_confirmPwd = view.findViewById(R.id.et_confirmPwd);
        String pwdStr = et_pwd.getText().toString().trim();
        String newPwdStr = et_newPwd.getText().toString().trim();
        String confirmPwdStr = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwdStr)) {
            showWarning("请输入原密码");
            return;
        }
        if (TextUtils.isEmpty(newPwdStr)) {
            showWarning("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(confirmPwdStr)) {
            showWarning("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwdStr, confirmPwdStr)) {
            showWarning("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwdStr;
        // Type 4 is passed through unchanged as ModfiyPwdBean.pwdType.
        sendModifyPwd(pwdStr, newPwdStr, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SMS verification screen started in setLayout; a result of 0,
        // RESULT_CANCELED, closes the login screen as well.
        if (requestCode == 1 && resultCode == 0) {
            finish();
        } else if (resultCode == 577) {
            // Results of 577 carry an account under account_qq_zjzh, whatever the request code.
            // The full value is kept in accountZjzh while the field shows the masked form with the
            // cursor at the end.
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.maskAccount(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The login tap checks the network, then the account, the password and the captcha, and
        // then the phone-state permission; each failed check returns before any connection is
        // made.
        if (viewId == R.id.btn_login_trade) {//点击登录
            final String accountStr = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!DeviceUtils.isNetworkAvailable(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountStr)) {
                showWarning("输入账户不能为空！");
                return;
            }
            // The field usually holds a masked account, so restoreAccount rebuilds the real one
            // from accountZjzh.
            account = StringUtils.restoreAccount(accountStr, accountZjzh);
            if (TextUtils.isEmpty(password)) {
                showWarning("输入密码不能为空！");
                return;
            }

            // checkAuthCode draws a new captcha itself on a mismatch.
            if (!checkAuthCode()) return;
            // 读取设备信息需要电话权限
            if (ContextCompat.checkSelfPermission(
                    activity, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                // Request code 122 is matched in onRequestPermissionsResult, which continues the
                // login after the user answers.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{android.Manifest.permission.READ_PHONE_STATE},
                        122);
            } else {
                Logger.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
                // Device identifiers are stored on qlApp, where sendLoginRequest copies them into
                // the login bean.
                qlApp.IMEI = DeviceUtils.getImei(activity);
                qlApp.IMSI = DeviceUtils.getImsi(activity);
                qlApp.ICCID = DeviceUtils.getIccid(activity);
                qlApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                connectTrade(tradeAddresses);
            }
        } else if (viewId == R.id.layout_loginqq_on) {
            // Lets the user pick the session timeout in minutes; the choice is saved under
            // ProgressTimeQQ_progress and on qlApp so initData shows it next time.
            popupWindow = new LoginPopupWindow(DaTongLoginForQQActivity.this, 0);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                popupWindow.isShowing();
                popupWindow.setListener(new LoginPopupWindow.OnLoginConfirmListener() {
                    @Override
                    public void onConfirm(String minute) {
                        minuteView.setText(minute + "分钟");
                        qlApp.spUtils.putString("ProgressTimeQQ_progress", minute);
                        qlApp.ProgressTimeQQ = minute;
                    }
                });
            }

        } else if (viewId == R.id.tv_back) {
            // Sets RESULT_CANCELED for the callers that expect a result before the screen closes.
            cancelResult();
            finish();
        } else if (viewId == R.id.iv_user) {
            // Opens the account list with page id 13; an account picked there comes back through
            // onActivityResult.
            Intent toAccount = new Intent(this, AccountManageActivity.class);
            toAccount.putExtra("from_which_page_account", 13);
            startActivityForResult(toAccount, 0);
        } else if (viewId == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (viewId == R.id.iv_accType) {
            Logger.logInfo(TAG, "点击选择账号类型" + accountTypes.size());
            // With one or no account type there is nothing to choose, so the tap is ignored; the
            // auth-type button below follows the same rule.
            if (accountTypes.size() <= 1) return;
            showAccountTypeDialog(accountTypes);
        } else if (viewId == R.id.bt_check) {
            if (authTypes.size() <= 1) return;
            showAuthTypeDialog(authTypes);
        } else if (viewId == R.id.tv_clear) {
            accountEdit.setText("");
        }
    }

    @Override
    protected void initData() {
        // initBrokers may run applyBrokers, which itself calls loadLoginConfig; the direct call
        // here covers the case where no broker is restored.
        initBrokers();
        loadLoginConfig();
        titleView.setText(R.string.ql_option_trade_login);

        // The account is prefilled from the account_qq_zjzh extra first, else from the saved
        // account_qq, except that fromPage 3 starts with an empty field.
        String accountzjzh = "";
        try {
            String zjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(zjzh)) {
                if (fromPage == 3) accountzjzh = "";
                else accountzjzh = qlApp.spUtils.getString("account_qq");
            } else accountzjzh = zjzh;
            accountZjzh = accountzjzh;
            accountEdit.setText(StringUtils.maskAccount(accountzjzh));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A saved timeout wins; without one the current qlApp.ProgressTimeQQ is shown unchanged.
        String ProgressTimeQQ_progress = qlApp.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(ProgressTimeQQ_progress)) {
            minuteView.setText(ProgressTimeQQ_progress + "分钟");
            qlApp.ProgressTimeQQ = ProgressTimeQQ_progress;
        } else {
            minuteView.setText(qlApp.ProgressTimeQQ + "分钟");
        }
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        // Recomputed after initBrokers so the list matches the stored addresses and the saved
        // server selection.
        tradeAddresses = filterAddresses(qlApp.spUtils.getList("addr_trade_qq"), qlApp.spUtils.getString("select_addr_trade_qq"));

    }

    /**
     * Returns a one-element list with the first entry containing select, or the input list
     * unchanged when select is empty or nothing matches. Example: list ["a|1","b|2"] with select
     * "b" gives ["b|2"]; select "c" gives the original list.
     */
    private List<String> filterAddresses(List<String> list, String select) {
        List<String> p = new ArrayList<>();
        if (!TextUtils.isEmpty(select)) {
            for (String s : list) {
                if (s.contains(select)) {
                    p.add(s);
                    break;
                }
            }
        }
        if (p.size() == 0) {
            return list;
        }
        return p;
    }

    /**
     * Shows the risk-level table from feng_xian_url with one button; confirming calls
     * handleRiskInfo again, so the user returns to the risk prompt.
     */
    private void showRiskTable() {
        final Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        // Button specs are code,label pairs joined by '|', the same form showAssessDialog uses.
        bundle.putString("dialog_button", "5,确认" + "|");
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                try {
                    handleRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shows the server's RiskInfo text with buttons from MutualInfo and acts on the pressed
     * button's code. Without RiskInfo the login completes at once.
     */
    private void handleRiskInfo() {
        String riskInfoStr = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfoStr)) {
            final Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfoStr);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final MessageDialog dialog = MessageDialog.newInstance(bundle);
            final String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(MessageDialog.DialogResult result) {
                    // The captcha is renewed on any button, so a return to the form does not reuse
                    // the old code.
                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Code 0 only reports the choice when MutualBJ is "1" and does not complete
                    // the login, leaving the user on this screen.
                    if ("0".equals(result.code)) {
                        if ("1".equals(mutualBj)) {
                            sendSdxMutual(result.code);
                        }
                    } else if ("1".equals(result.code) || "2".equals(result.code)) {
                        // Codes 1 and 2 report the choice when MutualBJ is "1" and then complete
                        // the login.
                        if ("1".equals(mutualBj)) sendSdxMutual(result.code);
                        completeLogin();
                    } else if ("3".equals(result.code) || "4".equals(result.code)) {
                        // Codes 3 and 4 open QQBIniURL in a browser when it starts with http, and
                        // the risk check screen with from_where 1 otherwise; with an empty URL
                        // nothing happens.
                        String H5Url = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(H5Url)) {
                            if (H5Url.toLowerCase().startsWith("http") || H5Url.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(H5Url);
                                intent.setData(content_url);
                                DaTongLoginForQQActivity.this.startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(DaTongLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle dataBundle = new Bundle();
                                    dataBundle.putInt("from_where", 1);
                                    intent.putExtras(dataBundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else if ("99".equals(result.code)) {
                        // Code 99 shows the risk table, whose confirm brings this dialog back.
                        showRiskTable();
                    }else if ("8".equals(result.code)) {
                        // Code 8 sends a risk request with the account and trade password and does
                        // not complete the login here.
                        TradeBaseBean tradeBean = new TradeBaseBean();
                        tradeBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        app.mTradeqqNet.sendRiskRequest(tradeBean);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            completeLogin();
        }
    }

    /**
     * Returns true without checks for any auth option other than 0. With option 0 the captcha is
     * only enforced when authCodeMode is 1, and a wrong code gets a fresh captcha.
     */
    private boolean checkAuthCode() {
        if (safeType != 0) return true;
        String code = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) {
            if (code.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }
            if (!authCodeText.equals(code)) {
                showToast("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    private void refreshAuthCode() {
        // Makes a new 4-character code, shows its drawing and clears the input.
        authCodeText = authCodeGenerator.createCode(4);
        authCodeImage.setBackgroundDrawable(authCodeGenerator.createDrawable(authCodeText));
        authCodeGenerator.createDrawable(authCodeText).getBitmap().recycle();
        authCodeEdit.setText("");
    }

    private void completeLogin() {
        // loginType "1" makes the user change the command password first; the change's success
        // branch in handleMessage then runs the same finishing steps.
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
        } else {
            // isTradeLogin is set before onLoginSuccess, which may start the next screen before
            // finish closes this one.
            app.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Reads 账号类型 (account types) and 安全方式 (auth methods) from the login section as '|'-separated
     * entries of comma fields. It rebuilds both option lists and restores the saved choices.
     */
    private void loadLoginConfig() {
        if (tradeConfig == null) tradeConfig = qlApp.getTradeCfg();
        String value = tradeConfig.getString("login", "账号类型", "");
        String safe = tradeConfig.getString("login", "安全方式", "");
        qlApp.fileVersion = tradeConfig.getString("base", "ver", "");
        Logger.logInfo(TAG, "账号类型:" + value);
        Logger.logInfo(TAG, "安全方式:" + safe);
        // An empty value still splits into one empty entry, so accountTypes holds an entry 0 for
        // the get(0) fallback below.
        String[] types = value.split("\\|");
        authTypes.clear();
        accountTypes.clear();
        if (types.length > 0) {
            for (int i = 0; i < types.length; i++) {
                TypeOption option = new TypeOption();
                // Account types take the label from field 1 and the code from field 2.
                option.label = StringSplitUtils.getField(types[i], 1, ',');
                option.code = StringSplitUtils.getIntField(types[i], 2, ',');
                StringSplitUtils.getIntField(types[i], 3, ',');
                accountTypes.put(i, option);
            }
        }
        // The saved account type wins; otherwise the first configured code is used. Code 7 labels
        // the field as customer number, and any other code as fund account.
        int type = qlApp.spUtils.getInt("account_type_qq", -1);
        if(type == -1) type = accountTypes.get(0).code;
        if(type == 7) accountTypeView.setText("账户类型(客户号)");
        else accountTypeView.setText("账户类型(资金账号)");
        accountType = type;

        String[] safes = safe.split("\\|");
        if (types.length > 0) {
            for (int i = 0; i < safes.length; i++) {
                TypeOption option = new TypeOption();
                // Auth types take the label from field 1 but the code from field 3, unlike account
                // types.
                option.label = StringSplitUtils.getField(safes[i], 1, ',');
                option.code = StringSplitUtils.getIntField(safes[i], 3, ',');
                StringSplitUtils.getIntField(safes[i], 2, ',');
                authTypes.put(i, option);
            }
        }

        // Applies the rebuilt auth options to the captcha or command-password input.
        updateAuthCodeView();
    }

    /**
     * Keeps one stored slot per account. It scans slots QQ_Account0..COUNTQQ, removes the first
     * whose accName matches, then appends a fresh copy. Example: COUNTQQ 2 with the account in
     * slot 1 removes slot 1, writes slot 3 and stores 3 as QQACCOUNTVELUE.
     */
    private void saveAccount() {
        Account sccount = null;
        for (int i = 0; i < qlApp.COUNTQQ + 1; i++) {
            sccount = AccountStorage.loadAccount(gson, dataHelper, "QQ_Account" + i);
            if (sccount == null) {
                continue;
            } else {
                String account2 = sccount.accName;
                if (TextUtils.equals(account2, account)) {
                    AccountStorage.removeAccount(dataHelper, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveAccountToLocal();
        qlApp.spUtils.putInt("QQACCOUNTVELUE", qlApp.COUNTQQ);
    }

    /**
     * Picks the saved auth_code_qq choice or the first option's code, lays out the auth input for
     * it, and copies the code into the safeType field at the end.
     */
    private void updateAuthCodeView() {
        if(authTypes.size() > 0){
            int safeType = qlApp.spUtils.getInt("auth_code_qq", -1);
            if(safeType == -1) safeType = authTypes.get(0).code;
            // With a single option the choose button is hidden for code 0 and shows that option's
            // label otherwise, since there is nothing to switch to.
            if(authTypes.size() == 1) {
                if (authTypes.get(0).code == 0){
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else{
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); // 输入密码
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(authTypes.get(0).label);
                }
            } else {
                // With several options the button shows the label of the option matching safeType
                // and stays visible for switching.
                for(int i = 0; i< authTypes.size(); i++){
                    if(authTypes.get(i).code == safeType){
                        authCheckButton.setText(authTypes.get(i).label);
                        break;
                    }
                }
                // Code 0 means a numeric local captcha with its image; other codes hide the image
                // and take a hidden numeric command password.
                if(safeType == 0){
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else{
                    authCodeImage.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); // 输入密码
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            // The local variable shadows the field, so within this method the field changes only
            // here.
            this.safeType = safeType;
        }
    }

    /**
     * 记录登录日期
     */
    private void saveLoginTime() {
        // Formats the current time as yyyy-MM-dd HH:mm:ss and stores it under login_time_qq.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date nowdate = new Date(System.currentTimeMillis());
        String date = sdf.format(nowdate);
        Logger.logError("当前时间：" + date);
        qlApp.spUtils.putString("login_time_qq", date + "");
    }

    /**
     * COUNTQQ is raised before the write, so the new slot index equals the new count. The slot
     * holds the account, the password and each shareholder account from qqAccountInfo.gdzhList.
     */
    private void saveAccountToLocal() {
        qlApp.COUNTQQ++;
        Account accountInfo = new Account();
        accountInfo.accName = account;
        accountInfo.accPwd = password;
        for (AccountInfo.StockHolderInfo stockHolder : qlApp.qqAccountInfo.gdzhList) {
            String gdzh = stockHolder.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            accountInfo.lst.add(shares);
        }
        AccountStorage.saveAccount(accountInfo, gson, dataHelper, "QQ_Account" + qlApp.COUNTQQ);
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122: {
                // A denial still logs in, with fixed placeholder IMEI and IMSI strings and an
                // empty ICCID and line number.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    qlApp.IMEI = DeviceUtils.getImei(activity);
                    qlApp.IMSI = DeviceUtils.getImsi(activity);
                    qlApp.ICCID = DeviceUtils.getIccid(activity);
                    qlApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    connectTrade(tradeAddresses);
                } else {
                    qlApp.IMEI = "NoPermissionGetIMEI";
                    qlApp.IMSI = "NoPermissionGetIMSI";
                    qlApp.ICCID = "";
                    qlApp.LINENUMBER = "";
                    connectTrade(tradeAddresses);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Handles reply messages by msg.what, then by msg.arg1 and msg.arg2 inside each case.
        switch (msg.what) {
            // Code 204 reports a connection failure: the failure dialog appears only when the
            // network is up, otherwise a toast asks the user to check the network.
            case 204: {
                dismissLoading();
                if(DeviceUtils.isNetworkAvailable(context))
                    showErrorDialog("连接交易服务器失败!");
                else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
            }
            break;
            // Code 106 clears isTradeLogin; arg1 1 shows the server-failure dialog, and other
            // values show the message text when it is a String.
            case 106: {
                dismissLoading();
                qlApp.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showWarning((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
            }
            break;
            // Code 102 carries error text. The text is ignored once the activity is destroyed, but
            // the captcha is still renewed.
            case 102: {
                if (msg.obj instanceof String && !destroyed) {
                    String msgs = (String) msg.obj;
                    // When the ini broker code is 34 and the text reports the account as bound to
                    // a machine, the login is resent with safeType 1 while the loading dialog
                    // stays up.
                    if(iniFile.getInt("login", "qsdm", 0) == 34 && msgs.contains("您的账户已做过机器绑定")){
                        Logger.logError("您的账户已做过机器绑定");
                        safeType = 1;
                        loginWithType(account, password, accountType);
                        return;
                    }
                    dismissLoading();
                    if (msgs.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // The toast is skipped while the failure dialog is showing.
                    if (dialogUtils == null || !dialogUtils.isShowing())
                        showToast((String) msg.obj);
                }
                refreshAuthCode();
            }
            break;

            case 100:
                // arg2 146 with arg1 0 sends the login request itself, taking the current password
                // and the auth field text as commandPwd.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    password = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginWithType(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 is the login result. The chosen auth and account types and both
                    // passwords are copied into qqAccountInfo. The account hint and risk dialogs
                    // run when qqSdxEnable is set; otherwise the login completes directly.
                    dismissLoading();
                    qlApp.qqAccountInfo.mBasicInfo.safeType = safeType;
                    qlApp.qqAccountInfo.mBasicInfo.accountType = accountType;
                    qlApp.qqAccountInfo.mBasicInfo.PassWord = password;
                    qlApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    if (app.qqSdxEnable) {
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            final Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final MessageDialog dialog = MessageDialog.newInstance(bundle);
                            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(MessageDialog.DialogResult result) {
                                    dialog.dismiss();
                                    handleRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            handleRiskInfo();
                        }
                    } else {
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    // arg1 25 follows a command password change and finishes the login the same
                    // way completeLogin does, after storing the new command password.
                    showWarning("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    qlApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    qlApp.isTradeLogin = true;
                    onLoginSuccess();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18) {
                    // arg2 18 with arg1 0 and a QueryResponse opens the assessment dialog with
                    // Compwdforcmodiflag as its text.
                    if (msg.arg1 == 0) {
                        if ((msg.obj instanceof QueryResponse)) {
                            showAssessDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Counts occurrences of key in str; -2 marks the first pass so the search starts at index 0.
     * Example: "a|b|" with "|" finds 1, then 3, then -1, returning 2.
     */
    private int countOccurrences(String str, String key) {
        int count = 0;
        int index = -2;

        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(key, index + 1);
            if (index != -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Opens a chooser preselected on the option matching safeType. The pick is saved under
     * auth_code_qq and reshapes the input as updateAuthCodeView does.
     */
    private void showAuthTypeDialog(SparseArray<TypeOption> types) {
        String[] items = new String[types.size()];
        int select = 0;
        for(int i=0; i < types.size(); i++) {
            if (types.get(i).code == safeType) {
                select = i;
            }
            items[i] = types.get(i).label;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(items, select, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String s, int position) {
                qlApp.spUtils.putInt("auth_code_qq", types.get(position).code);
                safeType = types.get(position).code;
                if (types.get(position).code == 0) {
                    authCodeImage.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    // A new captcha is drawn when switching to code 0, so the image matches
                    // authCodeText.
                    refreshAuthCode();
                } else {
                    authCodeImage.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD); // 输入密码
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authCheckButton.setText(s);
            }
        });
        choiceDialog.show();
    }

    /**
     * The same chooser for account types: the pick is saved under account_type_qq and relabels the
     * field, with code 7 shown as customer number.
     */
    private void showAccountTypeDialog(SparseArray<TypeOption> types) {
        String[] items = new String[types.size()];
        int select = 0;
        for(int i=0; i < types.size(); i++) {
            if (types.get(i).code == accountType) {
                select = i;
            }
            items[i] = types.get(i).label;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(items, select, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String s, int position) {
                qlApp.spUtils.putInt("account_type_qq", types.get(position).code);
                accountType = types.get(position).code;
                if (types.get(position).code == 7) {
                    accountTypeView.setText("账户类型(客户号)");
                } else {
                    accountTypeView.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * Builds the trade connection for the given addresses. It connects when not yet connected, and
     * sends the version request when already connected; the handler is set to tradeCallback first.
     */
    private void connectTrade(List<String> address){
        addressDialogShowing = false;
        showLoading("登录中，请稍侯...");
        qlApp.initQqTradeNet(address);
        // With no trade connection after initQqTradeNet, the login stops with a toast saying there
        // is no options trade address.
        if (qlApp.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoading();
            return;
        }
        qlApp.mTradeqqNet.setHandler(tradeCallback);
        Logger.logInfo(TAG, "是否断开连接：" + qlApp.mTradeqqNet.isConnected());
        if (!qlApp.mTradeqqNet.isConnected()) {
            qlApp.mTradeqqNet.connect();
        } else {
            qlApp.mTradeqqNet.requestVersion("20090514.01");
        }
    }

    /**
     * Runs sendLoginRequest through CallbackUtils.runCallback, reading the device IP when the
     * callback executes.
     */
    public void loginWithType(String account, String password, int type) {
        CallbackUtils.runCallback(new CallbackUtils.Callback() {
            @Override
            public void execute() {
                sendLoginRequest(account, password, type, DeviceUtils.getIpAddress());
            }
        });
    }

    /**
     * Builds the login bean from the form, the stored device identifiers, and the broker and
     * version fields. Only safeType 4 sends the auth field as safePwd; other types send an empty
     * one.
     */
    private void sendLoginRequest(String account, String tradePwd, int type, String ip) {
        Logger.logInfo(TAG, "IMEI:" + qlApp.IMEI);
        qlApp.mTradeqqNet.setHandler(tradeCallback);
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = type;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = tradePwd;
        loginBean.phone = qlApp.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = DeviceUtils.getMacAddress(this);
        loginBean.imei = qlApp.IMEI;
        loginBean.imsi = qlApp.IMSI;
        loginBean.iccid = qlApp.ICCID;
        loginBean.lineNumber = qlApp.LINENUMBER;
        loginBean.version = "V1.7.0.220(20210709)";
        loginBean.code_yyb = qlApp.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (safeType == 4) {
            loginBean.safeType = safeType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = safeType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = qlApp.fileVersion;
        qlApp.mTradeqqNet.login(loginBean);
        // The whole request is saved as JSON under qqlogin_info after sending.
        qlApp.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    /**
     * Any button closes the dialog, but only code 0 sends the assessment request with the account
     * and trade password and completes the login.
     */
    private void showAssessDialog(String msg) {
        final Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", msg);
        bundle.putString("dialog_button", "0,确认" + "|" + "1,取消");
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                try {
                    if ("0".equals(result.code)) {
                        TradeBaseBean tradeBean = new TradeBaseBean();
                        tradeBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        app.mTradeqqNet.sendAssessRequest(tradeBean);
                        completeLogin();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Reports the pressed risk button code to the server as mutualValue for the logged-in account.
     */
    private void sendSdxMutual(String mutualValue) {
        app.mTradeqqNet.setHandler(tradeCallback);
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        app.mTradeqqNet.sendSdx(sdxInfo);
    }

    @Override
    protected void onDataLoaded() {

    }

    /**
     * Does nothing while the server chooser is open. Otherwise it replaces any showing dialog, so
     * only one failure prompt exists, and OK opens the server chooser for a retry.
     */
    private void showErrorDialog(String title){
        if(addressDialogShowing) return;
        try {
            if(dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", title, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    // 连接失败时可重新选择交易服务器
                    showAddressDialog();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            Logger.logError(TAG+"--->DialogShow:"+e.toString());
        }
    }

    @Override
    protected void initView() {
        try {
            // fromPage stays -1 when the extra is missing.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing ini key gives 0, which keeps the captcha layout hidden.
        authCodeMode = iniFile.getInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        brokerNameView = (TextView) findViewById(R.id.tv_qs);
        brokerIconView = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        passwordEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeView = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteView = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeImage = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        dataHelper = PreferenceHelper.getInstance(this);
        // Restores the last stored account slot number, so saveAccount scans and appends from the
        // right index.
        qlApp.COUNTQQ = qlApp.spUtils.getInt("QQACCOUNTVELUE");
        authCheckButton = (Button) findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void setListeners() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeImage.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        // With the SMS switch on and no stored phone, phone verification starts first with request
        // code 1, and a cancel there closes this screen in onActivityResult. The layout is still
        // set so the form exists underneath.
        if (iniFile.getInt("SmsSwitch", "switch", 0) == 1) {
            String phone = qlApp.spUtils.getString("phone");
            if(TextUtils.isEmpty(phone)) {
                Intent toAuth = new Intent(this, AuthCodeActivity.class);
                toAuth.putExtra("from_which_page", 9);
                startActivityForResult(toAuth, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        // app is the singleton whose qqAccountInfo the risk, assessment and password dialogs read.
        app = QlMobileApp.getInstance();
    }

    private void cancelResult() {
        // Only callers 2 and 9 get RESULT_CANCELED; other callers are left without a set result.
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Saves the account as the last login and in the account list, and starts the heartbeat on a
     * new thread. It then hands off by fromPage: some callers get a result code, others the next
     * screen.
     */
    private void onLoginSuccess() {
        qlApp.spUtils.putString("account_qq", account);
        saveAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                qlApp.mTradeqqNet.startHeartbeat();
                Logger.logDebug(TAG, "run: 开始发送心跳");
            }
        }).start();

        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {//查询历史委托
            startActivity(new Intent(this, QueryHistoryOrderActivity.class));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            // 银证转账跳转的
            Intent intent = new Intent(this, BankTransferActivity.class);
            startActivity(intent);
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent toTradeIntent = new Intent(this, TradeActivity.class);
            toTradeIntent.putExtra("trade_index", 0);
            startActivity(toTradeIntent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Callers 19 and 10 have this screen's own intent, extras included, retargeted to the
            // next screen.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 21) {
            // Caller 21 gets RESULT_OK and finishes here; completeLogin also calls finish
            // afterwards.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Sends the entered old and new passwords along with the account and trade password of the
     * current login; pwdType is the caller's cmdType.
     */
    private void sendModifyPwd(String pwd1,String pwd2, int cmdType) {
        qlApp.mTradeqqNet.setHandler(tradeCallback);
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd1;
        modfiyPwdBean.newPwd = pwd2;
        modfiyPwdBean.pwdType = cmdType;
        qlApp.mTradeqqNet.modifyPassword(modfiyPwdBean);
    }

    /**
     * Inflates the three-field password form; any choice runs modfiyPwd on it, which checks the
     * fields before sending.
     */
    private void showModifyPwdDialog() {
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setTitle("修改口令");
        choiceDialog.setCustomView(view, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String context, int position) {
                modfiyPwd(view);
            }
        });
        choiceDialog.show();
    }

    /**
     * Shows the broker name and icon, collects its options trade addresses and saves them as
     * addr_trade_qq, then reloads the trade config and login options.
     */
    private void applyBrokers(BrokersInfo mBrokersInfo) {
        brokerNameView.setText(mBrokersInfo.qsName);
        qlApp.mBrokersInfo = mBrokersInfo;
        String imgName = "appicon_" + mBrokersInfo.qsdm;
        // Icons are looked up as appicon_ plus the broker code in mipmap; 0 means no such
        // resource, so the default login_icon is used.
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        Logger.logInfo(TAG, "imgId:" + imgId);
        brokerIconView.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);

        //服务地址
        Set<String> addrSet = new HashSet<String>();
        //申请的
        String serverAddrList = qlApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            Logger.logInfo(TAG, "serverAddrList=" + serverAddrList);
            // 根据Index迭代读取交易地址
            int count = countOccurrences(serverAddrList, "|");
            // The number of '|' bounds the keys addr1..addrN, and the loop stops at the first
            // missing key. Only entries naming this broker and not marked 股票 (stocks) are kept,
            // cut at their first '|'.
            for (int i = 1; i <= count; i++) {
                String TradeAddr = StringSplitUtils.getValue(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(TradeAddr))
                    break;
                if(TradeAddr.contains(mBrokersInfo.qsName) && !TradeAddr.contains("股票")){
                    Logger.logInfo(TAG, "serveraddr:" + TradeAddr);
                    addrSet.add(TradeAddr.split("\\|")[0]);
                }
            }
        }

        //内置的
        TradeConfig tempTrade = new TradeConfig();
        // The bundled brokers.cfg list is read the same way, from the add key of its addr_list
        // section.
        tempTrade.load(tempTrade.readFile(context, "brokers.cfg"));
        String addrList = tempTrade.getString("addr_list", "add", "");
        Logger.logInfo(TAG, "addrList=" + addrList);
        // 根据Index迭代读取交易地址
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String TradeAddr = StringSplitUtils.getValue(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(TradeAddr))
                break;
            if(TradeAddr.contains(mBrokersInfo.qsName) && !TradeAddr.contains("股票")){
                Logger.logInfo(TAG, "localaddr:" + TradeAddr);
                addrSet.add(TradeAddr.split("\\|")[0]);
            }
        }

        List<String> addrs = new ArrayList<>();

        // The HashSet has merged both sources without duplicates, so the list order does not
        // follow the order of the sources.
        addrs.addAll(addrSet);

        for (String addr : addrs) {
            Logger.logInfo(TAG, "Final addr--->" + addr);
        }

        //保存
        qlApp.spUtils.putList(addrs, "addr_trade_qq");
        // The selection filter and config reload follow the new list, so connectTrade and the
        // option choosers match the chosen broker.
        tradeAddresses = filterAddresses(addrs, qlApp.spUtils.getString("select_addr_trade_qq"));
        qlApp.resetConfigurationFile();
        tradeConfig = qlApp.getTradeCfg();
        loadLoginConfig();
    }
}
