/*
 * Drives the login screen for an options trading account and carries it from input to the next
 * screen. Account-type and security-method options come from the trade config, and the last used
 * account is restored into the form. A login click checks the input, including a locally drawn
 * captcha, then connects through the shared mApp.mTradeqqNet with this screen as handler. Replies
 * arrive in handleMessage, which sends the login packet and then runs optional hint and risk
 * dialogs before completeLogin. Success saves the account, disconnects and routes by
 * from_which_page. Picking a broker rebuilds the server address list.
 */
package com.sellalia.ui.lianxun.login;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import core.trade.client.net.TradeNetHelper;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.Shares;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.ChoiceDialog;
import com.sellalia.common.view.ConfirmDialog;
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
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LianXunLoginForQQActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LianXunLoginForQQActivity.class.getSimpleName();
    /**
     * Caller's from_which_page extra, or -1 when absent; it picks the result code on back and the
     * navigation target in onLoginSucceeded.
     */
    private int fromPage = -1;
    private String account;//账号
    public Gson gson = new Gson();
    private String password;//密码
    private String authCode;//验证码
    /**
     * Security method code: 0 checks the local captcha, 4 sends the authCodeEdit text as safePwd,
     * and any other value sends an empty safePwd. It is forced to 1 for the machine-binding retry
     * in handleMessage.
     */
    private int safeType;
    /**
     * Read from authCodeEdit just before the login packet is sent and replaced by the new value in
     * modfiyPwd; copied into mBasicInfo after login.
     */
    private String commandPwd;//认证口令
    /**
     * Passed to RiskCheckActivity; set to the first character of the second comma field of
     * QQBIniURL, or to "1" when that cannot be read.
     */
    private String protocolIndex;
    /**
     * Account type code sent as TradeLoginBean.type; code 7 switches the label to customer number,
     * every other code shows the fund-account label.
     */
    private int accountType;
    public PreferenceHelper helper;
    protected QlMobileApp app;

    private TextView titleView;
    private TextView backView;
    private TextView qsNameText;
    private ImageView qsIcon;
    private EditText userEdit;
    private EditText pwdEdit;
    private TextView typeText;
    private Button loginButton;

    private LinearLayout loginOnLayout;
    private TextView minuteText;

    private ImageView userIcon;

    private RelativeLayout authCodeLayout;
    private EditText authCodeEdit;
    private ImageView authCodeIcon;
    private Button checkButton;

    //交易登录配置信息
    private TradeConfig tradeCfg = null;
    /**
     * Request code for the READ_PHONE_STATE permission request, matched in
     * onRequestPermissionsResult; activity results use other codes.
     */
    private static final int REQUEST_CODE = 122;
    private LoginPopupWindow popup;

    private TextView clearView;
    /**
     * Raw account value behind the formatted text in userEdit; StringUtils.resolveAccount uses it
     * to turn the typed text back into the account sent to the server.
     */
    private String savedAccount;//已保存的账号

    /**
     * Read from the LoginAuthCode/authcode ini entry in initView; the captcha row and
     * checkAuthCodeInput only act when it is 1.
     */
    private int authCodeFlag = -1;//验证码开启状态 0:不开启 1:开启
    /**
     * Produces both the random captcha text and its image, used by refreshAuthCode.
     */
    private CaptchaImageGenerator authCodeHelper = new CaptchaImageGenerator();

    /**
     * Keyed by position 0..n-1 in config order, so get(i) works as a list index in the chooser
     * loops.
     */
    private SparseArray<AccountOption> accountTypes = new SparseArray<>();
    /**
     * Filled the same way as accountTypes, from the security-method config entry.
     */
    private SparseArray<AccountOption> authCodes = new SparseArray<>();

    /**
     * Server addresses passed to connectTrade, already narrowed to the saved selection by
     * filterAddresses.
     */
    private List<String> addressList;
    private DialogUtils dialog;
    /**
     * True while the address picker is open, so showErrorDialog does not stack a second error
     * dialog; connectTrade resets it.
     */
    private boolean addressDialogShowing;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        // When the SMS switch is on and no phone is stored, AuthCodeActivity opens first with
        // request code 1. onActivityResult finishes this screen if that returns 0 and shows the
        // test dialog for 273. The layout is still set either way.
        if (iniFile.getInt("SmsSwitch", "switch", 0) == 1) {
            String phone=mApp.spUtils.getString("phone");
            if (TextUtils.isEmpty(phone)) {
                Intent intent4=new Intent(LianXunLoginForQQActivity.this, AuthCodeActivity.class);
                intent4.putExtra("from_which_page", 9);
                startActivityForResult(intent4, 1);
            }
        }
        setContentView(R.layout.ql_activity_login_qq);
        app = QlMobileApp.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_SECURE is added only when the app config enables it.
        super.onCreate(savedInstanceState);
        //登录界面 禁止截屏与录屏
        if(QlMobileApp.getInstance().mConfigInfo.isSecureScreenEnabled()){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void initView() {
        try {
            // A failure reading the extra leaves fromPage at -1, which matches no routing branch.
            fromPage = getIntent().getIntExtra("from_which_page", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Missing ini entry gives 0, so the captcha stays hidden by default.
        authCodeFlag = iniFile.getInt("LoginAuthCode", "authcode", 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        qsNameText = (TextView) findViewById(R.id.tv_qs);
        qsIcon = (ImageView) findViewById(R.id.iv_qsicon);
        userEdit = (EditText) findViewById(R.id.et_user);
        pwdEdit = (EditText) findViewById(R.id.et_pwd);
        typeText = (TextView) findViewById(R.id.tv_type);
        loginButton = (Button) findViewById(R.id.btn_login_trade);
        loginOnLayout = (LinearLayout) findViewById(R.id.layout_loginqq_on);
        minuteText = (TextView) findViewById(R.id.tv_loginqq_minute);

        userIcon = (ImageView) findViewById(R.id.iv_user);
        authCodeEdit = (EditText) findViewById(R.id.et_authCode);
        authCodeIcon = (ImageView) findViewById(R.id.iv_authCode);
        authCodeLayout = (RelativeLayout)findViewById(R.id.rl_login_authcode);
        clearView = (TextView) findViewById(R.id.tv_clear);
        helper = PreferenceHelper.getInstance(this);
        // Number of saved-account slots; saveAccountLocally scans QQ_Account0..QQ_Account<COUNTQQ>
        // and saveAccountInfo writes the next slot.
        mApp.COUNTQQ = mApp.spUtils.getInt("QQACCOUNTVELUE");//accountnumber

        checkButton = (Button) findViewById(R.id.bt_check);
        // The watcher shows the clear button only while the account field holds text.
        userEdit.addTextChangedListener(textWatcher);
    }

    @Override
    protected void initData() {
        // Runs after initView because both calls write into views bound there; applyBrokers inside
        // initBrokerView also reloads the login config when a broker is restored.
        initBrokerView();
        loadLoginConfig();

        titleView.setText(R.string.ql_option_trade_login);
        try {
            // Account precedence: the intent extra first, then an empty field when fromPage is 3,
            // otherwise the stored account_qq. For example, with no extra, fromPage 13 and
            // account_qq stored, the stored value is shown formatted.
            String name = getIntent().getStringExtra("account_qq_zjzh");
            if(TextUtils.isEmpty(name)){
                if(fromPage == 3){
                    name = "";
                }else{
                    name = mApp.spUtils.getString("account_qq");
                }
            }
            savedAccount = name;

            userEdit.setText(StringUtils.formatAccount(name));
            // Puts the cursor after the last character of the restored account.
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The saved keep-logged-in minutes overrides mApp.ProgressTimeQQ; with nothing saved, the
        // app's current value is shown.
        String progress = mApp.spUtils.getString("ProgressTimeQQ_progress");
        if(!TextUtils.isEmpty(progress)){
            minuteText.setText(progress+"分钟");
            mApp.ProgressTimeQQ = progress;
        }else{
            minuteText.setText(mApp.ProgressTimeQQ+"分钟");
        }

        //显示验证码
        if( authCodeFlag == 1){
            authCodeLayout.setVisibility(View.VISIBLE);
            refreshAuthCode();
        }else{
            authCodeLayout.setVisibility(View.GONE);
        }

        // Starts from the stored address list, cut to the one entry matching the saved server
        // choice when there is a match.
        addressList = filterAddresses(mApp.spUtils.getList("addr_trade_qq"), mApp.spUtils.getString("select_addr_trade_qq"));
    }

    @Override
    protected void setListeners() {
        backView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        loginOnLayout.setOnClickListener(this);
        userIcon.setOnClickListener(this);

        authCodeIcon.setOnClickListener(this);
        findViewById(R.id.iv_accType).setOnClickListener(this);
        checkButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back://返回按钮
                // The result must be set before finish so the calling screen receives it.
                setCancelResult();
                finish();
                break;
            case R.id.layout_loginqq_on://登陆中
                // Opens the minutes picker above the bottom edge; a confirmed value is shown,
                // persisted under ProgressTimeQQ_progress and copied to mApp so later logins use
                // it.
                popup = new LoginPopupWindow(LianXunLoginForQQActivity.this, 0);
                popup.setAnimationStyle(R.style.PopupAnimation);
                if (popup.isShowing()) {
                    popup.dismiss();
                    return;
                } else {
                    popup.showAtLocation(loginOnLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 10);
                    popup.isShowing();
                    popup.setListener(new LoginPopupWindow.OnLoginConfirmListener() {
                        @Override
                        public void onConfirm(String content) {
                            minuteText.setText(content+"分钟");
                            mApp.spUtils.put("ProgressTimeQQ_progress", content);
                            mApp.ProgressTimeQQ = content;
                        }
                    });
                }
                break;
            case R.id.btn_login_trade://交易登录按钮点击
                // Checks run in order (network, empty account, empty password, captcha) and the
                // first failure stops the click without connecting.
                String input = userEdit.getText().toString().trim();
                password = pwdEdit.getText().toString().trim();
                if (!DeviceUtils.isNetworkAvailable(LianXunLoginForQQActivity.this)) {
                    showTip("请检查网络是否连接!");
                    return;
                }
                if (TextUtils.isEmpty(input)) {
                    showError("输入账户不能为空！");
                    return;
                }

                // Resolved after the empty check so savedAccount can map formatted text back to
                // the stored account.
                account = StringUtils.resolveAccount(input, savedAccount);

                if (TextUtils.isEmpty(password)) {
                    showError("输入密码不能为空！");
                    return;
                }
                if(!checkAuthCodeInput()){
                    return;
                }

                // Without READ_PHONE_STATE the connect waits for onRequestPermissionsResult, which
                // connects whether or not the permission is granted. With it, device identifiers
                // are read into mApp first, because doTradeLogin copies them into the packet.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
                    Logger.logInfo(TAG, "READ_PHONE_STATE Permission Denied");
                    ActivityCompat.requestPermissions(activity,
                            new String[]{"android.permission.READ_PHONE_STATE"}, REQUEST_CODE);
                } else {
                    Logger.logInfo(TAG, "READ_PHONE_STATE Permission 已授权");
                    mApp.IMEI = DeviceUtils.getImei(activity);
                    mApp.IMSI = DeviceUtils.getImsi(activity);
                    mApp.ICCID = DeviceUtils.getIccid(activity);
                    mApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    connectTrade(addressList);
                }
                break;
            case R.id.iv_user:
                // Request code 0; a 577 result carries the chosen account back in
                // onActivityResult.
                Intent intent = new Intent(LianXunLoginForQQActivity.this, AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 13);
                startActivityForResult(intent, 0);
                break;
            case R.id.iv_authCode:
                refreshAuthCode();
                break;
            case R.id.iv_accType:
                Logger.logInfo(TAG, "点击选择账号类型"+accountTypes.size());
                // With zero or one configured type there is nothing to choose, so the tap is
                // ignored.
                if(accountTypes.size() <= 1) return;

                showAccountTypeChooser(accountTypes);
                break;
            case R.id.bt_check:
                // Same rule as the account type: the chooser opens only with two or more security
                // methods.
                if(authCodes.size() <= 1) return;
                showAuthCodeChooser(authCodes);

                break;
            case R.id.tv_clear:
                userEdit.setText("");
                break;
        }
    }

    private void showAccountTypeChooser(final SparseArray<AccountOption> options){
        // Builds labels in position order and preselects the entry whose code matches accountType,
        // falling back to the first when none matches. The choice is persisted as account_type_qq
        // so loadLoginConfig restores it next time.
        String[] items = new String[options.size()];
        int checkedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if(options.get(i).code == accountType){
                checkedIndex = i;
            }
            items[i] = options.get(i).label;
        }

        ChoiceDialog choiceDialog=new ChoiceDialog(LianXunLoginForQQActivity.this);
        choiceDialog.setItems(items, checkedIndex, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String label, int index) {
                mApp.spUtils.put("account_type_qq", options.get(index).code);
                accountType = options.get(index).code;

                if(options.get(index).code == 7){
                    typeText.setText("账户类型(客户号)");
                }else{
                    typeText.setText("账户类型(资金账号)");
                }
            }
        });
        choiceDialog.show();
    }

    private void showAuthCodeChooser(final SparseArray<AccountOption> options){
        // Preselects the entry matching safeType and persists the choice as auth_code_qq. Code 0
        // switches the field to a plain numeric captcha with a fresh image; any other code hides
        // the image and turns the field into a masked numeric command-code input, cleared of old
        // text.
        String[] items = new String[options.size()];
        int checkedIndex = 0;
        for (int i = 0; i < options.size(); i++) {
            if(options.get(i).code == safeType){
                checkedIndex = i;
            }
            items[i] = options.get(i).label;
        }

        ChoiceDialog choiceDialog=new ChoiceDialog(LianXunLoginForQQActivity.this);
        choiceDialog.setItems(items, checkedIndex, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String label, int index) {
                mApp.spUtils.put("auth_code_qq", options.get(index).code);
                safeType = options.get(index).code;

                if(options.get(index).code == 0){
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeEdit.setHint("请输入验证码");
                    refreshAuthCode();
                }else{
                    authCodeIcon.setVisibility(View.GONE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
                checkButton.setText(label);
            }
        });
        choiceDialog.show();
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.GONE);
            }
        }
    };

    //连接交易服务器,发送交易登录包
    private void connectTrade(List<String> addressList) {
        addressDialogShowing = false;
        showLoading("登录中，请稍侯...");
        mApp.initQqTradeNet(addressList);
        // A null connection means none could be built from the list; the spinner is removed and no
        // request is sent.
        if (mApp.mTradeqqNet == null) {
            Toast.makeText(this, "无期权交易连接地址", Toast.LENGTH_SHORT).show();
            dismissLoading();
            return;
        }
        mApp.mTradeqqNet.setHandler(callback);
        Logger.logInfo(TAG, "是否断开连接：" + mApp.mTradeqqNet.isConnected());
        if (!mApp.mTradeqqNet.isConnected()) {
            mApp.mTradeqqNet.connect();
        } else {
            // An existing connection is reused: connect is skipped and the version request goes
            // out directly.
            mApp.mTradeqqNet.requestVersion("20090514.01");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes from the trade connection: 100 carries progress in arg1, 102 and 106 report
        // errors, 204 reports a failed connection.
        switch (msg.what) {
            case 100:
                // Password and command code are read from the fields again at this moment, so
                // edits made while connecting are the ones sent.
                if (msg.arg1 == 0) {
                    password = pwdEdit.getText().toString().trim();
                    commandPwd = authCodeEdit.getText().toString().trim();
                    loginAsync(account, password, accountType);
                } else if (msg.arg1 == 1) {
                    dismissLoading();
                    // Session data the server did not return is copied into mBasicInfo, where
                    // later steps (password change, risk mark, SDX) read it.
                    mApp.qqAccountInfo.mBasicInfo.safeType=safeType;
                    mApp.qqAccountInfo.mBasicInfo.accountType=accountType;
                    mApp.qqAccountInfo.mBasicInfo.PassWord=password;
                    mApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    // With SDX enabled an AccountHint from the server is shown first and, once
                    // confirmed, the risk dialog follows; either way the login ends in
                    // completeLogin.
                    if(app.qqSdxEnable){
                        final  String accounthint=app.qqAccountInfo.mBasicInfo.AccountHint;
                        if(!TextUtils.isEmpty(accounthint)) {
                            Bundle bundle=new Bundle();
                            bundle.putString("dialog_content", accounthint);
                            bundle.putString("dialog_button", getString(R.string.ql_ok));
                            final  MessageDialog  messageDialog=MessageDialog.newInstance(bundle);
                            messageDialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(MessageDialog.DialogResult result) {
                                    messageDialog.dismiss();
                                    showRiskInfoDialog();
                                }
                            });
                            messageDialog.show(getSupportFragmentManager(),"accounthint");
                        }else{
                            showRiskInfoDialog();
                        }
                    }else{
                        completeLogin();
                    }
                } else if (msg.arg1 == 25) {
                    showError("认证口令修改成功，请下次使用修改后的新认证口令登录交易");
                    mApp.qqAccountInfo.mBasicInfo.CommandPassWord = commandPwd;
                    mApp.isTradeLogin = true;
                    onLoginSucceeded();
                    saveLoginTime();
                    finish();
                }
                break;
            case 102:
                // Error text is ignored once the screen is finishing.
                if (msg.obj instanceof String && !finishing) {
                    final String result=(String) msg.obj;
                    // For broker code 34, a machine-binding refusal is retried once with safeType
                    // 1 on the same connection. The spinner stays up and the captcha is not
                    // refreshed because of the early return.
                    if (iniFile.getInt("login", "qsdm", 0) == 34 && result.contains("您的账户已做过机器绑定")) {
                        Logger.logError("您的账户已做过机器绑定");
                        safeType = 1;
                        loginAsync(account, password, accountType);
                        return;
                    }
                    dismissLoading();
                    // A connection-failure text gets the dialog that offers the server picker
                    // instead of a plain tip.
                    if(result.contains("连接交易服务器失败")){
                        showErrorDialog("连接交易服务器失败!");
                        return;
                    }
                    // The tip is skipped while an error dialog is open, so two messages do not
                    // overlap.
                    if (!(dialog != null && dialog.isShowing())) {
                        showTip((String) msg.obj);
                    }
                }
                // Each failure draws a new captcha, so the next attempt needs fresh input.
                refreshAuthCode();
                break;
            case 106:
                dismissLoading();
                mApp.isTradeLogin = false;
                // arg1 1 is treated as a connection failure with the server picker offered;
                // otherwise the text in obj, when present, is shown.
                if (msg.arg1 != 1) {
                    if(msg.obj instanceof String){
                        showError((String) msg.obj);
                    }
                } else {
                    showErrorDialog("连接交易服务器失败!");
                }
                refreshAuthCode();
                break;
            case 204://连接失败
                dismissLoading();
                // The server picker is offered only when the device network is up; without network
                // a toast suffices.
                if(DeviceUtils.isNetworkAvailable(context)){
                    showErrorDialog("连接交易服务器失败!");
                }else{
                    Toast.makeText(this, "网络连接异常,请检查网络", Toast.LENGTH_SHORT).show();
                }
                refreshAuthCode();
                break;
        }
    }

    private void completeLogin() {
        // loginType "1" forces a command-password change before the session is accepted; the
        // 100/25 reply then finishes the login. Otherwise the steps run in order: flag the
        // session, save and route, stamp the time, close.
        if("1".equals(app.qqAccountInfo.mBasicInfo.loginType)){
            showChangePwdDialog();
        } else {
            app.isTradeLogin = true;
            onLoginSucceeded();
            saveLoginTime();
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both outcomes connect; on denial mApp gets fixed NoPermission texts for IMEI and IMSI
        // and empty ICCID and line number, so the login packet fields are still filled.
        switch (requestCode) {
            case REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mApp.IMEI = DeviceUtils.getImei(activity);
                    mApp.IMSI = DeviceUtils.getImsi(activity);
                    mApp.ICCID = DeviceUtils.getIccid(activity);
                    mApp.LINENUMBER = DeviceUtils.getLineNumber(activity);
                    connectTrade(addressList);
                } else {
                    mApp.IMEI = "NoPermissionGetIMEI";
                    mApp.IMSI = "NoPermissionGetIMSI";
                    mApp.ICCID = "";
                    mApp.LINENUMBER = "";
                    connectTrade(addressList);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode==0){
            finish();
        } else if (resultCode == 577) {
            savedAccount = data.getStringExtra("account_qq_zjzh");
            userEdit.setText(StringUtils.formatAccount(data.getStringExtra("account_qq_zjzh")));
            userEdit.setSelection(userEdit.getText().toString().trim().length());
        }

        if (requestCode == 1) {
            if(resultCode==273){
                showTestConfirmDialog();
            }
        }
    }

    private void setCancelResult(){
        // Only callers 2 and 9 receive an explicit RESULT_CANCELED (0); other callers get the
        // default result.
        if(fromPage == 2){
            setResult(0);
        }else if(fromPage == 9){
            setResult(0);
        }
    }

    /**
     * 登录成功后，进行界面跳转
     */
    private void onLoginSucceeded() {
        // Saves the account first, then disconnects on a separate thread to keep network work off
        // the UI thread, then routes by fromPage. Pages 2 and 9 get RESULT_OK (-1), 12 gets 986,
        // 15 gets 985, 3 finishes, and the others open a follow-up screen; any other value only
        // closes via the caller's finish.
        mApp.spUtils.put("account_qq", account);//保存账号

        saveAccountLocally();
        new Thread(new Runnable() {
            @Override
            public void run() {
                mApp.mTradeqqNet.disconnect();
            }
        }).start();
        if(fromPage == 2){
            setResult(-1);
        }else if(fromPage == 3){
            finish();
        }else if(fromPage == 7){
            startActivity(new Intent(this, QueryHistoryOrderActivity.class));
        }else if(fromPage == 5){
            startActivity(new Intent(this, LockUnlockActivity.class));
        }else if(fromPage == 8){
            startActivity(new Intent(this, ExerciseActivity.class));
        }else if(fromPage == 6){
            startActivity(new Intent(this, BankTransferActivity.class));
        }else if (fromPage == 9) { //银证转账
            setResult(-1);
        }else if (fromPage == 12) { //添加账号
            setResult(986);
        }
        else if(fromPage == 13){
            Intent trade = new Intent(LianXunLoginForQQActivity.this, TradeActivity.class);
            trade.putExtra("trade_index", 0);
            startActivity(trade);
        }else if (fromPage == 15) {
            setResult(985);
        }else if(fromPage == 19){
            // Reuses the incoming intent, so every extra the caller passed travels on to the next
            // screen.
            Intent intent4 = getIntent();
            intent4.setClass(LianXunLoginForQQActivity.this, QLPolicySelectActivity.class);
            startActivity(intent4);
        }else if(fromPage == 10){
            Intent intent4 = getIntent();
            intent4.setClass(LianXunLoginForQQActivity.this, RiseFallActivity.class);
            startActivity(intent4);
        }
    }

    //保存最后登录时间
    private void saveLoginTime(){
        // Stored as text in the yyyy-MM-dd HH:mm:ss pattern under login_time_qq, using the
        // device's default locale and time zone.
        SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date=sDateFormat.format(new Date());
        Logger.logError("当前时间："+date);
        mApp.spUtils.put("login_time_qq",""+date);
    }
    private void saveAccountLocally() {
        // Scans slots 0..COUNTQQ inclusive and removes the first slot already holding this
        // account, so a repeat login moves it to the newest slot instead of duplicating it. For
        // example, with COUNTQQ 2 and the account in slot 1, slot 1 is removed, the account is
        // written to slot 3 and COUNTQQ becomes 3. Removed slots are not reused.
        for (int i = 0; i < mApp.COUNTQQ + 1; i++) {
            if (AccountStorage.loadAccount(gson, helper, "QQ_Account" + i) != null && TextUtils.equals(AccountStorage.loadAccount(gson, helper, "QQ_Account" + i).accName, account)) {
                AccountStorage.removeAccount(helper, "QQ_Account" + i);
                break;
            }
        }
        saveAccountInfo();
        // The count is persisted after saveAccountInfo has incremented it, so initView starts from
        // the new total.
        mApp.spUtils.put("QQACCOUNTVELUE", mApp.COUNTQQ);//save account number
    }

    private void loadLoginConfig() {
        // tradeCfg is fetched once here; applyBrokers replaces it after a broker change before
        // calling this again.
        if (tradeCfg == null) {
            tradeCfg = mApp.getTradeCfg();
        }
        // Both entries are |-separated lists of comma fields; an account type takes field 1 as
        // label and field 2 as code, a security method takes field 1 as label and field 3 as code.
        String accountType = tradeCfg.getString("login", "账号类型", "");
        String authCode = tradeCfg.getString("login", "安全方式", "");

        mApp.fileVersion = tradeCfg.getString("base", "ver", "");

        Logger.logInfo(TAG, "账号类型:" + accountType);
        Logger.logInfo(TAG, "安全方式:" + authCode);

        // String.split on an empty value still yields one empty element, so both arrays hold at
        // least one entry and accountTypes.get(0) below finds an option.
        String[] types = accountType.split("\\|");
        accountTypes.clear();
        authCodes.clear();
        if(types.length  > 0){
            for (int i = 0; i < types.length; i++) {
                AccountOption option = new AccountOption();
                option.label = StringSplitUtils.splitField(types[i], 1, ',');
                option.code = StringSplitUtils.splitValue(types[i], 2, ',');
                StringSplitUtils.splitValue(types[i], 3, ',');
                accountTypes.put(i, option);
            }
        }

        // The saved choice wins; -1 means nothing was saved, so the first configured type is used.
        int code = mApp.spUtils.getInt("account_type_qq", -1);
        if(code == -1){
            code = accountTypes.get(0).code;
        }

        if(code == 7){
            typeText.setText("账户类型(客户号)");
        }else{
            typeText.setText("账户类型(资金账号)");
        }
        this.accountType = code;

        // Parsed into authCodes, which was already cleared above, so options from a previous
        // broker do not remain.
        String[] authTypes = authCode.split("\\|");
        if(types.length  > 0){
            for (int i = 0; i < authTypes.length; i++) {
                AccountOption option = new AccountOption();
                option.label = StringSplitUtils.splitField(authTypes[i], 1, ',');
                option.code = StringSplitUtils.splitValue(authTypes[i], 3, ',');
                StringSplitUtils.splitValue(authTypes[i], 2, ',');
                authCodes.put(i, option);
            }
        }

        // Sets safeType and the field mode from the newly parsed methods.
        updateAuthCodeView();
    }

    private void updateAuthCodeView() {

        // With no methods, safeType and the views keep their previous state.
        if(authCodes.size() > 0){
            // Saved auth_code_qq wins, otherwise the first configured method is used.
            int code = mApp.spUtils.getInt("auth_code_qq", -1);
            if(code == -1){
                code = authCodes.get(0).code;
            }

            // With one method, the field and button follow that method while safeType may still
            // take a saved code. Captcha mode hides the chooser button; a command-code method
            // shows it labelled with its name.
            if(authCodes.size() == 1) {

                if(authCodes.get(0).code == 0){
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    checkButton.setVisibility(View.GONE);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                }else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请口令验证码");
                    authCodeEdit.setText("");
                    checkButton.setText(authCodes.get(0).label);
                }

            } else {
                // With several methods, the button label comes from the entry whose code equals
                // the chosen code and stays unchanged when none matches.
                for (int i = 0; i < authCodes.size(); i++) {
                    if(authCodes.get(i).code == code){
                        checkButton.setText(authCodes.get(i).label);
                        break;
                    }
                }
                if(code == 0){
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    authCodeIcon.setVisibility(View.VISIBLE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setHint("请输入验证码");
                }else {
                    authCodeIcon.setVisibility(View.GONE);
                    checkButton.setVisibility(View.VISIBLE);
                    authCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    authCodeEdit.setHint("请输入口令验证码");
                    authCodeEdit.setText("");
                }
            }
            safeType = code;
        }
    }

    private void saveAccountInfo() {
        // Incremented before writing, so the new slot is one past the previous highest; with
        // COUNTQQ 0 the account goes to QQ_Account1.
        mApp.COUNTQQ++;

        Account account = new Account();
        String accName = this.account;
        String accPwd = this.password;
        account.accName = accName;
        account.accPwd = accPwd;
        // Each holder account (gdzh) from the login reply is stored as a Shares entry next to the
        // account name and password.
        for (AccountInfo.StockHolderInfo holder : mApp.qqAccountInfo.gdzhList) {
            String gdzh = holder.gdzh;
            Shares shares = new Shares();
            shares.shaName = gdzh;
            account.lst.add(shares);
        }

        AccountStorage.saveAccount(account, gson, helper, "QQ_Account" + mApp.COUNTQQ);
    }

    private void showRiskInfoDialog() {
        // An empty RiskInfo goes straight to completeLogin. Otherwise the dialog title comes from
        // HaveCheckBox and its buttons from MutualInfo, and the chosen button value decides the
        // next step.
        final String riskInfo = app.qqAccountInfo.mBasicInfo.RiskInfo;
        if (!TextUtils.isEmpty(riskInfo)) {
            Bundle bundle = new Bundle();
            bundle.putString("dialog_content", riskInfo);
            String buttonInfo =  app.qqAccountInfo.mBasicInfo.MutualInfo;
            String titleInfo =  app.qqAccountInfo.mBasicInfo.HaveCheckBox;
            bundle.putString("dialog_title", titleInfo);
            bundle.putString("dialog_button", buttonInfo);
            Logger.logDebug(TAG, "mutualInfoClick: mutualInfo = "+buttonInfo);
            final MessageDialog messageDialog = MessageDialog.newInstance(bundle);
            messageDialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(MessageDialog.DialogResult result) {
                    refreshAuthCode();
                    messageDialog.dismiss();
                    // Values 1 and 2 accept and continue; 3 and 4 open the risk document; 5 asks
                    // for the risk-mark confirmation; any other value leaves the login waiting.
                    if("1".equals(result.value) || "2".equals(result.value)){
                        completeLogin();
                    }else if("3".equals(result.value) || "4".equals(result.value)){
                        String spath =  app.qqAccountInfo.mBasicInfo.QQBIniURL;
                        if (!TextUtils.isEmpty(spath)) {
                            // The http prefix test also covers https, so any web URL opens in a
                            // browser through ACTION_VIEW.
                            if (spath.toLowerCase().startsWith("http") || spath.toLowerCase().startsWith("https")) {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                Uri content_url = Uri.parse(spath);
                                intent.setData(content_url);
                                startActivity(intent);
                            } else {
                                try {
                                    // Non-URL paths take the first character of the second comma
                                    // field; for "a,2b" that is "2". A path without a second field
                                    // or with an empty one throws and falls back to "1".
                                    protocolIndex = spath.split(",")[1].substring(0, 1);
                                    Logger.logDebug(TAG, "mutualInfoClick: "+protocolIndex);
                                } catch (Exception e) {
                                    protocolIndex = "1";
                                }
                                try {
                                    Intent intent = new Intent(LianXunLoginForQQActivity.this, RiskCheckActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("protical_index", protocolIndex);
                                    bundle.putInt("from_where", 1);
                                    intent.putExtras(bundle);
                                    // Request code 1 here too, so a 0 result from the risk check
                                    // closes the login screen in onActivityResult.
                                    startActivityForResult(intent, 1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }else if ("5".equals(result.value)){
                        showRiskMarkDialog(result.value);
                    }
                }
            });
            messageDialog.show(getSupportFragmentManager(), "riskInfo");
        }else{
            completeLogin();
        }
    }

    private void showRiskMarkDialog(final String mutualValue) {
        // Concatenation turns a null field into the text "null", so the empty check only passes
        // when both letter parts are empty strings, and then login continues at once.
        Bundle bundle = new Bundle();
        String messageString= app.qqAccountInfo.mBasicInfo.LetterContentOne+ app.qqAccountInfo.mBasicInfo.LetterContentTwo;
        if (TextUtils.isEmpty(messageString)){
            completeLogin();
        }else{
            bundle.putString("dialog_title", getString(R.string.lianxun_txt_confirm_title));
            bundle.putString("dialog_content", messageString);
            bundle.putString("dialog_button", "5,确认|");
            final MessageDialog dialog = MessageDialog.newInstance(bundle);
            dialog.setOnConfirmListener(new MessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm(MessageDialog.DialogResult result) {
                    // Sends the risk mark (fixed "y" and elecSign "1", RiskMark with CR and LF
                    // stripped) and then the SDX info with the button value. A failure in either
                    // is only logged, so completeLogin still runs afterwards.
                    try {
                        MarkBean bean = new MarkBean();
                        bean.mutualValue = "y";
                        bean.riskMark =  app.qqAccountInfo.mBasicInfo.RiskMark.replace("\r","").replace("\n","");
                        bean.elecSign = "1";
                        bean.account =  app.qqAccountInfo.mBasicInfo.ZJZH;
                        bean.password =  app.qqAccountInfo.mBasicInfo.PassWord;
                        sendMarkBean(bean);
                        sendSdxInfo(mutualValue);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    refreshAuthCode();
                    dialog.dismiss();
                    completeLogin();
                }
            });
            dialog.show(getSupportFragmentManager(), "");
        }
    }


    private void sendSdxInfo(String mutualValue) {
        // Rebinds the handler so replies to the SDX packet reach this screen.
        app.mTradeqqNet.setHandler( callback );
        SdxInfo info = new SdxInfo();
        info.zjzh =  app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.mutualValue=mutualValue;
        app.mTradeqqNet.sendSdx(info);
    }

    /**
     * Rebinds the handler before handing the mark to TradeNetHelper.sendMark on the options
     * connection.
     */
    private void sendMarkBean(MarkBean bean) {
        app.mTradeqqNet.setHandler(callback);
        TradeNetHelper.sendMark(app.mTradeqqNet, bean);
    }

    /**
     * One configured choice: code is the numeric id used for accountType or safeType, label is the
     * text shown in choosers and on the button.
     */
    private class AccountOption {
        public int code;
        public String label = "";
    }

    private void showChangePwdDialog() {
        // The form holds old, new and confirm fields; confirming runs modfiyPwd with the inflated
        // view so it can read them.
        final View pwdView = getLayoutInflater().inflate(R.layout.ql_dialog_command_pwd, null);
        ChoiceDialog choiceDialog=new ChoiceDialog(LianXunLoginForQQActivity.this);
        choiceDialog.setTitle("修改口令");
        choiceDialog.setCustomView(pwdView, new ChoiceDialog.OnChoiceListener() {
            @Override
            public void onChoice(String label, int index) {
                modfiyPwd(pwdView);
            }

        });
        choiceDialog.show();
    }

    public void modfiyPwd(View pwdView) {
        // Checks old, new and confirm in order and stops at the first problem. commandPwd is set
        // before sending so the 100/25 reply can store the new value.
        EditText oldPwdEt = (EditText) pwdView.findViewById(R.id.et_pwd);
        EditText newPwdEt = (EditText) pwdView.findViewById(R.id.et_newPwd);
        EditText confirmPwdEt = (EditText) pwdView.findViewById(R.id.et_confirmPwd);
        String oldPwd = oldPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            showError("请输入原密码");
            return;
        }
        String newPwd = newPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            showError("请输入新密码");
            return;
        }
        String confPwd = confirmPwdEt.getText().toString().trim();
        if (TextUtils.isEmpty(confPwd)) {
            showError("请输入确认密码");
            return;
        }
        if (!TextUtils.equals(newPwd, confPwd)) {
            showError("新密码与确认密码不一致,请重新输入");
            return;
        }
        commandPwd = newPwd;
        modifyPassword(oldPwd, newPwd, 4);
    }

    private void showErrorDialog(String message) {

        // While the server picker is open no error dialog is shown, so a failed picked server does
        // not cover the picker.
        if(addressDialogShowing) return;
        try {
            // Any open error dialog is closed and replaced, so at most one is kept in the dialog
            // field.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(LianXunLoginForQQActivity.this, "提示", message, null, true);
            dialog.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    showAddressPicker();
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }catch (Exception e1)
        {
            // A failure to show the dialog, such as on a closing window, is only logged.
            Logger.logError(TAG + "--->DialogShow:" + e1.toString());
        }
    }

    private void showAddressPicker() {
        // Uses the full stored list, not the filtered addressList, so every server of the broker
        // can be picked. An empty or missing list shows nothing and leaves addressDialogShowing
        // false.
        final List<String> addresseList = mApp.spUtils.getList("addr_trade_qq");
        String selected = mApp.mConnectAddress.qqAddress;
        if(addresseList == null || addresseList.size() < 1) return;

        List<String> addresses = new ArrayList<>();
        int checkItem = 0;
        int i = 0;
        for (String address : addresseList) {
            // The display name is field 2 of the |-separated entry; the entry equal to the current
            // connection address is marked and preselected.
            String name = StringSplitUtils.splitField(address, 2, '|');
            if(TextUtils.equals(address, selected)){
                name += " (当前连接服务器)";
                checkItem = i;
            }
            addresses.add(name);
            i++;
        }

        addressDialogShowing = true;
        ListDialog listDialog = new ListDialog(this);
        listDialog.setTitle("选择交易服务器");
        listDialog.setItems(addresses, checkItem, new ListDialog.OnItemSelectListener() {
            @Override
            public void onItemSelect(String label, int index) {
                // Connects with only the picked address, so initQqTradeNet builds the connection
                // to that one server.
                final List<String> list = new ArrayList<>();
                list.add(addresseList.get(index));
                Logger.logInfo("address==选择==>" + list.get(0));
                connectTrade(list);
                addressDialogShowing = false;
            }
        });
        listDialog.show();
    }

    /**
     * 交易登录
     *
     * @param account 账号
     * @param pwd     密码
     * @param type    账号类型
     */
    public void loginAsync(final String account, final String pwd, final int type) {
        // Hands doTradeLogin to CallbackUtils.runCallback, with the device IP looked up inside the
        // callback.
        CallbackUtils.runCallback(new CallbackUtils.Callback() {
            @Override
            public void execute() {
                doTradeLogin(account, pwd, type, DeviceUtils.getIp());
            }
        });
    }

    private void doTradeLogin(String account, String pwd, int type, String ip) {
        Logger.logInfo(TAG, "IMEI:" + mApp.IMEI);
        // Rebinds the handler because other requests may have replaced it on the shared
        // connection.
        mApp.mTradeqqNet.setHandler(callback);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = type;
        // att 6 and market 0 are fixed for every login; type comes from the chosen accountType.
        bean.att = 6;
        bean.market = 0;
        bean.account = account;
        bean.tradePwd = pwd;
        bean.phone= mApp.spUtils.getString("phone");
        bean.ip = ip;
        bean.mac = DeviceUtils.getMacAddress(this);
        // Device identifiers come from mApp, filled in onClick or onRequestPermissionsResult
        // before connectTrade.
        bean.imei = mApp.IMEI;
        bean.imsi = mApp.IMSI;
        bean.iccid = mApp.ICCID;
        bean.lineNumber = mApp.LINENUMBER;
        bean.version = "V1.7.0.220(20210709)";
        bean.code_yyb = mApp.yybCode;
        bean.phoneOs = android.os.Build.MODEL + "," + android.os.Build.VERSION.RELEASE;
        // Only method 4 sends the typed code as safePwd; the captcha of method 0 was already
        // checked locally by checkAuthCodeInput and is never sent.
        if (safeType == 4) {
            bean.safeType = safeType;
            bean.safePwd = authCodeEdit.getText().toString().trim();
        } else {
            bean.safeType = safeType;
            bean.safePwd = "";
        }
        bean.fileVersion= mApp.fileVersion;
        mApp.mTradeqqNet.login(bean);
        // Stored after sending: the whole bean as JSON under qqlogin_info, including tradePwd.
        mApp.spUtils.put("qqlogin_info", new Gson().toJson(bean));
    }



    private void modifyPassword(String oldPwd, String newPwd, int type) {
        // Uses the ZJZH and PassWord copied into mBasicInfo on the 100/1 reply, so it only works
        // after that reply.
        mApp.mTradeqqNet.setHandler(callback);
        ModfiyPwdBean bean = new ModfiyPwdBean();
        bean.zjzh =  mApp.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd =  mApp.qqAccountInfo.mBasicInfo.PassWord;
        bean.pwd = oldPwd;
        bean.newPwd = newPwd;
        bean.pwdType = type;
        mApp.mTradeqqNet.modifyPassword(bean);
    }

    /** 初始化券商 */
    public void initBrokerView() {

        // Only a qsdm of 0 lets the user pick a broker; any other value, including a missing entry
        // (-1), leaves the broker row untouched.
        int brokerCode = iniFile.getInt("login", "qsdm", -1);

        if (brokerCode != 0) {
            return;
        }

        // A saved broker code rebuilds mBrokersInfo and applies it, which also reloads addresses
        // and login options; otherwise a prompt is shown.
        if(mApp.spUtils.getInt("brokers_code")!=0) {
            mApp.mBrokersInfo = new BrokersInfo();
            mApp.mBrokersInfo.qsdm = mApp.spUtils.getInt("brokers_code");
            mApp.mBrokersInfo.qsName = mApp.spUtils.getString("brokers_name");
            applyBrokers(mApp.mBrokersInfo);
        }else{
            qsNameText.setText("请选择券商");
        }

        findViewById(R.id.iv_accType).setOnClickListener(this);
        // The broker row can be tapped only when no broker is set or the stock-side login flag is
        // off.
        if(mApp.mBrokersInfo == null || !mApp.isGpLogin) {
            findViewById(R.id.rl_account).setOnClickListener(brokerClickListener);
        }
    }

    private View.OnClickListener brokerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_account) {
                // Opens the broker list; a BrokersEvent handled by onEvent applies a chosen
                // broker.
                startActivity(new Intent(context, QLSelectBrokersActivity.class));
            }
        }
    };

    private int countOccurrences(String s, String subStr) {
        // The -2 start value makes the first search begin at index 0; later searches begin one
        // past the last match. For "a|b|c" and "|" this finds indexes 1 and 3 and returns 2.
        int count = 0;
        int fromIndex = -2;
        while (fromIndex != -1) {
            if (fromIndex == -2) {
                fromIndex = -1;
            }
            fromIndex = s.indexOf(subStr, fromIndex + 1);
            if (fromIndex != -1) {
                ++count;
            }
        }
        return count;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BrokersEvent event) {
        // Runs on the main thread; an event without broker info is ignored.
        BrokersInfo info = event.getBrokers();
        if(info == null) return;

        applyBrokers(info);
        // Code and name are persisted so initBrokerView restores the broker on the next visit.
        mApp.spUtils.put("brokers_code", info.qsdm);
        mApp.spUtils.put("brokers_name",info.qsName);
    }

    private void applyBrokers(BrokersInfo info) {
        // Updates the name, the icon and the global broker, then rebuilds the server list for it.
        qsNameText.setText(info.qsName);
        mApp.mBrokersInfo = info;

        // The icon is looked up as mipmap "appicon_<qsdm>"; a 0 id means no such resource, so the
        // default login icon is used.
        String suffix = "appicon_"+info.qsdm;
        int imgId = getResources().getIdentifier(suffix, "mipmap", context.getPackageName());
        Logger.logInfo(TAG, "imgId:" + imgId);
        if (imgId == 0) {
            imgId = R.mipmap.login_icon;
        }
        qsIcon.setImageResource(imgId);

        // A HashSet merges the stored and bundled lists without duplicates, so the order of the
        // final list is not defined.
        HashSet<String> addrList = new HashSet<>();
        String d = "addr";
        int ddc = 0;
        String serverAddrList = mApp.spUtils.getString("addr_list");
        if (!TextUtils.isEmpty(serverAddrList)) {
            Logger.logInfo(TAG, "serverAddrList=" + serverAddrList);
            // The count of '|' bounds the keys tried; with 4 '|' characters keys addr1..addr4 are
            // read, and the loop stops at the first key with no value.
            ddc = countOccurrences(serverAddrList, "|");
            for (int j = 1; j <= ddc; j++) {
                String addr = serverAddrList;
                addr = StringSplitUtils.extractValue(addr, (d + j), '=', ',');
                if (TextUtils.isEmpty(addr)) {
                    break;
                }
                // Keeps entries that name this broker and are not stock servers, saving only the
                // part before the first '|'.
                if (addr.contains(info.qsName) && !addr.contains("股票")) {
                    Logger.logInfo(TAG, "serveraddr:" + addr);
                    addr = addr.split("\\|")[0];
                    addrList.add(addr);
                }
            }
        }

        TradeConfig brokersCfg = new TradeConfig();
        // Entries bundled in brokers.cfg are read the same way from its addr_list/add value and
        // added to the same set.
        String xmlPathString = brokersCfg.readFile(context, "brokers.cfg");
        brokersCfg.load(xmlPathString);

        String addrList2 = brokersCfg.getString("addr_list", "add", "");
        Logger.logInfo(TAG, "addrList=" + addrList2);
        ddc = countOccurrences(addrList2, "|");
        for (int i = 1; i <= ddc; i++) {
            String addr = addrList2;
            addr = StringSplitUtils.extractValue(addr, (d + i), '=', ',');
            if (TextUtils.isEmpty(addr)) {
                break;
            }
            if (addr.contains(info.qsName) && !addr.contains("股票")) {
                Logger.logInfo(TAG, "localaddr:" + addr);
                addr = addr.split("\\|")[0];
                addrList.add(addr);
            }
        }

        List<String> temp = new ArrayList<String>();
        temp.addAll(addrList);
        for (String t : temp) {
            Logger.logInfo(TAG, "Final addr--->" + t);
        }
        // The full list is stored for the picker, while addressList is narrowed to the saved
        // server choice when one matches.
        mApp.spUtils.putList(temp, "addr_trade_qq");
        addressList = filterAddresses(temp, mApp.spUtils.getString("select_addr_trade_qq"));

        // The trade config is reset for the new broker and the login options reloaded, so account
        // types and security methods match it.
        mApp.resetConfigurationFile();
        tradeCfg = mApp.getTradeCfg();
        loadLoginConfig();
    }

    private List<String> filterAddresses(List<String> list, String value){
        // With a non-empty value, returns a one-element list with the first address containing it.
        // An empty value or no match returns the input list itself, so a stale saved choice falls
        // back to every address.
        List<String> result = new ArrayList<>();
        if(!TextUtils.isEmpty(value)){
            for (String addr : list) {
                if(addr.contains(value)) {
                    result.add(addr);
                    break;
                }
            }
        }
        if(result.size() == 0) return list;

        return result;
    }

    private boolean checkAuthCodeInput(){
        // Only captcha mode (safeType 0) is checked here; other methods pass and are validated by
        // the server.
        if(safeType != 0) return true;

        String code = authCodeEdit.getText().toString().trim();
        // With the captcha row hidden (flag not 1) nothing is checked.
        if(authCodeFlag != 1) {
            return true;
        }

        if(code.length() < 1){
            showTip("请输入验证码!");
            return false;
        }else if(!authCode.equals(code)){
            showTip("验证码不正确!");
            refreshAuthCode();
            return false;
        }
        return true;
    }

    private void refreshAuthCode(){
        // Draws a new 4-character code and shows its image as the icon background.
        authCode = authCodeHelper.generateRandomCode(4);
        authCodeIcon.setBackgroundDrawable(authCodeHelper.createCaptchaImage(authCode));
        authCodeHelper.createCaptchaImage(authCode).getBitmap().recycle();
        boolean isDebug= QlMobileApp.getInstance().getIsDebug() ;
        // Debug builds prefill the field in captcha mode. Release builds clear the field, which
        // also wipes a typed command code after any failure.
        if(isDebug) {
            if(safeType == 0) {
                authCodeEdit.setText(authCode);
            }
        }else{
            authCodeEdit.setText("");
        }
    }
    private void showTestConfirmDialog() {
        // Shown when the SMS verification screen (request 1) returns 273; confirming only closes
        // it.
        ConfirmDialog confirmDialog=ConfirmDialog.create(getString(R.string.txt_tip),
                getString(R.string.lianxun_txt_test_confirm),
                new ConfirmDialog.OnConfirmClickListener() {
                    @Override
                    public void onConfirm(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
        confirmDialog.show(getSupportFragmentManager(),"");
    }
}
