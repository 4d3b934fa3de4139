package app.options.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.BehindCheckApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandinServers;

/**
 * Options trading after login against the trade stand-in (stubs/standin/server/trade.txt): the
 * trade home's funds, the order page's orders, its positions tab (close, reverse) and the
 * server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionOrderJobsTest {
    private static StandinServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandinServers.start();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @After
    public void closeConnection() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.disconnect();
            app.mTradeqqNet = null;
        }
        app.isTradeLogin = false;
    }

    @Test
    public void theTradeHomeShowsTheAccountsFunds() throws Exception {
        logIn("310000002", "222222");
        Activity home = openTradeHome();
        // trade.txt: 期权客户乙 holds 80000.00 in cash and no positions
        waitFor(() -> "80000.00".equals(text(home, R.id.tv_valuel)) ? Boolean.TRUE : null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.line_manage).getVisibility());
        assertEquals("权益", text(home, R.id.tv_label));
        assertEquals("浮动盈亏", text(home, R.id.tv_labe2));
        assertEquals("0.00", text(home, R.id.tv_value2));
        assertEquals("可用资金", text(home, R.id.tv_labe3));
        assertEquals("80000.00", text(home, R.id.tv_value3));
        assertEquals("80000.00", text(home, R.id.tv_value4));
        assertEquals("0.00", text(home, R.id.tv_value5));
        assertEquals("0.00", text(home, R.id.tv_value6));
    }

    // ---------------------------------------------------------------- helpers

    /** The trade area as the login screens and the home grid open it once logged in. */
    private static Activity openTradeHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class);
        intent.putExtra("trade_index", 0);
        Activity page = Robolectric.buildActivity(TradeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static final class Replies extends Handler {
        final List<Message> messages = new ArrayList<>();

        Replies() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }

        Message take(int arg1) throws Exception {
            return waitFor(() -> {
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

    /** The options trade login as the login page sends it. */
    private static void logIn(String account, String password) throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));
        Replies replies = new Replies();
        app.mTradeqqNet.setHandler(replies);
        replies.take(0);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = 0;
        bean.att = 6;
        bean.account = account;
        bean.tradePwd = password;
        bean.version = "V1.7.0.220(20210709)";
        app.mTradeqqNet.login(bean);
        assertEquals(100, replies.take(1).what);
        app.isTradeLogin = true;
    }

    private static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null) {
                return v;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
