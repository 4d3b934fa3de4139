/*
 * Runs the options trading login screen: it collects the account, the password and an optional
 * captcha or command code, connects to a trade server through app.mTradeqqNet and finishes the
 * login from the messages that the network layer posts to handleMessage. A login tap is checked
 * locally, may ask for the phone-state permission, and then calls connectTrade. Later messages
 * call requestLogin, then handleCertificate and checkRiskInfo, and finally doLogin. doLogin either
 * asks for a command password change or calls onLoginSuccess, which saves the account, starts the
 * heartbeat and routes by fromPage. Choosing a broker in showBroker rebuilds the server address
 * list and the login options that connectTrade and the dialogs use. The activity fields account,
 * password, authCodeType and accountType are shared with the app singleton's spUtils, COUNTQQ,
 * qqAccountInfo and mTradeqqNet.
 */
package com.sellalia.ui.zhongshan.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.ChoiceDialog;
import com.sellalia.common.view.ListDialog;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.MessageDialog;
import com.sellalia.common.view.TextDialog;
import com.sellalia.login.LoginForQQActivity;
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

public class ZhongShanLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tag comes from LoginForQQActivity's simple name, so log lines from this screen carry
     * that class's tag.
     */
    private static final String TAG = LoginForQQActivity.class.getSimpleName();

    // 上一个界面的标识
    private int fromPage = -1;

    /**
     * Passed to AccountStorage to serialize and read the saved account slots.
     */
    public Gson gson = new Gson();


    // 软件主体界面
    private TextView tvTitle, tvBack, tvBrokerName;
    private ImageView ivBrokerIcon;

    private EditText etAccount;
    private EditText etPassword;

    private TextView tvAccountType;
    private Button btnLogin;

    private LinearLayout layoutLoginQq;
    private TextView tvLoginQqMinute;

    private LoginPopupWindow loginPopup;

    private ImageView ivUser; // 帐号管理

    /**
     * Fetched lazily in loadLoginOptions. showBroker replaces it after resetConfigurationFile so
     * that the options come from the newly chosen broker's configuration.
     */
    private TradeConfig tradeCfg = null;

    public PreferenceHelper prefs;

    /**
     * account is the real account recovered from the possibly masked input. commandPassword holds
     * either the auth code field text or the new command password from the change dialog.
     */
    private String account, password, commandPassword;

    /**
     * The unmasked account behind the masked text in etAccount. StringUtils.getRealAccount uses it
     * to turn the displayed text back into the real number.
     */
    private String accountZjzh;

    private DialogUtils dialogUtils;

    private EditText etAuthCode; // 验证码输入框
    private ImageView ivAuthCode;//图片验证码
    private RelativeLayout rlAuthCode;
    /**
     * The expected captcha text, generated on the device by refreshAuthCode and compared against
     * the input in validateAuthCode.
     */
    private String authCodeText;//校验用文字出示
    /**
     * The selected security method type. 0 means the local image captcha. 4 sends the typed code
     * as safePwd in doTradeLogin. It is set in updateAuthCodeViews and the auth type dialog, and
     * is forced to 1 on the machine-binding error.
     */
    private int authCodeType; //认证方式
    /**
     * The account type code from configuration. The value 7 switches the label to the
     * customer-number wording.
     */
    private int accountType;

    private CaptchaImageGenerator captchaGenerator = new CaptchaImageGenerator();

    private Button btnAuthCodeType;
    private TextView tvClear;//清除帐户框文字

    /**
     * Read from the LoginAuthCode/authcode setting. The value 1 shows the captcha row and makes
     * validateAuthCode enforce the check.
     */
    private int authCodeMode = -1;

    /**
     * Both maps are keyed by position 0..n-1 in the configured list, so the dialogs can treat
     * get(i) as an index lookup.
     */
    private SparseArray<TypeItem> accountTypes = new SparseArray();
    private SparseArray<TypeItem> authCodeTypes = new SparseArray();

    /**
     * The address list handed to connectTrade. It holds either all cached addresses or only the
     * one that matches the saved selection (see filterAddresses).
     */
    private List<String> serverAddresses;

    protected QlMobileApp appInstance;

    /**
     * Only pages 2 and 9 get an explicit RESULT_CANCELED here. Other callers receive whatever
     * result was already set.
     */
    private void setCancelResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }


    /**
     * Saves the account as the last used one, moves it to a new saved slot, then starts the
     * heartbeat on a background thread so the network call does not block the UI. A heartbeat
     * failure is only printed. The caller finishes the activity after this returns.
     */
    private void onLoginSuccess() {
        app.spUtils.put("account_qq", account);
        updateSavedAccounts();


        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    appInstance.mTradeqqNet.startHeartbeat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Routing by fromPage: 2 and 9 return RESULT_OK, 12 and 15 return the custom codes 986 and
        // 985, 3 finishes, and the others start the next screen. Pages 19 and 10 reuse the
        // incoming intent, so its extras carry over. Any other value, such as -1, adds nothing.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) {
            startActivity(new Intent(this, QueryHistoryOrderActivity.class));
        } else if (fromPage == 5) {
            startActivity(new Intent(this, LockUnlockActivity.class));
        } else if (fromPage == 8) {
            startActivity(new Intent(this, ExerciseActivity.class));
        } else if (fromPage == 6) {
            startActivity(new Intent(this, BankTransferActivity.class));
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent intent = new Intent(this, TradeActivity.class);
            intent.putExtra("trade_index", 0);
            startActivity(intent);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        }
    }

    /**
     * When the account info carries risk text, a dialog shows it with MutualInfo as the button
     * text, and doLogin runs only if the dialog result value is "2". Any other answer stops the
     * login here. Empty risk text goes straight to doLogin.
     */
    private void checkRiskInfo() {
        AccountInfo.BasicInfo basicInfo = appInstance.qqAccountInfo.mBasicInfo;
        String riskInfo = basicInfo.RiskInfo;
        String mutualInfo = basicInfo.MutualInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", mutualInfo);
            MessageDialog dialog = MessageDialog.newInstance(bundle);
            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(MessageDialog.DialogResult result) {
                    if ("2".equals(result.value)) {
                        doLogin();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        } else {
            doLogin();
        }
    }

    // 验证验证码
    private boolean validateAuthCode() {
        if (authCodeType != 0) {
            return true;
        }

        String authCode = etAuthCode.getText().toString().trim();
        if (authCodeMode == 1) {
            if (authCode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            } else if (!authCodeText.equals(authCode)) {
                showToast("验证码不正确!");
                refreshAuthCode();
                return false;
            }
        }
        return true;
    }

    /**
     * Draws a new 4-character code as the image background. In debug builds with type 0 the field
     * is filled in automatically. In release builds the field is always cleared. In debug builds
     * with any other type the field is left untouched.
     */
    private void refreshAuthCode() {
        authCodeText = captchaGenerator.generateRandomCode(4);
        ivAuthCode.setBackgroundDrawable(captchaGenerator.createCaptchaImage(authCodeText));
        Bitmap bm = captchaGenerator.createCaptchaImage(authCodeText).getBitmap();
        bm.recycle();
        // 内部模拟
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authCodeType == 0) etAuthCode.setText(authCodeText);
        } else {
            etAuthCode.setText("");
        }

    }

    /**
     * Copies the chosen security type, account type and passwords into the shared basic info
     * before finishing. A loginType of "1" requires a command password change first, and that
     * login is then completed by the arg1 25 message in handleMessage.
     */
    private void doLogin() {
        AccountInfo.BasicInfo basicInfo = appInstance.qqAccountInfo.mBasicInfo;
        basicInfo.safeType = authCodeType;
        basicInfo.accountType = accountType;
        basicInfo.PassWord = password;
        basicInfo.CommandPassWord = commandPassword;
        if ("1".equals(basicInfo.loginType)) {
            showChangePasswordDialog();
        } else {
            appInstance.isTradeLogin = true;
            onLoginSuccess();
            saveLoginTime();
            finish();
        }
    }

    /**
     * Reads the "账号类型" and "安全方式" entries from the "login" section. Entries are separated by '|'
     * and fields by ','. Account types take the name from field 1 and the type from field 2.
     * Security methods take the name from field 1 and the type from field 3.
     */
    private void loadLoginOptions() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        String abTypes = tradeCfg.getString("login", "账号类型", "");
        String authTypes = tradeCfg.getString("login", "安全方式", "");
        // Stored on the app so that doTradeLogin can send it as bean.fileVersion.
        app.fileVersion = tradeCfg.getString("base", "ver", "");
        Logger.logInfo(TAG, "账号类型:" + abTypes);
        Logger.logInfo(TAG, "安全方式:" + authTypes);

        // The '|' is escaped because split takes a regular expression. An empty setting still
        // splits into one empty entry, so this loop always adds at least one item.
        String rules[] = abTypes.split("\\|");
        authCodeTypes.clear();
        accountTypes.clear();
        if (rules.length > 0) {

            for (int i = 0; i < rules.length; i++) {
                TypeItem item = new TypeItem();
                String name = StringSplitUtils.splitField(rules[i], 1, ',');
                int type = StringSplitUtils.splitInt(rules[i], 2, ',');
                StringSplitUtils.splitInt(rules[i], 3, ',');
                item.name = name;
                item.type = type;
                accountTypes.put(i, item);
            }
        }

        // The saved choice is stored under "account_type_qq" and reads -1 until the user picks
        // one, in which case the first configured entry is used. Entry 0 exists because the split
        // above always yields at least one entry. For example, a saved 7 selects the
        // customer-number label.
        int authType = app.spUtils.getInt("account_type_qq", -1);
        if (authType == -1) {
            authType = accountTypes.get(0).type;
        }
        if (authType == 7) {
            tvAccountType.setText("账户类型(客户号)");
        } else {
            tvAccountType.setText("账户类型(资金账号)");
        }
        accountType = authType;


        String authRules[] = authTypes.split("\\|");
        if (rules.length > 0) {
            for (int i = 0; i < authRules.length; i++) {
                TypeItem item = new TypeItem();
                String name = StringSplitUtils.splitField(authRules[i], 1, ',');
                int type = StringSplitUtils.splitInt(authRules[i], 3, ',');
                int mode = StringSplitUtils.splitInt(authRules[i], 2, ',');
                item.name = name;
                item.type = type;
                authCodeTypes.put(i, item);
            }
        }

        // Applies the saved or default security method to the captcha views and sets authCodeType.
        updateAuthCodeViews();
    }

    /**
     * Shows the clear button only while the account field has text. It is attached to etAccount in
     * initView.
     */
    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                tvClear.setVisibility(View.VISIBLE);
            } else {
                tvClear.setVisibility(View.GONE);
            }
        }
    };

    // 删除本地已保存的同名帐号后重新保存
    private void updateSavedAccounts() {
        for (int i = 0; i < app.COUNTQQ + 1; i++) {
            if (AccountStorage.getAccount(gson, prefs, "QQ_Account" + i) != null
                    && TextUtils.equals(AccountStorage.getAccount(gson, prefs, "QQ_Account" + i).accName, account)) {
                AccountStorage.removeAccount(prefs, "QQ_Account" + i);
                break;
            }
        }
        saveAccountLocally();
        app.spUtils.put("QQACCOUNTVELUE", app.COUNTQQ);
    }

    /**
     * Stores the current local time as "yyyy-MM-dd HH:mm:ss" under "login_time_qq".
     */
    private void saveLoginTime() {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Logger.logError("当前时间：" + time);
        app.spUtils.put("login_time_qq", "" + time);
    }

    /**
     * The counter is incremented before saving, so the new slot number equals the new count. Each
     * shareholder account in qqAccountInfo.gdzhList is stored with it as a Shares entry.
     */
    private void saveAccountLocally() {
        app.COUNTQQ++;

        Account acc = new Account();
        String accName = this.account;
        String accPwd = this.password;
        acc.accName = accName;
        acc.accPwd = accPwd;
        for (AccountInfo.StockHolderInfo info : app.qqAccountInfo.gdzhList) {
            String shaName = info.gdzh;
            Shares share = new Shares();
            share.shaName = shaName;
            acc.lst.add(share);
        }
        AccountStorage.saveAccount(acc, gson, prefs, "QQ_Account" + app.COUNTQQ);
    }

    /**
     * Lists the cached addresses, showing field 2 of each '|'-separated entry and marking the one
     * currently connected. Picking an entry reconnects using only that address. The method returns
     * silently when the cache is empty.
     */
    private void showServerAddressDialog() {
        List addr_trade = app.spUtils.getList("addr_trade_qq");
        String selectAddress = app.mConnectAddress.qqAddress;

        if (addr_trade == null || addr_trade.size() < 1) {
            return;
        }

        List<String> addresses = new ArrayList<String>();

        int checkedItem = 0;
        int i = 0;
        for (String address : (List<String>) addr_trade) {
            String display = StringSplitUtils.splitField(address, 2, '|');
            if (TextUtils.equals(address, selectAddress)) {
                checkedItem = i;

                display += " (当前连接服务器)";
            }
            addresses.add(display);
            i++;
        }

        // Set before showing the list so that showErrorDialog stays silent while it is open. It is
        // cleared only when an entry is picked, or by the next login tap.
        addressDialogShown = true;

        ListDialog listDialog = new ListDialog(this);
        listDialog.setTitle("选择交易服务器");
        listDialog.setItems(addresses, checkedItem, new ListDialog.OnItemSelectListener() {

            @Override
            public void onItemSelect(String item, int pos) {
                List<String> newAddr = new ArrayList<String>();
                // pos maps straight back into addr_trade because the display list was built in the
                // same order.
                newAddr.add((String) addr_trade.get(pos));
                Logger.logInfo("address==选择==>" + newAddr.get(0));
                connectTrade(newAddr);
                addressDialogShown = false;
            }
        });
        listDialog.show();
    }

    /**
     * The custom layout holds the old, new and confirm password fields. Any choice in the dialog
     * runs the checks in modfiyPwd.
     */
    private void showChangePasswordDialog() {
        final View contentView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setTitle("修改口令");
        choiceDialog.setCustomView(contentView, new ChoiceDialog.OnChoiceListener() {

            @Override
            public void onChoice(String text, int index) {
                modfiyPwd(contentView);
            }
        });
        choiceDialog.show();
    }

    /**
     * True while the server list dialog is open. showErrorDialog returns early so that connection
     * failures do not stack a second dialog over it.
     */
    private boolean addressDialogShown;

    /**
     * When the configuration enables secure screen, FLAG_SECURE blocks screenshots and hides the
     * content in the recent apps view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QlMobileApp qqApp = QlMobileApp.getInstance();
        if (qqApp.mConfigInfo.isSecureScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Runs on the main thread through EventBus. A null broker is ignored. The code and name are
     * saved so that initBroker can restore the broker on the next launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) {
            return;
        }
        showBroker(brokers);
        app.spUtils.put("brokers_code", brokers.qsdm);
        app.spUtils.put("brokers_name", brokers.qsName);
    }

    /**
     * Shows the broker's name and icon, falling back to the default icon when no mipmap named
     * "appicon_" plus the code exists. It then collects trade addresses from two sources: the
     * cached "addr_list" string and addr_list/add in brokers.cfg. An entry is kept when it
     * contains the broker name and does not contain "股票".
     */
    private void showBroker(BrokersInfo brokersInfo) {
        tvBrokerName.setText(brokersInfo.qsName);
        app.mBrokersInfo = brokersInfo;


        String imgName = "appicon_" + brokersInfo.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        Logger.logInfo(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            ivBrokerIcon.setImageResource(R.mipmap.login_icon);
        } else {
            ivBrokerIcon.setImageResource(imgId);
        }


        //初始化一个空的地址集合
        Set<String> addrSet = new HashSet<String>();

        //加载缓存地址
        String serverAddrList = app.spUtils.getString("addr_list");
        String serveraddr = "";
        if (!TextUtils.isEmpty(serverAddrList)) {
            Logger.logInfo(TAG, "serverAddrList=" + serverAddrList);
            // The number of '|' characters is the upper bound on the addrN keys probed. For
            // example, a string with two '|' probes addr1 and addr2, and the loop stops early at
            // the first missing key.
            int count = countOccurrences(serverAddrList, "|");
            for (int i = 1; i <= count; i++) {
                serveraddr = StringSplitUtils.findField(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serveraddr)) {
                    break;
                }
                if (serveraddr.contains(brokersInfo.qsName) && !serveraddr.contains("股票")) {
                    Logger.logInfo(TAG, "serveraddr:" + serveraddr);
                    // Only the text before the first '|' is kept as the address.
                    String server_url = serveraddr.split("\\|")[0];
                    addrSet.add(server_url);
                }
            }
        }

        //加载APK本地地址
        TradeConfig cfg = new TradeConfig();
        cfg.load(cfg.getConfigPath(context, "brokers.cfg"));
        String addrList = cfg.getString("addr_list", "add", "");

        Logger.logInfo(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            serveraddr = StringSplitUtils.findField(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(serveraddr))
                break;
            if (serveraddr.contains(brokersInfo.qsName) && !serveraddr.contains("股票")) {
                Logger.logInfo(TAG, "localaddr:" + serveraddr);
                addrSet.add(serveraddr.split("\\|")[0]);
            }
        }

        ArrayList<String> addr = new ArrayList<String>();
        // The HashSet drops addresses that appear in both sources, but it also means the list
        // order follows neither source.
        addr.addAll(addrSet);
        for (String log : addr) {
            Logger.logInfo(TAG, "Final addr--->" + log);
        }
        app.spUtils.putList(addr, "addr_trade_qq");
        // Reapplies the user's earlier server choice to the rebuilt list.
        serverAddresses = filterAddresses(addr, app.spUtils.getString("select_addr_trade_qq"));
        // The configuration is reset before tradeCfg is fetched again, so that loadLoginOptions
        // reads the new broker's account and security types.
        app.resetConfigurationFile();

        tradeCfg = app.getTradeCfg();
        loadLoginOptions();

    }

    /**
     * Acts only when login/qsdm is 0: it restores the last broker from preferences or prompts the
     * user to pick one. The broker row opens broker selection unless this is a stock login with a
     * broker already set. Any other qsdm value skips all of this.
     */
    public void initBroker() {
        int qsdm = config.getInt("login", "qsdm", -1);
        if (qsdm == 0) {
            if (app.spUtils.getIntValue("brokers_code") != 0) {
                app.mBrokersInfo = new BrokersInfo();
                app.mBrokersInfo.qsdm = app.spUtils.getIntValue("brokers_code");
                app.mBrokersInfo.qsName = app.spUtils.getString("brokers_name");
                showBroker(app.mBrokersInfo);
            } else {
                tvBrokerName.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // 如果是股票登陆过来就不能选择券商
            if (app.mBrokersInfo == null || !app.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
            }
        }
    }

    /**
     * Opens broker selection; the result comes back as a BrokersEvent handled by onEvent.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Each empty field or a mismatch shows a tip and sends nothing. On success the new password is
     * kept in commandPassword so that the arg1 25 message can copy it into the basic info. The
     * type 4 is passed as pwdType.
     */
    public void modfiyPwd(View contentView) {
        EditText etPwd = (EditText) contentView.findViewById(R.id.et_pwd);
        EditText etNewPwd = (EditText) contentView.findViewById(R.id.et_newPwd);
        EditText etConfirmPwd = (EditText) contentView.findViewById(R.id.et_confirmPwd);
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showTip("请输入原密码");
            return;
        }

        String newPwd = etNewPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showTip("请输入新密码");
            return;
        }

        String confirmPwd = etConfirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showTip("请输入确认密码");
            return;
        }

        if (TextUtils.equals(newPwd, confirmPwd)) {
            commandPassword = newPwd;
            changePassword(pwd, newPwd, 4);
        } else {
            showTip("新密码与确认密码不一致,请重新输入");
            return;
        }
    }

    /**
     * A cancel from request 1 (the phone verification opened in setLayout) closes this screen. A
     * result code of 577 from any request carries a chosen account, which is stored unmasked and
     * shown masked with the cursor at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {// 点击返回键
            finish();
        } else if (resultCode == 577) {
            accountZjzh = data.getStringExtra("account_qq_zjzh");
            etAccount.setText(StringUtils.maskAccount(data.getStringExtra("account_qq_zjzh")));
            EditText e = etAccount;
            etAccount.setSelection(e.getText().toString().trim().length());
        }
    }

    /**
     * The login tap checks, in order: network, empty account, empty password, captcha, then
     * permission. When the permission is missing, the tap ends with a request, and
     * onRequestPermissionsResult connects afterwards.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {

            addressDialogShown = false;
            String username = etAccount.getText().toString().trim();

            password = etPassword.getText().toString().trim();

            if (!DeviceUtils.isNetworkAvailable(this)) {
                showToast("请检查网络是否连接!");
            } else if (TextUtils.isEmpty(username)) {
                showTip("输入账户不能为空！");
            } else {
                // Turns the displayed, possibly masked, text back into the real account by using
                // accountZjzh.
                account = StringUtils.getRealAccount(username, accountZjzh);

                if (TextUtils.isEmpty(password)) {
                    showTip("输入密码不能为空！");
                } else if (!validateAuthCode()) {
                    return;
                } else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Logger.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
                } else {
                    Logger.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
                    app.IMEI = DeviceUtils.getImei(activity);
                    app.IMSI = DeviceUtils.getImsi(activity);
                    app.ICCID = DeviceUtils.getIccid(activity);
                    app.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    connectTrade(serverAddresses);
                }
            }
        } else if (id == R.id.layout_loginqq_on) {
            // The chosen minutes are saved under "ProgressTimeQQ_progress" and on
            // app.ProgressTimeQQ, and initData restores them on the next launch.
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(layoutLoginQq, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                boolean isShow = loginPopup.isShowing();

                loginPopup.setListener(new LoginPopupWindow.OnLoginConfirmListener() {
                    @Override
                    public void onConfirm(String loginTime) {
                        // 点击了确定 .具体操作
                        tvLoginQqMinute.setText(loginTime + "分钟");
                        app.spUtils.put("ProgressTimeQQ_progress", loginTime);
                        app.ProgressTimeQQ = loginTime;
                    }
                });
            }
        } else if (id == R.id.tv_back) {
            setCancelResult();
            finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {
            refreshAuthCode();
        } else if (id == R.id.iv_accType) {
            // The type dialogs open only when more than one option exists.
            Logger.logInfo(TAG, "点击选择账号类型" + accountTypes.size());
            if (accountTypes.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypes);
        } else if (id == R.id.bt_check) {
            if (authCodeTypes.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authCodeTypes);
        } else if (id == R.id.tv_clear) {
            etAccount.setText("");
        }
    }

    /**
     * Message 100 carries the progress of a login. arg1 0 rereads the inputs and sends the login
     * request. arg1 1 means login data arrived. arg1 25 means the command password change
     * succeeded. The arg2 18 branch is reached only when arg1 is none of 0, 1 or 25, and arg1 2
     * there carries the confirmation query rows.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 100) {
            if (msg.arg1 == 0) {
                password = etPassword.getText().toString().trim();
                // The auth code field doubles as the command password sent in the basic info.
                commandPassword = etAuthCode.getText().toString().trim();
                requestLogin(account, password, accountType);
            } else if (msg.arg1 == 1) {
                dismissLoading();
                // When the Confirmation text contains that marker, a separate password login is
                // sent and the flow waits for the next message instead of finishing.
                if (!TextUtils.isEmpty(appInstance.qqAccountInfo.mBasicInfo.Confirmation) && appInstance.qqAccountInfo.mBasicInfo.Confirmation.contains("0x3024")) {
                    appInstance.mTradeqqNet.sendPasswordLogin(account, password);
                } else {
                    doLogin();
                }
            } else if (msg.arg1 == 25) {
                showTip("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                appInstance.qqAccountInfo.mBasicInfo.CommandPassWord = commandPassword;
                appInstance.isTradeLogin = true;
                onLoginSuccess();
                saveLoginTime();
                finish();
            } else if (msg.arg2 == 18) {
                if (msg.arg1 == 2) {
                    Object obj = msg.obj;
                    if (obj instanceof QueryResponse) {
                        final QueryResponse response = (QueryResponse) obj;
                        handleCertificate(response);
                    }
                }
            }
        } else if (msg.what == 102) {
            // Message 102 carries error text. It is shown only while the activity is not
            // destroyed. For broker 34, the machine-binding message switches to security type 1
            // and resends the login while keeping the loading view. That early return, and the
            // connection-failure return, skip refreshAuthCode.
            Object obj = msg.obj;
            if (obj instanceof String && !destroyed) {
                String message = (String) obj;
                if (config.getInt("login", "qsdm", 0) == 34 && message.contains("您的账户已做过机器绑定")) {
                    Logger.logError("您的账户已做过机器绑定");
                    authCodeType = 1;
                    requestLogin(account, password, accountType);
                    return;
                }
                dismissLoading();
                if (message.contains("连接交易服务器失败")) {
                    showErrorDialog("连接交易服务器失败!");
                    return;
                } else if (dialogUtils == null || !dialogUtils.isShowing())
                    showToast((String) msg.obj);
            }

            refreshAuthCode();
            // This arg2/arg1 pair still continues to doLogin after the error text was shown.
            if (msg.arg2 == 48 && msg.arg1 == 36) {
                doLogin();
            }
        } else if (msg.what == 106) {
            dismissLoading();
            if (msg.arg1 == 1) {
                showErrorDialog("连接交易服务器失败!");
            } else {
                Object obj = msg.obj;
                if (obj instanceof String) {
                    showTip((String) obj);
                }
            }
            refreshAuthCode();
        } else if (msg.what == 204) {
            dismissLoading();
            if (DeviceUtils.isNetworkAvailable(context)) {
                showErrorDialog("连接交易服务器失败!");
            } else {
                Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
            }
            refreshAuthCode();
        }

    }

    /**
     * Each row appends its text plus a newline, so any row count above zero gives non-empty text
     * and shows the confirmation dialog. With zero rows the flow goes straight to checkRiskInfo.
     * Accepting sends "1" as the mutual confirmation before the risk check. Cancelling only shows
     * a toast and leaves the login unfinished.
     */
    private void handleCertificate(QueryResponse response) {
        int count = response.getRowCount();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            response.moveToRow(i);
            String val = response.getString(559);
            response.skipField(1820);
            sb.append(val).append("\n");
        }
        if (TextUtils.isEmpty(sb.toString())) {
            checkRiskInfo();
        } else {
            TextDialog.show("确认书", sb.toString(), new IClickCallBack() {
                @Override
                public void onClickOk() {
                    sendMutualConfirm("1");
                    checkRiskInfo();
                }

                @Override
                public void onClickCancel() {
                    Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                }
            }).show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Skipped while the server list is open. Any dialog already showing is closed first, so only
     * one remains. OK opens the server list so the user can try another address. Any exception
     * raised while showing is only logged.
     */
    private void showErrorDialog(String error) {
        if (addressDialogShown) return;
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }

            dialogUtils = new DialogUtils(this, "提示", error, null, true);
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    showServerAddressDialog();
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception dialog) {
            Logger.logError(TAG + "--->DialogShow:" + dialog.toString());
        }

    }

    @Override
    protected void onDataLoaded() {
    }

    /**
     * Login continues whether or not the permission is granted. A denial sends placeholder
     * identifier values instead of the device's own.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    app.IMEI = DeviceUtils.getImei(activity);
                    app.IMSI = DeviceUtils.getImsi(activity);
                    app.ICCID = DeviceUtils.getIccid(activity);
                    app.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    connectTrade(serverAddresses);
                } else {
                    app.IMEI = "NoPermissionGetIMEI";
                    app.IMSI = "NoPermissionGetIMSI";
                    app.ICCID = "";
                    app.LINENUMBER = "";
                    connectTrade(serverAddresses);
                }
                break;
            default:
        }
    }

    /**
     * The app builds the network object from the list, and a null result means there is no usable
     * address. The handler must be set before connecting so that replies reach handleMessage. An
     * open connection skips connect and goes straight to the version request.
     */
    private void connectTrade(List<String> addrList) {
        showLoading("登录中，请稍侯...");
        app.initQqTradeNet(addrList);
        if (app.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoading();
            return;
        }
        app.mTradeqqNet.setHandler(handler);
        Logger.logInfo(TAG, "是否断开连接：" + app.mTradeqqNet.isConnected());

        if (!app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.connect();
        } else {
            app.mTradeqqNet.requestVersion("20090514.01");
        }
    }

    /**
     * Sends the account's ZJZH and stored trade password together with the confirmation value; the
     * reply arrives through the handler.
     */
    private void sendMutualConfirm(String value) {
        appInstance.mTradeqqNet.setHandler(handler);
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = appInstance.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = appInstance.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        appInstance.mTradeqqNet.sendSdx(sdxInfo);
    }

    /**
     * When the SMS switch is on and no phone number is saved, phone verification is started with
     * request 1 before the content is set, and a cancel there closes this screen. appInstance is
     * assigned here and used by the login flow.
     */
    @Override
    protected void setLayout(Bundle savedInstanceState) {

        if (config.getInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(app.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }

        setContentView(R.layout.ql_activity_login_qq);
        appInstance = QlMobileApp.getInstance();
    }

    @Override
    protected void initView() {
        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
            String go_sy = getIntent().getStringExtra("go_sy");
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Defaults to 0, which hides the captcha row in initData.
        authCodeMode = config.getInt("LoginAuthCode", "authcode", 0);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvBack = (TextView) findViewById(R.id.tv_back);
        tvBrokerName = (TextView) findViewById(R.id.tv_qs);
        ivBrokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        etAccount = (EditText) findViewById(R.id.et_user);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        tvAccountType = (TextView) findViewById(R.id.tv_type);
        btnLogin = (Button) findViewById(R.id.btn_login_trade);
        layoutLoginQq = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        tvLoginQqMinute = (TextView) findViewById(R.id.tv_loginqq_minute);


        ivUser = (ImageView) findViewById(R.id.iv_user);
        etAuthCode = (EditText) findViewById(R.id.et_authCode);
        ivAuthCode = (ImageView) findViewById(R.id.iv_authCode);
        rlAuthCode = (RelativeLayout) findViewById(R.id.rl_login_authcode);

        tvClear = (TextView) findViewById(R.id.tv_clear);

        prefs = PreferenceHelper.getInstance(this);
        // Restores the slot counter so that saved account slots keep counting up across launches.
        app.COUNTQQ = app.spUtils.getIntValue("QQACCOUNTVELUE");

        btnAuthCodeType = (Button) findViewById(R.id.bt_check);

        etAccount.addTextChangedListener(textWatcher);
    }

    @Override
    protected void setListeners() {
        tvBack.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        layoutLoginQq.setOnClickListener(this);

        ivUser.setOnClickListener(this);
        ivAuthCode.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        btnAuthCodeType.setOnClickListener(this);
        tvClear.setOnClickListener(this);
    }

    /**
     * initData needs the views bound in initView. initBroker may already call showBroker, which
     * calls loadLoginOptions, so the options are loaded again here. The account is prefilled from
     * the extra, otherwise from the last saved account, except page 3, which starts blank.
     */
    @Override
    protected void initData() {
        initBroker();
        loadLoginOptions();
        tvTitle.setText(R.string.ql_option_trade_login);
        try {
            String account_stockzjzh = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(account_stockzjzh)) {
				if (fromPage == 3) {
					account_stockzjzh = "";
				}else {
					account_stockzjzh = app.spUtils.getString("account_qq");
				}
            }
            accountZjzh = account_stockzjzh;
            etAccount.setText(StringUtils.maskAccount(account_stockzjzh));
            etAccount.setSelection(etAccount.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String qqProgressLeg = app.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(qqProgressLeg)) {
            tvLoginQqMinute.setText(qqProgressLeg + "分钟");
            app.ProgressTimeQQ = qqProgressLeg;
        } else {
            tvLoginQqMinute.setText(app.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            rlAuthCode.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            rlAuthCode.setVisibility(View.GONE);
        }

        //初始化list地址
        serverAddresses = app.spUtils.getList("addr_trade_qq");
        String selectAddr = app.spUtils.getString("select_addr_trade_qq");
        serverAddresses = filterAddresses(serverAddresses, selectAddr);

    }

    //通过存储上次选择的地址过滤list
    private List<String> filterAddresses(List<String> allAddresses, String selectAddr) {
        List<String> filterAddrList = new ArrayList<>();
        if (!TextUtils.isEmpty(selectAddr)) {
            for (String addr : allAddresses) {
                if (addr.contains(selectAddr)) {
                    filterAddrList.add(addr);
                    break;
                }
            }
        }
        return filterAddrList.size() == 0 ? allAddresses : filterAddrList;
    }

    /**
     * Sends the logged-in ZJZH and trade password with the old and new passwords. The handler is
     * set again so that the success reply (arg1 25) reaches this screen.
     */
    private void changePassword(String pwd, String newPwd, int type) {
        app.mTradeqqNet.setHandler(handler);
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = pwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        app.mTradeqqNet.modifyPassword(bean);
    }

    /**
     * Preselects the entry whose type matches accountType, falling back to index 0. A choice saves
     * the type, updates accountType and switches the label for type 7.
     */
    private void showAccountTypeDialog(final SparseArray items) {
        final String texts[] = new String[items.size()];
        int curIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            TypeItem item = (TypeItem) items.get(i);

			if (item.type == accountType) {
				curIndex = i;
			}

            texts[i] = item.name;
        }

        final ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(texts, curIndex, new ChoiceDialog.OnChoiceListener() {

            @Override
            public void onChoice(String text, int index) {
                app.spUtils.put("account_type_qq", ((TypeItem) items.get(index)).type);
                accountType = ((TypeItem) items.get(index)).type;
                if (((TypeItem) items.get(index)).type == 7) {
                    tvAccountType.setText("账户类型(客户号)");
                } else {
                    tvAccountType.setText("账户类型(资金账号)");
                }
            }
        });

        choiceDialog.show();
    }

    /**
     * A choice saves the type under "auth_code_qq". Type 0 shows the captcha image with numeric
     * input and draws a new code. Any other type hides the image, masks the digits and clears the
     * field.
     */
    private void showAuthTypeDialog(final SparseArray items) {

        final String texts[] = new String[items.size()];
        int curIndex = 0;
        for (int i = 0; i < items.size(); i++) {
            TypeItem item = (TypeItem) items.get(i);

            if (item.type == authCodeType) {
                curIndex = i;
            }

            texts[i] = item.name;
        }


        final ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(texts, curIndex, new ChoiceDialog.OnChoiceListener() {

            @Override
            public void onChoice(String text, int index) {
                app.spUtils.put("auth_code_qq", ((TypeItem) items.get(index)).type);
                authCodeType = ((TypeItem) items.get(index)).type;
                if (((TypeItem) items.get(index)).type == 0) {
                    ivAuthCode.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    etAuthCode.setHint("请输入验证码");

                    refreshAuthCode();
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
                btnAuthCodeType.setText(text);
            }
        });
        choiceDialog.show();


    }

    /**
     * Does nothing when no security method is configured. Otherwise it uses the saved type, or the
     * first entry's type when none is saved. With several methods, the button shows the matching
     * name and the views follow the type. With exactly one method, type 0 hides the button, and
     * any other type shows the button with that entry's name.
     */
    private void updateAuthCodeViews() {
        if (authCodeTypes.size() > 0) {
            int authType = app.spUtils.getInt("auth_code_qq", -1);
            if (authType == -1) {
                authType = authCodeTypes.get(0).type;
            }

            if (authCodeTypes.size() != 1) {
                for (int i = 0; i < authCodeTypes.size(); i++) {
                    if (authCodeTypes.get(i).type == authType) {
                        btnAuthCodeType.setText(authCodeTypes.get(i).name);
                        break;
                    }
                }
                if (authType == 0) {
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                    ivAuthCode.setVisibility(View.VISIBLE);
                    btnAuthCodeType.setVisibility(View.VISIBLE);
                    etAuthCode.setHint("请输入验证码");
                } else {
                    ivAuthCode.setVisibility(View.GONE);
                    btnAuthCodeType.setVisibility(View.VISIBLE);
                    etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    etAuthCode.setHint("请输入口令验证码");
                    etAuthCode.setText("");
                }
            } else if (authCodeTypes.get(0).type == 0) {
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                btnAuthCodeType.setVisibility(View.GONE);
                ivAuthCode.setVisibility(View.VISIBLE);
                etAuthCode.setHint("请输入验证码");
            } else {
                ivAuthCode.setVisibility(View.GONE);
                btnAuthCodeType.setVisibility(View.VISIBLE);
                etAuthCode.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                etAuthCode.setHint("请口令验证码");
                etAuthCode.setText("");
                btnAuthCodeType.setText(authCodeTypes.get(0).name);
            }
            authCodeType = authType;
        }
    }


    /**
     * One configured option: the numeric code sent to the server, and the name shown in the
     * dialogs.
     */
    private class TypeItem {
        public int type;
        public String name = ""; // 类型名称
    }

    /**
     * The parameters shadow the fields of the same names, so the values captured here are the ones
     * sent. CallbackUtils.startTransaction runs the send.
     */
    public void requestLogin(final String account, final String tradePwd, final int accountType) {
        CallbackUtils.startTransaction(new CallbackUtils.Callback() {
            @Override
            public void execute() {
                doTradeLogin(account, tradePwd, accountType, DeviceUtils.getIpAddress());
            }
        });
    }

    /**
     * Builds the login request from the device identifiers that were stored on the app during the
     * permission step. Only type 4 sends the typed code as safePwd; every other type sends an
     * empty safePwd. The request is then also stored as JSON under "qqlogin_info".
     */
    private void doTradeLogin(String account, String tradePwd, int accountType, String ip) {
        Logger.logInfo(TAG, "IMEI:" + app.IMEI);
        app.mTradeqqNet.setHandler(handler);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = accountType;
        bean.att = 6;

        bean.market = 0;
        bean.account = account;
        bean.tradePwd = tradePwd;
        bean.phone = app.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = DeviceUtils.getMacAddress(this);
        bean.imei = app.IMEI;
        bean.imsi = app.IMSI;
        bean.iccid = app.ICCID;
        bean.lineNumber = app.LINENUMBER;
        bean.version = "V1.7.0.220(20210709)";
        bean.code_yyb = app.yybCode;
        bean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        if (authCodeType == 4) {
            bean.safeType = 4;
            bean.safePwd = etAuthCode.getText().toString().trim();
        } else {
            bean.safeType = authCodeType;
            bean.safePwd = "";
        }
        bean.fileVersion = app.fileVersion;
        app.mTradeqqNet.login(bean);
        app.spUtils.put("qqlogin_info", new Gson().toJson(bean));
    }

    /**
     * The -2 start value lets the loop run once and begin searching at index 0. Each search
     * resumes one position after the last hit. Example: "a|b|c" finds 1 and 3, then -1, and
     * returns 2. An empty string returns 0.
     */
    private int countOccurrences(String haystack, String needle) {
        int count = 0;
        int lastIndex = -2;

        while (lastIndex != -1) {

            if (lastIndex == -2)
                lastIndex = -1;

            lastIndex = haystack.indexOf(needle, lastIndex + 1);
            if (lastIndex != -1) {
                count++;
            }
        }
        return count;
    }
}
