package com.sellalia.common.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lczq.qqb.fz.R;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.OptionsTradeLogin;

import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * The option reminders kept in the LitePal database: from the app's start against the stand-ins
 * (the worker saves the quote server's 重要通告 for the trade home's 到期提醒), then their rules.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReminderManagerTest extends StandinTest {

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
        List<String> labels = waitFor(() -> {
            List<String> now = new ArrayList<>();
            for (ItemInfo item : ReminderManager.getInstance(null).buildMyReminderItems(true)) {
                now.add(item.label);
            }
            return !due || now.contains(line) ? now : null;
        });
        assertEquals(labels.toString(), due, labels.contains(line));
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
