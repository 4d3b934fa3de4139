/*
 * Drives the launch sequence. onCreate registers for EventBus and starts the privacy check.
 * Acceptance (onAccepted) or an AppEvent of type 27 calls loginIfConfirmed, which either calls
 * checkNetworkAndLogin at once or first asks for storage permission. checkNetworkAndLogin is
 * guarded by loginInProgress, so the several callers start certificate login only once, and it
 * posts message 888 as an 8000 ms fallback. The presenters report back through the CertLoginView
 * and HqLoginView callbacks, and each outcome reaches hqLoginSuccess, which starts the services
 * and opens the main screen.
 */
package com.sellalia.common.basenew;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.service.FengXianService;
import com.sellalia.common.service.ServiceManager;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.CertLoginView;
import com.sellalia.newlogin.HqLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.update.activity.UpdateApkActivity;
import com.sellalia.utils.MessageHandler;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.PrivacyDialogHelper;
import com.sellalia.utils.SdkStarter;
import com.tencent.bugly.crashreport.CrashReport;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Launch screen. Once the privacy prompt is accepted it runs certificate login and then quote
 * login, or opens the update page when the certificate login offers a newer version. Certificate
 * failure, quote failure, the 888 timeout and the update page's result 100 all end in
 * hqLoginSuccess, which opens the main screen.
 */
public class SplashActivity extends BaseActivityNew implements CertLoginView, HqLoginView, PrivacyDialogHelper.PrivacyCallback {

    private String tag = SplashActivity.class.getSimpleName();

    private QlghLoginPresenter qlghPresenter;
    private CertLoginPresenter certPresenter;


    /**
     * Becomes true only in onAccepted; onEvent passes it on, so events that arrive before
     * acceptance start nothing.
     */
    private boolean confirmed = false;
    /**
     * Set by the first checkNetworkAndLogin and cleared only on the no-network path, so the
     * permission callbacks and event 27 cannot start a second certificate login while one is under
     * way.
     */
    private boolean loginInProgress = false;

    /**
     * Only message 888 is acted on. If no update is pending when it fires, it goes through
     * hqLoginFail("") to the main screen; while app.isUpdate is true it does nothing, so the
     * update page stays in charge.
     */
    public MessageHandler handler = new MessageHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 888) {
                if (!app.isUpdate) {
                    hqLoginFail("");
                }

            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    // 按配置启动 Bonree SDK
    private void initAgent() {
        // Only app type 13 starts the agent SDK, with the app id and server IP taken from the
        // config.
        if (QlMobileApp.getInstance().mConfigInfo.getAppType() == 13) {
            String appId = QlMobileApp.getInstance().mConfigInfo.getAgentAppId();
            String ServerIP = QlMobileApp.getInstance().mConfigInfo.getAgentServerIp();
            SdkStarter.startSdk("com.bonree.agent.android.Bonree", appId, ServerIP, this);
        }
    }


    // 检查网络和登录
    private void checkNetworkAndLogin() {
        if (loginInProgress) return; // 防止重复调用
        loginInProgress = true;

        checkRiskTip();


        if (DeviceUtils.isNetworkAvailable(this)) {
            // 证书登录
            certPresenter = new CertLoginPresenter(this, getLifecycle());
            // The 888 message posted next is the fallback: if the main screen has not opened
            // within 8000 ms, for example because quote login is still waiting, the handler opens
            // it anyway.
            certPresenter.start();

            // 设置超时处理
            handler.sendEmptyMessageDelayed(888, 8000);
        } else {
            DialogUtils dialog = new DialogUtils(hostActivity, "当前网络不可用，请检查网络连接", "", null, true);
            dialog.show();

            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
            // The flag is reset after the dialog is shown, so a later call through
            // loginIfConfirmed, such as event 27, can try again; both dialog buttons only close
            // the dialog.
            loginInProgress = false;
        }

    }

    private void checkRiskTip() {
        // Read from the HaveRiskTip section with a default of 0; only the value 1 sets the flag
        // and starts the service.
        int riskTip = iniFile.readInt("HaveRiskTip", "riskTip", 0);
        if (riskTip == 1) {
            app.IsShowRiskTip = true;
            Intent intent = new Intent(this, FengXianService.class);
            // From Android O a service has to be started with startForegroundService here, and
            // that service must then promote itself to the foreground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * 请求SD卡权限
     */
    private void requestStoragePermission() {
        // 先检查权限是否已经被授权
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            // 权限已授权，执行后续操作
            checkNetworkAndLogin();
            // With write permission already granted, neither request is made, including the read
            // one, and login starts at once.
            return;
        }

        // 请求权限
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both requests use code 121. onRequestPermissionsResult starts login for either
            // result, granted or not.
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 121);
        } else {
            Log.d("TAG", "requestMyPermissions: 有写SD权限");
        }

        // Read is checked and requested separately after write. Each request can bring its own
        // code-121 callback, and loginInProgress turns the second checkNetworkAndLogin into a
        // no-op.
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(hostActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 121);
        } else {
            Log.d("TAG", "requestMyPermissions: 有读SD权限");
        }
    }

    /**
     * 需要定义状态栏颜色的设置
     */
    private void setStatusBarColor() {
        try {
            // setStatusBarColor exists from API 21; on older versions the window is left
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                //进行设置
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                //设置状态栏颜色
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ql_bg_red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 跳转到主页
     */
    private void goToMain() {
        // finish() removes the splash screen from the back stack, and the onDestroy that follows
        // cancels any pending 888.
        Intent intent = new Intent(this, QLMainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A default KlineSetingInfor is stored as JSON only when the saved string is null or
        // empty; existing settings are kept.
        String settingJson = PreferenceHelper.getInstance(this).getString("k_setingdata");
        // Reset to false on every launch.
        PreferenceHelper.getInstance(this).put("is_pingcang", false);
        if (settingJson == null || settingJson.isEmpty()) {
            PreferenceHelper.getInstance(this).put("k_setingdata", new Gson().toJson(new KlineSetingInfor()));
        }

        // is_add is written only when the watch list holds code 510180 or 510050. With no match
        // the key stays absent, so the scan runs again on the next launch.
        if (!app.spUtils.contains("is_add")) {
            for (ZxStockInfo mZxStockInfo : app.mZxStockInfos) {
                if (mZxStockInfo.zqdm.equals("510180") || mZxStockInfo.zqdm.equals("510050")) {
                    app.spUtils.put("is_add", true); // 标记，已执行代码
                    return;
                }
            }
        }
    }

    @Override
    public void certFail(String msg) {
        // Quote login is skipped: the message is shown and the user goes straight to the main
        // screen.
        showMessage(msg);
        hqLoginSuccess();
    }

    @Override
    public void certSuccess() {
        // A newer version on offer: the update page first; closing it (result 100) goes on to the main screen.
        if (app.isUpdate) {
            Intent intent = new Intent(this, UpdateApkActivity.class);
            intent.putExtra("download_apk_url", certPresenter.apkUrl);
            intent.putExtra("isForceUpdata", certPresenter.forceUpdate);
            startActivityForResult(intent, 100);
            return;
        }
        // The quote presenter gets this activity as its HqLoginView, so its result comes back
        // through hqLoginSuccess or hqLoginFail.
        qlghPresenter = new QlghLoginPresenter(this, getLifecycle(), activity, this);
        qlghPresenter.start();
    }

    @Override
    public void hqLoginFail(String msg) {
        // Failure still ends on the main screen; from the 888 timeout the message is the empty
        // string.
        showMessage(msg);
        hqLoginSuccess();
    }

    @Override
    public void hqLoginSuccess() {
        // The service manager is started with the application context, so it is not tied to this
        // activity; app and iniFile are then re-read before leaving.
        ServiceManager.getInstance(getApplicationContext()).start();
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        goToMain();
    }

    @Override
    public void onAccepted() {
        confirmed = true;
        Logger.logInfo(tag, "confirm：" + confirmed);
        // This starts the first login attempt after the privacy prompt is accepted.
        loginIfConfirmed(confirmed);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 continues. Any other result leaves the splash screen open with no
        // next step.
        if (resultCode == 100) {
            hqLoginSuccess();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the whole app is exited instead of only this screen
        // being closed.
        QlMobileApp.getInstance().ExitApp();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flags are set before super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        super.onCreate(savedInstanceState);
        getPackageManager();
        // Registration comes before the privacy check, so type-27 events sent while the prompt is
        // open still reach onEvent.
        registerEventBus();
        PrivacyDialogHelper.newInstance().checkPrivacyProtocol(this, this);
        initAgent();

        // The red status bar colour is applied unless the QSID is 9.
        if (app.getQSIDFromMIniFile() != 9) {
            setStatusBarColor();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing a pending 888 keeps the timeout from calling hqLoginFail and opening the
            // main screen again after this screen is gone.
            handler.removeMessages(888);
        }
        unregisterEventBus();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(AppEvent event) {
        // Runs on the main thread. Type 27 retries loginIfConfirmed with the stored flag, and any
        // exception is printed so the event bus is not disturbed.
        if (event.getType() == 27) {
            try {
                Logger.logInfo(tag, "onEvent：" + confirmed);
                loginIfConfirmed(confirmed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Login starts whether or not the permission was granted.
        if (requestCode == 121) {
            checkNetworkAndLogin();
        }
    }

    public void registerEventBus() {
        try {
            // EventBus throws when the same subscriber registers twice; the isRegistered check
            // prevents that.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 登录逻辑函数
    private void loginIfConfirmed(boolean confirmed) {
        if (confirmed) {
            // When netState is 205, the network listener is registered, crash reporting is started
            // with the app id from resources, and login begins without a permission request.
            // Otherwise API 23 and up asks for storage permission at runtime, while older versions
            // log in directly.
            if (netState == 205) {
                app.registerNetListener(this);
                CrashReport.initCrashReport(activity, getString(R.string.ql_appid), false);
                checkNetworkAndLogin();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestStoragePermission();
            } else {
                checkNetworkAndLogin();
            }
        }
    }
}
