/*
 * Covers stock trading against the test servers: login success and refusal, cancelling an open
 * order from the cancel list, a buy and a sale on the detail page's 下单 tab, a typed code's limits
 * and tab pages, and the stock login that 组合对冲 needs. openStockLogin reaches the login page
 * through LoginForGPActivity; logIn submits a form and returns the next started intent;
 * openStockHome builds the trade home from that intent. These helpers, and subjectPage, also serve
 * StockPositionsTest and StockRiskTest. send and the cancel test talk to mTradegpNet directly,
 * with the recorder Handler, so a test reads each raw reply Message instead of the UI's reaction
 * to it.
 */
package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.quote.fragment.MinuteFragment;
import app.quote.fragment.QuoteFragment;
import app.subject.SubjectFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.KLineView;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForGPActivity;
import com.sellalia.zhdc.ui.activity.ZhdcStructureZuHeActivity;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stock trading (股票交易): the login from the home grid's entry, a cancel from the stock trade home's
 * 撤单, a buy and a sale and a typed code's limits on the detail page's 下单 tab (SubjectFragment, [sub]
 * newPosition=0), and the stock login that 组合对冲 asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockTradeTest extends StandinTest {

    @Test
    public void loginAcceptedGoesOnToStockTrading() throws Exception {
        // openStockLogin first checks that the dispatcher forwarded from_which_page 14, so a
        // changed routing fails there before this title check.
        QlMoNiLoginForGPActivity login = openStockLogin();
        assertEquals("股票交易登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());

        // The accepted login's next intent is TradeActivity with trade_index 1. The app must also
        // hold the login flag, the account with its two gdzhList entries, and the account_gp
        // preference, and the login page must finish.
        Intent next = logIn(login, "320000001", "111111");
        assertEquals("com.sellalia.main.activity.TradeActivity", next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("trade_index", 0));
        QlMobileApp app = QlMobileApp.getInstance();
        assertTrue(app.isGpLogin);
        assertEquals("320000001", app.gpAccountInfo.mBasicInfo.ZJZH);
        assertEquals(2, app.gpAccountInfo.gdzhList.size());
        assertEquals("320000001", app.spUtils.getString("account_gp"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        // The fields are filled here rather than through logIn, because logIn waits for a started
        // activity and none comes after a refusal.
        QlMoNiLoginForGPActivity login = openStockLogin();
        ((EditText) login.findViewById(R.id.et_user)).setText("320000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("999999");
        login.findViewById(R.id.btn_login_trade).performClick();

        // The refusal's text is expected as a toast, while the page stays open and isGpLogin stays
        // false.
        assertEquals("登录失败:交易密码错误", waitFor(() -> ShadowToast.getTextOfLatestToast()));
        assertNull("the login page stays", shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(QlMobileApp.getInstance().isGpLogin);
    }

    @Test
    public void anOpenOrderIsCancelledFromTheCancelList() throws Exception {
        TradeActivity home = openStockHome("320000001", "111111");
        QlMobileApp app = QlMobileApp.getInstance();
        // a sale of 100 浦发银行 at the day's upper limit stays open
        String error = (String) send(sale("99.99"));
        Matcher range = Pattern.compile("\\(([0-9.]+)-([0-9.]+)\\)").matcher(error);
        assertTrue(error, range.find());
        Object placed = send(sale(range.group(2)));
        // On acceptance the reply's obj is a RecordSet; row 0 holds the new order's number under
        // D_ORDER_NO.
        RecordSet ack = (RecordSet) placed;
        ack.moveToRow(0);
        String orderNo = ack.getString(TradeProtocol.D_ORDER_NO);

        ListView menu = home.findViewById(R.id.listview);
        // The menu entry at position 2 opens the 撤单 list; its recorded intent is built into
        // StockWithdrawActivity below.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        Intent open = shadowOf(home).getNextStartedActivity();
        StockWithdrawActivity withdraw = Robolectric.buildActivity(StockWithdrawActivity.class, open).setup().get();
        assertEquals("撤单", ((TextView) withdraw.findViewById(R.id.tv_title)).getText().toString());
        ListView list = withdraw.findViewById(R.id.lv_query);
        waitFor(() -> list.getAdapter().getCount() > 0 ? true : null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("600000", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        LinearLayout cells = row.findViewById(R.id.ll_group);
        // The row's cells are read by position: child 6 is the order number, child 2 the quantity,
        // and child 0, clicked below, starts the cancel. A change to the row layout shifts these
        // indexes.
        assertEquals(orderNo, ((TextView) cells.getChildAt(6)).getText().toString());
        assertEquals("100", ((TextView) cells.getChildAt(2)).getText().toString());

        cells.getChildAt(0).performClick();
        // idle runs the posted work so the confirmation dialog exists before getLatestDialog reads
        // it. Its message must name the order number.
        idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_confirm_message)).getText().toString().contains(orderNo));
        confirm.findViewById(R.id.tv_confirm_ok).performClick();

        assertEquals("撤单成功,委托编号:" + orderNo, waitFor(() -> ShadowToast.getTextOfLatestToast()));
        TextView result = withdraw.findViewById(R.id.tv_result);
        // After the cancel the list reloads from the server; the empty text shows once no open
        // order remains.
        waitFor(() -> "暂无可撤委托".equals(result.getText().toString()) ? true : null);
        assertEquals(0, list.getAdapter().getCount());
        // the counter has it cancelled: a second cancel is refused
        OrderBean again = sale("0");
        // The recorder is installed and replies cleared before the call, so replies.get(0) is the
        // cancel's own reply. The refusal arrives with what 102 and a text ending in 不能撤单.
        app.mTradegpNet.setHandler(recorder());
        replies.clear();
        app.mTradegpNet.cancelOrder(again, orderNo);
        Message refused = waitFor(() -> replies.isEmpty() ? null : replies.get(0));
        assertEquals(102, refused.what);
        assertTrue((String) refused.obj, ((String) refused.obj).endsWith("不能撤单"));
    }

    /**
     * 行情 → 50ETF → 下单 (SubjectFragment): the stand-in's limits, book, 可买 and holdings, with no quote
     * request of the page's own after its reply; a version check on the connection is no order; a
     * buy at the upper limit and a sale of a held ETF each place one order, listed under 委托 and 成交.
     */
    @Test
    public void aBuyAndASaleFromTheOrderPage() throws Exception {
        SubMainActivity page = StockOrderTest.openDetailPage("320000001", "111111");
        StockOrderTest.tradeTab(page);
        SubjectFragment order = waitFor(() -> subjectPage(page));
        View v = order.getView();
        EditText num = v.findViewById(R.id.ed_sub_num);
        waitFor(() -> String.valueOf(num.getHint()).startsWith("可买:") ? true : null);
        // The upper-limit label must read 涨停： and a price with three decimals.
        String up = ((TextView) v.findViewById(R.id.tv_sub_zt)).getText().toString();
        assertTrue(up, up.matches("涨停：\\d+\\.\\d{3}"));
        // The quote book list must hold 11 rows.
        assertEquals(11, ((ListView) v.findViewById(R.id.lst_sub_Buy)).getAdapter().getCount());
        Fragment holdings = order.getParentFragmentManager().findFragmentById(R.id.fl_query);
        ListView held = holdings.getView().findViewById(R.id.lv_query);
        // The holdings list at fl_query must show three positions.
        waitFor(() -> held.getAdapter().getCount() == 3 ? true : null);
        // The sleep and idle give any further reply time to be handled; the same fragment must
        // still be at fl_query, since a replacement would mean the page asked for its query again.
        Thread.sleep(500);
        idle();
        assertSame("no reply asks for the page again", holdings, order.getParentFragmentManager().findFragmentById(R.id.fl_query));

        // requestVersion goes out with the recorder as handler, and the test waits for its reply.
        // No toast may follow, so a version reply is not taken as an order result.
        QlMobileApp.getInstance().mTradegpNet.setHandler(recorder());
        QlMobileApp.getInstance().mTradegpNet.requestVersion("20090514.01");
        waitFor(() -> replies.isEmpty() ? null : true);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Tapping the upper-limit label copies that price into the form; 300 units are then bought
        // at it through place.
        v.findViewById(R.id.tv_sub_zt).performClick();
        num.setText("300");
        assertTrue(place(v).matches("委托成功,委托编号:\\d+"));
        // btn_sub_maichu switches the form to selling, which the hint shows as 可卖. The sale of 100
        // goes out at the lower limit, which tv_sub_dt fills in.
        v.findViewById(R.id.btn_sub_maichu).performClick();
        waitFor(() -> String.valueOf(num.getHint()).startsWith("可卖:") ? true : null);
        v.findViewById(R.id.tv_sub_dt).performClick();
        num.setText("100");
        place(v);
        ((RadioGroup) v.findViewById(R.id.rl_tab)).getChildAt(2).performClick();
        idle();
        ListView orders = order.getParentFragmentManager().findFragmentById(R.id.fl_query).getView().findViewById(R.id.lv_query);
        waitFor(() -> orders.getAdapter().getCount() > 0 ? true : null);
        // Exactly two orders are listed, and the first item's text contains 510050.
        assertEquals(2, orders.getAdapter().getCount());
        assertTrue(orders.getAdapter().getItem(0) + "", ((String) orders.getAdapter().getItem(0)).contains("510050"));
        // both filled at once: 成交 lists them
        ((RadioGroup) v.findViewById(R.id.rl_tab)).getChildAt(3).performClick();
        idle();
        ListView deals = order.getParentFragmentManager().findFragmentById(R.id.fl_query).getView().findViewById(R.id.lv_query);
        waitFor(() -> deals.getAdapter().getCount() > 0 ? true : null);
        // Both orders filled at once, so 成交 lists exactly two deals.
        assertEquals(2, deals.getAdapter().getCount());
    }

    /**
     * A code typed on the 下单 tab: 涨停/跌停 fill that code's limits, though the detail page's own
     * 50ETF quote is still pushed (every 3 s) meanwhile.
     */
    @Test
    public void limitsOfATypedCodeFillThePrice() throws Exception {
        SubMainActivity page = StockOrderTest.openDetailPage("320000001", "111111");
        // The typed code is 601398, while the page itself stays on 50ETF.
        View v = typeIcbcOnTheOrderTab(page);
        TextView up = v.findViewById(R.id.tv_sub_zt);
        TextView down = v.findViewById(R.id.tv_sub_dt);
        // The lower-limit label ends with 跌停's colon until that code's limits arrive, so the wait
        // holds until a number follows it.
        waitFor(() -> !down.getText().toString().endsWith("：") ? true : null);
        // Sleeping 3.5 s spans at least one 3 s push of 50ETF's quote, so the checks below show
        // that the push leaves the typed code's limits in place.
        Thread.sleep(3500);
        idle();
        EditText price = v.findViewById(R.id.tv_sub_ztdtjia);
        down.performClick();
        // substring(3) drops the three-character prefix, so 跌停：4.06 becomes 4.06. Prices are
        // compared as doubles within 0.0001, since the field's text may not match the label's
        // format digit for digit.
        assertEquals(Double.parseDouble(down.getText().toString().substring(3)), Double.parseDouble(price.getText().toString()), 0.0001);
        up.performClick();
        assertEquals(Double.parseDouble(up.getText().toString().substring(3)), Double.parseDouble(price.getText().toString()), 0.0001);
        // a price of only "." is not stepped: the page says so
        price.setText(".");
        v.findViewById(R.id.ll_sub_jia).performClick();
        assertEquals("请输入购买数量！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * J08/J09: after 601398 is typed on 50ETF's 下单 tab, 报价 shows 工商银行's price as 走势 does,
     * 明细 its ticks (two decimals, about that price) and K线 its quote's two decimals.
     */
    @Test
    public void tabPagesFollowATypedCode() throws Exception {
        SubMainActivity page = StockOrderTest.openDetailPage("320000001", "111111");
        typeIcbcOnTheOrderTab(page);
        // rl_btm's children are the detail page's tabs, by position: 0 报价, 1 明细, 2 走势, 3 K线.
        RadioGroup tabs = page.findViewById(R.id.rl_btm);
        tabs.getChildAt(2).performClick();
        TextView now = page.findViewById(R.id.tv_nowPrice);
        // 走势's current price must show two decimals, and it becomes the reference for the other
        // tabs.
        waitFor(() -> now.getText().toString().matches("\\d+\\.\\d{2}") ? true : null);
        tabs.getChildAt(0).performClick();
        TextView quoted = tabPage(page, QuoteFragment.class).findViewById(R.id.tv_now);
        waitFor(() -> quoted.getText().toString().equals(now.getText().toString()) ? true : null);
        tabs.getChildAt(1).performClick();
        ListView ticks = tabPage(page, MinuteFragment.class).findViewById(R.id.lv_detail);
        // The lambda yields null until the tick list has rows. The last tick must show two
        // decimals and lie within 0.1 of 走势's price, so it belongs to 601398 rather than 50ETF.
        waitFor(() -> {
            if (ticks.getAdapter() == null || ticks.getAdapter().getCount() == 0) return null;
            View last = ticks.getAdapter().getView(ticks.getAdapter().getCount() - 1, null, ticks);
            String price = ((TextView) last.findViewById(R.id.tv_price)).getText().toString();
            return price.matches("\\d+\\.\\d{2}") && Math.abs(Double.parseDouble(price) - Double.parseDouble(now.getText().toString())) < 0.1 ? true : null;
        });
        tabs.getChildAt(3).performClick();
        KLineView kline = ((KLineFrameLayout) page.findViewById(R.id.klineView)).getKLineView();
        // K线 must switch to two price digits, as 601398's quote has.
        waitFor(() -> kline.priceDigits == 2 ? true : null);
    }

    /** On the page's 下单 tab, 601398 typed over 50ETF's code, once the form shows it: the tab's view. */
    private static View typeIcbcOnTheOrderTab(SubMainActivity page) throws Exception {
        // The form must first show 50ETF's code, so typing starts on a loaded form; the wait ends
        // once the field shows 601398 followed by a space and the name.
        StockOrderTest.tradeTab(page);
        View v = waitFor(() -> subjectPage(page)).getView();
        EditText contract = v.findViewById(R.id.tv_contract);
        waitFor(() -> contract.getText().toString().startsWith("510050") ? true : null);
        StockOrderTest.typeCode(page, contract, "601398");
        waitFor(() -> contract.getText().toString().startsWith("601398 ") ? true : null);
        return v;
    }

    /** The view of the detail page's tab of that type. */
    private static View tabPage(SubMainActivity page, Class<? extends Fragment> type) {
        // Fragments without a view are skipped, as a tab not yet shown has none. The first match's
        // view is returned, or null if there is none.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        return null;
    }

    /** Logged in to options, 组合对冲 asks only for the stock login, then opens its page. */
    @Test
    public void combinedHedgingOfAnOptionsUserAsksOnlyForTheStockLogin() throws Exception {
        // The options login is completed first, so 组合对冲 asks only for the stock login.
        QLMainActivity main = startToMain();
        OptionsTradeLogin.logIn("310000001", "111111", StandinTest::waitFor);
        tapGridEntry(main, "组合对冲");
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginForGPActivity.class.getName(), toLogin.getComponent().getClassName());
        // LoginForGPActivity forwards to QlMoNiLoginForGPActivity, whose recorded intent is built
        // here. After the stock login, the next intent must be the 组合对冲 page rather than
        // TradeActivity.
        LoginForGPActivity dispatcher = open(LoginForGPActivity.class, toLogin).get();
        QlMoNiLoginForGPActivity login = open(QlMoNiLoginForGPActivity.class, shadowOf(dispatcher).getNextStartedActivity()).get();
        Intent next = logIn(login, "320000001", "111111");
        assertEquals(ZhdcStructureZuHeActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The detail page's 下单 tab with [sub] newPosition=0. */
    static SubjectFragment subjectPage(SubMainActivity page) {
        // This returns null until the tab's fragment has a view, which lets callers pass it
        // straight to waitFor.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SubjectFragment && f.getView() != null) return (SubjectFragment) f;
        }
        return null;
    }

    /** 买入/卖出 and its confirmation; the toast of the order placed. */
    private static String place(View page) throws Exception {
        // Toasts are reset first, so the text returned is this order's result and not an earlier
        // toast. idle lets the confirmation dialog show before its positive button is pressed.
        ShadowToast.reset();
        page.findViewById(R.id.btn_sub_mr).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return waitFor(() -> ShadowToast.getTextOfLatestToast());
    }

    /**
     * Every Message the recorder handles is copied into this list. The copy is needed because a
     * Message is recycled once handleMessage returns.
     */
    private final List<Message> replies = new ArrayList<>();
    private Handler recorder;

    /**
     * The Handler is created on first use and then reused for the rest of the test. It runs on the
     * main looper.
     */
    private Handler recorder() {
        if (recorder == null) {
            recorder = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    replies.add(Message.obtain(msg));
                }
            };
        }
        return recorder;
    }

    /**
     * Builds a sale of 100 units of 600000 from the A320000001 account at the given price. It
     * reads the logged-in account's ZJZH and PassWord, so it only works after a stock login.
     */
    private static OrderBean sale(String price) {
        QlMobileApp app = QlMobileApp.getInstance();
        OrderBean bean = new OrderBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.market = 1;
        bean.gdzh = "A320000001";
        bean.hydm = "600000";
        bean.mmlb = 2;
        bean.wtPrice = price;
        bean.wtNum = 100;
        return bean;
    }

    /** An order straight to the trade session; the reply's obj (or the refusal's text). */
    private Object send(OrderBean bean) throws Exception {
        // replies is cleared and the recorder installed before each order, so the first reply
        // recorded is this order's.
        replies.clear();
        QlMobileApp.getInstance().mTradegpNet.setHandler(recorder());
        QlMobileApp.getInstance().mTradegpNet.placeOrder(bean, 0, "0");
        Message reply = waitFor(() -> replies.isEmpty() ? null : replies.get(0));
        return reply.obj;
    }

    /** From the launcher to the main screen, then 股票交易 as the home grid starts it (from_which_page 14). */
    static QlMoNiLoginForGPActivity openStockLogin() throws Exception {
        // Setting from_which_page to 14 reproduces how the home grid starts 股票交易. The dispatcher
        // must pass it on unchanged to the login page it starts.
        QLMainActivity main = startToMain();
        Intent toLogin = new Intent(main, LoginForGPActivity.class);
        toLogin.putExtra("from_which_page", 14);
        LoginForGPActivity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class, toLogin).setup().get();
        Intent broker = shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(QlMoNiLoginForGPActivity.class.getName(), broker.getComponent().getClassName());
        assertEquals(14, broker.getIntExtra("from_which_page", -1));
        return Robolectric.buildActivity(QlMoNiLoginForGPActivity.class, broker).setup().get();
    }

    /** 股票交易 → login → the stock trade home (TradeActivity, trade_index 1): the 股票查询 menu. */
    static TradeActivity openStockHome(String account, String password) throws Exception {
        // idle runs the trade home's posted work before callers read its menu.
        TradeActivity home = open(TradeActivity.class, logIn(openStockLogin(), account, password)).get();
        idle();
        return home;
    }

    /**
     * This fills and submits the login form, then waits for the activity the accepted login starts
     * and returns its intent. After a refusal no such intent ever comes.
     */
    static Intent logIn(QlMoNiLoginForGPActivity login, String user, String password) throws Exception {
        ((EditText) login.findViewById(R.id.et_user)).setText(user);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_login_trade).performClick();
        return waitFor(() -> shadowOf(login).getNextStartedActivity());
    }
}
