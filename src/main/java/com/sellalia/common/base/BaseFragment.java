/*
 * Base page fragment that gathers shared app state in onAttach, inflates the layout and runs the
 * subclass hooks in onCreateView, and clears EventBus registration, pending messages and the
 * loading dialog in onDestroy. Network replies reach the page through a main-looper Handler built
 * during construction, so it exists before onAttach and can be handed to the network layer at
 * once. Lifecycle flags for prepared, resumed and visible state are kept in fields so the event
 * handlers can decide whether to reload the contract. The tip, dialog and keyboard methods are
 * aliases over a few private helpers that check the activity first.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QuoteEvent;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.TradeConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 页面碎片基类。onCreateView 中载入 getLayoutId()（或 getLayoutRes()）的布局后依次调用：
 * <ol>
 * <li>查找控件：initView、initViews、findViews、bindViews</li>
 * <li>控件之后：initAdapter、initPagers、setupViews</li>
 * <li>加载数据：initData、initAfterLoad（控件已找到，粘性事件到达时控件也已在）</li>
 * </ol>
 * 然后 isPrepared（viewReady、isReady）为 true，注册 EventBus；onDestroy 时注销。
 * <p>
 * 网络应答经 handler（及同一对象的各个别名）回到主线程交给 handleMessage；
 * 未覆写 handleMessage 的子类由它转给 handleMessage2 / handleMessage3。
 * 应用事件 AppEvent 依次交给 onEvent、onAppEvent、onBusEvent、onAppStateChanged、onStateChanged。
 */
public abstract class BaseFragment extends Fragment implements PageTips {

    // 应用对象（各子类习惯的名字不同，都是 QlMobileApp.getInstance()）
    protected QlMobileApp app = QlMobileApp.getInstance();
    protected QlMobileApp appSession = app;
    protected QlMobileApp AppSession = app;
    protected QlMobileApp AppContext = app;
    protected QlMobileApp mQlApp = app;
    protected QlMobileApp mQlMobileApp = app;

    /**
     * rootView and mRootView are set together in onCreateView and are null before it.
     */
    protected View rootView;
    protected View mRootView;
    /**
     * context and mContext are assigned in onAttach; toast checks context for null because it is
     * unset before that.
     */
    public Context context;
    protected Context mContext;

    // 主线程 Handler 及其别名，网络层 setHandler/setMainHandler/setCallback/setNetListener 传入的都是它
    public Handler handler;
    protected Handler mHandler;
    protected Handler messageHandler;
    protected Handler tradeHandler;
    protected Handler tradeCallback;
    protected Handler netListener;

    // qlmobile.cfg
    protected TradeConfig iniFile;
    // 交易配置（trade_server*.ini，opt_ / tra_ 各节）
    protected TradeConfig tradeCfg;
    protected TradeConfig tradeConfig;

    /**
     * Screen sizes are read in onAttach and stay 0 until then; BaseListFragment divides
     * screenWidth by 4 for its column widths.
     */
    protected int screenWidth;
    protected int mScreenWidth;
    protected int screenHeight;
    /**
     * 应用类型（qlmobile.cfg [app] appType），为 9 时首页显示投教频道。
     */
    protected int styleType;
    /**
     * 股票每手股数
     */
    protected int lotSize = 100;

    // 视图已创建且各初始化钩子已执行
    protected boolean isPrepared;
    protected boolean viewReady;
    protected boolean isReady;
    // onResume 之后、onPause 之前为 true
    protected boolean isResumed;
    // onShow 之后、onHide 之前为 true
    protected boolean isFragmentVisible;
    // setUserVisibleHint 传入的可见状态，未放在 ViewPager 中时保持 true
    protected boolean userVisible = true;
    // 反手下单（先平仓再开仓）进行中
    protected boolean isReverseOrder;

    /**
     * The one loading dialog this fragment holds; openLoading replaces it, and closeLoading
     * dismisses it and sets it back to null.
     */
    private LoadingDialog loadingDialog;

    {
        // Runs during construction, before any constructor body or lifecycle callback, so the
        // handler fields are set as soon as the instance exists; an override of createHandler
        // therefore runs before the subclass's own field initializers.
        createHandler();
    }

    /**
     * 建立主线程 Handler，各别名指向同一对象。
     */
    protected void createHandler() {
        // Bound to the main looper, so messages sent from network threads are handled on the UI
        // thread; the anonymous subclass forwards each one to the fragment's handleMessage.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                BaseFragment.this.handleMessage(msg);
            }
        };
        mHandler = handler;
        messageHandler = handler;
        tradeHandler = handler;
        tradeCallback = handler;
        netListener = handler;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mContext = context;
        // Config objects are fetched from the app singleton on every attach; tradeConfig is the
        // same object as tradeCfg.
        iniFile = app.getMIniFile();
        tradeCfg = app.getTradeCfg();
        tradeConfig = tradeCfg;
        screenWidth = ScreenUtils.getScreenWidth(context);
        mScreenWidth = screenWidth;
        screenHeight = ScreenUtils.getScreenHeight(context);
        // styleType comes from the app's parsed config info, not from iniFile.
        styleType = app.mConfigInfo.getAppType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A subclass must return a non-zero layout from getLayoutId or getLayoutRes; getLayoutRes
        // is consulted only when getLayoutId returns 0.
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            layoutId = getLayoutRes();
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(layoutId, container, false);
        mRootView = rootView;
        // 查找控件
        initView();
        initViews();
        findViews();
        bindViews();
        // 控件之后
        initAdapter();
        initPagers();
        setupViews();
        // 加载数据
        initData();
        initAfterLoad();

        // The flags are set only after every hook has run, so code reached from initData still
        // sees isPrepared as false.
        isPrepared = true;
        viewReady = true;
        isReady = true;
        // The check avoids a second registration when onCreateView runs again for a fragment whose
        // view was destroyed but which was not itself destroyed, since unregistering happens only
        // in onDestroy; EventBus throws if the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // isResumed gates reloadContract in both setUserVisibleHint and onAppEvent.
        isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before onResume only records userVisible; no reload happens then.
        userVisible = isVisibleToUser;
        if (isVisibleToUser && isResumed) reloadContract();
    }

    @Override
    public void onDestroyView() {
        // EventBus stays registered from here until onDestroy, so a subscriber running in between
        // should check isPrepared before touching views.
        isPrepared = false;
        viewReady = false;
        isReady = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Checked because onCreateView may never have run, in which case the fragment was never
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Drops every pending message and callback, so no queued reply reaches handleMessage after
        // destruction; this handler is also every alias and BaseListFragment's positionRequest.
        handler.removeCallbacksAndMessages(null);
        // Dismisses a loading dialog that is still open, so it does not outlive the page.
        closeLoading();
        super.onDestroy();
    }

    //布局资源 id
    public int getLayoutId() {
        return 0;
    }

    public int getLayoutRes() {
        return 0;
    }

    //查找控件
    protected void initView() {
    }

    protected void initViews() {
    }

    protected void findViews() {
    }

    protected void bindViews() {
    }

    //控件之后
    protected void initAdapter() {
    }

    protected void initPagers() {
    }

    protected void setupViews() {
    }

    //加载数据
    protected void initData() {
    }

    protected void initAfterLoad() {
    }

    /**
     * handler 收到的消息；父页面也直接把消息转给当前子页面
     */
    public void handleMessage(Message msg) {
        // The default passes each message to handleMessage2 and then handleMessage3; a subclass
        // that overrides handleMessage without calling super stops both.
        handleMessage2(msg);
        handleMessage3(msg);
    }

    public void handleMessage2(Message msg) {
    }

    public void handleMessage3(Message msg) {
    }

    /**
     * 分页签详情页的页签：页面的合约（hyinfo）可能换了（下单页签输入代码、标题栏箭头），切到本页签时、
     * 本页签显示时收到 AppEvent 4 时按它重新请求；需要的子类覆写
     */
    protected void reloadContract() {
    }

    /**
     * 持仓有变化时刷新与持仓相关的显示；需要的子类覆写
     */
    protected void updatePositions() {
    }

    /**
     * 网络层经 EventBus 发来的消息；需要的子类覆写并加 @Subscribe。
     */
    public void onEvent(BusEvent event) {
    }

    //应用事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
    }

    /**
     * EventBus calls each of the AppEvent subscriber methods here for every posted AppEvent, on
     * the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEvent(AppEvent event) {
        // Type 4 triggers reloadContract only while the page is both the user-visible tab and
        // resumed; every other type is ignored here.
        if (event.getType() == 4 && userVisible && isResumed) reloadContract();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBusEvent(AppEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppStateChanged(AppEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStateChanged(AppEvent event) {
    }

    //行情事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QuoteEvent event) {
    }

    //页面显示、隐藏
    protected void onShow() {
        // onShow and onHide only flip isFragmentVisible, so an override should call super to keep
        // the flag correct.
        isFragmentVisible = true;
    }

    protected void onHide() {
        isFragmentVisible = false;
    }

    public void showParentTip(String msg) {
        // Parent tips are shown as a plain toast.
        toast(msg);
    }

    /**
     * 服务器下发的提示（如证券风险警示），弹框显示
     */
    public void showNotice(String msg) {
        // Shown with only the confirm button, under the fixed title 提示.
        dialog("提示", msg, true);
    }

    //提示框：标题、内容；只有确定按钮，除非 hideNoButton 为 false
    public void showDialog(String title, String msg) {
        dialog(title, msg, true);
    }

    public void showDialog(String title, String msg, boolean hideNoButton) {
        dialog(title, msg, hideNoButton);
    }

    public void showHintDialog(String title, String msg) {
        dialog(title, msg, true);
    }

    public void showAlert(String title, String msg, boolean hideNoButton) {
        dialog(title, msg, hideNoButton);
    }

    public void hideProgressDialog() {
        closeLoading();
    }

    public void dismissProgress() {
        closeLoading();
    }

    //隐藏软键盘
    public void hideSoftInput() {
        hideKeyboard();
    }

    public void hideSoftKeyboard() {
        hideKeyboard();
    }

    @Override
    public void toast(String msg) {
        // Does nothing before onAttach, while context is still null; the Toast is built on the
        // application context.
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void dialog(String title, String msg, boolean hideNoButton) {
        FragmentActivity activity = getActivity();
        // No dialog is built for a detached fragment or a finishing activity, since there is no
        // live window to show it in.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new DialogUtils(activity, title, msg, null, hideNoButton).show();
    }

    @Override
    public void openLoading(String msg) {
        FragmentActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The previous dialog is dismissed first, so loadingDialog always refers to the only one
        // on screen.
        closeLoading();
        loadingDialog = new LoadingDialog(activity, msg);
        loadingDialog.show();
    }

    @Override
    public void closeLoading() {
        // A call with no dialog open does nothing; the field is cleared even if the dialog was
        // already hidden, so the next openLoading builds a new one.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    private void hideKeyboard() {
        FragmentActivity activity = getActivity();
        // Without a focused view there is no window token to hide the keyboard from, so the call
        // returns.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
}
