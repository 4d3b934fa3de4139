package app.options.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.DialogUtils;

import net.dramenia.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


/**
 * Options trading after login against the trade stand-in (stubs/standin/server/trade.txt): the
 * trade home's funds, the order page's orders, its positions tab (close, reverse) and the
 * server's refusals.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionOrderJobsTest extends StandinTest {

    /** Each test starts from the accounts of trade.txt, at the fixed clock. */
    @Before
    public void freshServers() throws Exception {
        servers.stop();
        servers = start("standin.time", TUESDAY_1030);
    }

    @Test
    public void theTradeHomeShowsTheAccountsFunds() throws Exception {
        logIn("310000002", "222222");
        QLMainActivity main = open(QLMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QLMainActivity.class)).get();
        main.findViewById(R.id.rb_tab_trade).performClick();
        View home = waitFor(() -> {
            for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
                if (tab instanceof TradeFragment && tab.isVisible()) {
                    for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                        if (f instanceof TradeHomeFragment) return f.getView();
                    }
                }
            }
            return null;
        });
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
        assertEquals("0.00%", text(home, R.id.tv_value6));
    }

    @Test
    public void anOrderPlacedMovesFundsAndJoinsTodaysOrders() throws Exception {
        logIn("310000002", "222222");
        Activity home = openTradeHome();
        waitFor(() -> "80000.00".equals(text(home, R.id.tv_value3)) ? Boolean.TRUE : null);
        OptionOrderFragment page = openOrderPage(home);
        waitFor(() -> "可用资金:80000.00".equals(text(page, R.id.tv_zzc)) ? Boolean.TRUE : null);
        // no contract yet, so no quote: the price keyboard opens and a step of 涨停价 keeps the type
        page.getView().findViewById(R.id.tv_price).performClick();
        PopupWindow prices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        prices.getContentView().findViewById(R.id.btn_ztj).performClick();
        prices.getContentView().findViewById(R.id.iv_plus).performClick();
        assertEquals("涨停价", text(page, R.id.tv_price));
        // a typed price does not step below zero
        prices.getContentView().findViewById(R.id.btn_0).performClick();
        prices.getContentView().findViewById(R.id.iv_minus).performClick();
        assertEquals("0", text(page, R.id.tv_price));
        prices.getContentView().findViewById(R.id.iv_dismiss).performClick();
        chooseContract(page, "10007003");

        // a buy at the day's lowest price stays open and holds its amount back
        page.getView().findViewById(R.id.tv_price_down).performClick();
        String price = text(page, R.id.tv_price);
        setHands(page, 5);
        page.getView().findViewById(R.id.ll_order1).performClick();
        confirm();
        DialogUtils sent = waitFor(() -> dialogTitled("委托已发送"));
        String orderNo = ((TextView) sent.findViewById(R.id.tv_toast_message)).getText().toString()
                .replace("委托编号:", "");
        sent.findViewById(R.id.btn_toast_ok).performClick();

        String left = String.format(java.util.Locale.ROOT, "可用资金:%.2f",
                80000 - Double.parseDouble(price) * 5 * 10000);
        waitFor(() -> left.equals(text(page, R.id.tv_zzc)) ? Boolean.TRUE : null);

        // 委托 tab: today's orders
        ListView list = tab(page, 2).findViewById(R.id.lv_query);
        String[] row = waitFor(() -> rowWith(list, orderNo));
        assertEquals("买入开仓", row[1]);
        assertEquals("未成交", row[2]);
        assertEquals(price, row[3]);
        assertEquals("5", row[4]);
    }

    @Test
    public void aPositionIsClosedAndAnotherReversed() throws Exception {
        logIn("310000001", "111111");
        OptionOrderFragment page = openOrderPage(openTradeHome());
        ListView list = tab(page, 0).findViewById(R.id.listview);
        // trade.txt: 10007003 权利仓 10 (2 of them in a combination), 10007004 义务仓 5, 10007002 权利仓 3,
        // 10007001 备兑仓 1
        waitFor(() -> positions(list).size() == 4 ? Boolean.TRUE : null);

        // 平仓: the 3 of 10007002 sold at the counterparty's price
        positionMenu(page, list, "3", R.id.tv_close);
        confirm();
        waitFor(() -> "委托成功".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null);
        waitFor(() -> positions(list).size() == 3 && position(list, "3") == null ? Boolean.TRUE : null);

        // 反手: the 8 free of 10007003 sold to close, then as many sold to open
        ShadowToast.reset();
        positionMenu(page, list, "10", R.id.tv_reverse);
        confirm();
        waitFor(() -> "委托成功".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null);
        String[] opened = waitFor(() -> position(list, "8"));
        assertEquals("义务", opened[1]);
        String[] left = waitFor(() -> position(list, "2"));
        assertEquals("权利", left[1]);
        assertEquals(left[0], opened[0]);
    }

    @Test
    public void anOrderOverTheMaximumIsRefusedWithTheServersMessage() throws Exception {
        logIn("310000002", "222222");
        OptionOrderFragment page = openOrderPage(openTradeHome());
        chooseContract(page, "10007003");
        page.getView().findViewById(R.id.tv_price_down).performClick();
        // the most 80000.00 buys at that price, 10000 to a contract, as the page shows it from the server
        double price = Double.parseDouble(text(page, R.id.tv_price));
        long most = (long) Math.floor(80000 / (price * 10000) + 1e-9);
        waitFor(() -> ("买开:" + most).equals(text(page, R.id.tv_buy_num)) ? Boolean.TRUE : null);
        setHands(page, (int) most + 1);
        page.getView().findViewById(R.id.ll_order1).performClick();
        confirm();
        waitFor(() -> "可用资金不足,可用资金80000.00".equals(ShadowToast.getTextOfLatestToast()) ? Boolean.TRUE : null);
    }

    @Test
    public void theStandaloneOrderPageOpensOnTheContractChosenElsewhere() throws Exception {
        logIn("310000002", "222222");
        // what a tap on a T-quote cell stores before it opens the standalone order page
        ZxStockInfo chosen = new ZxStockInfo();
        chosen.market = (byte) 18;
        chosen.zqdm = "10007003";
        chosen.name = "50ETF购";
        chosen.priceTimes = (byte) 4;
        QlMobileApp.getInstance().spUtils.putString("hyinfo", new Gson().toJson(chosen));
        OrderActivity host = open(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)).get();
        OptionOrderFragment page = waitFor(() -> {
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof OptionOrderFragment && f.getView() != null) return (OptionOrderFragment) f;
            }
            return null;
        });
        assertEquals("10007003", text(page, R.id.tv_contract));
        // its quote and the most the funds buy at the counterparty's price
        waitFor(() -> text(page, R.id.tv_price_down).matches(".*[0-9].*") ? Boolean.TRUE : null);
        waitFor(() -> text(page, R.id.tv_buy_num).matches("买开:[1-9][0-9]*") ? Boolean.TRUE : null);
        waitFor(() -> "可用资金:80000.00".equals(text(page, R.id.tv_zzc)) ? Boolean.TRUE : null);
    }

    // ---------------------------------------------------------------- helpers

    /** The trade area as the login screens and the home grid open it once logged in. */
    private static Activity openTradeHome() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class);
        intent.putExtra("trade_index", 0);
        Activity page = open(TradeActivity.class, intent).get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** 下单 on the trade home's function grid. */
    private static OptionOrderFragment openOrderPage(Activity home) throws Exception {
        GridView grid = (GridView) home.findViewById(R.id.gv_menu);
        grid.performItemClick(grid, 1, 1);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(4, next.getIntExtra("sub_index", -1));
        SubMainActivity sub = open(SubMainActivity.class, next).get();
        return waitFor(() -> {
            for (Fragment f : sub.getSupportFragmentManager().getFragments()) {
                if (f instanceof OptionOrderFragment && f.getView() != null) return (OptionOrderFragment) f;
            }
            return null;
        });
    }

    /** The position held in that quantity picked on the positions tab, then an entry of its menu. */
    private static void positionMenu(OptionOrderFragment page, ListView list, String quantity, int entry)
            throws Exception {
        int index = positions(list).size() - 1;
        while (index >= 0 && !isQuantity(positions(list).get(index), quantity)) index--;
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        // the contract's quote in: the close price is known (until then the field shows the
        // previous contract's, so it is cleared first)
        ((TextView) page.getView().findViewById(R.id.tv_cPrice)).setText("");
        waitFor(() -> text(page, R.id.tv_cPrice).matches("[0-9.]+") ? Boolean.TRUE : null);
        list.getAdapter().getView(index, null, list).findViewById(R.id.iv_entrust).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(entry).performClick();
    }

    /** name, 权利/义务, then the value columns of each row on the positions tab */
    private static List<String[]> positions(ListView list) {
        return rowTexts(list, R.id.tv_filed1, R.id.tv_ccfx, R.id.tv_filed2, R.id.tv_filed3, R.id.tv_filed4);
    }

    /** the row holding that quantity */
    private static String[] position(ListView list, String quantity) {
        for (String[] row : positions(list)) {
            if (isQuantity(row, quantity)) return row;
        }
        return null;
    }

    private static boolean isQuantity(String[] row, String quantity) {
        return row[3].equals(quantity);
    }

    /** The contract typed on the code keyboard and picked from the matches. */
    private static void chooseContract(OptionOrderFragment page, String code) throws Exception {
        page.getView().findViewById(R.id.tv_contract).performClick();
        PopupWindow keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] digits = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
                R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (char c : code.toCharArray()) {
            keys.getContentView().findViewById(digits[c - '0']).performClick();
        }
        ListView matches = page.getView().findViewById(R.id.lv_code);
        waitFor(() -> matches.getAdapter().getCount() > 0 && matches.isShown() ? Boolean.TRUE : null);
        matches.performItemClick(matches, 0, 0);
        // the quote in: the day's limits are known
        waitFor(() -> text(page, R.id.tv_price_down).matches(".*[0-9].*") ? Boolean.TRUE : null);
    }

    /** The order page's tab (0 持仓, 1 撤单, 2 委托, 3 成交) brought up, and its view. */
    private static View tab(OptionOrderFragment page, int index) throws Exception {
        ((RadioButton) ((RadioGroup) page.getView().findViewById(R.id.rl_tab)).getChildAt(index)).performClick();
        return waitFor(() -> {
            for (Fragment f : page.getChildFragmentManager().getFragments()) {
                if (!f.isHidden() && f.getView() != null) return f.getView();
            }
            return null;
        });
    }

    private static void setHands(OptionOrderFragment page, int hands) {
        ((EditText) page.getView().findViewById(R.id.et_hand)).setText(String.valueOf(hands));
    }

    /** The risk reminder (near expiry, far out of the money) when there is one, then the order's confirmation. */
    private static void confirm() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        DialogUtils risk = dialogTitled("提醒");
        if (risk != null) {
            risk.findViewById(R.id.btn_toast_ok).performClick();
        }
        AlertDialog confirm = waitFor(() -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) return (AlertDialog) shown.get(i);
            }
            return null;
        });
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static DialogUtils dialogTitled(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof DialogUtils && d.isShowing()
                    && title.equals(((TextView) d.findViewById(R.id.tv_toast_title)).getText().toString())) {
                return (DialogUtils) d;
            }
        }
        return null;
    }

    private static String text(OptionOrderFragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** name, then the value cells, of the row holding the text */
    private static String[] rowWith(ListView list, String text) {
        for (String[] cells : rows(list)) {
            for (String cell : cells) {
                if (text.equals(cell)) return cells;
            }
        }
        return null;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The quote connection, then the options trade login as the login page sends it. */
    private static void logIn(String account, String password) throws Exception {
        assertNotNull(ConnectionManager.getInstance().connectHq());
        waitFor(() -> QlMobileApp.getInstance().mHqNet.isConnected() ? Boolean.TRUE : null);
        OptionsTradeLogin.logIn(account, password, OptionOrderJobsTest::waitFor);
    }
}
