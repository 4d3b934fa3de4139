package com.sellalia.testing;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lczq.qqb.fz.R;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.main._new.activity.QLMainActivity;

import net.dramenia.trade.TradeProtocol;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.options.ui.TradeHomeFragment;

/**
 * For tests that start behind the options login screen: the trade login as the login page sends
 * it, and a handler that collects the trade connection's replies.
 */
public final class OptionsTradeLogin {

    /** Idles the main looper until the condition gives a value, within the test class's own limit. */
    public interface Waiter {
        <T> T waitFor(Callable<T> condition) throws Exception;
    }

    public static final class Replies extends Handler {
        final List<Message> messages = new ArrayList<>();
        private final Waiter waiter;

        Replies(Waiter waiter) {
            super(Looper.getMainLooper());
            this.waiter = waiter;
        }

        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }

        /** The next reply (100) or refusal (102) of sub-function arg1. */
        public Message take(int arg1) throws Exception {
            return waiter.waitFor(() -> {
                for (Message m : messages) {
                    if (m.arg1 == arg1 && (m.what == 100 || m.what == 102)) {
                        messages.remove(m);
                        return m;
                    }
                }
                return null;
            });
        }
    }

    /** Logs in and returns the handler that got the login's replies (still the connection's handler). */
    public static Replies logIn(String account, String password, Waiter waiter) throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));
        Replies replies = new Replies(waiter);
        app.mTradeqqNet.setHandler(replies);
        // already connected: the version reply may have gone before the handler was set, so ask again (as the login pages do)
        if (app.mTradeqqNet.isConnected()) app.mTradeqqNet.requestVersion(TradeProtocol.PROTOCOL_VERSION);
        replies.take(0);
        app.mTradeqqNet.login(loginBean(account, password));
        assertEquals(100, replies.take(1).what);
        app.isTradeLogin = true;
        return replies;
    }

    /** The login as the options login page fills it. */
    public static TradeLoginBean loginBean(String account, String password) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = 0;
        bean.att = 6;
        bean.account = account;
        bean.tradePwd = password;
        bean.version = "V1.7.0.220(20210709)";
        return bean;
    }

    /** A buy to open of the logged-in account (price kind jglb; 6 is a market-price order). */
    public static OrderBean buyOpen(String code, String price, int jglb, int quantity) {
        QlMobileApp app = QlMobileApp.getInstance();
        OrderBean bean = new OrderBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.market = 1;
        bean.gdzh = app.qqAccountInfo.getAccount(1);
        bean.hydm = code;
        bean.kpcFlag = 1;
        bean.mmlb = 1;
        bean.jglb = jglb;
        bean.wtPrice = price;
        bean.wtNum = quantity;
        return bean;
    }

    /** The main screen's trade tab shown, the trade home's menu row with this label (its clickable part). */
    public static View tradeHomeRow(QLMainActivity main, String label, Waiter waiter) throws Exception {
        main.findViewById(R.id.rb_tab_trade).performClick();
        ViewGroup rows = waiter.waitFor(() -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                for (Fragment f : tab.isVisible() ? tab.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                    if (f instanceof TradeHomeFragment && f.getView() != null) return f.getView().findViewById(R.id.ll_content);
                }
            }
            return null;
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return rows.getChildAt(i).findViewById(R.id.rl_item);
            }
        }
        throw new AssertionError("no trade home row " + label);
    }

    private OptionsTradeLogin() {
    }
}
