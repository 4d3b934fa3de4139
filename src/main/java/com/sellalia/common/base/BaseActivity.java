/*
 * A base activity that fills several aliased fields (app object, context, handler, config) and
 * then drives subclass setup through empty hooks called in a fixed order from onCreate,
 * registering with EventBus last. Lifecycle callbacks keep isStopped, finishing and destroyed
 * current. onDestroy unregisters from EventBus, drops pending handler messages and closes the
 * loading dialog. The loading and toast helpers implement PageTips, and several close methods are
 * aliases of closeLoading.
 */
package com.sellalia.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TradeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面基类。子类按各自习惯覆写同一步骤的不同钩子名，onCreate 中每一步依次调用该步的全部钩子：
 * <ol>
 * <li>读取传入参数：initExtras、initExtra、readIntentArgs、readIntentExtras
 * （先于布局，initContent(Bundle) 恢复的页签序号才不会被 Intent 中的覆盖）</li>
 * <li>设置布局：initLayout、setLayout、setupContent、setContentLayout、initContentView、initContent(Bundle)</li>
 * <li>查找控件：initView、initViews、findViews</li>
 * <li>设置监听：initListener、initListeners、setListeners、bindListeners
 * （先于数据，initData 中选中页签时监听已在，首个页签的切换逻辑同样执行）</li>
 * <li>加载数据：initData、loadData（控件已找到）</li>
 * <li>数据之后：initText、onDataLoaded、initContent()、onInitFinished</li>
 * </ol>
 * 最后注册 EventBus，onDestroy 时注销。
 * <p>
 * 网络应答经 handler（及同一对象的别名）回到主线程，交给 handleMessage 与 onMessage。
 */
public abstract class BaseActivity extends AppCompatActivity implements PageTips {

    // 应用对象（各子类习惯的名字不同，都是 QlMobileApp.getInstance()）
    protected QlMobileApp app = QlMobileApp.getInstance();
    /**
     * Every alias points to the object assigned at construction; reassigning one in a subclass
     * does not change the others.
     */
    protected QlMobileApp appSession = app;
    protected QlMobileApp qlApp = app;
    protected QlMobileApp mobileApp = app;
    protected QlMobileApp mApp = app;
    protected QlMobileApp mQlApp = app;

    // 当前页面
    protected Activity activity;
    protected Context context;
    protected Context mContext;
    protected Context mAtyContext;

    /**
     * 主线程 Handler：消息交给 handleMessage 与 onMessage。网络层的 setHandler/setCallback/
     * setListener 传入的是它或它的别名。
     */
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            BaseActivity.this.handleMessage(msg);
            BaseActivity.this.onMessage(msg);
        }
    };
    /**
     * All aliases share one Handler, so the removeCallbacksAndMessages call in onDestroy clears
     * messages sent through any of them.
     */
    protected Handler mHandler = handler;
    protected Handler tradeCallback = handler;
    protected Handler callback = handler;
    protected Handler tradeListener = handler;

    // qlmobile.cfg（[login] qsdm、[SmsSwitch]、[LoginAuthCode]、[sub] 等）
    protected TradeConfig iniFile;
    protected TradeConfig iniConfig;
    protected TradeConfig config;
    protected TradeConfig sharedPrefs;
    protected TradeConfig prefs;

    /**
     * 应用类型（qlmobile.cfg [app] appType），为 9 时箭头按皮肤着色。
     */
    protected int appType;
    protected int skinType;
    /**
     * 券商代码（qlmobile.cfg [login] qsdm）。
     */
    protected int deviceType;
    protected int screenWidth;

    // 页面状态：onStop 后 isStopped 为 true，onStart 后恢复；结束时 finishing、destroyed 为 true
    protected boolean isStopped;
    protected boolean finishing;
    protected boolean destroyed;

    /**
     * At most one dialog is held: openLoading replaces it and closeLoading sets it back to null.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        mContext = this;
        mAtyContext = this;
        // The config, appType and screen width are filled before the first hook, so every hook can
        // rely on them.
        iniFile = app.getMIniFile();
        iniConfig = iniFile;
        config = iniFile;
        sharedPrefs = iniFile;
        prefs = iniFile;
        // This reads mConfigInfo, so the app's QlmobileConfig must already exist before any page
        // of this type is created.
        appType = app.mConfigInfo.getAppType();
        skinType = appType;
        deviceType = iniFile.getInt("login", "qsdm", 0);
        screenWidth = ScreenUtils.getScreenWidth(this);

        // 读取传入参数
        initExtras();
        initExtra();
        readIntentArgs();
        readIntentExtras();
        // 设置布局
        initLayout(savedInstanceState);
        setLayout(savedInstanceState);
        setupContent(savedInstanceState);
        setContentLayout(savedInstanceState);
        initContentView(savedInstanceState);
        initContent(savedInstanceState);
        // 查找控件
        initView();
        initViews();
        findViews();
        // 设置监听
        initListener();
        initListeners();
        setListeners();
        bindListeners();
        // 加载数据
        initData();
        loadData();
        // 数据加载之后
        initText();
        onDataLoaded();
        initContent();
        onInitFinished();

        // Registration comes after all hooks, so events never reach a half-built page, and the
        // isRegistered check avoids EventBus's error on a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The finish state is recorded on pause, so later code can tell a page that is closing
        // from one that only moved to the background.
        finishing = isFinishing();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        // The flags are set first, so code still running during teardown sees the page as gone.
        finishing = true;
        destroyed = true;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Clearing all messages stops pending network replies from reaching a destroyed page.
        handler.removeCallbacksAndMessages(null);
        closeLoading();
        super.onDestroy();
    }

    //读取传入参数
    protected void initExtras() {
    }

    protected void initExtra() {
    }

    protected void readIntentArgs() {
    }

    protected void readIntentExtras() {
    }

    //设置布局
    protected void initLayout(Bundle savedInstanceState) {
    }

    protected void setLayout(Bundle savedInstanceState) {
    }

    protected void setupContent(Bundle savedInstanceState) {
    }

    protected void setContentLayout(Bundle savedInstanceState) {
    }

    protected void initContentView(Bundle savedInstanceState) {
    }

    protected void initContent(Bundle savedInstanceState) {
    }

    //查找控件
    protected void initView() {
    }

    protected void initViews() {
    }

    protected void findViews() {
    }

    //设置监听
    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void bindListeners() {
    }

    //加载数据
    protected void initData() {
    }

    protected void loadData() {
    }

    //数据加载之后
    protected void initText() {
    }

    protected void onDataLoaded() {
    }

    protected void initContent() {
    }

    protected void onInitFinished() {
    }

    /**
     * 收到持仓应答后调用；显示持仓的页面覆盖它
     */
    protected void queryPositions() {
    }

    /**
     * handler 收到的消息
     */
    public void handleMessage(Message msg) {
    }

    /**
     * Called right after handleMessage for the same message, so a subclass can override either
     * one.
     */
    public void onMessage(Message msg) {
    }

    /**
     * 网络层经 EventBus 发来的消息；需要的子类覆写并加 @Subscribe。
     */
    public void onEvent(BusEvent event) {
    }

    /**
     * 应用事件（登录状态、刷新等）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AppEvent event) {
    }

    public void showError(String msg) {
        // Errors show as a short toast, so an empty message shows nothing.
        toast(msg);
    }

    /**
     * dismissLoading, hideProgress and dismissProgressDialog all just call closeLoading.
     */
    public void dismissLoading() {
        closeLoading();
    }

    public void hideProgress() {
        closeLoading();
    }

    public void dismissProgressDialog() {
        closeLoading();
    }

    /**
     * 页面退出前：关闭加载框
     */
    public void beforeExit() {
        closeLoading();
    }

    @Override
    public void toast(String msg) {
        // Null or empty messages are dropped, and the application context lets the toast outlive
        // the page.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void openLoading(String msg) {
        // A finishing page shows no dialog, because showing a window on a finishing activity can
        // throw.
        if (isFinishing()) {
            return;
        }
        // Any earlier dialog is closed first, so a second openLoading never leaves an orphaned
        // dialog on screen.
        closeLoading();
        loadingDialog = new LoadingDialog(this, msg);
        loadingDialog.show();
    }

    @Override
    public void closeLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The reference is cleared even when the dialog was already hidden, so the next
            // openLoading starts fresh.
            loadingDialog = null;
        }
    }
}
