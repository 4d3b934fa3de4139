/*
 * Drives the options-trading login screen: it fills the form from the launching intent, saved
 * preferences and the trade config, checks the input, connects to a trade server and sends the
 * login request. Server replies come back through handleMessage, which retries the login, shows
 * errors, or moves to the risk prompts (checkRiskInfo), the command-password change
 * (showCommandPwdDialog) and finally navigateAfterLogin. State is shared through fields such as
 * account, password, safeType, accountType and commandPwd, and through the global qlApp, which
 * holds the trade connection, account info and preference store. The flow works only when initView
 * has bound the views before initData and loadLoginConfig touch them, and connectTrade has created
 * qlApp.mTradeqqNet before any request method uses it.
 */
package com.sellalia.ui.guojin.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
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

public class GuoJinLoginForQQActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GuoJinLoginForQQActivity.class.getSimpleName();

    /**
     * Set from the "from_which_page" intent extra in initView, with -1 when absent. It decides how
     * initData pre-fills the account and where navigateAfterLogin and onBackResult send the user.
     */
    private int fromPage = -1;
    public Gson gson = new Gson();
    private TradeConfig tradeCfg = null;

    /**
     * Read in initView from section LoginAuthCode, key authcode, defaulting to 0. Only the value 1
     * shows the captcha row and makes validateAuthCode compare the typed code with captchaText.
     */
    private int authCodeMode = -1;//授权码模式

    /**
     * Raw account as received from the intent, preferences or AccountManageActivity. The edit box
     * shows the StringUtils.formatAccount form, so onClick passes this raw value to
     * StringUtils.resolveAccount to rebuild the real account from the displayed text.
     */
    private String zjzhInput;
    /**
     * Filled on each login click. handleMessage reuses it for the automatic loginAsync retries,
     * and saveAccountRecord stores it after success.
     */
    private String account;
    private String password;

    /**
     * Value sent as TradeLoginBean.type. It is restored from "account_type_qq", falls back to the
     * first configured item, and the choice dialog changes it.
     */
    private int accountType;//账号类型
    /**
     * Security method code. 0 means the local captcha, 4 sends the typed code as safePwd, and
     * handleMessage may force it to 1 for the machine-binding retry.
     */
    private int safeType;//安全方式
    /**
     * Set either from the auth-code box on the pre-login reply or from the new password in
     * modfiyPwd. It is copied into mBasicInfo.CommandPassWord once login or the password change
     * succeeds.
     */
    private String commandPwd;//认证口令

    private TextView minuteText;//多长时间
    private EditText accountEdit;//账号
    private EditText passwordEdit;//密码
    private Button loginButton;
    private TextView accountTypeText;
    private TextView titleText;
    private TextView backText;
    private EditText authCodeEdit;//授权码
    private ImageView authCodeIcon;//验证码
    private Button authCheckButton;//安全方式

    private TextView brokerNameText;
    private ImageView brokerIcon;
    private ImageView userIcon;//用户icon
    protected QlMobileApp app;//应用全局变量
    public PreferenceHelper accountStore;
    private LinearLayout loginPopupLayout;
    private LoginPopupWindow loginPopup;
    private RelativeLayout authCodeLayout;
    /**
     * Produces the random captcha text and its drawable, and refreshCaptcha calls it on every
     * refresh.
     */
    private CaptchaImageGenerator captchaGenerator = new CaptchaImageGenerator();
    /**
     * Expected captcha text. It is null until refreshCaptcha first runs, which initData or the
     * auth-type dialog guarantee before validateAuthCode can compare it.
     */
    private String captchaText;

    private DialogUtils errorDialog;//错误提示dialog
    /**
     * True while the server list from showAddressDialog is open. showErrorDialog checks it so that
     * a failed connection does not cover the list.
     */
    private boolean addressDialogShown = false;

    /**
     * Server addresses passed to connectTrade on a normal login. They come from "addr_trade_qq",
     * narrowed by filterAddresses, or are rebuilt by applyBroker when the broker changes.
     */
    private List<String> addressList;

    /**
     * Both arrays are keyed 0..n-1 in config order, so get(i) for i below size() returns the entry
     * that was parsed i-th.
     */
    private SparseArray<AccountTypeItem> accountTypeItems = new SparseArray<AccountTypeItem>();
    private SparseArray<AccountTypeItem> authTypeItems = new SparseArray<AccountTypeItem>();
    private TextView clearButton;

    /**
     * Attached to the account box, not the auth-code box, so the clear button follows whether the
     * account field has text.
     */
    TextWatcher authTextWatcher = new TextWatcher() {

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
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    };




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent-apps preview
        // when the global config asks for it.
        if (QlMobileApp.getInstance().mConfigInfo.isSecureScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * One parsed config entry: the label shown in the choice dialogs and the numeric code stored
     * in preferences and sent to the server.
     */
    private class AccountTypeItem {

        public String label = "";
        public int value;
    }

    /**
     * Runs after initView has bound the views. It loads the broker and the config before touching
     * the form, because loadLoginConfig sets the account-type label and the auth-code view that
     * this method then fills in.
     */
    @Override
    protected void initData() {

        //初始化券商
        initBroker();

        //加载基本配置信息
        loadLoginConfig();

        titleText.setText(R.string.ql_option_trade_login);


        try {
            // Account pre-fill order: the intent extra comes first. If there is none, fromPage 3
            // leaves the box empty and every other page uses the last account saved under
            // "account_qq" by navigateAfterLogin.
            String accountTemp = getIntent().getStringExtra("account_qq_zjzh");
            if (TextUtils.isEmpty(accountTemp)) {
                if (fromPage == 3) {
                    accountTemp = "";
                } else {
                    accountTemp = qlApp.spUtils.getString("account_qq");
                }
            }
            zjzhInput = accountTemp;
            accountEdit.setText(StringUtils.formatAccount(accountTemp));
            // Places the cursor after the trimmed text so the user keeps typing at the end of the
            // account.
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The session-length choice saved by the popup in onClick wins over the default held in
        // qlApp.ProgressTimeQQ, and it is copied back there so both agree.
        String minuteTime = qlApp.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minuteTime)) {
            minuteText.setText(minuteTime + "分钟");
            qlApp.ProgressTimeQQ = minuteTime;
        } else {
            minuteText.setText(qlApp.ProgressTimeQQ + "分钟");
        }

        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            // Draws the first captcha now, so captchaText is set before the first validateAuthCode
            // call.
            refreshCaptcha();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }

        addressList = qlApp.spUtils.getStringList("addr_trade_qq");
        String selectAddress = qlApp.spUtils.getString("select_addr_trade_qq");
        // On login the app tries only the server last chosen, if it is still in the saved list,
        // and otherwise tries all saved servers.
        addressList = filterAddresses(addressList, selectAddress);

    }

    /**
     * Only fromPage 2 and 9 report RESULT_CANCELED. Other callers receive the platform default
     * when the activity finishes.
     */
    private void onBackResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Returns a one-element list holding the first address that contains selectAddress. For
     * example, list ["a|s1","b|s2"] with selection "b" gives ["b|s2"]. An empty selection, or no
     * match, returns the input list object itself rather than a copy.
     */
    private List<String> filterAddresses(List<String> addressList, String selectAddress) {
        List<String> filteredAddressList = new ArrayList<>();
        if (!TextUtils.isEmpty(selectAddress)) {
            for (String address : addressList) {
                if (address.contains(selectAddress)) {
                    filteredAddressList.add(address);
                    break;
                }
            }
        }
        // 如果没有找到匹配的选择地址，备份列表仍然是所有地址
        if (filteredAddressList.size() == 0) {
            filteredAddressList = addressList;
        }
        return filteredAddressList;
    }

    /**
     * Post-login bookkeeping: it remembers the account for the next pre-fill, updates the saved
     * account slots, starts the connection heartbeat, then routes according to fromPage. Callers
     * finish the activity themselves, except for the fromPage 3 and 21 branches, which also call
     * finish here.
     */
    private void navigateAfterLogin() {
        qlApp.spUtils.putString("account_qq", account);
        saveAccountRecord();
        // The heartbeat is started on a new thread, so the navigation below does not wait for it.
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
            // Reuses the launching intent, so all extras the caller passed reach the next activity
            // unchanged.
            Intent intent = getIntent();
            intent.setClass(this, QLPolicySelectActivity.class);
            startActivity(intent);
        } else if (fromPage == 10) {
            Intent intent = getIntent();
            intent.setClass(this, RiseFallActivity.class);
            startActivity(intent);
        } else if (fromPage == 21) {
            setResult(RESULT_OK);
            finish();
        }
    }

    //显示风险等级对照表
    private void showRiskTable() {
        // Shows the risk-level table loaded from the feng_xian_url string. Confirming it runs
        // checkRiskInfo again, so the user returns to the risk prompt instead of logging in
        // directly.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                try {
                    checkRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Gate between a successful server login and tradeLogin. With no RiskInfo it logs in at once.
     * Otherwise the server text and its button set are shown, and the pressed button's value
     * decides whether to report the choice, log in, open an assessment, show the table or request
     * a risk update.
     */
    private void checkRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            MessageDialog dialog = MessageDialog.newInstance(bundle);
            String mutualBJ = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(MessageDialog.DialogResult result) {
                    // Each answer draws a new captcha, so a later retry from this screen needs a
                    // fresh code.
                    refreshCaptcha();
                    dialog.dismiss();
                    String forceBJ = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Answer "0" only reports the choice, when MutualBJ is "1", and does not log
                    // in, so the user stays on the login screen.
                    if ("0".equals(result.value)) {
                        if ("1".equals(forceBJ)) { //提示选择框后，需要发送交互结果
                            sendMutualValue(result.value);
                        }
                    } else if ("1".equals(result.value) || "2".equals(result.value)) {
                        if ("1".equals(forceBJ)) { //提示选择框后，需要发送交互结果
                            sendMutualValue(result.value);
                            tradeLogin();
                        } else {
                            tradeLogin();
                        }
                    } else if ("3".equals(result.value) || "4".equals(result.value)) {
                        String iniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(iniUrl)) {
                            if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri url = Uri.parse(iniUrl);
                                intent.setData(url);
                                startActivity(intent);
                            } else {
                                try {
                                    Intent intent = new Intent(GuoJinLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putInt("from_where", 1);
                                    intent.putExtras(bundle1);
                                    GuoJinLoginForQQActivity.this.startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if ("99".equals(result.value)) {
                        //风险测评对照表
                        showRiskTable();
                    } else if ("8".equals(result.value)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        // Answer "8" only sends a risk request with the stored account and
                        // password. The login step does not continue from here.
                        app.mTradeqqNet.sendRiskRequest(tradeBaseBean);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            tradeLogin();
        }
    }

    /**
     * Only the local captcha mode is checked here: any other safeType, or authCodeMode other than
     * 1, passes. The comparison is exact and case-sensitive, and a wrong code draws a new captcha
     * so the old one cannot be retried.
     */
    private boolean validateAuthCode() {
        if (safeType != 0) {
            return true;
        }
        String authCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode == 1) { //授权码模式(0-关闭 1-打开)
            if (authCode.length() < 1) {
                showToast("请输入验证码!");
                return false;
            }
            if (!captchaText.equals(authCode)) {
                showToast("验证码不正确!");
                refreshCaptcha();
                return false;
            }
        }
        return true;
    }

    /**
     * Makes a new 4-character code, shows it as the captcha image background, and resets the input
     * box.
     */
    private void refreshCaptcha() {
        captchaText = captchaGenerator.generateRandomCode(4);
        authCodeIcon.setBackgroundDrawable(captchaGenerator.createCaptchaImage(captchaText));
        captchaGenerator.createCaptchaImage(captchaText).getBitmap().recycle();
        // Debug builds fill in the code for captcha mode. Outside debug the box is cleared
        // whatever the safe type, so a typed command code is also wiped when a server error
        // triggers a refresh.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (safeType == 0) {
                authCodeEdit.setText(captchaText);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * Final login step. When the server's loginType is "1", the user must first change the command
     * password, and handleMessage finishes that path when the reply has arg1 25. Otherwise the
     * login is marked done, navigation and timestamp follow, and the screen closes.
     */
    private void tradeLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showCommandPwdDialog();
        } else {
            qlApp.isTradeLogin = true;
            navigateAfterLogin();
            saveLoginTime();
            this.finish();
        }
    }

    /**
     * Parses two '|'-separated lists from section "login" of the trade config. Account types take
     * fields 1 and 2 as label and value; safe types take field 1 as label and field 3 as value,
     * with fields split by ',' using StringSplitUtils.
     */
    private void loadLoginConfig() {
        // Kept once loaded. applyBroker replaces it after resetting the configuration file, then
        // calls this method again.
        if (tradeCfg == null) {
            tradeCfg = qlApp.getTradeCfg();
        }
        String accountTypes = tradeCfg.getString("login", "账号类型", "");
        String safeTypes = tradeCfg.getString("login", "安全方式", "");
        qlApp.fileVersion = tradeCfg.getString("base", "ver", "");
        Logger.logInfo(TAG, "账号类型:" + accountTypes);
        Logger.logInfo(TAG, "安全方式:" + safeTypes);

        // String.split always returns at least one element, so an empty config ("") still produces
        // one entry with an empty label.
        String[] item = accountTypes.split("\\|");
        accountTypeItems.clear();
        authTypeItems.clear();
        if (item.length > 0) {
            for (int i = 0; i < item.length; i++) {
                AccountTypeItem AccountTypeItem = new AccountTypeItem();
                AccountTypeItem.label = StringSplitUtils.splitText(item[i], 1, ',');
                AccountTypeItem.value = StringSplitUtils.splitInt(item[i], 2, ',');
                int flag = StringSplitUtils.splitInt(item[i], 3, ',');
                accountTypeItems.put(i, AccountTypeItem);
            }
        }

        // A saved choice wins. The -1 default means nothing is saved, so the first configured type
        // is used.
        accountType = qlApp.spUtils.getIntWithDefault("account_type_qq", -1);
        if (accountType == -1) {
            accountType = accountTypeItems.get(0).value;
        }

        // Type code 7 is labelled as a customer number, and every other code as a fund account,
        // the same rule used in showAccountTypeDialog.
        if (accountType == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }

        String[] item2 = safeTypes.split("\\|");

        if (item.length > 0) {
            for (int i = 0; i < item2.length; i++) {
                AccountTypeItem accountTypeItem = new AccountTypeItem();
                accountTypeItem.label = StringSplitUtils.splitText(item2[i], 1, ',');
                accountTypeItem.value = StringSplitUtils.splitInt(item2[i], 3, ',');
                int flag = StringSplitUtils.splitInt(item2[i], 2, ',');
                authTypeItems.put(i, accountTypeItem);
            }
        }

        // The safe-type list has just been rebuilt, so the auth-code row is re-laid out to match
        // it.
        updateAuthCodeView();
    }

    //保存账号记录
    private void saveAccountRecord() {
        for (int i = 0; i < qlApp.COUNTQQ + 1; i++) {
            if (AccountStorage.loadAccount(gson, accountStore, "QQ_Account" + i) != null) {
                if (TextUtils.equals(AccountStorage.loadAccount(gson, accountStore, "QQ_Account" + i).accName, account)) {
                    AccountStorage.removeAccount(accountStore, "QQ_Account" + i);
                    break;
                }
            }
        }
        saveQqAccount();
        qlApp.spUtils.putInt("QQACCOUNTVELUE", qlApp.COUNTQQ);
    }

    /**
     * Restores the saved safe type, or the first configured one, then lays out the row. With a
     * single type there is nothing to switch, so captcha mode hides the switch button; with
     * several types the button shows the label of the current type.
     */
    private void updateAuthCodeView() {
        if (authTypeItems.size() > 0) {
            safeType = qlApp.spUtils.getIntWithDefault("auth_code_qq", -1);
            if (safeType == -1) {
                safeType = authTypeItems.get(0).value;
            }
            if (authTypeItems.size() == 1) {
                AccountTypeItem item = authTypeItems.get(0);
                if (item.value == 0) {
                    // InputType 2 is TYPE_CLASS_NUMBER, a plain numeric captcha. 18 adds
                    // TYPE_NUMBER_VARIATION_PASSWORD, so the command code is masked.
                    authCodeEdit.setInputType(2);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(18);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(item.label);
                }
            } else {
                // Looks for the label of the restored safeType. If no item matches, the button
                // keeps its previous text.
                for (int i = 0; i < authTypeItems.size(); i++) {
                    AccountTypeItem item = authTypeItems.get(i);
                    if (item.value == safeType) {
                        authCheckButton.setText(item.label);
                        break;
                    }
                }
                if (safeType == 0) {
                    authCodeEdit.setInputType(2);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");

                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(18);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
        }
    }

    /**
     * Records the local login time as "yyyy-MM-dd HH:mm:ss", for example 2 digits each for month,
     * day, hour, minute and second, under "login_time_qq".
     */
    private void saveLoginTime() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = sDateFormat.format(new Date());
        Logger.logError("当前时间：" + date);
        qlApp.spUtils.putString("login_time_qq", "" + date);
    }


    //存储qq登录账号
    private void saveQqAccount() {
        qlApp.COUNTQQ++;
        Account account = new Account();
        String _accountName = this.account;
        String _accountPwd = password;

        account.accName = _accountName;
        account.accPwd = _accountPwd;
        List<AccountInfo.StockHolderInfo> derivativeStockHolders = qlApp.qqAccountInfo.gdzhList;
        for (AccountInfo.StockHolderInfo stockHolder : derivativeStockHolders) {
            String stockAccount = stockHolder.gdzh;
            Shares shares = new Shares();
            shares.shaName = stockAccount;
            account.lst.add(shares);
        }
        AccountStorage.saveAccount(account, gson, accountStore, "QQ_Account" + qlApp.COUNTQQ);
    }

    /**
     * Lists the saved servers with the current one pre-checked and marked. Picking an entry
     * connects to that address only, which bypasses the filtered addressList.
     */
    private void showAddressDialog() {
        final List<String> addresses = qlApp.spUtils.getStringList("addr_trade_qq");
        String curAddress = qlApp.mConnectAddress.qqAddress;
        if (addresses == null || addresses.size() < 1) {
            return;
        }
        int checkedItem = 0;
        List<String> items = new ArrayList<>();
        int i = 0;
        for (String address : addresses) {
            // Uses field 2 of the '|'-separated address as the display name, while the full string
            // is what gets connected to.
            String addressName = StringSplitUtils.splitText(address, 2, '|');
            // A server is marked as current only when its whole stored string equals
            // qlApp.mConnectAddress.qqAddress.
            if (TextUtils.equals(address, curAddress)) {
                checkedItem = i;
                addressName += " (当前连接服务器)";
            }
            items.add(addressName);
            i++;
        }
        // Set before the dialog opens so showErrorDialog stays quiet until a choice triggers
        // connectTrade, which clears the flag again.
        addressDialogShown = true;
        ListDialog listDialog = new ListDialog(this);
        listDialog.setTitle("选择交易服务器");
        listDialog.setItems(items, checkedItem, new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String item, int position) {
                List<String> address = new ArrayList<>();
                address.add(addresses.get(position));
                Logger.logInfo("address==选择==>" + address.get(0));
                connectTrade(address);
                addressDialogShown = false;
            }
        });
        listDialog.show();
    }

    /**
     * Shows the command-password change form. Its confirm handler reads the fields from the same
     * inflated view and passes them to modfiyPwd.
     */
    private void showCommandPwdDialog() {
        //修改口令
        View view = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setTitle("修改口令");
        choiceDialog.setCustomView(view, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String item, int position) {
                modfiyPwd(view);
            }
        });
        choiceDialog.show();
    }

    /**
     * Broker handling applies only when the ini "qsdm" is 0. A saved non-zero "brokers_code"
     * restores that broker and its server list through applyBroker; code 0 means none has been
     * chosen yet.
     */
    public void initBroker() {
        int qsdm = iniConfig.getInt("login", "qsdm", -1);
        if (qsdm != 0) {//qsdm为0时有券商选择页面
            return;
        }
        int broker_code = qlApp.spUtils.getInt("brokers_code");
        if (broker_code != 0) {
            qlApp.mBrokersInfo = new BrokersInfo();
            qlApp.mBrokersInfo.qsdm = qlApp.spUtils.getInt("brokers_code");
            qlApp.mBrokersInfo.qsName = qlApp.spUtils.getString("brokers_name");
            applyBroker(qlApp.mBrokersInfo);
        } else {
            brokerNameText.setText("请选择券商");
        }
        findViewById(R.id.iv_accType).setOnClickListener(this);

        /**
         * 非gphone时才能切换券商
         */
        if (qlApp.mBrokersInfo == null || !qlApp.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    /**
     * Checks the old, new and confirmation passwords in that order and stops at the first problem.
     * The new value is kept in commandPwd before sending, so the success reply can store it.
     */
    public void modfiyPwd(View view) {
        EditText pwdEdit = view.findViewById(R.id.et_pwd);
        EditText newPwdEdit = view.findViewById(R.id.et_newPwd);
        EditText confirmPwdEdit = view.findViewById(R.id.et_confirmPwd);

        String pwd;
        String newPwd;
        String confirmPwd;

        pwd = pwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showTip("请输入原密码");
            return;
        }
        newPwd = newPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showTip("请输入新密码");
            return;
        }
        confirmPwd = confirmPwdEdit.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showTip("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showTip("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        // Type 4 marks a command-password change for the server.
        sendModifyPwd(pwd, newPwd, 4);
    }

    /**
     * Request 1 is the SMS verification started in setLayout; cancelling it closes the login
     * screen. Result 577 carries an account chosen in AccountManageActivity, which refills the box
     * the same way initData does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            this.finish();
        } else if (resultCode == 577) {
            zjzhInput = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.formatAccount(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * Login-click sequence: network, non-empty account, password, captcha. The connection then
     * starts right away, or after the phone-state permission answer in onRequestPermissionsResult.
     * The other branches handle the session-time popup, back, account management, captcha refresh,
     * the type pickers and clearing the account box.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_trade) {
            //点击登录按钮
            String accountTemp = accountEdit.getText().toString().trim();
            password = passwordEdit.getText().toString().trim();
            if (!DeviceUtils.isNetworkAvailable(this)) {
                showToast("请检查网络是否连接!");
                return;
            }
            if (TextUtils.isEmpty(accountTemp)) {
                showTip("输入账户不能为空！");
                return;
            } else {
                // Rebuilds the real account from the formatted text and the raw zjzhInput, and the
                // result is what gets sent and saved.
                account = StringUtils.resolveAccount(accountTemp, zjzhInput);
            }
            if (TextUtils.isEmpty(password)) {
                showTip("输入密码不能为空！");
                return;
            }
            if (!validateAuthCode()) return;

            // Request code 122 ties this request to onRequestPermissionsResult, which starts
            // connectTrade once the user has answered.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Logger.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                //申请READ_PHONE_STATE权限
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
            } else {
                Logger.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
                qlApp.IMEI = DeviceUtils.getImei(activity);
                qlApp.IMSI = DeviceUtils.getImsi(activity);
                qlApp.ICCID = DeviceUtils.getIccid(activity);
                qlApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                connectTrade(addressList);
            }
        } else if (id == R.id.layout_loginqq_on) {
            loginPopup = new LoginPopupWindow(this, 0);
            loginPopup.setAnimationStyle(R.style.PopupAnimation);
            //显示窗口
            if (loginPopup.isShowing()) {
                loginPopup.dismiss();
            } else {
                loginPopup.showAtLocation(loginPopupLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);

                loginPopup.isShowing();
                // The chosen session length is stored under "ProgressTimeQQ_progress", the key
                // initData reads on the next launch.
                loginPopup.setListener(new LoginPopupWindow.OnLoginConfirmListener() {
                    @Override
                    public void onConfirm(String time) {
                        minuteText.setText(time + "分钟");
                        qlApp.spUtils.putString("ProgressTimeQQ_progress", time);
                        qlApp.ProgressTimeQQ = time;
                    }
                });
            }
        } else if (id == R.id.tv_back) {//返回
            onBackResult();
            this.finish();
        } else if (id == R.id.iv_user) {
            Intent intent = new Intent(this, AccountManageActivity.class);
            // Started with request code 0. The chosen account comes back as result 577 in
            // onActivityResult.
            intent.putExtra("from_which_page_account", 13);
            startActivityForResult(intent, 0);
        } else if (id == R.id.iv_authCode) {//点击切换验证码
            refreshCaptcha();
        } else if (id == R.id.iv_accType) {//资金账号|客户号
            Logger.logInfo(TAG, "点击选择账号类型" + accountTypeItems.size());
            // With one type or none there is nothing to pick, so no dialog opens.
            if (accountTypeItems.size() <= 1) {
                return;
            }
            showAccountTypeDialog(accountTypeItems);
        } else if (id == R.id.bt_check) {
            if (authTypeItems.size() <= 1) {
                return;
            }
            showAuthTypeDialog(authTypeItems);
        } else if (id == R.id.tv_clear) {//清除账号编辑框
            accountEdit.setText("");
        }
    }

    /**
     * When the SMS switch is on and no phone number is saved, SMS verification is started first;
     * cancelling it finishes this activity through onActivityResult. app is assigned here because
     * the risk and login handlers read qqAccountInfo and mTradeqqNet through it.
     */
    @Override
    protected void setLayout(Bundle savedInstanceState) {
        //如果还没有手机号码 增加一步“短信认证”
        int msgSwitch = iniConfig.getInt("SmsSwitch", "switch", 0);
        if (msgSwitch == 1) {
            if (TextUtils.isEmpty(qlApp.spUtils.getString("phone"))) {
                Intent intent = new Intent(this, AuthCodeActivity.class);
                intent.putExtra("from_which_page", 9);
                startActivityForResult(intent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    /**
     * A newly chosen broker is applied, which rebuilds the server list and config, then saved
     * under the keys initBroker reads on the next launch. A null broker is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        BrokersInfo brokers = event.getBrokers();
        if (brokers == null) return;
        applyBroker(brokers);
        qlApp.spUtils.putInt("brokers_code", brokers.qsdm);
        qlApp.spUtils.putString("brokers_name", brokers.qsName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //已授权
                    qlApp.IMEI = DeviceUtils.getImei(activity);
                    qlApp.IMSI = DeviceUtils.getImsi(activity);
                    qlApp.ICCID = DeviceUtils.getIccid(activity);
                    qlApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    // Login proceeds either way. A refusal only replaces the device identifiers
                    // with fixed placeholder text and empty strings in the login bean.
                    connectTrade(addressList);
                } else {
                    //用户拒绝授权READ_PHONE_STATE权限
                    qlApp.IMEI = "NoPermissionGetIMEI";
                    qlApp.IMSI = "NoPermissionGetIMSI";
                    qlApp.ICCID = "";
                    qlApp.LINENUMBER = "";
                    connectTrade(addressList);
                }
                break;
        }
    }

    @Override
    protected void setListeners() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginPopupLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * Binds every view and reads fromPage and authCodeMode before initData uses them. COUNTQQ is
     * restored from "QQACCOUNTVELUE", the key saveAccountRecord writes, so slot numbering
     * continues across launches.
     */
    @Override
    protected void initView() {
        try {
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        authCodeMode = iniConfig.getInt("LoginAuthCode", "authcode", 0);
        titleText = findViewById(R.id.tv_title);
        backText = findViewById(R.id.tv_back);

        brokerNameText = findViewById(R.id.tv_qs);
        brokerIcon = findViewById(R.id.iv_qsicon);
        accountEdit = findViewById(R.id.et_user);
        passwordEdit = findViewById(R.id.et_pwd);
        accountTypeText = findViewById(R.id.tv_type);

        loginButton = findViewById(R.id.btn_login_trade);
        loginPopupLayout = findViewById(R.id.layout_loginqq_on);
        minuteText = findViewById(R.id.tv_loginqq_minute);
        userIcon = findViewById(R.id.iv_user);
        authCodeEdit = findViewById(R.id.et_authCode);
        authCodeIcon = findViewById(R.id.iv_authCode);
        authCodeLayout = findViewById(R.id.rl_login_authcode);
        clearButton = findViewById(R.id.tv_clear);
        accountStore = PreferenceHelper.getInstance(this);
        qlApp.COUNTQQ = qlApp.spUtils.getInt("QQACCOUNTVELUE");

        authCheckButton = findViewById(R.id.bt_check);

        accountEdit.addTextChangedListener(authTextWatcher);

    }

    /**
     * Starts a login attempt with a loading indicator. qlApp builds the connection from the
     * addresses; with none, a toast is shown and the attempt stops. The handler is set before
     * connect or requestVersion so that every reply reaches handleMessage.
     */
    private void connectTrade(List<String> addresses) {
        addressDialogShown = false;
        showLoading("登录中，请稍侯...");
        qlApp.initQqTradeNet(addresses);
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

    //动态评测
    private void showEvaluationDialog(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "0,确认|1,取消");
        MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult result) {
                try {
                    if ("0".equals(result.value)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        app.mTradeqqNet.sendAssessRequest(tradeBaseBean);
                        tradeLogin();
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
     * Reports the user's button value for the risk prompt, using the stored fund account and
     * password.
     */
    private void sendMutualValue(String value) {
        app.mTradeqqNet.setHandler(tradeCallback);
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = value;
        app.mTradeqqNet.sendSdx(sdxInfo);
    }

    /**
     * Replaces any open error dialog with a new one. Its OK button opens the server list, so the
     * user can pick another server after a failed connection.
     */
    private void showErrorDialog(String msg) {
        if (addressDialogShown) return;
        try {
            if (errorDialog != null && errorDialog.isShowing()) {
                errorDialog.cancel();
                errorDialog.dismiss();
                errorDialog = null;
            }
            errorDialog = new DialogUtils(this, "提示", msg, null, true);
            errorDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    errorDialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressDialog();
                    errorDialog.dismiss();
                }
            });

            errorDialog.show();
        } catch (Exception e) {
            Logger.logError(TAG + "--->DialogShow:" + e.toString());
        }
    }


    /**
     * Uses the account and password stored at login together with the typed old and new passwords.
     * The reply arrives in handleMessage as arg1 25.
     */
    private void sendModifyPwd(String pwd, String newPwd, int Type) {
        qlApp.mTradeqqNet.setHandler(tradeCallback);
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = qlApp.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = qlApp.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = Type;
        //phonePwdType 4为认证口令修改
        qlApp.mTradeqqNet.modifyPassword(modfiyPwdBean);
    }

    /**
     * Handles replies from the trade connection. 204 reports a connection failure, 106 a login
     * failure, and 102 carries server text. 100 covers the pre-login step (arg2 146), login
     * success (arg1 1), the command-password change (arg1 25) and the assessment prompt (arg2 18).
     * Each failure path also redraws the captcha.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 204:
                dismissLoading();
                if (DeviceUtils.isNetworkAvailable(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshCaptcha();
                break;
            case 106:
                dismissLoading();
                qlApp.isTradeLogin = false;
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) {
                        showTip((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshCaptcha();
                break;
            case 102:
                // Messages are ignored while the activity is stopped, but the captcha below is
                // still refreshed.
                if (msg.obj instanceof String && !isStopped) {
                    String infoString = (String) msg.obj;
                    int qsdm = iniConfig.getInt("login", "qsdm", 0);
                    // For broker 34 the machine-binding message makes the client retry at once
                    // with safeType 1 and keep the loading indicator, so no error appears.
                    if (qsdm == 34 && infoString.contains("您的账户已做过机器绑定")) {
                        Logger.logError("您的账户已做过机器绑定");
                        safeType = 1;
                        loginAsync(account, password, accountType);
                        return;
                    }
                    dismissLoading();
                    if (infoString.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else {
                        // A toast appears only when no error dialog is already showing, so the two
                        // do not stack.
                        if (errorDialog == null || !errorDialog.isShowing()) {
                            showToast((String) msg.obj);

                        }
                    }
                }
                refreshCaptcha();
                break;
            case 100: {
                // The first reply after connecting sends the real login. Password and command code
                // are read again from the boxes, in case they changed since the click.
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    password = passwordEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginAsync(account, password, accountType);
                } else if (msg.arg1 == 1) {// 登录成功
                    dismissLoading();
                    // The values actually used for this login are copied into the account info,
                    // since later requests read the password from mBasicInfo.
                    qlApp.qqAccountInfo.mBasicInfo.safeType = safeType;
                    qlApp.qqAccountInfo.mBasicInfo.accountType = accountType;
                    qlApp.qqAccountInfo.mBasicInfo.PassWord = password;
                    qlApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With qqSdxEnable, an optional account hint is shown first, then the risk
                    // prompts run. Without it the risk step is skipped and tradeLogin runs
                    // directly.
                    if (app.qqSdxEnable) {
                        String infoHit = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(infoHit)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", infoHit);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            MessageDialog dialog = MessageDialog.newInstance(bundle);
                            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(MessageDialog.DialogResult result) {
                                    dialog.dismiss();
                                    checkRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            checkRiskInfo();
                        }
                    } else {
                        tradeLogin();
                    }
                } else if (msg.arg1 == 25) {//认证口令修改成功
                    showTip("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    qlApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    qlApp.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    this.finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0) {
                    if (msg.obj instanceof QueryResponse) {
                        showEvaluationDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);

                    }
                }
                break;
            }
        }
    }

    /**
     * Counts the matches of substring in str, stepping one character past each hit, so overlapping
     * matches count. For example, "a|b|c" with "|" finds positions 1 and 3 and returns 2, and
     * "aaa" with "aa" returns 2. The -2 start only seeds the first search at index 0. The
     * substring must not be empty, because indexOf never returns -1 for an empty one; the callers
     * pass only "|".
     */
    private int countOccurrences(String str, String substring) {
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(substring, index + 1);
            if (index != -1) {
                count++;
            }
        }
        return count;
    }

    /**
     * Pre-checks the item whose value equals accountType, with the last match winning and 0 if
     * none match. The choice is saved under "account_type_qq" and the label updated with the same
     * value-7 rule as loadLoginConfig.
     */
    private void showAccountTypeDialog(final SparseArray<AccountTypeItem> items) {
        String[] labels = new String[items.size()];
        int checkTemp = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == accountType) {
                checkTemp = i;
            }
            labels[i] = items.get(i).label;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(labels, checkTemp, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String text, int position) {
                qlApp.spUtils.putInt("account_type_qq", items.get(position).value);
                accountType = items.get(position).value;
                if (items.get(position).value == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    /**
     * Same pattern for safe types. Choosing captcha mode draws a new captcha so validateAuthCode
     * has a code to compare, and any other mode clears the box for the command code.
     */
    private void showAuthTypeDialog(final SparseArray<AccountTypeItem> items) {
        String[] labels = new String[items.size()];
        int checkTemp = 0;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value == safeType) {
                checkTemp = i;
            }
            labels[i] = items.get(i).label;
        }
        ChoiceDialog choiceDialog = new ChoiceDialog(this);
        choiceDialog.setItems(labels, checkTemp, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String text, int position) {
                qlApp.spUtils.putInt("auth_code_qq", items.get(position).value);
                safeType = items.get(position).value;
                if (items.get(position).value == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(2);
                    authCodeEdit.setHint("请输入验证码");
                    refreshCaptcha();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(18);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                authCheckButton.setText(text);
            }
        });
        choiceDialog.show();
    }


    /**
     * Looks up the device IP inside the callback passed to CallbackUtils.runCallback, then builds
     * and sends the login request with it.
     */
    public void loginAsync(final String tradeAccount, final String tradePassword, final int tradeType) {
        CallbackUtils.runCallback(new CallbackUtils.Callback() {

            @Override
            public void execute() {
                final String address = DeviceUtils.getIp();
                doTradeLogin(tradeAccount, tradePassword, tradeType, address);
            }
        });
    }

    /**
     * Builds the login request from the given account, password and type plus device identifiers,
     * app and config versions, the saved phone number and the branch code. The connection handler
     * is set again first, so replies reach handleMessage. The whole bean is then saved as JSON
     * under "qqlogin_info".
     */
    private void doTradeLogin(String tradeAccount, String tradePassword, int tradeType, String ip) {
        Logger.logInfo(TAG, "IMEI:" + qlApp.IMEI);
        qlApp.mTradeqqNet.setHandler(tradeCallback);
        TradeLoginBean tradeLoginBean = new TradeLoginBean();
        tradeLoginBean.type = tradeType;
        tradeLoginBean.att = 6;
        tradeLoginBean.market = 0;
        tradeLoginBean.account = tradeAccount;
        tradeLoginBean.tradePwd = tradePassword;
        tradeLoginBean.phone = qlApp.spUtils.getString("phone");
        tradeLoginBean.ip = ip;
        tradeLoginBean.mac = DeviceUtils.getMac(this);
        tradeLoginBean.imei = qlApp.IMEI;
        tradeLoginBean.imsi = qlApp.IMSI;
        tradeLoginBean.iccid = qlApp.ICCID;
        tradeLoginBean.lineNumber = qlApp.LINENUMBER;//本机号码
        tradeLoginBean.version = "V1.7.0.220(20210709)";
        tradeLoginBean.code_yyb = qlApp.yybCode;
        tradeLoginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only safe type 4 sends the typed code as safePwd. Every other type sends an empty
        // string, including captcha mode, which is checked only on the device.
        if (safeType == 4) {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            tradeLoginBean.safeType = safeType;
            tradeLoginBean.safePwd = "";
        }
        tradeLoginBean.fileVersion = qlApp.fileVersion;
        qlApp.mTradeqqNet.login(tradeLoginBean);
        qlApp.spUtils.putString("qqlogin_info", new Gson().toJson(tradeLoginBean));
    }


    // 设置券商信息
    private void applyBroker(BrokersInfo info) {
        brokerNameText.setText(info.qsName);
        qlApp.mBrokersInfo = info;
        String imgName = "appicon_" + info.qsdm;
        int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
        Logger.logInfo(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        brokerIcon.setImageResource(imgId);

        Set<String> address = new HashSet<>();
        //读取服务器地址
        String serveAddrList = qlApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serveAddrList)) {
            Logger.logInfo(TAG, "serverAddrList=" + serveAddrList);

            // Entries are read as keys addr1..addrN, where N is the number of '|' characters.
            // Reading stops at the first missing key. Only entries that contain the broker name
            // and not "股票" are kept, and only the part before the first '|' is stored.
            int countad = countOccurrences(serveAddrList, "|");
            for (int i = 1; i <= countad; i++) {
                String value = StringSplitUtils.findValue(serveAddrList, "addr" + i, '=', ',');
                if (!TextUtils.isEmpty(value)) {
                    if (value.contains(info.qsName) && !value.contains("股票")) {
                        Logger.logInfo(TAG, "serveraddr:" + value);
                        address.add(value.split("\\|")[0]);
                    }
                } else {
                    break;
                }
            }
        }
        //读取本地地址
        TradeConfig tradeConfig = new TradeConfig();
        tradeConfig.load(tradeConfig.openAsset(context, "brokers.cfg"));
        String addrList = tradeConfig.getString("addr_list", "add", "");
        Logger.logInfo(TAG, "addrList=" + addrList);
        int count = countOccurrences(addrList, "|");
        for (int i = 1; i <= count; i++) {
            String value = StringSplitUtils.findValue(addrList, "addr" + i, '=', ',');
            if (!TextUtils.isEmpty(value)) {
                if (value.contains(info.qsName) && !value.contains("股票")) {
                    Logger.logInfo(TAG, "localaddr:" + value);
                    address.add(value.split("\\|")[0]);
                }
            } else {
                break;
            }
        }

        // The HashSet removes duplicates between the two sources, so the resulting order is not
        // defined.
        List<String> addressList = new ArrayList<>();
        addressList.addAll(address);
        for (String addr : addressList) {
            Logger.logInfo(TAG, "Final addr--->" + addr);
        }
        qlApp.spUtils.putStringList(addressList, "addr_trade_qq");
        this.addressList = addressList;
        // The configuration file is reset for the new broker, so tradeCfg is fetched again before
        // loadLoginConfig rebuilds the account and safe types.
        qlApp.resetConfigurationFile();
        tradeCfg = qlApp.getTradeCfg();
        loadLoginConfig();

    }

    @Override
    protected void onDataLoaded() {

    }
}
