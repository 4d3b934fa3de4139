/*
 * Drives the stock buy and sell pages of the detail screen through the real trade session and
 * checks the results against that same session. Helpers open the detail page after login, reach
 * the order tab, and find the live OrderEntryFragment inside PositionFragmentFactory. Positions,
 * orders, deals and cash are read back by sending queries on the app's trade connection with a
 * recording handler, so the UI's claims are compared with what the server holds. Every wait goes
 * through waitFor with a supplier that returns null until its condition holds. The shadow forces
 * the new position layout so that the order tab contains these fragments.
 */
package com.sellalia.stock.activity;

import static com.sellalia.stock.activity.StockTradeTest.logIn;
import static com.sellalia.stock.activity.StockTradeTest.openStockLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.options.core.net.HqPacket;
import app.subject.OrderEntryFragment;
import app.subject.PositionFragmentFactory;
import callback.DataCallback;
import holding.HoldingStockRepository;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QlmobileConfig;
import com.sellalia.common.bean.HoldingStockResp;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.view.MessageDialog;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import net.dramenia.trade.TradeProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票买卖 (J11) on the detail page's 下单 tab with [sub] newPosition=1: the 买入 and 卖出 pages
 * (OrderEntryFragment) against the trade stand-in's stock side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class, shadows = StockOrderTest.NewPositionConfig.class,
        instrumentedPackages = "com.sellalia.common.app")
@LooperMode(LooperMode.Mode.PAUSED)
public class StockOrderTest extends StandinTest {

    /** qlmobile.cfg with [sub] newPosition=1: the detail page's 下单 tab is PositionFragmentFactory. */
    @Implements(QlmobileConfig.class)
    public static class NewPositionConfig {
        /**
         * Replaces QlmobileConfig.useNewPosition for every test in the class; the
         * instrumentedPackages setting is needed because Robolectric applies shadows only to
         * instrumented classes, and QlmobileConfig lives in com.sellalia.common.app.
         */
        @Implementation
        public boolean useNewPosition() {
            return true;
        }
    }

    /**
     * 行情 → 50ETF → 交易: the 买入 page loads the ETF's quote and the stand-in's 可买; a buy at the
     * upper limit passes the suitability pre-check, fills, and moves the cash and the position; the
     * account's deals, as queried, are stored on the device for the trend charts to mark; the
     * 资金持仓 tab's card shows the cash left.
     */
    @Test
    public void aBuyFromTheDetailPageMovesFundsAndPosition() throws Exception {
        SubMainActivity page = openDetailPage("320000001", "111111");
        // Cash and the held quantity are captured before any order so the later checks can be
        // stated as differences from them.
        double cashBefore = availableCash();
        int heldBefore = quantity(query(TradeProtocol.SUB_GP_POSITIONS), "510050");
        OrderEntryFragment buy = buyPage(page);
        View v = buy.getView();
        assertEquals("510050 华夏上证50ETF", ((EditText) v.findViewById(R.id.tv_contract)).getText().toString());
        assertEquals("买入", ((TextView) v.findViewById(R.id.btn_sub_mr)).getText().toString());

        // Tapping tv_sub_zt fills the price field with the limit price; that text is kept as the
        // order price for the dialog and the 可买 check.
        v.findViewById(R.id.tv_sub_zt).performClick();
        String limit = ((EditText) v.findViewById(R.id.tv_sub_ztdtjia)).getText().toString();
        // 可买 again, by the stand-in's funds at that price, in lots of 100
        int canBuy = (int) (cashBefore / Double.parseDouble(limit) / 100) * 100;
        TextView tip = v.findViewById(R.id.tv_tip_num);
        waitFor(() -> ("可买" + canBuy + "股").equals(tip.getText().toString()) ? true : null);
        ((EditText) v.findViewById(R.id.ed_sub_num)).setText("100");
        v.findViewById(R.id.btn_sub_mr).performClick();
        idle();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation lays out its lines as TextViews under the dialog's custom view; texts
        // joins them so each expected line can be searched for.
        String lines = texts(confirm.findViewById(android.R.id.custom));
        assertTrue(lines, lines.contains("标的代码：510050(华夏上证50ETF)"));
        assertTrue(lines, lines.contains("委托价格：" + limit));
        assertTrue(lines, lines.contains("委托数量：100"));
        assertTrue(lines, lines.contains("股东账号：A320000001"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        String placed = waitFor(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith("委托成功") ? t : null;
        });
        // The toast must carry a numeric order number, not just the success prefix the wait
        // accepted.
        assertTrue(placed, placed.matches("委托成功,委托编号:\\d+"));
        // the order filled at the market price: 100 more held, cash down by its amount
        assertEquals(heldBefore + 100, quantity(query(TradeProtocol.SUB_GP_POSITIONS), "510050"));
        HqPacket deals = query(TradeProtocol.SUB_GP_DEALS);
        deals.moveToRow(0);
        double dealPrice = Double.parseDouble(deals.getString(TradeProtocol.F_DEAL_PRICE));
        // A tolerance of 0.005 absorbs the rounding of prices and cash to two decimals.
        assertEquals(cashBefore - dealPrice * 100, availableCash(), 0.005);
        // the 资金持仓 tab's 人民币账户 card follows
        ((ViewGroup) page.findViewById(R.id.subIndicator)).getChildAt(2).performClick();
        idle();
        // Locale.ROOT keeps the decimal point a dot whatever the default locale, matching the
        // card's text.
        String left = String.format(java.util.Locale.ROOT, "%.2f", cashBefore - dealPrice * 100);
        waitFor(() -> {
            TextView cash = page.findViewById(R.id.tv_kyzj);
            return cash != null && left.equals(cash.getText().toString()) ? true : null;
        });
        // The first deal stored for the charts must be this buy: type 1, 100 shares and the same
        // price text as the queried deal.
        HoldingStockResp mark = storedDeals("510050").get(0);
        assertEquals(1, mark.hsTradeType);
        assertEquals(100, mark.hsCjl);
        assertEquals(deals.getString(TradeProtocol.F_DEAL_PRICE), mark.hsCbj);

        // the price type picker stays open while the phone turns: the page is rebuilt with it
        ((ViewGroup) page.findViewById(R.id.subIndicator)).getChildAt(0).performClick();
        idle();
        // Back on tab 0 the order page is rebuilt, so it is found again before its price type
        // picker is opened.
        waitFor(() -> orderPage(page)).getView().findViewById(R.id.re_price_type).performClick();
        idle();
        ActivityController<?> screen = controllerOf(page);
        screen.recreate();
        idle();
        // After recreate the picker must be found in the new activity's fragment manager, which
        // shows it was restored with the page; its cancel button then has to remove it.
        DialogFragment picker = (DialogFragment) ((SubMainActivity) screen.get()).getSupportFragmentManager()
                .findFragmentByTag("pickerView");
        picker.getView().findViewById(R.id.btnCancel).performClick();
        idle();
        assertNull(((SubMainActivity) screen.get()).getSupportFragmentManager().findFragmentByTag("pickerView"));
    }

    /** 卖出 more than the position holds is refused by the page against the stand-in's 可卖. */
    @Test
    public void aSaleOverTheHeldQuantityIsRefused() throws Exception {
        SubMainActivity page = openDetailPage("320000001", "111111");
        int held = quantity(query(TradeProtocol.SUB_GP_POSITIONS), "510050");
        tradeTab(page);
        // The buy page is kept only so the wait below can insist on a different fragment instance
        // that is not a buy page.
        OrderEntryFragment buy = waitFor(() -> orderPage(page));
        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.subIndicator);
        tabs.getChildAt(1).performClick();
        idle();
        OrderEntryFragment sell = waitFor(() -> {
            OrderEntryFragment f = orderPage(page);
            return f != buy && f != null && !f.isBuy ? f : null;
        });
        View v = sell.getView();
        TextView tip = v.findViewById(R.id.tv_tip_num);
        // Waiting for 可卖 to equal the queried holding makes sure the page has loaded the position
        // before the oversized quantity is entered.
        waitFor(() -> ("可卖" + held + "股").equals(tip.getText().toString()) ? true : null);
        assertEquals("卖出", ((TextView) v.findViewById(R.id.btn_sub_mr)).getText().toString());

        ((EditText) v.findViewById(R.id.ed_sub_num)).setText(String.valueOf(held + 100));
        v.findViewById(R.id.btn_sub_mr).performClick();
        idle();
        assertEquals("最大可卖超出范围", ShadowToast.getTextOfLatestToast());
        // The holding is queried again to show no sale went through.
        assertEquals(held, quantity(query(TradeProtocol.SUB_GP_POSITIONS), "510050"));
    }

    /**
     * 适当性: 50ETF (R2) is one level above the account's C1, so the stand-in's pre-check answers a
     * tip; the page shows it, and its 确定 places the order.
     */
    @Test
    public void aBuyAboveTheRiskLevelGoesOnAfterTheSuitabilityTip() throws Exception {
        // The second login account carries the lower risk level that triggers the suitability
        // answer.
        SubMainActivity page = openDetailPage("320000002", "222222");
        OrderEntryFragment buy = buyPage(page);
        View v = buy.getView();
        buy100(v);

        MessageDialog notice = notice(buy);
        assertEquals("您的风险承受能力等级为C1,低于华夏上证50ETF的风险等级R2,请确认是否继续委托。",
                ((TextView) notice.getView().findViewById(R.id.tv_message_content)).getText().toString());
        ViewGroup buttons = notice.getView().findViewById(R.id.layout_message_buttons);
        assertEquals("确定", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();

        String placed = waitFor(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith("委托成功") ? t : null;
        });
        HqPacket orders = query(TradeProtocol.SUB_GP_ORDERS);
        // Exactly one order for 510050 must exist, and its number must be the one the toast
        // reported.
        assertEquals(1, codes(orders, "510050").size());
        assertEquals(placed, "委托成功,委托编号:" + codes(orders, "510050").get(0));
    }

    /**
     * A code typed on the page's keyboard: 中芯国际 (科创板, R3) is two levels above the account's C1, so
     * the pre-check's answer is only a notice, and no order goes out.
     */
    @Test
    public void aBuyTwoLevelsAboveTheRiskLevelIsOnlyANotice() throws Exception {
        SubMainActivity page = openDetailPage("320000002", "222222");
        OrderEntryFragment buy = buyPage(page);
        View v = buy.getView();
        EditText contract = v.findViewById(R.id.tv_contract);
        waitFor(() -> "510050 华夏上证50ETF".equals(contract.getText().toString()) ? true : null);

        // The code is typed on the page's own keyboard, not set as text, so the page looks the
        // instrument up as a user's entry would.
        typeCode(page, contract, "688981");
        TextView tip = v.findViewById(R.id.tv_tip_num);
        // Both the new name and a fresh 可买 must show before buying, otherwise the order could go
        // out for the previous instrument.
        waitFor(() -> contract.getText().toString().startsWith("688981 中芯国际")
                && tip.getText().toString().startsWith("可买") ? true : null);
        buy100(v);

        MessageDialog notice = notice(buy);
        assertEquals("您的风险承受能力等级为C1,低于中芯国际的风险等级R3,不能买入。",
                ((TextView) notice.getView().findViewById(R.id.tv_message_content)).getText().toString());
        ((ViewGroup) notice.getView().findViewById(R.id.layout_message_buttons)).getChildAt(0).performClick();
        idle();
        assertEquals(0, codes(query(TradeProtocol.SUB_GP_ORDERS), "688981").size());
    }

    /** The code typed on the keyboard the contract field drops, after clearing it. */
    static void typeCode(SubMainActivity page, EditText contract, String code) {
        // A touch down on the contract field opens its keyboard as a popup window, which is then
        // taken from the application's latest popup.
        contract.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The field is cleared first so the typed digits replace the previous code instead of
        // appending to it.
        keys.findViewById(R.id.btn_clean).performClick();
        assertEquals("", contract.getText().toString());
        for (char c : code.toCharArray()) {
            // Each character maps to a key view with the id "btn_" plus that character, so a code
            // may only contain characters that have such a key.
            int id = page.getResources().getIdentifier("btn_" + c, "id", page.getPackageName());
            keys.findViewById(id).performClick();
        }
    }

    /** Logged in to the account, 行情 → 50ETF opens the detail page. */
    static SubMainActivity openDetailPage(String account, String password) throws Exception {
        // The session must be logged in before the main screen opens, so that the detail page and
        // the trade queries have an account.
        logIn(openStockLogin(), account, password);
        QLMainActivity main = open(QLMainActivity.class, null).get();
        tapQuoteGrid(main, "华夏上证50ETF");
        // The quote grid tap only records an intent; it is checked to target SubMainActivity and
        // then built explicitly.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());
        SubMainActivity page = open(SubMainActivity.class, next).get();
        // idle lets the page's posted start-up work run before the caller looks at it.
        idle();
        return page;
    }

    /** The page's 下单 tab: its 买入 page, once it shows 可买. */
    static OrderEntryFragment buyPage(SubMainActivity page) throws Exception {
        tradeTab(page);
        OrderEntryFragment buy = waitFor(() -> orderPage(page));
        TextView tip = buy.getView().findViewById(R.id.tv_tip_num);
        // The tip only turns to 可买 once the quote and the buyable amount have loaded, so callers
        // can enter an order right away.
        waitFor(() -> tip.getText().toString().startsWith("可买") ? true : null);
        return buy;
    }

    /** 100 in the quantity, 买入 and its confirmation. */
    static void buy100(View page) {
        ((EditText) page.findViewById(R.id.ed_sub_num)).setText("100");
        page.findViewById(R.id.btn_sub_mr).performClick();
        // idle lets the confirmation dialog appear before its positive button is pressed.
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The suitability pre-check's answer shown on the page. */
    private static MessageDialog notice(Fragment page) throws Exception {
        return waitFor(() -> {
            // The suitability answer is a dialog fragment tagged "retInfo" in the order page's
            // parent manager; it counts only once its view exists.
            Fragment f = page.getParentFragmentManager().findFragmentByTag("retInfo");
            return f != null && f.getView() != null ? (MessageDialog) f : null;
        });
    }

    /** The detail page's 下单 tab. */
    static void tradeTab(SubMainActivity page) throws Exception {
        ((RadioGroup) page.findViewById(R.id.rl_btm)).getChildAt(4).performClick();
        idle();
    }

    /**
     * Returns the first OrderEntryFragment with a view inside any PositionFragmentFactory, or
     * null, so it can serve directly as a waitFor supplier.
     */
    static OrderEntryFragment orderPage(SubMainActivity page) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof PositionFragmentFactory) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof OrderEntryFragment && c.getView() != null) {
                        return (OrderEntryFragment) c;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects the text of every TextView in the tree, each followed by a newline, depth first;
     * other leaf views add nothing.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** Today's deals of the code (market 1) as the device stores them for the charts. */
    public static List<HoldingStockResp> storedDeals(String code) throws Exception {
        StockInfo stock = new StockInfo();
        stock.market = 1;
        stock.zqdm = code;
        List<HoldingStockResp> found = new ArrayList<>();
        // The first poll starts a repository query and returns null; a later poll returns the list
        // once onSuccess has filled it. onError leaves it empty, so polling simply goes on.
        return waitFor(() -> {
            if (!found.isEmpty()) {
                return found;
            }
            HoldingStockRepository.getInstance().queryHoldingsType2(stock, new DataCallback<List<HoldingStockResp>>() {
                @Override
                public void onSuccess(List<HoldingStockResp> data) {
                    found.addAll(data);
                }

                @Override
                public void onError() {
                }
            });
            return null;
        });
    }

    /** The order numbers of today's orders of the code. */
    private static List<String> codes(HqPacket orders, String code) {
        // Gathers the order number of every row whose code matches; an empty list means no order
        // for that code.
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < orders.getRowCount(); i++) {
            orders.moveToRow(i);
            if (code.equals(orders.getString(TradeProtocol.F_GP_CODE))) {
                numbers.add(orders.getString(TradeProtocol.F_GP_ORDER_NO));
            }
        }
        return numbers;
    }

    /**
     * Returns the held quantity of the first row with the code, or 0 when the code is absent.
     */
    private static int quantity(HqPacket positions, String code) {
        for (int i = 0; i < positions.getRowCount(); i++) {
            positions.moveToRow(i);
            if (code.equals(positions.getString(TradeProtocol.F_GP_CODE))) {
                return positions.getInt(TradeProtocol.F_GP_HOLD);
            }
        }
        return 0;
    }

    // the stand-in's state, read over the logged-in trade session

    private static final List<Message> replies = new ArrayList<>();

    private static Handler recorder() {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg));
            }
        };
    }

    private static double availableCash() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        StockBaseBean bean = new StockBaseBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // Clearing before sending ensures the reply read below belongs to this query and not to an
        // earlier one.
        replies.clear();
        app.mTradegpNet.setHandler(recorder());
        app.mTradegpNet.sendPositionQuery(bean, 0);
        HqPacket funds = (HqPacket) waitFor(() -> replies.isEmpty() ? null : replies.get(0)).obj;
        funds.moveToRow(0);
        // The available cash is read from the first row of the reply.
        return Double.parseDouble(funds.getString(TradeProtocol.F_GP_AVAILABLE_CASH));
    }

    private static HqPacket query(int sub) throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        com.sellalia.common.bean.StockPos pos = new com.sellalia.common.bean.StockPos();
        pos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        pos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        pos.num = 50;
        replies.clear();
        app.mTradegpNet.setHandler(recorder());
        // Positions have their own request; every other sub code is sent as a query for today's
        // records.
        if (sub == TradeProtocol.SUB_GP_POSITIONS) {
            app.mTradegpNet.queryPosition(pos);
        } else {
            app.mTradegpNet.queryToday(pos, sub);
        }
        Object obj = waitFor(() -> replies.isEmpty() ? null : replies.get(0)).obj;
        // A reply with no packet fails here, not later with a cast or cursor error.
        assertNotNull(obj);
        return (HqPacket) obj;
    }
}
