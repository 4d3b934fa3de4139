/*
 * Logs in to the quote server with the passport that the certify login stored under "sjtxz".
 * start() fails early, through a posted call, when that passport or the quote connection is
 * missing; otherwise it points the connection's replies at the inherited handler and sends the
 * login. onReply treats -100 or a 102 login reply as failure and a 100 login reply as success,
 * first saving the T型报价 menu from the reply's second table. finish() lets only the first outcome
 * through, and the view is told only while isShowing() holds.
 */
package com.sellalia.newlogin;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;
import net.dramenia.hq.HqReplyDecoder;
import net.dramenia.transport.Frame;

import core.module.common.net.HqLoginHelper;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.constant.ReminderManager;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;

/**
 * 行情登录: connects the quote server (app.mHqNet) and logs in with the passport from the
 * certify login; keeps the T型报价 menu the login returns.
 */
public class QlghLoginPresenter extends NetLoginPresenter {

    private static final String TAG = "QlghLoginPresenter";

    private HqLoginView view;
    private final Activity activity;
    private final Context context;

    public QlghLoginPresenter(HqLoginView view, Lifecycle lifecycle, Activity activity, Context context) {
        super(lifecycle);
        this.view = view;
        this.activity = activity;
        this.context = context;
    }

    /**
     * For owners without an activity; isShowing() then depends on the view alone.
     */
    public QlghLoginPresenter(HqLoginView view, Lifecycle lifecycle, Context context) {
        this(view, lifecycle, null, context);
    }

    @Override
    public void start() {
        init();
        HqLoginInfo info = new HqLoginInfo();
        info.passport = PreferenceHelper.getInstance(context).getString("sjtxz");
        if (TextUtils.isEmpty(info.passport)) {
            // Posted so the failure arrives after start() returns, through the handler that
            // destroy() can clear.
            handler.post(() -> fail("未取得行情通行证"));
            return;
        }
        HqNet hqNet = ConnectionManager.getInstance().connectHq();
        if (hqNet == null) {
            handler.post(() -> fail("无行情服务器地址"));
            return;
        }
        // Attached before the login is sent, so the login reply is delivered to onReply.
        listen(hqNet);
        info.qsdm = QlMobileApp.getInstance().getQSIDFromMIniFile();
        info.version = "V1.7.0.220(20210709)";  // 版本号
        HqLoginHelper.login(hqNet, info);
    }

    @Override
    public void destroy() {
        super.destroy();
        view = null;
    }

    @Override
    protected void onReply(Message msg) {
        if (msg.what == -100) {
            fail("连接行情服务器失败");
        } else if (msg.arg1 == HqProtocol.SUB_LOGIN && msg.what == 102) {
            fail(msg.obj instanceof String && !((String) msg.obj).isEmpty() ? (String) msg.obj : "行情登录失败");
        } else if (msg.arg1 == HqProtocol.SUB_LOGIN && msg.what == 100) {
            Logger.logInfo(TAG, "行情登录成功");
            // A success reply without a Frame still completes the login but keeps the old menu.
            if (msg.obj instanceof Frame) {
                saveMenu(HqReplyDecoder.menu(((Frame) msg.obj).table(1)));
            }
            // A finishing activity or a cleared view still ends the attempt; it just gets no
            // callback.
            if (finish() && isShowing()) {
                view.hqLoginSuccess();
            }
        }
    }

    /**
     * 登录成功后返回的T型报价菜单: kept as app.mTMenu and under pref "txbj_menu" (read back by
     * TradeUtils.refreshTxbjMenu), and handed to ReminderManager for the expiry reminders.
     */
    private void saveMenu(TMenu menu) {
        // An empty menu leaves the previously saved one in place.
        if (menu.menuList.isEmpty()) return;
        QlMobileApp app = QlMobileApp.getInstance();
        app.mTMenu = menu;
        app.spUtils.putString("txbj_menu", new Gson().toJson(menu));
        ReminderManager.getInstance(context).setTypeMenuList(menu.menuList);
    }

    private boolean isShowing() {
        return view != null && (activity == null || !activity.isFinishing());
    }

    private void fail(String msg) {
        Logger.logInfo(TAG, "行情登录失败:" + msg);
        if (finish() && isShowing()) {
            view.hqLoginFail(msg);
        }
    }
}
