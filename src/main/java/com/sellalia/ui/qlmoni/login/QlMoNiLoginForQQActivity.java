/*
 * Runs the options-trade login screen, from entering the account through to routing after a
 * successful login. initView finds the views and reads the launch extras, and initData fills them
 * from the trade config and preferences, so initData needs initView to have run first. A login tap
 * checks the input and the local captcha, reads the phone identifiers, and calls connectAndLogin.
 * Server replies come back through handleMessage, which sends loginAsync and then steps through
 * account hints, risk prompts and an optional password change before finishLogin saves the account
 * and routes by fromPage. A BrokersEvent rebuilds the stored server list and reloads the account
 * options.
 */
package com.sellalia.ui.qlmoni.login;

import android.Manifest;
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
import com.sellalia.common.view.MessageDialog;
import com.sellalia.common.view.ListDialog;
import com.sellalia.common.view.LoginPopupWindow;
import com.sellalia.common.view.ChoiceDialog;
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
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.CallbackUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.AccountStorage;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.CaptchaImageGenerator;
import com.sellalia.utils.Logger;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.yun.YunAccountManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * QQ登录窗口
 *
 */
public class QlMoNiLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = QlMoNiLoginForQQActivity.class.getSimpleName();
    /**
     * Preference store that AccountStorage uses for the numbered QQ_Account slots; it is assigned
     * in initView, so saveAccountRecord depends on initView having run.
     */
    public PreferenceHelper storage;
    /**
     * 来源页面
     */
    private int fromPage = -1;
    /**
     * 标题
     */
    private TextView titleText;
    private LinearLayout loginQqLayout;
    private TextView backText;
    /**
     * 券商图标
     */
    private ImageView brokerIcon;
    /**
     * 券商名字
     */
    private TextView brokerNameText;
    private EditText accountEdit;
    private EditText pwdEdit;
    private TextView accountTypeText;
    private ImageView userIcon;
    private Button loginButton;

    private TextView minuteText;
    /**
     * Serializes and deserializes the saved Account records passed to AccountStorage.
     */
    public Gson gson = new Gson();
    /**
     * zjzhAccount is the raw account that StringUtils.restoreAccount uses to turn the formatted
     * text back into accountName; accountName is what is sent at login and saved; commandPwd is
     * either the new command password or the auth-code field text read at login.
     */
    private String zjzhAccount, accountName, tradePassword, commandPwd;

    protected QlMobileApp app;
    /**
     * accountType is the selected option type, sent as loginBean.type (7 shows the customer-number
     * label); authType chooses the security mode, where 0 means the local captcha and 4 means the
     * auth field is sent as safePwd.
     */
    private int accountType, authType;
    private LoginPopupWindow popupWindow;
    //读取券商配置文件对象
    private TradeConfig tradeConfig = null;
    //验证码布局
    private RelativeLayout authCodeLayout;
    //是否需要验证码
    private int authCodeMode = -1;
    //验证码图片
    private ImageView authCodeIcon;
    //验证码文本框
    private EditText authCodeEdit;
    //验证码
    private String authCode;
    //验证码图片生成器
    private CaptchaImageGenerator captchaGenerator = new CaptchaImageGenerator();
    // 账户类型信息参数
    private SparseArray<AccountOption> accountTypeOptions = new SparseArray<>();
    // 安全模式信息参数
    private SparseArray<AccountOption> authTypeOptions = new SparseArray<>();
    //清空账号文本
    private TextView clearButton;
    /**
     * Server addresses handed to connectAndLogin; filterAddresses narrows it to one entry when a
     * preferred address matches, otherwise it is the full list.
     */
    private List<String> addressList;
    private Button authCheckButton;
    private DialogUtils dialogUtils;
    /**
     * True while the address chooser is open, so that showErrorDialog does not stack a second
     * dialog over it; connectAndLogin and an item selection clear it.
     */
    private boolean addressDialogShowing;

    /**
     * Only callers from page 2 or 9 are told RESULT_CANCELED explicitly; every other caller gets
     * the activity's default result.
     */
    private void cancelResult() {
        if (fromPage == 2) {
            setResult(RESULT_CANCELED);
        } else if (fromPage == 9) {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * 登录成功后保存账号、开始发送心跳并按来源页面跳转
     */
    private void navigateAfterLogin() {
        // The last logged-in account is stored under "account_qq", and initData reads it back to
        // prefill the field when no account extra is given and fromPage is not 3.
        mobileApp.spUtils.putString("account_qq", accountName);
        saveAccountRecord();
        YunAccountManager.getInstance().uploadAccount();
        // The heartbeat is started on a new thread so that it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mobileApp.mTradeqqNet.startHeartbeat();
                Logger.logDebug(TAG, "run: 开始发送心跳");
            }
        }).start();
        // Routes by fromPage. Pages 2, 9 and 21 return RESULT_OK; pages 12 and 15 return the
        // custom codes 986 and 985; the others open their follow-up screen. Both callers call
        // finish() after this method returns.
        if (fromPage == 2) {
            setResult(RESULT_OK);
        } else if (fromPage == 3) {
            finish();
        } else if (fromPage == 7) { //查询历史界面
            Intent start2 = new Intent(this, QueryHistoryOrderActivity.class);
            startActivity(start2);
        } else if (fromPage == 5) {
            Intent start2 = new Intent(this, LockUnlockActivity.class);
            startActivity(start2);
        } else if (fromPage == 8) { //行权界面
            Intent start2 = new Intent(this, ExerciseActivity.class);
            startActivity(start2);
        } else if (fromPage == 6) { //银证转帐界面
            Intent bankIntent = new Intent(this, BankTransferActivity.class);
            startActivity(bankIntent);
        } else if (fromPage == 9) {
            setResult(RESULT_OK);
        } else if (fromPage == 12) {
            setResult(986);
        } else if (fromPage == 13) {
            Intent manageVc = new Intent(this, TradeActivity.class);
            manageVc.putExtra("trade_index", 0);
            startActivity(manageVc);
        } else if (fromPage == 15) {
            setResult(985);
        } else if (fromPage == 19) {
            // Pages 19 and 10 reuse the incoming intent, so its extras are carried on to the next
            // screen.
            Intent gpList = getIntent();
            gpList.setClass(this, QLPolicySelectActivity.class);
            startActivity(gpList);
        } else if (fromPage == 10) {
            Intent riseFallIntent = getIntent();
            riseFallIntent.setClass(this, RiseFallActivity.class);
            startActivity(riseFallIntent);
        } else if (fromPage == 21) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Shows a confirm-only dialog whose content comes from the feng_xian_url resource; the button
     * spec follows the "id,label|" format. Confirming reopens showRiskInfo, so the user goes back
     * to the risk prompt that offered button 99.
     */
    private void showRiskTable() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", getString(R.string.feng_xian_url));
        bundle.putString("dialog_button", "5,确认|");
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult dialogResult) {
                try {
                    showRiskInfo();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Shows the server's RiskInfo with buttons defined by MutualInfo. If there is no risk text,
     * login completes straight away through finishLogin.
     */
    private void showRiskInfo() {
        String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            bundle.putString("dialog_button", app.qqAccountInfo.mBasicInfo.MutualInfo);
            final MessageDialog dialog = MessageDialog.newInstance(bundle);
            String forceRiskBj = app.qqAccountInfo.mBasicInfo.ForceRiskBJ;
            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(MessageDialog.DialogResult dialogResult) {
                    // A fresh captcha is made on every choice, so any retry after this dialog uses
                    // a new code.
                    refreshAuthCode();
                    dialog.dismiss();
                    String mutualBj = app.qqAccountInfo.mBasicInfo.MutualBJ;
                    // Button 0 only reports the choice, and only when MutualBJ is "1"; login is
                    // not completed, so the user stays on this screen.
                    if ("0".equals(dialogResult.id)) {
                        if ("1".equals(mutualBj)) {
                            //需上送用户的选择
                            sendMutualValue(dialogResult.id);
                        }
                    } else if ("1".equals(dialogResult.id) || "2".equals(dialogResult.id)) {
                        // Buttons 1 and 2 complete the login, first reporting the choice through
                        // sendMutualValue when MutualBJ is "1".
                        if ("1".equals(mutualBj)) {
                            //需上送用户的选择
                            sendMutualValue(dialogResult.id);
                            finishLogin();
                        } else {
                            finishLogin();
                        }
                    } else if ("3".equals(dialogResult.id) || "4".equals(dialogResult.id)) {
                        // Buttons 3 and 4 open QQBIniURL in a browser when it starts with "http";
                        // otherwise they open RiskCheckActivity with from_where 1. When the URL is
                        // empty, nothing happens.
                        String iniUrl = app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(iniUrl)) {
                            //如果是网络跳转
                            if (iniUrl.toLowerCase().startsWith("http") || iniUrl.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri url = Uri.parse(iniUrl);
                                intent.setData(url);
                                startActivity(intent);
                            } else {
                                //执行App内对应操作
                                try {
                                    Intent intent = new Intent(QlMoNiLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if ("99".equals(dialogResult.id)) {
                        // Button 99 opens the risk level table, whose confirm button leads back
                        // here.
                        showRiskTable();
                    } else if ("8".equals(dialogResult.id)) {
                        // Button 8 sends a risk request with the stored account and password; it
                        // does not complete the login.
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        app.mTradeqqNet.sendRiskRequest(tradeBaseBean);
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "riskInfo");
        } else {
            finishLogin();
        }
    }

    /**
     * Returns true unless authType is 0 and authCodeMode is 1. In that case the trimmed input must
     * be non-empty and must equal authCode exactly. For example, with authCode "1234" an input of
     * "1243" fails with a toast and a new code.
     */
    private boolean checkAuthCode() {
        if (authType != 0) {
            return true;
        }
        String inputAuthCode = authCodeEdit.getText().toString().trim();
        if (authCodeMode != 1) {
            return true;
        }
        if (inputAuthCode.length() < 1) {
            showToast("请输入验证码!");
            return false;
        }
        if (!authCode.equals(inputAuthCode)) {
            showToast("验证码不正确!");
            // Making a new code after a wrong guess means the next attempt is checked against a
            // different value.
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode() {
        // A 4-character code is generated and drawn as the captcha image, and checkAuthCode
        // compares against this code.
        authCode = captchaGenerator.generateRandomCode(4);
        authCodeIcon.setBackgroundDrawable(captchaGenerator.createCaptchaImage(authCode));
        captchaGenerator.createCaptchaImage(authCode).getBitmap().recycle();
        // In debug builds the field is prefilled with the code when authType is 0, so
        // checkAuthCode passes without typing. In other builds the field is always emptied.
        if (QlMobileApp.getInstance().getIsDebug()) {
            if (authType == 0) {
                authCodeEdit.setText(authCode);
            }
        } else {
            authCodeEdit.setText("");
        }
    }

    /**
     * When loginType is "1", completion is deferred: the password-change dialog is shown, and
     * handleMessage finishes the login when the reply with arg1 25 arrives.
     */
    private void finishLogin() {
        if ("1".equals(app.qqAccountInfo.mBasicInfo.loginType)) {
            showModifyPwdDialog();
            return;
        }
        app.isTradeLogin = true;
        navigateAfterLogin();
        saveLoginTime();
        finish();
    }

    // 加载账户类型信息
    private void loadAccountTypes() {
        // Loaded lazily on first use; applyBroker replaces it after resetting the configuration
        // file.
        if (tradeConfig == null) {
            tradeConfig = mobileApp.getTradeCfg();
        }
        String accountType = tradeConfig.getString("login",
                "账号类型", "");//账号类型
        String authCodeType = tradeConfig.getString("login", "安全方式",
                "");//安全方式
        // The config version is kept on the app and later sent as loginBean.fileVersion.
        mobileApp.fileVersion = tradeConfig.getString("base", "ver", "");//配置文件版本
        Logger.logInfo(TAG, "账号类型:" + accountType);
        Logger.logInfo(TAG, "安全方式:" + authCodeType);
        int label = 1;
        int supportModes = 2;
        //分割字符串：以竖线为单位
        String[] acountTypes = accountType.split("\\|");
        // Both arrays are cleared so that reloading after a broker switch leaves no entries from
        // the previous broker.
        authTypeOptions.clear();
        accountTypeOptions.clear();
        //先对账号类型进行分割
        if (acountTypes.length > 0) {
            for (int i = 0; i < acountTypes.length; i++) {
                AccountOption accountOption = new AccountOption();
                accountOption.label = StringSplitUtils.getField(acountTypes[i], label, ',');
                accountOption.type = StringSplitUtils.getIntField(acountTypes[i], supportModes, ',');
                StringSplitUtils.getIntField(acountTypes[i], 3, ',');
                accountTypeOptions.put(i, accountOption);
            }
        }
        //检索以往的选择存储记录
        int accountIndex = mobileApp.spUtils.getInt("account_type_qq", -1);
        if (accountIndex == -1) { //如果没有存储记录，就选择第一项作为默认选择
            accountIndex = accountTypeOptions.get(0).type;
        }
        if (accountIndex == 7) {
            accountTypeText.setText("账户类型(客户号)");
        } else {
            accountTypeText.setText("账户类型(资金账号)");
        }
        this.accountType = accountIndex;
        //对安全方式进行分割
        String[] authCodes = authCodeType.split("\\|");
        if (acountTypes.length > 0) {
            for (int i = 0; i < authCodes.length; i++) {
                AccountOption accountOption = new AccountOption();
                accountOption.label = StringSplitUtils.getField(authCodes[i], label, ',');
                accountOption.type = StringSplitUtils.getIntField(authCodes[i], 3, ',');
                StringSplitUtils.getIntField(authCodes[i], supportModes, ',');
                authTypeOptions.put(i, accountOption);
            }
        }
        // The security mode is chosen only after the auth options have been rebuilt.
        updateAuthCodeView();
    }

    /**
     * Scans slots QQ_Account0 through QQ_Account{COUNTQQ} and removes the first one whose accName
     * matches, then appends the account in a new slot. For example, with COUNTQQ 2 and the account
     * in slot 1, slot 1 is removed, the account goes to QQ_Account3 and "QQACCOUNTVELUE" becomes
     * 3.
     */
    private void saveAccountRecord() {
        int i;
        for (i = 0; i < mobileApp.COUNTQQ + 1; i++) {
            if (AccountStorage.loadAccount(gson, storage, "QQ_Account" + i) != null) {
                //如果此时储存着相同的账号，应该删除前面储存的位置
                if (TextUtils.equals(AccountStorage.loadAccount(gson, storage, "QQ_Account" + i).accName, accountName)) {
                    AccountStorage.removeAccount(storage, "QQ_Account" + i);
                    break;
                }
            }
        }
        //调用接口储存账号信息
        addAccountRecord();
        // The counter is persisted so that initView restores COUNTQQ on the next launch.
        mobileApp.spUtils.putInt("QQACCOUNTVELUE", mobileApp.COUNTQQ);
    }

    /**
     * 更新验证码框样式
     */
    private void updateAuthCodeView() {
        if (authTypeOptions.size() > 0) {
            int authIndex = mobileApp.spUtils.getInt("auth_code_qq", -1);
            if (authIndex == -1) {
                authIndex = authTypeOptions.get(0).type;
            }
            // With several modes the chooser button stays visible and shows the label of the
            // matching type. Mode 0 shows the captcha image with plain numeric input; any other
            // mode hides the image and uses numeric password input.
            if (authTypeOptions.size() != 1) {
                for (int i = 0; i < authTypeOptions.size(); i++) {
                    if (authTypeOptions.get(i).type == authIndex) {
                        authCheckButton.setText(authTypeOptions.get(i).label);
                        break;
                    }
                }
                if (authIndex == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            } else {
                // With a single mode there is nothing to choose, so for mode 0 the chooser button
                // is hidden; for other modes it stays visible with the only label.
                if (authTypeOptions.get(0).type == 0) {
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCheckButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCheckButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    authCheckButton.setText(authTypeOptions.get(0).label);
                }
            }
            authType = authIndex;
        }
    }

    /**
     * 方法说明：在登录交易成功后，记录当前时间
     */
    private void saveLoginTime() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = df.format(new Date());
        Logger.logError("当前时间：" + time);
        mobileApp.spUtils.putString("login_time_qq", time + "");
    }

    /**
     * COUNTQQ is incremented before saving, so a counter starting at 0 puts the first account in
     * QQ_Account1. The record holds accountName, tradePassword, and one Shares entry per gdzh in
     * qqAccountInfo.gdzhList.
     */
    private void addAccountRecord() {
        mobileApp.COUNTQQ++;
        Account account = new Account();
        account.accName = accountName;
        account.accPwd = tradePassword;
        for (AccountInfo.StockHolderInfo stockHolder : mobileApp.qqAccountInfo.gdzhList) {
            String gdzh = stockHolder.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }
        AccountStorage.saveAccount(account, gson, storage, "QQ_Account" + mobileApp.COUNTQQ);
    }


    /**
     * 显示地址选择列表对话框。
     */

    private void showAddressChooser() {
        final List<String> tradeAddresses = mobileApp.spUtils.getStringList("addr_trade_qq");
        final String currentAddress = mobileApp.mConnectAddress.qqAddress;
        if ((tradeAddresses == null) || (tradeAddresses.size() < 1)) {
            return;
        }
        List<String> labels = new ArrayList<>();
        int selectedIndex = 0;
        int i = 0;
        for (String tradeAddress : tradeAddresses) {
            String serverAddress = StringSplitUtils.getField(tradeAddress, 2, '|');
            if (TextUtils.equals(tradeAddress, currentAddress)) {
                selectedIndex = i;
                serverAddress += " (当前连接服务器)";
            }
            labels.add(serverAddress);
            ++i;
        }
        // The flag is set before showing, so connection errors raised while the list is open are
        // not shown as a second dialog.
        addressDialogShowing = true;
        ListDialog addSelectDialog = new ListDialog(this);
        addSelectDialog.setTitle("选择交易服务器");
        addSelectDialog.setItems(labels, selectedIndex, new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String text, int which) {
                List<String> applyAddressList = new ArrayList<>();
                // The chosen entry is connected alone, as a one-element list.
                applyAddressList.add(tradeAddresses.get(which));
                Logger.logInfo("address==选择==>" + applyAddressList.get(0));
                connectAndLogin(applyAddressList);
                addressDialogShowing = false;
            }
        });
        addSelectDialog.show();
    }

    /**
     * 方法说明：展示修改口令的对话框
     */
    private void showModifyPwdDialog() {
        final View dialogView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setTitle("修改口令");
        dialog.setCustomView(dialogView, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String label, int which) {
                modfiyPwd(dialogView);
            }
        });
        dialog.show();
    }

    /**
     * Acts only when the config's login qsdm is 0, and a missing key counts as -1. A saved nonzero
     * "brokers_code" restores and applies that broker; otherwise the name field asks the user to
     * pick one.
     */
    public void initBroker() {
        if (iniFile.getInt("login", "qsdm", -1) == 0) {
            if (mobileApp.spUtils.getInt("brokers_code") != 0) {
                mobileApp.mBrokersInfo = new BrokersInfo();
                mobileApp.mBrokersInfo.qsdm = mobileApp.spUtils.getInt("brokers_code");
                mobileApp.mBrokersInfo.qsName = mobileApp.spUtils.getString("brokers_name");
                applyBroker(mobileApp.mBrokersInfo);
            } else {
                brokerNameText.setText("请选择券商");
            }
            findViewById(R.id.iv_accType).setOnClickListener(this);
            // The broker picker is enabled only when no broker is set or isGpLogin is false.
            if (mobileApp.mBrokersInfo == null || !mobileApp.isGpLogin) {
                findViewById(R.id.rl_account).setOnClickListener(accountClickListener);
            }
        }
    }

    /**
     * Checks the old, new and confirm fields, trimmed, in that order, stopping at the first empty
     * one with a message, and requires the new and confirm values to match. The new value is kept
     * in commandPwd so that the arg1 25 reply can store it, and the request is sent with type 4.
     */
    public void modfiyPwd(View v) {
        final EditText et_pwd = (EditText) v.findViewById(R.id.et_pwd);
        final EditText et_newPwd = (EditText) v.findViewById(R.id.et_newPwd);
        final EditText et_confirmPwd = (EditText) v.findViewById(R.id.et_confirmPwd);
        //respond to ok button
        String pwd = et_pwd.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            showMessage("请输入原密码");
            return;
        }
        String newPwd = et_newPwd.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showMessage("请输入新密码");
            return;
        }
        String confirmPwd = et_confirmPwd.getText().toString().trim();
        if (TextUtils.isEmpty(confirmPwd)) {
            showMessage("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confirmPwd)) {
            showMessage("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        requestModifyPwd(pwd, newPwd, 4);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the SMS verification started in setupContent; cancelling it closes the
        // login screen as well.
        if (requestCode == 1 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (resultCode == 577) {
            zjzhAccount = data.getStringExtra("account_qq_zjzh");
            accountEdit.setText(StringUtils.formatAccount(data.getStringExtra("account_qq_zjzh")));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        }
    }

    /**
     * 按钮点击事件监听
     *
     * @param v 点击按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login_trade: //登录交易
                String account = accountEdit.getText().toString().trim();
                tradePassword = pwdEdit.getText().toString().trim();
                // The network is checked first, then the account, the password and the captcha, so
                // only the first problem is reported.
                if (!DeviceUtils.isNetworkAvailable(this)) {
                    showToast("请检查网络是否连接!");
                } else if (TextUtils.isEmpty(account)) {
                    showMessage("输入账户不能为空！");
                } else {
                    // Turns the formatted text back into the real account, using zjzhAccount.
                    accountName = StringUtils.restoreAccount(account, zjzhAccount);
                    if (TextUtils.isEmpty(tradePassword)) {
                        showMessage("输入密码不能为空！");
                        return;
                    }
                    if (!checkAuthCode()) {
                        return;
                    }
                    // Without READ_PHONE_STATE, permission is requested with code 122 and
                    // onRequestPermissionsResult continues the login. Otherwise the identifiers
                    // are read and the connection starts immediately.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        Logger.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 122);
                    } else {
                        Logger.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
                        mobileApp.IMEI = DeviceUtils.getImei(activity);
                        mobileApp.IMSI = DeviceUtils.getImsi(activity);
                        mobileApp.ICCID = DeviceUtils.getIccid(activity);
                        mobileApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                        connectAndLogin(addressList);
                    }
                }
                break;
            case R.id.layout_loginqq_on:
                // The popup picks a session length in minutes. Confirming shows it, saves it under
                // "ProgressTimeQQ_progress" and sets ProgressTimeQQ, which initData reads back on
                // the next launch.
                popupWindow = new LoginPopupWindow(this, 0);
                popupWindow.setAnimationStyle(R.style.PopupAnimation);     //设置对话框加载动画
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow.showAtLocation(loginQqLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popupWindow.isShowing();
                    popupWindow.setListener(new LoginPopupWindow.OnLoginConfirmListener() {
                        @Override
                        public void onConfirm(String string) {
                            minuteText.setText(string + "分钟");
                            mobileApp.spUtils.putString("ProgressTimeQQ_progress", string);
                            mobileApp.ProgressTimeQQ = string;
                        }
                    });
                }
                break;
            case R.id.tv_back: //取消
                cancelResult();
                finish();
                break;
            case R.id.iv_user: //账户管理
                // Opens account management with request code 0; a picked account comes back as
                // result 577 in onActivityResult.
                Intent intent = new Intent(this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_authCode: //刷新验证码
                refreshAuthCode();
                break;
            case R.id.iv_accType: //账户类型筛选
                Logger.logInfo(TAG, "点击选择账号类型" + accountTypeOptions.size());
                // The chooser opens only when there is more than one option, since a single option
                // has nothing to switch to.
                if (accountTypeOptions.size() <= 1) {
                    return;
                }
                showAccountTypeDialog(accountTypeOptions);
                break;
            case R.id.bt_check: //安全方式筛选
                if (authTypeOptions.size() <= 1) {
                    return;
                }
                showAuthTypeDialog(authTypeOptions);
                break;
            case R.id.tv_clear: //清空账号
                // Clearing the text also hides the clear button through accountTextWatcher.
                accountEdit.setText("");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the config enables it, FLAG_SECURE blocks screenshots and display on non-secure
        // screens for this window.
        if (QlMobileApp.getInstance().mConfigInfo.isSecureScreenEnabled()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * 监听:切换券商
     *
     * @param event 切换券商事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Delivered on the main thread. A null broker is ignored; otherwise the broker is applied
        // and its code and name are saved, so initBroker restores it next time.
        BrokersInfo info = event.getBrokers();
        if (info == null) return;
        applyBroker(info);
        mobileApp.spUtils.putInt("brokers_code", info.qsdm);
        mobileApp.spUtils.putString("brokers_name", info.qsName);
    }

    //权限申请回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 122:
                // Both outcomes go on to connect. When permission is denied, placeholder IMEI and
                // IMSI values and empty ICCID and line number are sent instead of device values.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mobileApp.IMEI = DeviceUtils.getImei(activity);
                    mobileApp.IMSI = DeviceUtils.getImsi(activity);
                    mobileApp.ICCID = DeviceUtils.getIccid(activity);
                    mobileApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    connectAndLogin(addressList);
                } else {
                    mobileApp.IMEI = "NoPermissionGetIMEI";
                    mobileApp.IMSI = "NoPermissionGetIMSI";
                    mobileApp.ICCID = "";
                    mobileApp.LINENUMBER = "";
                    connectAndLogin(addressList);
                }
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        //初始化券商信息
        initBroker();
        // Broker setup runs first, because applyBroker itself reloads the account types and the
        // address list.
        loadAccountTypes();
        titleText.setText(R.string.ql_option_trade_login);
        try {
            String stringExtra = getIntent().getStringExtra("account_qq_zjzh");
            // The account source, in order: the "account_qq_zjzh" extra; otherwise empty when
            // fromPage is 3; otherwise the last saved "account_qq".
            zjzhAccount = TextUtils.isEmpty(stringExtra) ? fromPage == 3 ? "" :
                    mobileApp.spUtils.getString("account_qq") : stringExtra;
            accountEdit.setText(StringUtils.formatAccount(zjzhAccount));
            accountEdit.setSelection(accountEdit.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A saved minutes value overrides the app default; if none was saved, the field shows
        // ProgressTimeQQ unchanged.
        String minuteLoginStringqq = mobileApp.spUtils.getString("ProgressTimeQQ_progress");
        if (!TextUtils.isEmpty(minuteLoginStringqq)) {
            minuteText.setText(minuteLoginStringqq + "分钟");
            mobileApp.ProgressTimeQQ = minuteLoginStringqq;
        } else {
            minuteText.setText(mobileApp.ProgressTimeQQ + "分钟");
        }
        // The captcha row appears only when authCodeMode is 1, which is also the only mode in
        // which checkAuthCode enforces it.
        if (authCodeMode == 1) {
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        } else {
            authCodeLayout.setVisibility(View.GONE);
        }
        //筛选服务器的地址
        addressList = filterAddresses(mobileApp.spUtils.getStringList("addr_trade_qq"), mobileApp.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void initView() {
        try {
            // fromPage drives both cancelResult and navigateAfterLogin; -1 means no follow-up
            // routing.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // authCodeMode comes from the LoginAuthCode section and defaults to 0, which turns the
        // captcha off.
        authCodeMode = iniFile.getInt("LoginAuthCode", "authcode", 0);
        titleText = (TextView) findViewById(R.id.tv_title);
        backText = (TextView) findViewById(R.id.tv_back);
        brokerNameText = (TextView) findViewById(R.id.tv_qs);
        brokerIcon = (ImageView) findViewById(R.id.iv_qsicon);
        accountEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        accountTypeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginQqLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);
        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout) findViewById(R.id.rl_login_authcode);
        clearButton = (TextView) findViewById(R.id.tv_clear);
        storage = PreferenceHelper.getInstance(this);
        // COUNTQQ is restored from the value saveAccountRecord persisted, so new slots continue
        // after the existing ones.
        mobileApp.COUNTQQ = mobileApp.spUtils.getInt("QQACCOUNTVELUE");
        authCheckButton = (Button) findViewById(R.id.bt_check);
        accountEdit.addTextChangedListener(accountTextWatcher);
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone is saved, SMS verification is started with
        // request code 1 before the layout is set; cancelling it finishes this screen.
        if (iniFile.getInt("SmsSwitch", "switch", 0) == 1) {
            if (TextUtils.isEmpty(mobileApp.spUtils.getString("phone"))) {
                Intent smsIntent = new Intent(this, AuthCodeActivity.class);
                smsIntent.putExtra("from_which_page", 9);
                startActivityForResult(smsIntent, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        // app is assigned here and used by the risk, hint and evaluation dialogs.
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void initListener() {
        backText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginQqLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);
        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        authCheckButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * 连接并登录
     *
     * @param sl 交易服务器地址列表
     */
    private void connectAndLogin(List<String> sl) {
        addressDialogShowing = false;
        showProgress("登录中，请稍侯...");
        mobileApp.initQqTradeNet(sl);
        if (mobileApp.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            hideProgress();
            return;
        }
        mobileApp.mTradeqqNet.setHandler(tradeListener);
        Logger.logInfo(TAG, "是否断开连接：" + mobileApp.mTradeqqNet.isConnected());
        // An existing connection is reused by sending the version request; otherwise a new
        // connection is opened.
        if (!mobileApp.mTradeqqNet.isConnected()) {
            mobileApp.mTradeqqNet.connect();
        } else {
            mobileApp.mTradeqqNet.requestVersion("20090514.01");
        }
    }

    /**
     * Shows the evaluation text with buttons 0 and 1. Button 0 sends the assessment request and
     * completes the login; button 1 only closes the dialog and leaves the user on this screen.
     */
    private void showDynamicEvalDialog(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "动态测评");
        bundle.putString("dialog_content", str);
        bundle.putString("dialog_button", "0,确认|1,取消");
        final MessageDialog dialog = MessageDialog.newInstance(bundle);
        dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm(MessageDialog.DialogResult dialogResult) {
                try {
                    if ("0".equals(dialogResult.id)) {
                        TradeBaseBean tradeBaseBean = new TradeBaseBean();
                        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                        app.mTradeqqNet.sendAssessRequest(tradeBaseBean);
                        finishLogin();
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
     * The handler is attached again before sending, so the reply to the user's choice comes back
     * to handleMessage.
     */
    private void sendMutualValue(String mutualValue) {
        app.mTradeqqNet.setHandler(tradeListener);
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        sdxInfo.mutualValue = mutualValue;
        app.mTradeqqNet.sendSdx(sdxInfo);
    }

    /**
     * Skipped while the address chooser is open. Any dialog already showing is closed first, so
     * only one is visible; OK opens the address chooser so another server can be tried.
     */
    private void showErrorDialog(String s) {
        if (addressDialogShowing) {
            return;
        }
        try {
            if (null != dialogUtils && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(this, "提示", s, null, true);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    showAddressChooser();
                    dialogUtils.dismiss();
                }
            });
            dialogUtils.show();
        } catch (Exception e) {
            Logger.logError(TAG + "--->DialogShow:" + e.toString());
        }
    }

    /**
     * Sends the stored account and trade password along with the old and new values; authMode
     * becomes pwdType, and the reply comes back to handleMessage.
     */
    private void requestModifyPwd(String pwd, String newPwd, int authMode) {
        mobileApp.mTradeqqNet.setHandler(tradeListener);
        ModfiyPwdBean modfiyPwdBean = new ModfiyPwdBean();
        modfiyPwdBean.zjzh = mobileApp.qqAccountInfo.mBasicInfo.ZJZH;
        modfiyPwdBean.tradePwd = mobileApp.qqAccountInfo.mBasicInfo.PassWord;
        modfiyPwdBean.pwd = pwd;
        modfiyPwdBean.newPwd = newPwd;
        modfiyPwdBean.pwdType = authMode;
        mobileApp.mTradeqqNet.modifyPassword(modfiyPwdBean);
    }

    //显示验证码方式
    private void showAuthTypeDialog(final SparseArray<AccountOption> options) {
        String[] str = new String[options.size()];
        int authIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == authType) {
                authIndex = i;
            }
            str[i] = options.get(i).label;
        }
        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setItems(str, authIndex, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String text, int which) {
                mobileApp.spUtils.putInt("auth_code_qq", options.get(which).type);
                authType = options.get(which).type;
                if (options.get(which).type == 0) {
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                } else {
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");

                }
                authCheckButton.setText(text);
            }
        });
        dialog.show();
    }

    @Override
    protected void initExtra() {
    }

    //对返回的服务器内容进行match
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 204:
                hideProgress();
                // With the network up the failure is shown as a server dialog that offers another
                // address; with it down only a toast is shown.
                if (DeviceUtils.isNetworkAvailable(context)) {
                    showErrorDialog("连接交易服务器失败!");
                } else {
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
            case 106:
                hideProgress();
                mobileApp.isTradeLogin = false;
                // arg1 1 is treated as a connection failure with the address dialog; any other
                // value shows the String payload, if there is one.
                if (msg.arg1 != 1) {
                    if (msg.obj instanceof String) showMessage((String) msg.obj);
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 102:
                // Error text is ignored while the activity is stopped, but a new captcha is still
                // made.
                if ((msg.obj instanceof String) && !isStopped) {
                    String string1 = (String) msg.obj;
                    // For broker 34, the machine-binding message retries the login at once with
                    // authType 1, keeping the progress indicator shown.
                    if (iniFile.getInt("login", "qsdm", 0) == 34) {
                        if (string1.contains("您的账户已做过机器绑定")) {
                            Logger.logError("您的账户已做过机器绑定");
                            authType = 1;
                            loginAsync(accountName, tradePassword, accountType);
                            return;
                        }
                    }
                    hideProgress();
                    // This message opens the server dialog and returns without making a new
                    // captcha; other text is toasted unless an error dialog is already showing.
                    if (string1.contains("连接交易服务器失败")) {
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    } else if (dialogUtils == null || !dialogUtils.isShowing()) {
                        showToast((String) msg.obj);
                    }
                }
                refreshAuthCode();
                break;
            case 100:
                // The 146 reply sends the login, re-reading the password and command fields so
                // that the current input is used.
                if ((msg.arg2 == 146) && (msg.arg1 == 0)) {
                    tradePassword = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginAsync(accountName, tradePassword, accountType);
                } else if (msg.arg1 == 1) {
                    // arg1 1 is a successful login. The chosen modes and passwords are copied into
                    // the account info before any follow-up dialog reads it.
                    hideProgress();
                    mobileApp.qqAccountInfo.mBasicInfo.safeType = authType;
                    mobileApp.qqAccountInfo.mBasicInfo.accountType = accountType;
                    mobileApp.qqAccountInfo.mBasicInfo.PassWord = tradePassword;
                    mobileApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With qqSdxEnable, any AccountHint is shown first and showRiskInfo follows
                    // its confirmation; otherwise the risk step is skipped and login completes.
                    if (app.qqSdxEnable) {
                        //账户提示信息
                        String accountHint = app.qqAccountInfo.mBasicInfo.AccountHint;
                        if (!TextUtils.isEmpty(accountHint)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_content", accountHint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final MessageDialog dialog = MessageDialog.newInstance(bundle);
                            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(MessageDialog.DialogResult dialogResult) {
                                    dialog.dismiss();
                                    showRiskInfo();
                                }
                            });
                            dialog.show(getSupportFragmentManager(), "accounthint");
                        } else {
                            showRiskInfo();
                        }
                    } else {
                        finishLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showMessage("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    mobileApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    mobileApp.isTradeLogin = true;
                    navigateAfterLogin();
                    saveLoginTime();
                    finish();
                } else if (msg.arg2 == 18 && msg.arg1 == 0) {
                    if (!(msg.obj instanceof QueryResponse)) {
                        return;
                    }
                    //动态测评
                    showDynamicEvalDialog(app.qqAccountInfo.mBasicInfo.Compwdforcmodiflag);
                }
                break;
        }
    }

    /**
     * 计算str中pattern出现的次数。
     */
    private int countOccurrences(String str, String pattern) {
        // The -2 sentinel makes the first search start at 0, and each later search starts one past
        // the previous match. For example, "a|b|c" with "|" finds indexes 1 and 3 and returns 2.
        int count = 0;
        int index = -2;
        while (index != -1) {
            if (index == -2) {
                index = -1;
            }
            index = str.indexOf(pattern, index + 1);
            if (index != -1) {
                ++count;
            }
        }
        return count;
    }

    /**
     * 显示账户类型选择对话框。
     */
    private void showAccountTypeDialog(final SparseArray<AccountOption> options) {
        // Same pattern as showAuthTypeDialog: the current accountType is preselected, and a choice
        // saves "account_type_qq" and switches the label for type 7.
        String[] str = new String[options.size()];
        int index = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).type == accountType) {
                index = i;
            }
            str[i] = options.get(i).label;
        }
        ChoiceDialog dialog = new ChoiceDialog(this);
        dialog.setItems(str, index, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String text, int which) {
                mobileApp.spUtils.putInt("account_type_qq", options.get(which).type);
                accountType = options.get(which).type;
                if (options.get(which).type == 7) {
                    accountTypeText.setText("账户类型(客户号)");
                } else {
                    accountTypeText.setText("账户类型(资金账号)");
                }
            }
        });
        dialog.show();
    }

    /**
     * 登录交易
     *
     * @param name     账号名
     * @param pwd      账号密码
     * @param tradeAge 账号类型
     */
    public void loginAsync(final String name, final String pwd, final int tradeAge) {
        // The parameters are final so the anonymous callback can capture them;
        // CallbackUtils.runCallback decides when sendTradeLogin runs.
        CallbackUtils.runCallback(new CallbackUtils.Callback() {
            @Override
            public void execute() {
                sendTradeLogin(name, pwd, tradeAge, DeviceUtils.getIpAddress());
            }
        });
    }

    /**
     * 发送交易登录。
     */
    private void sendTradeLogin(String account, String pwd, int accountType, String ip) {
        // Attaches the handler, then fills the login request with the account, device identifiers,
        // IP, MAC, phone model and OS version, branch code and config version; att and market are
        // fixed values.
        Logger.logInfo(TAG, "IMEI:" + mobileApp.IMEI);
        mobileApp.mTradeqqNet.setHandler(tradeListener);
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = accountType;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = account;
        loginBean.tradePwd = pwd;
        loginBean.phone = mobileApp.spUtils.getString("phone");
        loginBean.ip = ip;
        loginBean.mac = DeviceUtils.getMacAddress(this);
        loginBean.imei = mobileApp.IMEI;
        loginBean.imsi = mobileApp.IMSI;
        loginBean.iccid = mobileApp.ICCID;
        loginBean.lineNumber = mobileApp.LINENUMBER;
        loginBean.version = "V1.7.0.220(20210709)";
        loginBean.code_yyb = mobileApp.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        // Only mode 4 sends the auth field as safePwd; every other mode, including the local
        // captcha, sends an empty safePwd.
        if (authType == 4) {
            loginBean.safeType = authType;
            loginBean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            loginBean.safeType = authType;
            loginBean.safePwd = "";
        }
        loginBean.fileVersion = mobileApp.fileVersion;
        mobileApp.mTradeqqNet.login(loginBean);
        // The JSON of the same request is saved under "qqlogin_info" after the login is sent.
        mobileApp.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    /**
     * 方法说明：切换券商后的操作
     * 切换券商后下次登陆将用筛选过后的地址
     */

    private void applyBroker(BrokersInfo brokers) {
        // The icon is looked up as mipmap "appicon_" plus the broker code; getIdentifier returns 0
        // when no such image exists, and login_icon is used instead.
        brokerNameText.setText(brokers.qsName);
        mobileApp.mBrokersInfo = brokers;
        /* 获得资源ID，图片命名需跟券商代码保持一致. */
        String iconName = "appicon_" + brokers.qsdm;
        int imgId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
        Logger.logInfo(TAG, "imgId:" + imgId);
        brokerIcon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
        // A HashSet merges the addresses from the saved "addr_list" and from brokers.cfg without
        // duplicates, so the order of the stored list is not fixed.
        Set<String> uniqueApplyAddressList = new HashSet<>();
        String serverAddrList = mobileApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            Logger.logInfo(TAG, "serverAddrList=" + serverAddrList);
            int i = 1;
            // The number of '|' characters bounds how many addrN keys are tried; for example,
            // three bars try addr1 to addr3, stopping early at the first missing key.
            int serverAddrCount = countOccurrences(serverAddrList, "|");
            for (; i <= serverAddrCount; ++i) {
                String serverAddress = StringSplitUtils.getValue(serverAddrList, "addr" + i, '=', ',');
                if (TextUtils.isEmpty(serverAddress)) {
                    break;
                }
                // Keeps entries that mention this broker's name and do not contain "股票", and
                // stores only the part before the first '|'.
                if (serverAddress.contains(brokers.qsName) && !serverAddress.contains("股票")) {
                    Logger.logInfo(TAG, "serveraddr:" + serverAddress);
                    uniqueApplyAddressList.add(serverAddress.split("\\|")[0]);
                }
            }
        }
        TradeConfig config = new TradeConfig();
        config.load(config.readFile(context, "brokers.cfg"));
        String addrList = config.getString("addr_list", "add", "");
        Logger.logInfo(TAG, "addrList=" + addrList);
        int i = 1;
        int addresses = countOccurrences(addrList, "|");
        for (; i <= addresses; ++i) {
            String serverAddress = StringSplitUtils.getValue(addrList, "addr" + i, '=', ',');
            if (TextUtils.isEmpty(serverAddress)) {
                break;
            }
            if (serverAddress.contains(brokers.qsName) && !serverAddress.contains("股票")) {
                Logger.logInfo(TAG, "localaddr:" + serverAddress);
                uniqueApplyAddressList.add(serverAddress.split("\\|")[0]);
            }
        }
        List<String> applyAddressList = new ArrayList<>();
        applyAddressList.addAll(uniqueApplyAddressList);
        for (String address : applyAddressList) {
            Logger.logInfo(TAG, "Final addr--->" + address);
        }
        // The merged list replaces "addr_trade_qq", is narrowed to the preferred address, and the
        // broker's config and account options are then reloaded.
        mobileApp.spUtils.putStringList(applyAddressList, "addr_trade_qq");
        addressList = filterAddresses(applyAddressList, mobileApp.spUtils.getString("select_addr_trade_qq"));
        mobileApp.resetConfigurationFile();
        tradeConfig = mobileApp.getTradeCfg();
        loadAccountTypes();
    }

    // 取第一个包含所选地址的服务器地址
    private List<String> filterAddresses(List<String> sl, String address) {
        List<String> _new = new ArrayList<>();
        if (!TextUtils.isEmpty(address)) {
            for (String s : sl) {
                if (s.contains(address)) {
                    _new.add(s);
                    break;
                }
            }
        }
        //筛选后地址为0时,使用原地址列表
        if (_new.size() == 0) {
            return sl;
        } else {
            return _new;
        }
    }

    /**
     * One chooser entry: label is the shown text, and type is the value saved to preferences and
     * sent at login.
     */
    private class AccountOption {
        //标识
        public String label = "";
        //类型
        public int type;
    }

    /**
     * The clear button is shown only while the account field has text.
     */
    TextWatcher accountTextWatcher = new TextWatcher() {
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

    /**
     * Opens the broker picker; initBroker installs this listener only when no broker is set or
     * isGpLogin is false.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.rl_account) {
                startActivity(new Intent(context, QLSelectBrokersActivity.class));

            }
        }
    };


}
