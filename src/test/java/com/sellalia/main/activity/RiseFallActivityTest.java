package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import net.dramenia.ConnectionManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.main._new.activity.QLMainActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandinServers;

/**
 * 涨跌宝 (the home grid's rise/fall entry, open after the options trade login) against the stand-ins:
 * the at-the-money call and put of the nearest expiry, the premium per lot from the contract unit
 * (146/252), the quantity rule and the order (146/213).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RiseFallActivityTest {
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
    public void closeConnections() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.disconnect();
            app.mTradeqqNet = null;
        }
        app.isTradeLogin = false;
        for (int type = 1; type <= 7; type++) {
            ConnectionManager.getInstance().closeNet(type);
        }
        ConnectionManager.instance = null;
    }

    @Test
    public void riseFallBuysTheAtTheMoneyCallForTheQuantityChosen() throws Exception {
        loginToQuotes();
        tradeLogIn("310000001", "111111");
        RiseFallActivity screen = Robolectric.buildActivity(RiseFallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RiseFallActivity.class)).setup().get();
        RiseFallCellView rise = screen.findViewById(R.id.cell_rise);
        RiseFallCellView fall = screen.findViewById(R.id.cell_fall);
        TextView total = rise.findViewById(R.id.txt_zjtr);
        TextView maxLoss = rise.findViewById(R.id.txt_zdks);
        // The premium of one lot arrives with the contract unit (146/252).
        int perLot = waitFor(() -> {
            String text = total.getText().toString();
            return text.endsWith("元") && !text.equals("0元") ? Integer.valueOf(text.replace("元", "")) : null;
        });
        assertTrue(((TextView) rise.findViewById(R.id.txt_ylgl)).getText().toString().startsWith("50ETF购"));
        assertTrue(((TextView) fall.findViewById(R.id.txt_ylgl)).getText().toString().startsWith("50ETF沽"));
        assertEquals("无限", ((TextView) rise.findViewById(R.id.txt_zdsy)).getText().toString());
        assertEquals("-" + perLot + "元", maxLoss.getText().toString());

        EditText amount = rise.findViewById(R.id.et_amount);
        amount.setText("3");
        assertEquals(3 * perLot + "元", total.getText().toString());
        assertEquals("-" + 3 * perLot + "元", maxLoss.getText().toString());
        amount.setText("1000");
        assertEquals("at most three digits", "3", amount.getText().toString());
        assertEquals(screen.getString(R.string.txt_max_wt_num), ShadowToast.getTextOfLatestToast());

        rise.findViewById(R.id.btn_prace_order).performClick();
        String placed = waitFor(() -> {
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("委托已提交") ? toast : null;
        });
        assertTrue(placed, placed.matches("委托已提交，委托编号：\\S+"));
    }

    /** The options trade login as the login page sends it, on the address the certify reply gave. */
    private static void tradeLogIn(String account, String password) throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));
        List<Message> replies = new ArrayList<>();
        app.mTradeqqNet.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Message copy = new Message();
                copy.copyFrom(msg);
                replies.add(copy);
            }
        });
        waitFor(() -> replies.stream().anyMatch(m -> m.arg1 == 0 && m.what == 100) ? true : null);
        TradeLoginBean bean = new TradeLoginBean();
        bean.type = 0;
        bean.att = 6;
        bean.account = account;
        bean.tradePwd = password;
        bean.version = "V1.7.0.220(20210709)";
        app.mTradeqqNet.login(bean);
        waitFor(() -> replies.stream().anyMatch(m -> m.arg1 == 1 && m.what == 100) ? true : null);
        app.isTradeLogin = true;
    }

    /** The app's start: privacy accepted before, certify and quote login, the main screen. */
    private static void loginToQuotes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        QlMobileApp.getInstance().spUtils.putBoolean("yinSiXieYiAndMianZe", true);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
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
