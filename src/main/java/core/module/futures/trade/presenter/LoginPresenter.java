/*
 * Logs into the futures trade server for a LoginView, with all replies handled on the main thread.
 * login takes the request from the view and sends it at once when the net is connected. Otherwise
 * it keeps the request as pending, creates or reconnects the net, and sends it when the
 * version-check reply arrives. Between onPause and onResume, replies are not acted on: one that
 * arrives while a login is pending is copied and replayed on resume. Success sets
 * app.isFuturesLogin and opens the main page; an error reply clears the pending login and shows
 * its text.
 */
package core.module.futures.trade.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import net.dramenia.transport.Frame;
import net.dramenia.trade.TradeProtocol;

import app.orderquery.request.OrderCancelRequest;
import core.module.futures.trade.view.LoginView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.Logger;

import sdk.base.connect.net.TradeQhNet;

/**
 * 期货交易登录: connects the futures trade server (app.mTradeqhNet, addresses "addr_trade_qh")
 * when it is not connected, and sends the login the page builds once the version check of the
 * connection has been answered.
 */
public class LoginPresenter {

    private static final String TAG = "FuturesLoginPresenter";

    private final LoginView view;
    private final QlMobileApp app = QlMobileApp.getInstance();
    /** The login waiting for the version check of a new connection. */
    private OrderCancelRequest pending;
    /**
     * Starts true so that a login made before the first onResume is handled; false only between
     * onPause and onResume.
     */
    private boolean active = true;
    /** The answer for the waiting login that came in while the page was paused. */
    private Message deferred;

    /**
     * Tied to the main looper, so onReply and every view call run on the UI thread whichever
     * thread posts the message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onReply(msg);
        }
    };

    public LoginPresenter(LoginView view) {
        this.view = view;
    }

    public void login() {
        OrderCancelRequest request = view.buildLoginRequest();
        view.showLoginProgress();
        if (app.mTradeqhNet == null || !app.mTradeqhNet.isConnected()) {
            // Stored before dialling so the version answer of the new connection can find it.
            pending = request;
            if (app.mTradeqhNet == null) {
                app.initQhTradeNet(app.spUtils.getStringList("addr_trade_qh"));
                // initQhTradeNet builds the net from the saved "addr_trade_qh" list; if the net is
                // still null, nothing can be dialled and the login fails at once.
                if (app.mTradeqhNet == null) {
                    pending = null;
                    fail("无期货交易连接地址");
                    return;
                }
            } else {
                app.mTradeqhNet.connect();
            }
            app.mTradeqhNet.setHandler(handler);
            return;
        }
        // Set again even when already connected, because another page may have taken the shared
        // net's handler.
        app.mTradeqhNet.setHandler(handler);
        app.mTradeqhNet.login(request);
    }

    public void onResume() {
        active = true;
        if (app.mTradeqhNet != null) {
            app.mTradeqhNet.setHandler(handler);
        }
        if (deferred != null) {
            Message msg = deferred;
            deferred = null;
            onReply(msg);
        }
    }

    public void onPause() {
        active = false;
        // While a login is pending, the handler stays attached so the version answer still arrives
        // and can be deferred; otherwise it is released only if the net still points at this
        // presenter.
        if (pending == null && app.mTradeqhNet != null && app.mTradeqhNet.getHandler() == handler) {
            app.mTradeqhNet.setHandler(null);
        }
    }

    private void onReply(Message msg) {
        // Only trade-function frames pass, plus any what 204. For example, what 100 with arg2 145
        // (a quote reply) is ignored.
        if (msg.arg2 != Frame.FUNC_TRADE && msg.what != 204) {
            return;
        }
        if (!active) {
            if (pending != null) {
                // A copy is kept because the looper recycles the original once handleMessage
                // returns.
                deferred = Message.obtain(msg);
            }
            return;
        }
        TradeQhNet net = app.mTradeqhNet;
        switch (msg.what) {
            case 100:
                // A version answer with no pending login, or with no net, is ignored.
                if (msg.arg1 == TradeProtocol.SUB_VERSION && pending != null && net != null) {
                    OrderCancelRequest request = pending;
                    pending = null;
                    net.login(request);
                } else if (msg.arg1 == TradeProtocol.SUB_LOGIN) {
                    Logger.logInfo(TAG, "期货登录成功");
                    app.isFuturesLogin = true;
                    view.dismissLoading();
                    view.navigateToMain();
                }
                break;
            case 102:
            case 106:
            case 204:
                // Cleared so that a later version answer does not resend a login that already
                // failed.
                pending = null;
                // The reply's text is shown when obj is a String; otherwise a generic failure text
                // is shown.
                fail(msg.obj instanceof String ? (String) msg.obj : "期货登录失败");
                break;
            default:
                break;
        }
    }

    private void fail(String text) {
        Logger.logInfo(TAG, "期货登录失败:" + text);
        // The flag is reset on every failure, so a failed attempt never leaves an earlier success
        // standing.
        app.isFuturesLogin = false;
        view.dismissLoading();
        view.showError(text);
    }
}
