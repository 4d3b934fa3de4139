/*
 * Each test gets the quote net from ConnectionManager and points its handler at the main looper,
 * and that handler keeps a copy of every message the net posts in received. await idles the main
 * looper and picks one reply out by what and arg1. One test follows a stock request to its reply
 * and to the push that comes after it. The other sends an unknown code and expects an error
 * message.
 */
package net.dramenia.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.core.common.net.HqRequests;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import net.dramenia.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Quote requests through ConnectionManager and HqNet against the quote stand-in (stubs/), with the
 * app set up as at start (addresses from qlmobile.cfg).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
public class HqNetTest extends StandinTest {
    /**
     * Robolectric's main looper runs on the test thread, so both the handler that fills this list
     * and await that drains it touch it from one thread.
     */
    private final List<Message> received = new ArrayList<>();
    private HqNet net;

    @Before
    public void connect() {
        // The net comes from the ConnectionManager singleton, and assertNotNull stops the test at
        // once if no net is returned.
        net = ConnectionManager.getInstance().connectHq();
        assertNotNull("addr_hq from qlmobile.cfg", net);
        net.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A copy is kept because the Looper recycles msg after handleMessage returns,
                // which clears its what, arg1 and obj.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                received.add(copy);
            }
        });
    }

    /**
     * Each round idles the main looper so that posted messages get handled, then looks for the
     * first message with both what and arg1 matching. The match is removed, so a second await on
     * the same pair gets the next one. Rounds repeat every 20 ms for up to 8 s.
     */
    private Message await(int what, int sub) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (Message m : received) {
                if (m.what == what && m.arg1 == sub) {
                    received.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        // fail throws AssertionError, so the return below is never reached, and the text reports
        // how many unclaimed messages were waiting.
        fail("no message " + what + "/" + sub + "; got " + received.size());
        return null;
    }

    @Test
    public void aQuoteRequestComesBackAsTheStockItAskedForThenIsPushed() throws Exception {
        // The last argument, 5, comes back as the stock's pageId on both the reply and the push,
        // as the asserts below check.
        HqRequests.requestStockInfo(net, 1, "600000", 5);
        // The reply arrives as what 100 with arg1 10, and arg2 carries 145.
        Message reply = await(100, 10);
        assertEquals(145, reply.arg2);
        StockInfo stock = (StockInfo) reply.obj;
        assertEquals("600000", stock.zqdm);
        assertEquals("浦发银行", stock.zqmc);
        assertEquals(5, stock.pageId);
        assertEquals(2, stock.priceTimes);
        assertTrue(stock.now > 0 && stock.yesterday > 0);
        // zd must equal the difference exactly; for example now 1025 and yesterday 1000 must give
        // zd 25.
        assertEquals(stock.now - stock.yesterday, stock.zd);
        // The first ask must lie above the first bid.
        assertTrue(stock.sellprice[0] > stock.buyprice[0]);

        // After the reply, the same stock comes again as what 101, flagged isPush and carrying the
        // same pageId.
        StockInfo pushed = (StockInfo) await(101, 10).obj;
        assertEquals(5, pushed.pageId);
        assertTrue(pushed.isPush);
    }

    @Test
    public void anErrorReplyReachesTheCallerAs102WithItsText() throws Exception {
        // A code the server holds no record for, so the request is answered with an error instead
        // of a quote.
        StockInfo unknown = new StockInfo((byte) 18, "99999999", "");
        HqRequests.requestQuotes(net, Collections.singletonList(unknown), Collections.singletonList(5), 107);
        // The error comes back as what 102 with arg1 36, not the 107 passed in, while arg2 is 145
        // and obj is the server's text as a String.
        Message error = await(102, 36);
        assertEquals(145, error.arg2);
        assertEquals("结果集没有记录", error.obj);
    }
}
