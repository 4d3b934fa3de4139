/*
 * Serves as the single entry point an embedding app uses to open the options module. initSdkData
 * saves the context and the QlMobileApp instance, which later calls read, so it must run first.
 * jumpToPage either starts an Activity directly or, for trade pages, first asks the host's token
 * listener for a token. The class is also the view for the cert, market-data (hq) and
 * options-trade login presenters, so their results come back here. Each login callback notifies
 * its one-shot listener once and then clears it.
 */
package com.sellalia.common.app;

import app.options.ui.TradeFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import base.lib.core.util.text.StringUtils;
import net.dramenia.ConnectionManager;

import com.google.gson.Gson;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.ReminderManager;
import com.sellalia.common.service.ServiceManager;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.ZxActivity;
import com.sellalia.login.QqLoginForSdk;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.CertLoginView;
import com.sellalia.newlogin.HqLoginView;
import com.sellalia.newlogin.QQTradeLoginPresenter;
import com.sellalia.newlogin.QqTradeLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.options.activity.OptionsOpenActivity;
import com.sellalia.options.activity.OptionsQueryActivity;
import com.sellalia.options.activity.TradeOptionsActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.LoadingDialog;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;

import net.dramenia.transport.TaskExecutor;
import core.lib.common.session.SessionManager;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class QLOptionsSDK implements CertLoginView, HqLoginView, QqTradeLoginView {

    private static final String TAG = QLOptionsSDK.class.getSimpleName();
    QlMobileApp mQlApp;
    private Context mContext;
    private CertLoginPresenter mCertLoginPresenter;
    private QlghLoginPresenter mQlghLoginPresenter;

    /**
     * Host-supplied token source; while it is null getToken does nothing, so token-gated jumps
     * never reach jumpTopageImpl.
     */
    private QLOptionsSDKGetTokenLisener qlOptionsSDKGetTokenLisener;
    /**
     * One-shot listener for the current hq login; hqLoginSuccess and hqLoginFail each notify it
     * and then set it to null.
     */
    private HqLoginListener hqIsLoginLisener;
    private QqTradeLoginListener qqTradeLoginLisener;
    private QqLoginForSdk loginForQqForSdk;
    private QQTradeLoginPresenter mQQTradeLoginPresenter;
    /**
     * Shared by both DialogShow overloads; each call replaces it with a new dialog.
     */
    public static DialogUtils dialogUtils;
    private static QLOptionsSDK qlQqbSdkApi;

    /**
     * Starts empty, so the first setToken call always passes its check.
     */
    private String token = "";
    /**
     * Set after the first hq login success so ServiceManager.loadData runs once for this instance,
     * not once per hq login.
     */
    public boolean isLoadedInporTantData = false;
    private boolean isIniteingHq = false;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each creating one.
     */
    public static QLOptionsSDK getInstance() {
        if (qlQqbSdkApi == null) {
            synchronized (QlMobileApp.class) {
                if (qlQqbSdkApi == null) {
                    qlQqbSdkApi = new QLOptionsSDK();
                }
            }
        }

        return qlQqbSdkApi;
    }

    public enum JumpPage {
        PAGE_POSITION, PAGE_ORDER, PAGE_SEARCH, PAGE_OPTIONAL, PAGE_QQHQ, PAGE_TRADE_QQ, PAGE_HOMEPAGE
    }

    public enum FragmentPage {
        FRAGMENT_TRADE
    }
    /**
     * The presenter reports to certSuccess or certFail on this object; certSuccess destroys it so
     * a later call starts with a fresh presenter.
     */
    private void initCertData() {
        mCertLoginPresenter = new CertLoginPresenter(this , null);
        mCertLoginPresenter.init();
        mCertLoginPresenter.start();
    }

    private void initNetData() {
        initCertData();
    }


    /**
     * Routes each page by how it may be opened: watchlist and options quotes always open directly,
     * and the home page opens unless the QSID is 75. The four trade pages open only when the QSID
     * is 75, and only after a token arrives. For example, PAGE_SEARCH with any other QSID does
     * nothing and calls no listener.
     */
    private void initJumpToPage(final Context context, final JumpPage page, QLOptionsSDKJumpPageLisener lisener) {
        if (page.equals(JumpPage.PAGE_OPTIONAL)
                || page.equals(JumpPage.PAGE_QQHQ)) {
            jumpTopageImpl(context, page);
        } else if (page.equals(JumpPage.PAGE_HOMEPAGE)) {
            if(mQlApp.getQSIDFromMIniFile() == 75){
                if (lisener != null) {
                    lisener.jumpFail("不支持的跳转方式");
                }
                return;
            }
            jumpTopageImpl(context, page);
        } else if (page.equals(JumpPage.PAGE_POSITION)
                || page.equals(JumpPage.PAGE_ORDER)
                || page.equals(JumpPage.PAGE_TRADE_QQ)
                || page.equals(JumpPage.PAGE_SEARCH)) {
            if(mQlApp.getQSIDFromMIniFile() == 75){
                // Passes isClearToken as true to the host listener; TokenJumpCallBack jumps only
                // if the token it receives is non-empty.
                getToken(context, true, new TokenJumpCallBack(context, page));
            }
        }

    }

    /**
     * Maps the page to its Activity and starts it; nothing is started when no intent was built.
     */
    final void jumpTopageImpl(final Context context, final JumpPage page) {
        Intent intent = null;
        if (page.equals(JumpPage.PAGE_OPTIONAL)) {
            intent = new Intent(context, ZxActivity.class);
        } else if (page.equals(JumpPage.PAGE_QQHQ)) {
            intent = new Intent(context, QQBDActivity.class);
        } else if (page.equals(JumpPage.PAGE_SEARCH)) {
            intent = new Intent(context, OptionsQueryActivity.class);
        } else if (page.equals(JumpPage.PAGE_POSITION)) {
            intent = new Intent(context, OptionsOpenActivity.class);
        } else if (page.equals(JumpPage.PAGE_ORDER)) {
            // The standalone order intent is built from mContext, saved by initSdkData, rather
            // than from the caller's context.
            if(QlMobileApp.getInstance().mConfigInfo.useStandalonePage()){
                intent = new Intent(mContext, OrderActivity.class);
            }else{
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index" , 4);
            }
            // Writes a ZxStockInfo with market 18, as JSON under "hyinfo", before the order
            // Activity starts.
            ZxStockInfo info = new ZxStockInfo();
            info.market = 18;
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(info));
        } else if (page.equals(JumpPage.PAGE_TRADE_QQ)) {
            intent = new Intent(context, TradeOptionsActivity.class);
        } else if (page.equals(JumpPage.PAGE_HOMEPAGE)) {
            intent = new Intent(context, SplashActivity.class);
        } else {
            DialogShow("暂时不支持的跳转方式", context);
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Drops empty messages; otherwise shows the message with an empty title and isLoadOpen set to
     * true.
     */
    final void DialogShow(String msg, final Context context) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        this.DialogShow(msg, "", true, context);
    }

    public void EntrySdkHomePage(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);

    }

    @Override
    public void certSuccess() {
        Log.d(TAG, "认证成功");

        if (mCertLoginPresenter != null) {
            mCertLoginPresenter.destroy();
            mCertLoginPresenter = null;
        }
    }

    @Override
    public void certFail(String msg) {
        Logger.logDebug(TAG, "认证失败");
    }

    public void showLoadingView() {

    }

    public void hideLoadingView() {

    }

    @Override
    public void handlerMsg(Message msg) {

    }

    public void showMessage(String message) {

    }

    public void showMessage(String message, String context) {
    }

    public void showShortToast(String message) {
    }

    public void showLongToast(String message) {

    }

    @Override
    public void showErrorMessage(String errorMessage) {

    }

    /**
     * Order matters: the listener is notified, data is loaded once, and the listener is cleared;
     * the presenter is destroyed last, off the calling thread.
     */
    @Override
    public void hqLoginSuccess() {
        Log.d(TAG, "行情登录成功");
        if(hqIsLoginLisener != null){
            hqIsLoginLisener.onSuccess();
        }
        if(!isLoadedInporTantData){
            ServiceManager.getInstance(mContext.getApplicationContext()).loadData();
            isLoadedInporTantData = true;
        }
        hqIsLoginLisener = null;
        // Snapshot under the lock so the background task destroys the presenter that was current
        // at success, not one installed later by initHqData.
        final QlghLoginPresenter presenter;
        synchronized (this) {
            presenter = mQlghLoginPresenter;
        }
        TaskExecutor.getInstance().execute2(() -> {
            if(mQlApp.getQSIDFromMIniFile() == 75){
                // With QSID 75 the presenter is destroyed only after a 1000 ms pause.
                SystemClock.sleep(1000);
            }
            if (presenter != null) {
                presenter.destroy();
                synchronized (QLOptionsSDK.this) {
                    // Clears the field only if it still holds the destroyed presenter, so a newer
                    // presenter from initHqData is kept.
                    if (mQlghLoginPresenter == presenter) {
                        mQlghLoginPresenter = null;
                    }
                }
            }
        });

    }

    /**
     * Only the listener is cleared here; the hq presenter stays in mQlghLoginPresenter.
     */
    @Override
    public void hqLoginFail(String msg) {
        Log.d(TAG, "行情登录失败");

        if(hqIsLoginLisener != null){
            hqIsLoginLisener.onFail(msg);
        }
        hqIsLoginLisener = null;

    }

    /**
     * Notifies and clears the listener, then destroys and drops the trade presenter so the next
     * login builds a new one.
     */
    @Override
    public void qqLoginSuccess() {
        if(qqTradeLoginLisener != null){
            qqTradeLoginLisener.onSuccess();
        }
        qqTradeLoginLisener = null;
        if (mQQTradeLoginPresenter != null) {
            mQQTradeLoginPresenter.destroy();
            mQQTradeLoginPresenter = null;
        }
    }

    @Override
    public void qqLoginFail(String msg) {
        Log.d(TAG, "期权交易登录失败");
        if(qqTradeLoginLisener != null){
            qqTradeLoginLisener.onFail(msg);
        }
        qqTradeLoginLisener = null;
    }

    public static LoadingDialog prodialogUtils;

    /**
     * Cancels, dismisses and forgets the shared loading dialog; exceptions are printed rather than
     * thrown.
     */
    public void closeProgressDialog() {
        try {
            if (prodialogUtils != null) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A dialog that is still showing is closed first; one that is not showing is simply replaced.
     * The 6000 ms task only cancels its own timer, so the dialog stays until closeProgressDialog
     * runs.
     */
    public void showProgressDialog(String message, Context context) {
        try {
            if (prodialogUtils != null && prodialogUtils.isShowing()) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        prodialogUtils = new LoadingDialog(context, message);

        prodialogUtils.show();
        final java.util.Timer timer = new java.util.Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        };

        timer.schedule(task, 6000);
    }

    /**
     * Unlike the four-argument overload, this one neither filters the message nor closes a dialog
     * already showing.
     */
    private void DialogShow(String msg, String title, final Context context) {
        try {
            dialogUtils = new DialogUtils(context, msg, title, null, true);

            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

            });
        } catch (Exception e) {
            Logger.logError("BaseActivity--->DialogShow:" + e.toString());
        }
    }

    /**
     * Messages containing either of the two phrases below are dropped silently. Otherwise any
     * dialog showing is closed before the new one is built, and both OK and cancel just dismiss
     * it.
     */
    private void DialogShow(String msg, String title, boolean isLoadOpen, Context context) {
        try {
            if (!TextUtils.isEmpty(msg) && (msg.contains("解密数据") || msg.contains("接收数据"))) {
                return;
            }
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, msg, title, null, isLoadOpen);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {

                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

            });
        } catch (Exception e) {
            Logger.logError("BaseActivity--->DialogShow:" + e.toString());
        }
    }

    /**
     * Marks the trade session logged out, then disconnects and resets its connection. It then
     * clears the login, session and reminder stores. The reminder store is reached through
     * mContext, so initSdkData must have run.
     */
    public void clearLoginInfor() {
        if (mQlApp != null && mQlApp.mTradeqqNet != null) {
            mQlApp.isTradeLogin = false;
            if (mQlApp.mTradeqqNet != null) {
                mQlApp.mTradeqqNet.disconnect();
                mQlApp.mTradeqqNet.resetState();
            }
        }
        com.sellalia.login.LoginManager.getInstance().clear();
        SessionManager.getInstance().clear();
        ReminderManager.getInstance(mContext).clearData();
    }

    /**
     * The presenter is published under the lock before init and start, so hqLoginSuccess can
     * already see it when it snapshots the field.
     */
    public void initHqData(HqLoginListener lisener) {
        this.hqIsLoginLisener = lisener;
        QlghLoginPresenter presenter = new QlghLoginPresenter(this, null,mContext);
        synchronized (this) {
            mQlghLoginPresenter = presenter;
        }
        presenter.init();
        presenter.start();
    }

    /**
     * Closes the hq connections on a background thread after a 1000 ms pause; the call returns at
     * once.
     */
    public void unInitHq(){
        TaskExecutor.getInstance().execute2(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(1000);
                ConnectionManager.getInstance().closeHqNets();
            }
        });

    }
    /**
     * Results come back through qqLoginSuccess or qqLoginFail, which notify this listener once.
     */
    public void initQQtradeLoginForHuarong(Context context, QqTradeLoginListener lisener) {
        this.qqTradeLoginLisener = lisener;
        mQQTradeLoginPresenter = new QQTradeLoginPresenter(this, null, context);
        mQQTradeLoginPresenter.init();
        mQQTradeLoginPresenter.start();
    }

    public interface HqLoginListener {
        void onSuccess();
        void onFail(String msg);
    }

    public interface QqTradeLoginListener {
        void onSuccess();
        void onFail(String msg);
    }

    // 获取 token 后跳转到目标页面
    final class TokenJumpCallBack implements GetTokenCallBack {
        private final Context context;
        private final JumpPage page;

        TokenJumpCallBack(Context context, JumpPage page) {
            this.context = context;
            this.page = page;
        }

        /**
         * An empty token is a failure (the host app has none).
         */
        @Override
        public void tokenCallBack(String token) {
            if (TextUtils.isEmpty(token)) {
                onFail("无token值");
            } else {
                onSuccess(token);
            }
        }

        /**
         * setToken may start a trade login asynchronously; the jump happens right away and does
         * not wait for that login.
         */
        public void onSuccess(String token) {
            setToken(token);
            jumpTopageImpl(context, page);
        }

        public void onFail(String msg) {
            DialogShow(msg, context);
        }
    }

    /**
     * Uses type 1 when the caller gives none.
     */
    public void initSdkData(Context context, QLOptionsSDKGetTokenLisener  lisener) {
        this.qlOptionsSDKGetTokenLisener = lisener;
        initSdkData(context, 1);
    }
    public void initSdkData(Context context, int type, QLOptionsSDKGetTokenLisener  lisener) {
        this.qlOptionsSDKGetTokenLisener = lisener;
        initSdkData(context, type);
    }

    /**
     * Must run before jumps, hq login, setToken or clearLoginInfor, because they read mContext and
     * mQlApp.
     */
    public void initSdkData(Context context, int type) {
        mContext = context;
        mQlApp = QlMobileApp.getInstance();
        QlMobileApp.getInstance().initSDKData(context, type);
    }


    /**
     * When no host listener is set, the callback is never invoked.
     */
    public void getToken(Context context, boolean isClearToken, GetTokenCallBack callBack) {
        if (qlOptionsSDKGetTokenLisener != null) {
            qlOptionsSDKGetTokenLisener.getToken(context, isClearToken, callBack);
        }
    }


    public void setPrintLog(boolean isPrint) {
        QlMobileApp.getInstance().IsPrintLog(isPrint);
    }

    public void jumpToPage(Context context, JumpPage page, QLOptionsSDKJumpPageLisener lisener) {
        initJumpToPage(context, page, lisener);
    }
    public void getQLOptionsFragment(FragmentPage page, QqLoadFragmentLisener lisener) {
        // FRAGMENT_TRADE, the one page there is: the options trade page
        lisener.loadFragmentSucced(new TradeFragment());
    }

    /**
     * A new login starts when the value changes, when either token is empty, or when trade is not
     * logged in. With token "a" and trade logged in, setToken("a") does nothing; setToken("b")
     * stores it, clears login state and starts a trade login. setToken("") stores it and clears
     * state without logging in.
     */
    public void setToken(String s){
        if(StringUtils.isEmpty((CharSequence) s) || StringUtils.isEmpty((CharSequence) token) || !StringUtils.equals(s, token)
                || (mQlApp == null || !mQlApp.isTradeLogin)){
            token = s;
            clearLoginInfor();
            if(!StringUtils.isEmpty((CharSequence) s)){
                QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(mContext, new QqTradeLoginListener() {

                    @Override
                    public void onSuccess() {
                        Log.d(TAG, "登录期权交易成功");

                        EventBus.getDefault().post(new AppEvent(4));
                    }

                    @Override
                    public void onFail(String msg) {
                        Log.d(TAG, "登录期权交易失败:" + msg);
                    }

                });
            }
        }
    }
    /**
     * Stores the value only; unlike setToken it neither clears login state nor starts a trade
     * login.
     */
    public void setTokenValue(String s){
        token = s;
    }
    /**
     * The token stored last, which the trade login sends.
     */
    public String getTokenValue(){
        return token;
    }
    /**
     * Restarts the trade presenter only while a trade listener is still pending, that is, before
     * qqLoginSuccess or qqLoginFail has cleared it.
     */
    public void qqTradeConnectFail() {
        if(qqTradeLoginLisener != null){
            mQQTradeLoginPresenter.start();
        }
    }
    public void qqTradeConnectSuccess() {
        Log.d(TAG, "期权交易连成功");
    }
}
