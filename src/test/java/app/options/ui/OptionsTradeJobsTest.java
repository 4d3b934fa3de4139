/*
 * Drives the options trade pages under Robolectric with a paused main looper. Each test logs in
 * through OptionsTradeLogin, places orders through the app's trade network object, then builds a
 * page and polls its ListView with waitFor until the expected rows appear. place sends replies to
 * the static replies handler that logIn sets, so logIn must run before place in every test. Rows
 * are read through rows(list), and an order is found by any cell equal to its number, so row
 * indexes are looked up again after each wait instead of being kept.
 */
package app.options.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.options.activity.MoneyInfoActivity;
import com.sellalia.options.activity.OptionsCancelActivity;
import com.sellalia.options.activity.OptionsQueryActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Options trading (期权交易) after login against the trade stand-in: the cancel page cancels an
 * open order, the query page shows today's orders and deals; every figure comes from the
 * stand-in's account (stubs/standin/server/trade.txt).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionsTradeJobsTest extends StandinTest {

    @Test
    public void anOpenOrderIsCancelledFromTheCancelPage() throws Exception {
        logIn("310000001", "111111");
        // a buy at the lowest allowed price stays open
        String orderNo = place(OptionsTradeLogin.buyOpen("10007003", "0.0001", 0, 1));

        OptionsCancelActivity page = Robolectric.buildActivity(OptionsCancelActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionsCancelActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_query);
        // waitFor keeps calling the lambda until it returns non-null. Returning null while the
        // order number is absent makes it wait until the cancel page has loaded the new order,
        // instead of reading an adapter that is not yet filled.
        List<String[]> rows = waitFor(() -> rowWith(list, orderNo) >= 0 ? rows(list) : null);
        String[] row = rows.get(rowWith(list, orderNo));
        assertFalse(row[0].isEmpty());
        assertEquals("买入开仓", row[1]);
        assertEquals("1", row[3]);
        assertEquals("0", row[4]);

        int index = rowWith(list, orderNo);
        // The click goes to the row view the adapter builds, not through the ListView's item-click
        // path. Idling the paused main looper lets the confirm dialog that click opens be shown
        // before getLatestDialog reads it.
        list.getAdapter().getView(index, null, list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_toast_ok).performClick();

        // The toast follows the server's reply, so it is polled.
        String toast = waitFor(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("撤单成功,委托编号:" + orderNo, toast);
        // Returns TRUE only once rowWith gives -1, that is, after the page has reloaded its list
        // without the cancelled order.
        waitFor(() -> rowWith(list, orderNo) < 0 ? Boolean.TRUE : null);
    }

    @Test
    public void theQueryPageShowsTodaysOrdersAndDeals() throws Exception {
        logIn("310000001", "111111");
        String open = place(OptionsTradeLogin.buyOpen("10007003", "0.0001", 0, 1));
        // price kind 6 is a market-price order: it fills at once
        String filled = place(OptionsTradeLogin.buyOpen("10007002", "0", 6, 2));

        OptionsQueryActivity page = Robolectric.buildActivity(OptionsQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionsQueryActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_query);
        // Both orders must be listed before any status cell is read. Column 2 holds the status:
        // unfilled for the low-priced buy, fully filled for the market order.
        waitFor(() -> rowWith(list, open) >= 0 && rowWith(list, filled) >= 0 ? Boolean.TRUE : null);
        assertEquals("未成交", rows(list).get(rowWith(list, open))[2]);
        assertEquals("全部成交", rows(list).get(rowWith(list, filled))[2]);

        // rbtn_2 switches the page to deals. The wait checks the second header's text and a
        // non-empty adapter, so the rows read next are deal rows and not the orders left from the
        // earlier view.
        page.findViewById(R.id.rbtn_2).performClick();
        waitFor(() -> "成交价格".equals(header(page, 2)) && list.getAdapter().getCount() > 0 ? Boolean.TRUE : null);
        List<String[]> deals = rows(list);
        boolean found = false;
        for (String[] deal : deals) {
            // Column 3 is the quantity, and every deal row must have a non-zero one.
            assertFalse("only deals are listed", deal[3].equals("0"));
            if (deal[1].equals("买入开仓") && deal[3].equals("2")) {
                found = true;
                double price = Double.parseDouble(deal[2]);
                // Column 4 must equal price times quantity 2 times 10000. For example, a price of
                // 0.1 gives 0.1 × 2 × 10000 = 2000, compared within 0.01.
                assertEquals(price * 2 * 10000, Double.parseDouble(deal[4]), 0.01);
            }
        }
        assertTrue("the market order is among the deals", found);
    }

    @Test
    public void theFundsPageShowsTheAccountsFunds() throws Exception {
        logIn("310000002", "222222");
        MoneyInfoActivity page = Robolectric.buildActivity(MoneyInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MoneyInfoActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_money);
        // trade.txt: 期权客户乙 holds 80000.00 in cash and no positions
        waitFor(() -> "310000002".equals(value(list, "资金账号")) ? Boolean.TRUE : null);
        // The account number showing means the list has loaded. The figures are then found by
        // label, so their row order does not matter.
        assertEquals("80000.00", value(list, "资金余额"));
        assertEquals("80000.00", value(list, "可用资金"));
        assertEquals("80000.00", value(list, "权益"));
        assertEquals("0.00", value(list, "持仓市值"));
        assertEquals("0.00", value(list, "已用保证金"));
    }

    // ---------------------------------------------------------------- helpers

    /** The value shown beside a label on the funds page. */
    private static String value(ListView list, String label) {
        // Builds every row view afresh from the adapter and compares its label text. It returns
        // the value text of the first match, or null when no row has the label, which keeps the
        // account-number wait polling.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (label.equals(((TextView) row.findViewById(R.id.tv_label)).getText().toString())) {
                return ((TextView) row.findViewById(R.id.tv_value)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Replaced by each logIn and read by place, so a test's orders get their replies through that
     * test's own login.
     */
    private static OptionsTradeLogin.Replies replies;

    /** The options trade login as the login page sends it. */
    private static void logIn(String account, String password) throws Exception {
        // The inherited waitFor is handed in, so the login polls the same way the tests do.
        replies = OptionsTradeLogin.logIn(account, password, OptionsTradeJobsTest::waitFor);
    }

    private static String place(OrderBean bean) throws Exception {
        // The handler is set before sending so the order's reply reaches replies. The message from
        // take(213) must have what 100, and its obj, the order number, is returned. If the
        // assertion fails, its message shows obj.
        QlMobileApp.getInstance().mTradeqqNet.setHandler(replies);
        QlMobileApp.getInstance().mTradeqqNet.sendOrder(bean);
        Message placed = replies.take(213);
        assertEquals(String.valueOf(placed.obj), 100, placed.what);
        return (String) placed.obj;
    }

    private static String header(OptionsQueryActivity page, int column) {
        LinearLayout group = page.findViewById(R.id.ll_group);
        // column is 1-based: header(page, 2) reads child 1 of ll_group. A column past the last
        // child gives null instead of an index error, so a header row still being built keeps the
        // wait polling.
        return column - 1 < group.getChildCount() ? ((TextView) group.getChildAt(column - 1)).getText().toString() : null;
    }

    private static int rowWith(ListView list, String text) {
        // Scans every cell of every row, so an order number matches whichever column shows it. It
        // returns the first matching row, or -1 when no cell is equal.
        List<String[]> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            for (String cell : rows.get(i)) {
                if (text.equals(cell)) return i;
            }
        }
        return -1;
    }
}
