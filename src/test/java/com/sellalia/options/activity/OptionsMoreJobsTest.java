/*
 * Exercises options pages reached from the trade home against the trade server: bank transfers and
 * scheduled transfers in QQTransferActivity, dated history queries, exercise, combination split
 * and the single-leg close. Most tests first log in with logIn. Then openFromTradeHome builds
 * TradeActivity, waits for its funds figure, taps the labelled grid cell or menu row through tap,
 * stops the home and builds the page that was started. Replies arrive asynchronously, so the
 * assertions poll with waitFor over view text, adapter counts, the latest toast or dialogText. The
 * servers load market_sz.txt so that one account holds a 深交所 combination, which the single-leg
 * close needs.
 */
package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.constant.ReminderManager;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForQQActivity;
import com.sellalia.utils.DateUtils;

import app.orderquery.row.OrderQueryRow;

import net.dramenia.ConnectionManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/**
 * Options functions of the trade home against the trade stand-in (stubs/standin/server/trade.txt):
 * bank transfers, scheduled transfers, exercise, combinations and the single-leg close, each reached
 * from the trade home once logged in; history by date from the trade home's 查询, or through the login
 * it asks for when logged out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionsMoreJobsTest extends StandinTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // market.txt and a 深交所 ETF, whose combinations close one leg (期权客户丙 holds one)
        servers = start("standin.market", "stubs/standin/server/market_sz.txt");
    }

    // ---------------------------------------------------------------- J8 银证转账

    @Test
    public void aBankToBrokerTransferMovesBothBalances() throws Exception {
        logIn("310000002", "222222");
        QQTransferActivity page = openTransfer();
        // Fragment 0 is the 转入 form, 1 the 转出 form and 2 the scheduled form, in the order the
        // page's fragment manager lists them.
        View in = pageView(page, 0);
        // trade.txt: 期权客户乙 banks with 建设银行
        waitFor(() -> "建设银行".equals(text(in, R.id.txt_bank_name)) ? Boolean.TRUE : null);
        // The starting bank balance, taken by a query so the deduction below can be checked.
        double bank = bankBalance(in);
        page.findViewById(R.id.tv_tab_out).performClick();
        View out = pageView(page, 1);
        assertEquals("转出到银行", text(out, R.id.btn_transfer_account));
        // The out form's amount stays empty until the account's cash has loaded, so it is polled
        // and then parsed.
        double cash = Double.parseDouble(waitFor(() -> text(out, R.id.txt_search_amount).isEmpty() ? null : text(out, R.id.txt_search_amount)));
        // Switches back to the in tab before the in form is filled.
        page.findViewById(R.id.tv_tab_in).performClick();

        // Moves 1000 from the bank into the account, with fund password 222222 and bank password
        // 123456.
        transfer(in, "1000", "222222", "123456");
        waitFor(() -> dialogText() != null && dialogText().startsWith("转账成功") ? Boolean.TRUE : null);
        // For example, a bank balance of 50000.00 before gives 49000.00 after; the 0.001 delta
        // absorbs double rounding from the parse.
        assertEquals(bank - 1000, bankBalance(in), 0.001);

        page.findViewById(R.id.tv_tab_out).performClick();
        // Locale.ROOT keeps a dot as the decimal separator, so cash of 8000.0 becomes "9000.00",
        // matching the form's two-decimal text.
        String after = String.format(java.util.Locale.ROOT, "%.2f", cash + 1000);
        // The cash figure refreshes asynchronously, so the text is polled until it shows the exact
        // value.
        waitFor(() -> after.equals(text(out, R.id.txt_search_amount)) ? Boolean.TRUE : null);
    }

    @Test
    public void aWrongFundPasswordIsRefused() throws Exception {
        logIn("310000002", "222222");
        QQTransferActivity page = openTransfer();
        View in = pageView(page, 0);
        waitFor(() -> "建设银行".equals(text(in, R.id.txt_bank_name)) ? Boolean.TRUE : null);
        // 建设银行 asks for the funds password and the bank's
        assertEquals("资金密码", text(in, R.id.txt_bank_pwd_text1));
        assertEquals("银行资金密码", text(in, R.id.txt_custom_pwd_text2));
        double bank = bankBalance(in);

        // 999999 is not the fund password; the bank password is the same as in the successful
        // transfer.
        transfer(in, "1000", "999999", "123456");
        waitFor(() -> "资金密码错误".equals(dialogText()) ? Boolean.TRUE : null);
        // A refused transfer leaves the bank balance as it was.
        assertEquals(bank, bankBalance(in), 0.001);
    }

    /** Asks for the bank balance and waits for a new figure. */
    private static double bankBalance(View in) throws Exception {
        ((TextView) in.findViewById(R.id.txt_search_amount)).setText("查询余额");
        // The label was reset to the placeholder just above, so the wait returns only on a fresh
        // figure, never on one already shown.
        in.findViewById(R.id.txt_search_amount).performClick();
        // The figure is parsed as a double, so a non-numeric reply would make the test throw.
        return Double.parseDouble(waitFor(() -> "查询余额".equals(text(in, R.id.txt_search_amount)) ? null : text(in, R.id.txt_search_amount)));
    }

    // ---------------------------------------------------------------- J9 预约转账

    @Test
    public void aScheduledTransferIsBookedAndListed() throws Exception {
        logIn("310000001", "111111");
        QQTransferActivity page = openTransfer();
        page.findViewById(R.id.tv_tab_advance).performClick();
        View adv = pageView(page, 2);
        // The bank name arriving shows that the scheduled form has loaded the account.
        waitFor(() -> "工商银行".equals(text(adv, R.id.txt_bank_name)) ? Boolean.TRUE : null);
        // The default entrust date, eight characters long, must also appear in the booked row.
        String date = text(adv, R.id.tv_entrustDate);
        assertEquals(8, date.length());

        ((EditText) adv.findViewById(R.id.etxt_transfer_amount)).setText("0");
        adv.findViewById(R.id.btn_transfer_account).performClick();
        // A zero amount is refused at once by a toast, so no wait is needed.
        assertEquals("请输入正确的转账金额", ShadowToast.getTextOfLatestToast());

        ((EditText) adv.findViewById(R.id.etxt_transfer_amount)).setText("2500");
        adv.findViewById(R.id.btn_transfer_account).performClick();
        // A booking is confirmed by a dialog whose message contains 预约成功.
        waitFor(() -> dialogText() != null && dialogText().contains("预约成功") ? Boolean.TRUE : null);
        ListView list = adv.findViewById(R.id.lv_yyzz);
        // The list becomes visible once it is reloaded with the single booking, and only then are
        // its rows read.
        List<String[]> rows = waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1 ? rows(list) : null);
        // The booked amount is listed with two decimals: 2500 shows as 2500.00.
        assertTrue(java.util.Arrays.asList(rows.get(0)).contains("2500.00"));
        assertTrue(java.util.Arrays.asList(rows.get(0)).contains(date));
    }

    // ---------------------------------------------------------------- J10 历史查询

    @Test
    public void historyForADateRangeListsThePastOrdersAndDeals() throws Exception {
        logIn("310000001", "111111");
        OptionsQueryActivity query = openFromTradeHome("查询", OptionsQueryActivity.class).get();
        // openHistory clicks tv_history_order and builds the OptionsQueryManageActivity it starts.
        OptionsQueryManageActivity page = openHistory(query, R.id.tv_history_order);
        assertEquals("历史委托", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        ListView list = page.findViewById(R.id.lv_result);
        // the default range, yesterday to today, holds the order of one day ago only
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);

        // Moving the start ten days back covers the orders of 9, 4 and 1 days ago, so three rows
        // are expected.
        pickDate(page, R.id.tv_start, -10);
        page.findViewById(R.id.tv_query).performClick();
        List<String[]> rows = waitFor(() -> list.getAdapter().getCount() == 3 ? rows(list) : null);
        // The oldest order comes first: contract 10007003, dated nine days ago in dateBefore's
        // format.
        assertEquals("10007003", rows.get(0)[0]);
        assertEquals(dateBefore(9), rows.get(0)[1]);
        // The order page is finished before the deals page is opened from the same query page.
        page.finish();

        // bank.txt: the orders of 9 and 4 days ago were dealt, the one of a day ago cancelled
        OptionsQueryManageActivity deals = openHistory(query, R.id.tv_history_deal);
        assertEquals("历史成交", ((TextView) deals.findViewById(R.id.tv_title)).getText().toString());
        ListView dealList = deals.findViewById(R.id.lv_result);
        // Over the same ten days, only the two dealt orders are listed.
        pickDate(deals, R.id.tv_start, -10);
        deals.findViewById(R.id.tv_query).performClick();
        waitFor(() -> dealList.getAdapter().getCount() == 2 ? Boolean.TRUE : null);
        // Moving the end to five days ago drops the deal of 4 days ago: the range from day -10 to
        // day -5 keeps only the one of day -9.
        pickDate(deals, R.id.tv_end, -5);
        deals.findViewById(R.id.tv_query).performClick();
        rows = waitFor(() -> dealList.getAdapter().getCount() == 1 ? rows(dealList) : null);
        assertEquals("10007003", rows.get(0)[0]);
        assertEquals(dateBefore(9), rows.get(0)[1]);
    }

    @Test
    public void aLoginStartedFromTheQueryPageEndsOnTheHistoryPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        OptionsQueryActivity query = Robolectric.buildActivity(OptionsQueryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OptionsQueryActivity.class)).setup().get();
        // When logged out, the history entry starts LoginForQQActivity instead of a history page.
        query.findViewById(R.id.tv_history_deal).performClick();
        Intent toLogin = shadowOf(query).getNextStartedActivity();
        assertEquals(LoginForQQActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginForQQActivity dispatcher = Robolectric.buildActivity(LoginForQQActivity.class, toLogin).setup().get();
        // The dispatcher starts the broker login for a result, carrying from_which_page 7; the
        // checks below show that this login ends on QueryHistoryOrderActivity.
        Intent toBroker = shadowOf(dispatcher).getNextStartedActivityForResult().intent;
        assertEquals(7, toBroker.getIntExtra("from_which_page", -1));
        QlMoNiLoginForQQActivity login = Robolectric.buildActivity(QlMoNiLoginForQQActivity.class, toBroker).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("310000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login_trade).performClick();

        // the stand-in's account hint comes first; its button goes on
        View hint = waitFor(() -> {
            // The hint is a fragment tagged accounthint, and its view is polled until the login
            // reply has shown it.
            Fragment f = login.getSupportFragmentManager().findFragmentByTag("accounthint");
            return f == null ? null : f.getView();
        });
        ((LinearLayout) hint.findViewById(R.id.layout_message_buttons)).getChildAt(0).performClick();
        // The history page starts only after the login completes, so its start is polled.
        Intent next = waitFor(() -> shadowOf(login).getNextStartedActivity());
        assertEquals(QueryHistoryOrderActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(QlMobileApp.getInstance().isTradeLogin);
    }

    @Test
    public void aRangeLongerThanSixtyDaysIsRefused() throws Exception {
        logIn("310000001", "111111");
        // Built directly while logged in, the page queries its default range at once and finds the
        // one order from a day ago.
        QueryHistoryOrderActivity page = Robolectric.buildActivity(QueryHistoryOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryHistoryOrderActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_result);
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);

        // A start 61 days back makes the interval longer than 60 days.
        pickDate(page, R.id.tv_start, -61);
        page.findViewById(R.id.tv_query).performClick();
        assertEquals("查询间隔时间不能超过60天", ShadowToast.getTextOfLatestToast());
        // The refused query sends no request, so the list keeps its single row.
        assertEquals(1, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- J5 行权

    @Test
    public void anExerciseRequestMovesThePosition() throws Exception {
        logIn("310000001", "111111");
        ExerciseActivity page = openFromTradeHome("行权", ExerciseActivity.class).get();
        ListView list = page.findViewById(R.id.lv_list);
        // trade.txt: 10 of 10007003 and 3 of 10007002 are held as 权利仓
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? Boolean.TRUE : null);
        // not the first row, which the list selects by itself
        int row = rowOf(list, "10007002");
        // The list selects row 0 by itself, so a row above 0 proves that the click changes the
        // choice.
        assertTrue(row > 0);
        // getView builds the row view that is passed along with the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TextView available = page.findViewById(R.id.tv_exercise_available);
        // The label repeats the chosen row's first configured column, the value availableOf reads.
        assertEquals("可用数量：" + availableOf(list, "10007002"), available.getText().toString());
        String before = availableOf(list, "10007002");

        ((EditText) page.findViewById(R.id.et_exercise_num)).setText("99999999999");
        // The eleven-digit quantity set above is larger than the held count and than the int
        // range, and it is refused by a toast without a request.
        page.findViewById(R.id.btn_exercise).performClick();
        assertEquals("请输入正确的行权数量", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.et_exercise_num)).setText("1");
        page.findViewById(R.id.btn_exercise).performClick();
        waitFor(() -> dialogText() != null && dialogText().startsWith("行权申报成功") ? Boolean.TRUE : null);
        // Worked case: 3 available before gives "2" after one is exercised; the list reloads
        // asynchronously, so it is polled.
        waitFor(() -> String.valueOf(Integer.parseInt(before) - 1).equals(availableOf(list, "10007002")) ? Boolean.TRUE : null);
        // the reloaded list keeps the chosen contract for the next exercise
        assertTrue(((TextView) page.findViewById(R.id.tv_exercise_contract)).getText().toString().endsWith("10007002"));
    }

    // ---------------------------------------------------------------- J6 组合持仓

    @Test
    public void aCombinationSplitLeavesTwoLegs() throws Exception {
        // the page prices the legs from the quote stand-in
        assertNotNull(ConnectionManager.getInstance().connectHq());
        // The quote connection has to be up before the page opens, so the legs can be priced.
        waitFor(() -> QlMobileApp.getInstance().mHqNet.isConnected() ? Boolean.TRUE : null);
        logIn("310000001", "111111");
        GroupDepositActivity page = openFromTradeHome("组合申报", GroupDepositActivity.class).get();
        ListView list = page.findViewById(R.id.lv_query);
        // trade.txt: 2 of 认购牛市价差策略, 10007003 bought and 10007004 sold
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);
        // the trade home's 组合策略到期 reminder comes from these rows, 2 to 5 days before the legs expire
        GroupPositionInfo combo = (GroupPositionInfo) list.getAdapter().getItem(0);
        // daysFromToday takes dqDate as text, and the bound of 0 to 70 days only checks that the
        // expiry is a plausible near date.
        int days = DateUtils.daysFromToday(String.valueOf(combo.dqDate));
        assertTrue("expiry " + combo.dqDate, days >= 0 && days < 70);
        boolean reminded = false;
        // The combination's reminder is the item whose label starts with its name followed by '('.
        for (ItemInfo item : ReminderManager.getInstance(null).buildMyReminderItems(true)) {
            reminded |= item.label.startsWith(combo.comboName + "(");
        }
        // The reminder must be present exactly when the expiry is 2 to 5 days away, and absent
        // otherwise.
        assertEquals(days >= 2 && days <= 5, reminded);
        // Clicking the row view built by getView selects the combination and sets which action
        // buttons are enabled.
        list.getAdapter().getView(0, null, list).performClick();
        View split = page.findViewById(R.id.btn_separatecombination);
        assertTrue(split.isEnabled());
        assertFalse("上交所 combinations close no single leg", page.findViewById(R.id.btn_singleping).isEnabled());
        split.performClick();

        // The split dialog is the latest showing dialog that has et_separate_num; it is polled
        // because it opens after the click.
        Dialog dialog = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_separate_num) != null ? d : null;
        });
        assertEquals("可拆分数量：2", ((TextView) dialog.findViewById(R.id.tv_separate_max)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_separate_num)).setText("3");
        // 3 is more than the 2 that can be split, so it is refused by a toast.
        dialog.findViewById(R.id.tv_separate_confirm).performClick();
        assertEquals("请输入正确的拆分数量", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_separate_num)).setText("2");
        dialog.findViewById(R.id.tv_separate_confirm).performClick();

        // An accepted split reports its order number in a toast starting with 委托编号:.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("委托编号:") ? Boolean.TRUE : null);
        // With both lots split, the combinations list ends up empty.
        waitFor(() -> list.getAdapter().getCount() == 0 ? Boolean.TRUE : null);
        // both legs stay as plain positions, now free of the combination
        page.finish();
        // The freed legs show as plain positions on the exercise page, where the bought leg
        // 10007003 is looked for.
        ExerciseActivity exercise = openFromTradeHome("行权", ExerciseActivity.class).get();
        ListView legs = exercise.findViewById(R.id.lv_list);
        waitFor(() -> legs.getAdapter() != null && rowOf(legs, "10007003") >= 0 ? Boolean.TRUE : null);
    }

    // ---------------------------------------------------------------- J7 单腿平仓

    @Test
    public void aSingleLegCloseBuysBackTheSoldLegOutOfItsCombination() throws Exception {
        // the order page prices the leg from the quote stand-in
        assertNotNull(ConnectionManager.getInstance().connectHq());
        waitFor(() -> QlMobileApp.getInstance().mHqNet.isConnected() ? Boolean.TRUE : null);
        logIn("310000003", "333333");
        // The controller is kept so the page can be paused and stopped once the order page starts.
        ActivityController<GroupDepositActivity> combos = openFromTradeHome("组合申报", GroupDepositActivity.class);
        GroupDepositActivity page = combos.get();
        ListView list = page.findViewById(R.id.lv_query);
        // trade.txt: 4 of 认购牛市价差策略 on 深交所, 90000003 bought and 90000004 sold; 6 of 90000004 held
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);
        list.getAdapter().getView(0, null, list).performClick();
        View single = page.findViewById(R.id.btn_singleping);
        // The button is enabled for this 深交所 combination, unlike the 上交所 one in the split test.
        assertTrue("深交所 combinations close one leg", single.isEnabled());
        single.performClick();

        // the sold leg is the one offered: the page opens on it at once
        Intent next = waitFor(() -> shadowOf(page).getNextStartedActivity());
        assertEquals(SingleOrderActivity.class.getName(), next.getComponent().getClassName());
        // The combinations page goes through pause and stop, as it would behind the order page.
        combos.pause().stop();
        SingleOrderActivity order = Robolectric.buildActivity(SingleOrderActivity.class, next).setup().get();
        // The order form's fields are looked up from the window's decor view.
        View form = order.getWindow().getDecorView();
        assertEquals("90000004", text(form, R.id.tv_contract));
        // The quantity starts at the combination's 4 lots.
        assertEquals("the combination's quantity", "4", text(form, R.id.et_hand));
        // Polled until the current price shows a digit, which means the quote has arrived.
        waitFor(() -> text(form, R.id.tv_price_now).matches(".*[0-9].*") ? Boolean.TRUE : null);

        ((EditText) form.findViewById(R.id.et_hand)).setText("5");
        // The quantity of 5 set above is more than the 4 that can be bought back, so it is refused
        // by a toast.
        form.findViewById(R.id.line_buyping).performClick();
        assertEquals("委托数量不可超过可报数量", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.et_hand)).setText("3");
        form.findViewById(R.id.line_buyping).performClick();
        // A confirmation AlertDialog comes first, and its positive button sends the order.
        AlertDialog confirm = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        });
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The sent notice is the showing dialog whose tv_toast_title reads 委托已发送.
        Dialog sent = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView title = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_toast_title);
            return title != null && "委托已发送".equals(title.getText().toString()) ? d : null;
        });
        sent.findViewById(R.id.btn_toast_ok).performClick();
        // Confirming that notice finishes the order page.
        assertTrue(order.isFinishing());

        // 3 bought back: 3 of 90000004 left, 1 of them still in the combination
        OptionsOpenActivity held = openFromTradeHome("持仓", OptionsOpenActivity.class).get();
        ListView positions = held.findViewById(R.id.lv_query);
        // The first row whose first value is 义务仓 is taken, and values.get(1) holds its quantity.
        OrderQueryRow sold = waitFor(() -> {
            for (int i = 0; positions.getAdapter() != null && i < positions.getAdapter().getCount(); i++) {
                OrderQueryRow row = (OrderQueryRow) positions.getAdapter().getItem(i);
                if ("义务仓".equals(row.values.get(0))) return row;
            }
            return null;
        });
        // 6 held minus the 3 bought back leaves 3.
        assertEquals("3", sold.values.get(1));
        GroupDepositActivity again = openFromTradeHome("组合申报", GroupDepositActivity.class).get();
        ListView left = again.findViewById(R.id.lv_query);
        // The single combination row's kysl drops from 4 to 1 after 3 lots are closed.
        waitFor(() -> left.getAdapter().getCount() == 1
                && "1".equals(((GroupPositionInfo) left.getAdapter().getItem(0)).kysl) ? Boolean.TRUE : null);
    }

    // ---------------------------------------------------------------- helpers

    /** 转账 on the trade home's grid: the options account's 银证转账. */
    private static QQTransferActivity openTransfer() throws Exception {
        ActivityController<QQTransferActivity> page = openFromTradeHome("转账", QQTransferActivity.class);
        // The grid's 转账 entry opens the page with BankTrans_Stock set to true.
        assertTrue(page.getIntent().getBooleanExtra("BankTrans_Stock", false));
        return page.get();
    }

    /**
     * Once logged in: the trade home as the login opens it (TradeActivity, 期权), the account's funds
     * in; then the entry of this label on its function grid or in its menu rows, and the page it
     * starts, the home paused behind it.
     */
    private static <T extends Activity> ActivityController<T> openFromTradeHome(String label, Class<T> pageClass)
            throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class);
        intent.putExtra("trade_index", 0);
        ActivityController<TradeActivity> home = Robolectric.buildActivity(TradeActivity.class, intent).setup();
        View screen = home.get().getWindow().getDecorView();
        // tv_value3 shows a funds figure, and waiting for a digit there makes sure the home has
        // its account data before anything is tapped.
        waitFor(() -> text(screen, R.id.tv_value3).matches(".*[0-9].*") ? Boolean.TRUE : null);
        tap(screen, label);
        // The tap starts the page at once, so the intent is read without polling; a null intent
        // fails the test with the label named.
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        assertNotNull("the trade home's " + label + " opens no page", next);
        assertEquals(pageClass.getName(), next.getComponent().getClassName());
        // The home is paused and stopped so that the built page is the one in front.
        home.pause().stop();
        ActivityController<T> page = Robolectric.buildActivity(pageClass, next).setup();
        // Runs what the new page posted to the paused main looper, such as its first requests.
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Taps the trade home's entry of this label: a cell of the function grid's pages, or a menu row. */
    private static void tap(View home, String label) {
        // The grid pages are searched first, in pager order, and then the menu rows; a label
        // present in both is tapped in the grid.
        ViewPager pager = home.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        for (int p = 0; p < pager.getChildCount(); p++) {
            GridView grid = pager.getChildAt(p).findViewById(R.id.gv_menu);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Cells are built fresh by the adapter rather than taken from the drawn grid, so
                // cells on pages not yet laid out are found too.
                View cell = grid.getAdapter().getView(i, null, grid);
                if (label.equals(text(cell, R.id.tv_label))) {
                    grid.performItemClick(cell, i, i);
                    return;
                }
            }
        }
        LinearLayout rows = home.findViewById(R.id.ll_content);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (label.equals(text(rows.getChildAt(i), R.id.tv_name))) {
                rows.getChildAt(i).findViewById(R.id.rl_item).performClick();
                return;
            }
        }
        // Reached only when no grid cell or menu row carries the label.
        throw new AssertionError("the trade home has no " + label);
    }

    private static View pageView(QQTransferActivity page, int index) {
        // The tests rely on this order: 0 is the in form, 1 the out form and 2 the scheduled form.
        Fragment f = page.getSupportFragmentManager().getFragments().get(index);
        return f.getView();
    }

    private static void transfer(View in, String amount, String fundPwd, String bankPwd) {
        ((EditText) in.findViewById(R.id.etxt_transfer_amount)).setText(amount);
        ((EditText) in.findViewById(R.id.etxt_bank_pwd1)).setText(fundPwd);
        ((EditText) in.findViewById(R.id.etxt_custom_pwd2)).setText(bankPwd);
        // The click sends the request; the result arrives later as a dialog that dialogText reads.
        in.findViewById(R.id.btn_transfer_account).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when no dialog is showing or the dialog has no tv_toast_message, which keeps
     * waitFor polling.
     */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView msg = dialog.findViewById(R.id.tv_toast_message);
        return msg == null ? null : msg.getText().toString();
    }

    /** The query page's 历史委托 or 历史成交 entry and the history page it starts. */
    private static OptionsQueryManageActivity openHistory(OptionsQueryActivity query, int entryId) {
        query.findViewById(entryId).performClick();
        Intent next = shadowOf(query).getNextStartedActivity();
        assertEquals(OptionsQueryManageActivity.class.getName(), next.getComponent().getClassName());
        OptionsQueryManageActivity page = Robolectric.buildActivity(OptionsQueryManageActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** Opens the date picker of the label and picks the day `days` from today. */
    private static void pickDate(Activity page, int labelId, int days) {
        page.findViewById(labelId).performClick();
        // Idling lets the click show the popup before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        // Calendar months are zero-based, as DatePicker.updateDate expects, so the fields pass
        // straight through; from 2026-12-18, days -10 gives 2026-12-08.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) popup.getContentView().findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // tv_confirm applies the picked date to the label, and the idle lets that take effect.
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dateBefore(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        // Gives the year, the zero-padded month and the day, so 2026-12-09 becomes "20261209";
        // Locale.ROOT keeps the digits ASCII.
        return String.format(java.util.Locale.ROOT, "%1$tY%1$tm%1$td", c);
    }

    private static int rowOf(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched on hydm, and -1 is returned when no row matches.
            if (code.equals(((OrderQueryInfo) list.getAdapter().getItem(i)).hydm)) return i;
        }
        return -1;
    }

    /** 可用数量 is the first configured column after the name (opt_协议行权持仓 c2). */
    private static String availableOf(ListView list, String code) {
        int i = rowOf(list, code);
        // Null when the code is absent, which waitFor treats as not yet.
        if (i < 0) return null;
        View row = list.getAdapter().getView(i, null, list);
        LinearLayout group = row.findViewById(R.id.ll_list_item_group);
        // Child 0 of ll_list_item_group is the column just after the name.
        return ((TextView) group.getChildAt(0)).getText().toString();
    }

    /** The options trade login as the login page sends it. */
    private static void logIn(String account, String password) throws Exception {
        // Hands this class's waitFor to the login for its polling.
        OptionsTradeLogin.logIn(account, password, OptionsMoreJobsTest::waitFor);
    }
}
