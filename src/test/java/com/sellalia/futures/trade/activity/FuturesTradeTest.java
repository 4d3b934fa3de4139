package com.sellalia.futures.trade.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Job J18 (期货交易): the futures login against the futures trade stand-in, then the futures market
 * with the stand-in's contracts; a wrong password is refused with the server's text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FuturesTradeTest extends StandinTest {

    @Test
    public void loginAcceptedShowsTheFuturesContracts() throws Exception {
        QLFuturesLoginActivity login = openFuturesLogin();
        assertEquals("期货交易登陆", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("debug builds pre-fill the account", "DEBUG_USER",
                ((EditText) login.findViewById(R.id.et_user)).getText().toString());

        // logIn returns the intent the login screen starts; only a successful login starts one.
        Intent next = logIn(login, "330000001", "111111");
        assertEquals(QLFuturesMainActivity.class.getName(), next.getComponent().getClassName());
        // The flag lives on the app singleton, so it outlasts the login screen, which finishes on
        // success.
        assertTrue(QlMobileApp.getInstance().isFuturesLogin);
        assertTrue(login.isFinishing());

        QLFuturesMainActivity main = Robolectric.buildActivity(QLFuturesMainActivity.class, next).setup().get();
        ListView list = main.findViewById(R.id.lv_query);
        List<String[]> rows = waitFor(() -> list.getAdapter().getCount() > 0 ? rows(list) : null);
        assertEquals(View.GONE, main.findViewById(R.id.rl_buffer).getVisibility());
        // futures.txt: three products, this month's (2612, expiring 2026-12-18) and next month's contracts
        assertEquals(6, rows.size());
        assertEquals("上证指数2612", rows.get(0)[0]);
        assertEquals("SH2612", rows.get(0)[1]);
        assertEquals("SH2701", rows.get(1)[1]);
        assertEquals("CY2701", rows.get(5)[1]);
        // Columns 2 to 6 hold price, change, change percent, previous settlement and volume, and
        // each row is checked against the others; row[1], the contract code, names a failing row.
        for (String[] row : rows) {
            double price = Double.parseDouble(row[2]);
            double change = Double.parseDouble(row[3]);
            double preSettle = Double.parseDouble(row[5]);
            assertEquals(row[1], price - preSettle, change, 0.001);
            // The tolerance allows for percent rounded to two decimals: price 3010 against 3000
            // gives change 10 and 0.333…%, shown as 0.33%, off by about 0.0033.
            assertEquals(row[1], change / preSettle * 100, Double.parseDouble(row[4].replace("%", "")), 0.006);
            assertTrue(row[1] + " has traded", Long.parseLong(row[6]) > 0);
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        QLFuturesLoginActivity login = openFuturesLogin();
        ((EditText) login.findViewById(R.id.et_user)).setText("330000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("999999");
        login.findViewById(R.id.btn_login_qh).performClick();

        // Polls until a toast has been shown, since the refusal arrives asynchronously from the
        // server.
        String toast = waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("登录失败:交易密码错误", toast);
        assertNull("the login page stays", shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(QlMobileApp.getInstance().isFuturesLogin);
    }

    /** From the launcher to the main screen, then the home grid's 期货交易. */
    private static QLFuturesLoginActivity openFuturesLogin() throws Exception {
        QLMainActivity main = startToMain();
        tapGridEntry(main, "期货交易");
        // Under Robolectric the tap only records the intent, so the test builds the login screen
        // from it.
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(QLFuturesLoginActivity.class.getName(), toLogin.getComponent().getClassName());
        return Robolectric.buildActivity(QLFuturesLoginActivity.class, toLogin).setup().get();
    }

    private static Intent logIn(QLFuturesLoginActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login_qh).performClick();
        // The login reply is asynchronous, so the test polls until an activity has been started.
        return waitFor(() -> shadowOf(login).getNextStartedActivity());
    }
}
