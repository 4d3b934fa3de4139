/*
 * Drives the option trade net held by QlMobileApp through connect, login, capital and position
 * queries, orders and cancels, and checks each answer against the account state the server keeps.
 * connect builds the net from the stored addr_trade_qq addresses, attaches a Replies handler and
 * waits for the version reply, so every test starts after that exchange; loggedIn adds a login on
 * top. In PAUSED looper mode the session's messages wait on the main looper until Replies.take
 * idles it, and take then claims them by what and arg1, with 100 for answers and 102 for refusals
 * in these tests. Queries take their account from qqAccountInfo, which a successful login fills.
 */
package net.dramenia.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.options.core.net.HqPacket;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The option trade session against the trade stand-in: what the login, order and cancel pages rest
 * on. The net dials the [QqIpFz] address of qlmobile.cfg, checks the version by itself, and every
 * answer comes from the stand-in's accounts (stubs/standin/server/trade.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TradeNetTest extends StandinTest {

    /** The page's handler: keeps every message the session posts. */
    private static final class Replies extends Handler {
        /**
         * Filled by handleMessage on the main looper and drained by take; both run on the test
         * thread.
         */
        final List<Message> messages = new ArrayList<>();

        Replies() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles msg once this method returns, so only a copy keeps its what,
            // arg1, arg2 and obj.
            Message copy = new Message();
            copy.copyFrom(msg);
            messages.add(copy);
        }

        /** The first message of this what and arg1 not taken yet, waiting on the main looper. */
        Message take(int what, int arg1) throws InterruptedException {
            // Runs up to 200 rounds with a 25 ms sleep after each, so about 5 s plus idle time.
            // Each round runs the pending main-looper messages into the list, then removes and
            // returns the first one whose what and arg1 both match. Returning right after remove
            // keeps the for-each loop from going on over a changed list.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                for (Message m : messages) {
                    if (m.what == what && m.arg1 == arg1) {
                        messages.remove(m);
                        return m;
                    }
                }
                Thread.sleep(25);
            }
            throw new AssertionError("no message " + what + "/" + arg1 + " among " + describe());
        }

        private String describe() {
            StringBuilder sb = new StringBuilder();
            // Lists each unclaimed message as what/arg1:obj followed by a space, so a failed take
            // shows what did arrive instead.
            for (Message m : messages) sb.append(m.what).append('/').append(m.arg1).append(':').append(m.obj).append(' ');
            return sb.toString();
        }
    }

    private static Replies connect() throws InterruptedException {
        QlMobileApp app = QlMobileApp.getInstance();
        // The handler is attached right after the net is built, and the version reply is taken
        // before returning; arg2 146 is checked for it.
        app.initQqTradeNet(app.spUtils.getStringList("addr_trade_qq"));
        Replies replies = new Replies();
        app.mTradeqqNet.setHandler(replies);
        // A missing version reply fails here, before any test step runs.
        Message version = replies.take(100, TradeProtocol.SUB_VERSION);
        assertEquals(146, version.arg2);
        return replies;
    }

    private static Replies loggedIn(String account, String password) throws InterruptedException {
        Replies replies = connect();
        // Only a success, what 100, is awaited. A refused login arrives as 102 and would make this
        // take time out.
        QlMobileApp.getInstance().mTradeqqNet.login(OptionsTradeLogin.loginBean(account, password));
        replies.take(100, TradeProtocol.SUB_LOGIN);
        return replies;
    }

    /**
     * Reads the account number and password that login stored in qqAccountInfo, so the bean names
     * the logged-in account only after a successful login.
     */
    private static TradeBaseBean account() {
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord;
        return bean;
    }

    /**
     * Sends a capital query for the current account and returns the reply's table, which sits in
     * obj.
     */
    private static HqPacket capital(Replies replies) throws InterruptedException {
        QlMobileApp.getInstance().mTradeqqNet.queryCapital(account());
        return (HqPacket) replies.take(100, TradeProtocol.SUB_CAPITAL).obj;
    }

    /** Quantity of a 权利仓 in the 146/218 position rows, 0 when there is none. */
    private static int longPosition(Replies replies, String code) throws InterruptedException {
        // Scans the position rows and returns field 34 of the first row whose field 20 equals code
        // and whose field 26 is 0. Any later matching row is not read, and no match gives 0.
        TradePosition bean = new TradePosition();
        bean.zjzh = account().zjzh;
        bean.tradePwd = account().tradePwd;
        QlMobileApp.getInstance().mTradeqqNet.queryPosition(bean);
        HqPacket rows = (HqPacket) replies.take(100, TradeProtocol.SUB_POSITIONS).obj;
        for (int i = 0; i < rows.getRowCount(); i++) {
            rows.moveToRow(i);
            if (code.equals(rows.getString(20)) && rows.getInt(26) == 0) return rows.getInt(34);
        }
        return 0;
    }

    @Test
    public void loginIsRefusedOnAWrongPasswordAndTheAccountStaysEmpty() throws Exception {
        // ZJZH is blanked before connecting, so the last assert can show that the refused login
        // wrote nothing into it.
        QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH = "";
        Replies replies = connect();
        QlMobileApp.getInstance().mTradeqqNet.login(OptionsTradeLogin.loginBean("310000001", "654321"));

        // The refusal comes as what 102 with arg1 SUB_LOGIN and the counter's text in obj. The
        // assert message prints that text if the expected words are missing.
        Message refused = replies.take(102, TradeProtocol.SUB_LOGIN);
        assertEquals(146, refused.arg2);
        assertTrue(String.valueOf(refused.obj), ((String) refused.obj).contains("交易密码错误"));
        assertEquals("", QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH);

        // the session is still unauthenticated: a query is refused too
        QlMobileApp.getInstance().mTradeqqNet.queryCapital(account());
        // The capital query is refused with 102 as well, showing that the failed login left the
        // session without an account.
        assertTrue(((String) replies.take(102, TradeProtocol.SUB_CAPITAL).obj).contains("请先登录"));
    }

    @Test
    public void aFilledBuyOpenPaysItsPremiumAndAddsToThePosition() throws Exception {
        Replies replies = loggedIn("310000001", "111111");
        QlMobileApp app = QlMobileApp.getInstance();
        assertEquals("310000001", app.qqAccountInfo.mBasicInfo.ZJZH);
        // A successful login fills both the account number and the main account for index 1.
        assertEquals("A310000001", app.qqAccountInfo.getMainAccount(1));

        HqPacket before = capital(replies);
        double cashBefore = before.getDouble(TradeProtocol.F_BALANCE);
        // The position held before the order is read first, so the final check works whatever the
        // account already held.
        int held = longPosition(replies, "10007003");

        // price kind 6 is a market-price order: it fills at once at the stand-in's quote
        app.mTradeqqNet.sendOrder(OptionsTradeLogin.buyOpen("10007003", "0", 6, 2));
        // The order reply's obj is the order number, used below to find this order among the day's
        // deals.
        Message placed = replies.take(100, TradeProtocol.SUB_ORDER);
        assertFalse(((String) placed.obj).isEmpty());

        app.mTradeqqNet.queryToday(account(), TradeProtocol.SUB_DEALS);
        HqPacket deals = (HqPacket) replies.take(100, TradeProtocol.SUB_DEALS).obj;
        // The value -1 stays only if no deal row carries the order number, which fails the assert
        // after the loop. If several rows match, the last one's amount is kept.
        double premium = -1;
        for (int i = 0; i < deals.getRowCount(); i++) {
            deals.moveToRow(i);
            if (placed.obj.equals(deals.getString(TradeProtocol.F_ORDER_NO))) {
                premium = deals.getDouble(TradeProtocol.F_DEAL_AMOUNT);
                assertEquals(2, deals.getInt(TradeProtocol.F_DEAL_QTY));
            }
        }
        assertTrue("the order is among today's deals", premium > 0);

        HqPacket after = capital(replies);
        // The balance must drop by exactly the premium. For example, 10000.00 before with a
        // premium of 520.00 must leave 9480.00, within 0.005 for double rounding.
        assertEquals(cashBefore - premium, after.getDouble(TradeProtocol.F_BALANCE), 0.005);
        assertEquals(held + 2, longPosition(replies, "10007003"));
    }

    @Test
    public void anOpenOrderIsCancelledAndReleasesWhatItFroze() throws Exception {
        Replies replies = loggedIn("310000002", "222222");
        QlMobileApp app = QlMobileApp.getInstance();
        // Available funds are read before ordering so the freeze and its release can be measured
        // against them.
        double available = capital(replies).getDouble(TradeProtocol.F_AVAILABLE);

        // a limit at the lowest tick stays open: the quote is above it
        app.mTradeqqNet.sendOrder(OptionsTradeLogin.buyOpen("10007005", "0.0001", 1, 1));
        String no = (String) replies.take(100, TradeProtocol.SUB_ORDER).obj;
        assertNotNull(no);
        // One contract at 0.0001 must freeze 1.00, so for example 5000.00 available becomes
        // 4999.00.
        assertEquals(available - 1.00, capital(replies).getDouble(TradeProtocol.F_AVAILABLE), 0.005);

        app.mTradeqqNet.queryToday(account(), TradeProtocol.SUB_CANCELABLE);
        HqPacket open = (HqPacket) replies.take(100, TradeProtocol.SUB_CANCELABLE).obj;
        // Exactly one cancelable row is expected, so this account must have no other open order at
        // the start.
        assertEquals(1, open.getRowCount());
        assertEquals(no, open.getString(TradeProtocol.F_ORDER_NO));

        // The cancel is sent with both the order bean and the order number returned when the order
        // was placed.
        app.mTradeqqNet.cancelOrder(OptionsTradeLogin.buyOpen("10007005", "0.0001", 1, 1), no);
        HqPacket cancelled = (HqPacket) replies.take(100, TradeProtocol.SUB_CANCEL).obj;
        assertEquals(no, cancelled.getString(TradeProtocol.F_CANCEL_ORDER_NO));

        // After the cancel, available funds must be back to the amount read before the order.
        assertEquals(available, capital(replies).getDouble(TradeProtocol.F_AVAILABLE), 0.005);
        app.mTradeqqNet.queryToday(account(), TradeProtocol.SUB_CANCELABLE);
        assertEquals(0, ((HqPacket) replies.take(100, TradeProtocol.SUB_CANCELABLE).obj).getRowCount());

        // a second cancel of the same order is refused with the counter's reason
        app.mTradeqqNet.cancelOrder(OptionsTradeLogin.buyOpen("10007005", "0.0001", 1, 1), no);
        // The repeated cancel comes back as what 102 with arg1 SUB_CANCEL, and obj is the
        // counter's reason text.
        assertTrue(((String) replies.take(102, TradeProtocol.SUB_CANCEL).obj).contains("已撤"));
    }
}
