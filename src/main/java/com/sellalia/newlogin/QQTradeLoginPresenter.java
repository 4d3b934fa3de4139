/*
 * Logs in to the options trade server with a token from the view instead of an account and
 * password. start() points the trade connection's replies at a main-thread handler. A 100 reply
 * with arg2 146 and arg1 0, the version check, triggers sendLogin, and a later 100 with arg1 1
 * means success, while 102, 106 and 204 mean failure. The done flag lets the first outcome end the
 * attempt, after which handleMessage drops further replies. destroy(), called by the owner or on
 * the lifecycle's ON_DESTROY, detaches the handler and clears the view.
 */
package com.sellalia.newlogin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.Logger;

import java.util.List;

/**
 * SDK 方式的期权交易登录：宿主应用的 token（由 view 即 QLOptionsSDK 给出）代替账号密码。连接期权交易
 * 服务器、版本校验（146/0）后发送登录，账号为空、交易密码为 token；登录成功（100，arg1 1）后的交易请求
 * 以 token 作交易密码。每次 start 只有一个结果：qqLoginSuccess 或 qqLoginFail。
 */
public class QQTradeLoginPresenter {

    private static final String TAG = "QQTradeLoginPresenter";

    private QqTradeLoginView view;
    private final Lifecycle lifecycle;
    private final Context context;
    private Handler handler;
    /**
     * Starts true so nothing reaches onReply before start() opens an attempt; start sets it false,
     * and succeed or fail set it back.
     */
    private boolean done = true;
    private String token;

    private final LifecycleEventObserver observer = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                destroy();
            }
        }
    };

    public QQTradeLoginPresenter(QqTradeLoginView view, Lifecycle lifecycle, Context context) {
        this.view = view;
        this.lifecycle = lifecycle;
        this.context = context;
    }

    /**
     * Creates the handler and registers the lifecycle observer only once; later calls return at
     * once, so start() can call it on every attempt.
     */
    public void init() {
        if (handler != null) return;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (!done) {
                    onReply(msg);
                }
            }
        };
        if (lifecycle != null) {
            lifecycle.addObserver(observer);
        }
    }

    public void start() {
        init();
        // Cleared after init() so the failures posted below still pass the guard in fail().
        done = false;
        QlMobileApp app = QlMobileApp.getInstance();
        token = view == null ? "" : view.getTokenValue();
        if (TextUtils.isEmpty(token)) {
            // Posted rather than called, so the result arrives after start() returns, like a
            // network reply; a destroy() before it runs removes it.
            handler.post(() -> fail("无token值"));
            return;
        }
        List<String> addresses = app.spUtils.getStringList("addr_trade_qq");
        // A null mTradeqqNet after this call is treated as having no usable address.
        app.initQqTradeNet(addresses);
        if (app.mTradeqqNet == null) {
            handler.post(() -> fail("无期权交易连接地址"));
            return;
        }
        app.mTradeqqNet.setHandler(handler);
        // The version check is sent here only on a connection that is already open; the 146/0
        // reply to it is what sends the login.
        if (app.mTradeqqNet.isConnected()) {
            app.mTradeqqNet.requestVersion("20090514.01");
        }
    }

    /**
     * Clears the connection's handler only if it is still this presenter's, so a handler set
     * elsewhere is left alone; removing queued messages also drops posted fail calls.
     */
    public void destroy() {
        done = true;
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTradeqqNet != null && app.mTradeqqNet.getHandler() == handler) {
            app.mTradeqqNet.setHandler(null);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (lifecycle != null) {
            lifecycle.removeObserver(observer);
        }
        view = null;
    }

    /**
     * Every message, including ones that do not end the login, is first handed to the view.
     */
    private void onReply(Message msg) {
        if (view != null) {
            view.handlerMsg(msg);
        }
        QlMobileApp app = QlMobileApp.getInstance();
        switch (msg.what) {
            case 100:
                if (msg.arg2 == 146 && msg.arg1 == 0) {
                    sendLogin(app);
                } else if (msg.arg1 == 1) {
                    succeed(app);
                }
                break;
            case 102:
                // A 102 reply without a string shows no error message and fails with the generic
                // text.
                String text = msg.obj instanceof String ? (String) msg.obj : "";
                if (view != null && !TextUtils.isEmpty(text)) {
                    view.showErrorMessage(text);
                }
                fail(TextUtils.isEmpty(text) ? "期权交易登录失败" : text);
                break;
            case 106:
            case 204:
                fail("连接交易服务器失败");
                break;
            default:
                break;
        }
    }

    /**
     * The account stays empty and the token goes in tradePwd; the whole bean, token included, is
     * stored as JSON under "qqlogin_info".
     */
    private void sendLogin(QlMobileApp app) {
        TradeLoginBean loginBean = new TradeLoginBean();
        loginBean.type = 0;
        loginBean.att = 6;
        loginBean.market = 0;
        loginBean.account = "";
        loginBean.tradePwd = token;
        loginBean.phone = app.spUtils.getString("phone");
        loginBean.ip = DeviceUtils.getIpAddress();
        loginBean.mac = DeviceUtils.getMacAddress(context);
        loginBean.imei = app.IMEI;
        loginBean.imsi = app.IMSI;
        loginBean.iccid = app.ICCID;
        loginBean.lineNumber = app.LINENUMBER;
        loginBean.version = "V1.7.0.220(20210709)";
        loginBean.code_yyb = app.yybCode;
        loginBean.phoneOs = Build.MODEL + "," + Build.VERSION.RELEASE;
        loginBean.safeType = 0;
        loginBean.safePwd = "";
        loginBean.fileVersion = app.fileVersion;
        app.mTradeqqNet.login(loginBean);
        app.spUtils.putString("qqlogin_info", new Gson().toJson(loginBean));
    }

    /**
     * Sets done directly, because onReply only runs while done is false. The heartbeat starts on a
     * separate thread, while the view is told on the main thread.
     */
    private void succeed(QlMobileApp app) {
        done = true;
        app.isTradeLogin = true;
        Logger.logInfo(TAG, "期权交易登录成功:" + app.qqAccountInfo.mBasicInfo.ZJZH);
        new Thread(new Runnable() {
            @Override
            public void run() {
                app.mTradeqqNet.startHeartbeat();
            }
        }).start();
        if (view != null) {
            view.qqLoginSuccess();
        }
    }

    /**
     * Returns at once when the attempt has already ended, so only the first failure reaches the
     * view, and none does after a success.
     */
    private void fail(String msg) {
        if (done) return;
        done = true;
        Logger.logInfo(TAG, "期权交易登录失败:" + msg);
        if (view != null) {
            view.qqLoginFail(msg);
        }
    }
}
