package com.sellalia.common.constant;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.utils.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the option reminders (全部期权提醒) kept in the LitePal database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
public class ReminderManagerTest {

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
