package com.sellalia.options.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.testing.BehindCheckApplication;

import net.dramenia.ConnectionManager;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.StandinServers;

/**
 * Options functions of the trade home against the trade stand-in (stubs/standin/server/trade.txt):
 * bank transfers, scheduled transfers, history by date and exercise.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionsMoreJobsTest {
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

    // ---------------------------------------------------------------- J8 银证转账

    @Test
    public void aBankToBrokerTransferMovesBothBalances() throws Exception {
        logIn("310000002", "222222");
        QQTransferActivity page = openTransfer();
        View in = pageView(page, 0);
        // trade.txt: 期权客户乙 banks with 建设银行
        waitFor(() -> "建设银行".equals(text(in, R.id.txt_bank_name)) ? Boolean.TRUE : null);
        double bank = bankBalance(in);
        page.findViewById(R.id.tv_tab_out).performClick();
        View out = pageView(page, 1);
        assertEquals("转出到银行", text(out, R.id.btn_transfer_account));
        double cash = Double.parseDouble(waitFor(() -> text(out, R.id.txt_search_amount).isEmpty() ? null : text(out, R.id.txt_search_amount)));
        page.findViewById(R.id.tv_tab_in).performClick();

        transfer(in, "1000", "222222", "123456");
        waitFor(() -> dialogText() != null && dialogText().startsWith("转账成功") ? Boolean.TRUE : null);
        assertEquals(bank - 1000, bankBalance(in), 0.001);

        page.findViewById(R.id.tv_tab_out).performClick();
        String after = String.format(java.util.Locale.ROOT, "%.2f", cash + 1000);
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

        transfer(in, "1000", "999999", "123456");
        waitFor(() -> "资金密码错误".equals(dialogText()) ? Boolean.TRUE : null);
        assertEquals(bank, bankBalance(in), 0.001);
    }

    /** Asks for the bank balance and waits for a new figure. */
    private static double bankBalance(View in) throws Exception {
        ((TextView) in.findViewById(R.id.txt_search_amount)).setText("查询余额");
        in.findViewById(R.id.txt_search_amount).performClick();
        return Double.parseDouble(waitFor(() -> "查询余额".equals(text(in, R.id.txt_search_amount)) ? null : text(in, R.id.txt_search_amount)));
    }

    // ---------------------------------------------------------------- J9 预约转账

    @Test
    public void aScheduledTransferIsBookedAndListed() throws Exception {
        logIn("310000001", "111111");
        QQTransferActivity page = openTransfer();
        page.findViewById(R.id.tv_tab_advance).performClick();
        View adv = pageView(page, 2);
        waitFor(() -> "工商银行".equals(text(adv, R.id.txt_bank_name)) ? Boolean.TRUE : null);
        String date = text(adv, R.id.tv_entrustDate);
        assertEquals(8, date.length());

        ((EditText) adv.findViewById(R.id.etxt_transfer_amount)).setText("0");
        adv.findViewById(R.id.btn_transfer_account).performClick();
        assertEquals("请输入正确的转账金额", ShadowToast.getTextOfLatestToast());

        ((EditText) adv.findViewById(R.id.etxt_transfer_amount)).setText("2500");
        adv.findViewById(R.id.btn_transfer_account).performClick();
        waitFor(() -> dialogText() != null && dialogText().contains("预约成功") ? Boolean.TRUE : null);
        ListView list = adv.findViewById(R.id.lv_yyzz);
        List<String[]> rows = waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1 ? rows(list) : null);
        assertTrue(java.util.Arrays.asList(rows.get(0)).contains("2500.00"));
        assertTrue(java.util.Arrays.asList(rows.get(0)).contains(date));
    }

    // ---------------------------------------------------------------- J10 历史查询

    @Test
    public void historyForADateRangeListsThePastOrders() throws Exception {
        logIn("310000001", "111111");
        QueryHistoryOrderActivity page = Robolectric.buildActivity(QueryHistoryOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryHistoryOrderActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("历史委托", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        ListView list = page.findViewById(R.id.lv_result);
        // the default range, yesterday to today, holds the order of one day ago only
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);

        pickDate(page, R.id.tv_start, -10);
        page.findViewById(R.id.tv_query).performClick();
        List<String[]> rows = waitFor(() -> list.getAdapter().getCount() == 3 ? rows(list) : null);
        assertEquals("10007003", rows.get(0)[0]);
        assertEquals(dateBefore(9), rows.get(0)[1]);
    }

    @Test
    public void aRangeLongerThanSixtyDaysIsRefused() throws Exception {
        logIn("310000001", "111111");
        QueryHistoryOrderActivity page = Robolectric.buildActivity(QueryHistoryOrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QueryHistoryOrderActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_result);
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);

        pickDate(page, R.id.tv_start, -61);
        page.findViewById(R.id.tv_query).performClick();
        assertEquals("查询间隔时间不能超过60天", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    // ---------------------------------------------------------------- J5 行权

    @Test
    public void anExerciseRequestMovesThePosition() throws Exception {
        logIn("310000001", "111111");
        ExerciseActivity page = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_list);
        // trade.txt: 10 of 10007003 and 3 of 10007002 are held as 权利仓
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? Boolean.TRUE : null);
        int row = rowOf(list, "10007003");
        assertTrue(row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        TextView available = page.findViewById(R.id.tv_exercise_available);
        assertEquals("可用数量：" + availableOf(list, "10007003"), available.getText().toString());
        String before = availableOf(list, "10007003");

        ((EditText) page.findViewById(R.id.et_exercise_num)).setText("4");
        page.findViewById(R.id.btn_exercise).performClick();
        waitFor(() -> dialogText() != null && dialogText().startsWith("行权申报成功") ? Boolean.TRUE : null);
        waitFor(() -> String.valueOf(Integer.parseInt(before) - 4).equals(availableOf(list, "10007003")) ? Boolean.TRUE : null);
    }

    // ---------------------------------------------------------------- J6 组合持仓

    @Test
    public void aCombinationSplitLeavesTwoLegs() throws Exception {
        // the page prices the legs from the quote stand-in
        assertNotNull(ConnectionManager.getInstance().connectHq());
        waitFor(() -> QlMobileApp.getInstance().mHqNet.isConnected() ? Boolean.TRUE : null);
        logIn("310000001", "111111");
        GroupDepositActivity page = Robolectric.buildActivity(GroupDepositActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupDepositActivity.class)).setup().get();
        ListView list = page.findViewById(R.id.lv_query);
        // trade.txt: 2 of 认购牛市价差策略, 10007003 bought and 10007004 sold
        waitFor(() -> list.getAdapter().getCount() == 1 ? Boolean.TRUE : null);
        list.getAdapter().getView(0, null, list).performClick();
        View split = page.findViewById(R.id.btn_separatecombination);
        assertTrue(split.isEnabled());
        split.performClick();

        Dialog dialog = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.et_separate_num) != null ? d : null;
        });
        assertEquals("可拆分数量：2", ((TextView) dialog.findViewById(R.id.tv_separate_max)).getText().toString());
        ((EditText) dialog.findViewById(R.id.et_separate_num)).setText("3");
        dialog.findViewById(R.id.tv_separate_confirm).performClick();
        assertEquals("请输入正确的拆分数量", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_separate_num)).setText("2");
        dialog.findViewById(R.id.tv_separate_confirm).performClick();

        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("委托编号:") ? Boolean.TRUE : null);
        waitFor(() -> list.getAdapter().getCount() == 0 ? Boolean.TRUE : null);
        // both legs stay as plain positions, now free of the combination
        page.finish();
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class)).setup().get();
        ListView legs = exercise.findViewById(R.id.lv_list);
        waitFor(() -> legs.getAdapter() != null && rowOf(legs, "10007003") >= 0 ? Boolean.TRUE : null);
    }

    // ---------------------------------------------------------------- helpers

    private static QQTransferActivity openTransfer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        QQTransferActivity page = Robolectric.buildActivity(QQTransferActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private static View pageView(QQTransferActivity page, int index) {
        Fragment f = page.getSupportFragmentManager().getFragments().get(index);
        return f.getView();
    }

    private static void transfer(View in, String amount, String fundPwd, String bankPwd) {
        ((EditText) in.findViewById(R.id.etxt_transfer_amount)).setText(amount);
        ((EditText) in.findViewById(R.id.etxt_bank_pwd1)).setText(fundPwd);
        ((EditText) in.findViewById(R.id.etxt_custom_pwd2)).setText(bankPwd);
        in.findViewById(R.id.btn_transfer_account).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView msg = dialog.findViewById(R.id.tv_toast_message);
        return msg == null ? null : msg.getText().toString();
    }

    /** Opens the date picker of the label and picks the day `days` from today. */
    private static void pickDate(QueryHistoryOrderActivity page, int labelId, int days) {
        page.findViewById(labelId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) popup.getContentView().findViewById(R.id.dp_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        popup.getContentView().findViewById(R.id.tv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dateBefore(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return String.format(java.util.Locale.ROOT, "%1$tY%1$tm%1$td", c);
    }

    private static int rowOf(ListView list, String code) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(((OrderQueryInfo) list.getAdapter().getItem(i)).hydm)) return i;
        }
        return -1;
    }

    /** 可用数量 is the first configured column after the name (opt_协议行权持仓 c2). */
    private static String availableOf(ListView list, String code) {
        int i = rowOf(list, code);
        if (i < 0) return null;
        View row = list.getAdapter().getView(i, null, list);
        LinearLayout group = row.findViewById(R.id.ll_list_item_group);
        return ((TextView) group.getChildAt(0)).getText().toString();
    }

    /** name, then the value cells, of each row */
    private static List<String[]> rows(ListView list) {
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            LinearLayout group = row.findViewById(R.id.ll_group);
            String[] cells = new String[group.getChildCount() + 1];
            cells[0] = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
            for (int c = 0; c < group.getChildCount(); c++) {
                cells[c + 1] = ((TextView) group.getChildAt(c)).getText().toString();
            }
            rows.add(cells);
        }
        return rows;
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

    /** Replies arrive on the main looper from the network threads: idle it until the condition holds. */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null) return value;
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
