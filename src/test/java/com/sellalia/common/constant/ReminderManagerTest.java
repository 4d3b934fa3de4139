package com.sellalia.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import app.options.ui.TradeHomeFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.testing.OptionsTradeLogin;

import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The option reminders kept in the LitePal database: from the app's start against the stand-ins
 * (the worker saves the quote server's 重要通告 for the trade home's 到期提醒 and 除权 lines; the
 * 重要通告 page lists all contracts'), then their rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReminderManagerTest extends StandinTest {

    /** As in a new process: the trade home's static query flags, which a paused trade home of an earlier test cleared. */
    @Before
    public void tradeHomeQueriesAsAtStart() {
        ReflectionHelpers.setStaticField(TradeHomeFragment.class, "positionQueryEnabled", true);
        ReflectionHelpers.setStaticField(TradeHomeFragment.class, "orderQueryEnabled", true);
    }

    @Test
    public void heldShanghaiContractsGetTheirExpiryReminderFromTheNotices() throws Exception {
        QLMainActivity main = startToMain();
        OptionsTradeLogin.logIn("310000001", "111111", StandinTest::waitFor);
        main.findViewById(R.id.rb_tab_trade).performClick();

        // the worker saves the stand-in's 重要通告 (29), which the trade home asks for
        Notice held = waitFor(() -> {
            List<Notice> rows = DataSupport.where("code = ? ", "10007003").find(Notice.class);
            return rows.isEmpty() ? null : rows.get(0);
        });
        assertTrue(held.getName(), held.getName().startsWith("50ETF购"));
        int days = DateUtils.daysBetween(held.getData(), DateUtils.getCurrentDate());
        String line = "您持有的" + held.getName() + "(10007003)将于" + held.getData() + "到期";
        // the trade home's positions (handed on as they come) get it within 5 days of expiry
        boolean due = days >= 0 && days <= 5;
        // and, from 50ETF's 权息 (its ex-dividend day, 6 days after the stand-in's 20261215), the 除权
        // line, and for the 备兑仓 of 10007001 the line to top up the covering ETF
        String exRights = "您持有的" + held.getName() + "将于20261221除权调整";
        String covered = "您持有的备兑合约" + DataSupport.where("code = ? ", "10007001").find(Notice.class).get(0).getName()
                + "将于20261221除权，请注意补足备兑证券";
        // all in the trade home's reminder dialog, shown once its positions and the stored notices are in
        Dialog dialog = waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.tv_comfirm) != null ? d : null;
        });
        List<String> labels = labels(dialog.findViewById(R.id.listview));
        assertTrue(labels.toString(), labels.contains(exRights) && labels.contains(covered));
        assertEquals(labels.toString(), due, labels.contains(line));
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((ItemInfo) list.getAdapter().getItem(i)).label);
        }
        return labels;
    }

    /** Also while the trade home, logged in, hands the same 重要通告 to the worker, which stores them again. */
    @Test
    public void importantNoticesListTheContractsOfEtfsGoingExDividend() throws Exception {
        QLMainActivity main = startToMain();
        OptionsTradeLogin.logIn("310000001", "111111", StandinTest::waitFor);
        main.findViewById(R.id.rb_tab_trade).performClick();
        main.findViewById(R.id.rb_tab_home).performClick();
        tapGridEntry(main, "重要通告");
        ImportantNoticeActivity page = open(ImportantNoticeActivity.class, shadowOf(main).getNextStartedActivity()).get();
        ListView list = page.findViewById(R.id.listview);
        // the stand-in flags every option of an ETF going ex-dividend within two weeks, and its 权息 gives the day
        List<String> labels = waitFor(() -> {
            List<String> now = labels(list);
            return now.contains("除权调整:") && now.stream().anyMatch(l -> l.startsWith("50ETF"))
                    && now.stream().anyMatch(l -> l.startsWith("300ETF")) ? now : null;
        });
        // the whole stored set once every reply is in, though the worker stored them again meanwhile
        Thread.sleep(1000);
        idle();
        List<String> stored = new ArrayList<>();
        for (ItemInfo item : ReminderManager.getInstance(null).buildReminderItems()) {
            stored.add(item.label);
        }
        assertEquals(stored, labels(list));
        for (String label : labels.subList(labels.indexOf("除权调整:") + 1, labels.size())) {
            if (label.endsWith(":")) break;
            assertTrue(label, label.matches(".*ETF[购沽]\\d+月\\d+将于20261221除权，合约将作调整"));
        }
    }

    @Test
    public void suspendedContractsAndExpiriesWithinTheirWindowAreListed() {
        ReminderManager manager = ReminderManager.getInstance(null);
        manager.initDatabase();
        Notice suspended = new Notice();
        suspended.setName("50ETF购12月2500");
        suspended.setCode("10007001");
        suspended.setTp(1);
        suspended.save();

        String today = DateUtils.getCurrentDate();
        manager.setTypeMenuList(Arrays.asList(
                menu((byte) 1, "510050", "50ETF", DateUtils.addDays(3, today, "yyyyMMdd")),
                menu((byte) 1, "510300", "300ETF", DateUtils.addDays(8, today, "yyyyMMdd")),
                menu((byte) 2, "159919", "300ETF深", DateUtils.addDays(8, today, "yyyyMMdd")),
                menu((byte) 2, "159915", "创业板ETF", DateUtils.addDays(11, today, "yyyyMMdd"))));

        List<String> labels = new ArrayList<>();
        for (ItemInfo item : manager.buildReminderItems()) {
            labels.add(item.label);
        }
        String month = today.substring(4, 6);
        assertEquals(Arrays.asList(
                "停牌提醒:",
                "50ETF购12月2500今日停牌",
                "到期提醒:",
                "50ETF(510050)" + month + "月合约将于" + DateUtils.addDays(3, today, "yyyyMMdd") + "到期",
                "300ETF深(159919)" + month + "月合约将于" + DateUtils.addDays(8, today, "yyyyMMdd") + "到期"), labels);
    }

    private static TypeTmenu menu(byte market, String code, String name, String date) {
        TypeTmenu menu = new TypeTmenu();
        menu.market = market;
        menu.code = code;
        menu.name = name;
        menu.date = Integer.parseInt(date);
        return menu;
    }
}
