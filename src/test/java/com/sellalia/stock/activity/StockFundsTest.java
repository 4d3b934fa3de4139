/*
 * Walks from the stock trade home's menu into the positions page and checks it end to end.
 * openStockHome logs in and returns the menu activity. A click on menu row 1 only records an
 * intent, so the test builds StockOpenActivity from that intent itself. It then polls the list and
 * the funds card until the asynchronous answers arrive, and finally taps a row's sell action and
 * checks both the intent and the instrument saved for the next page.
 */
package com.sellalia.stock.activity;

import static com.sellalia.stock.activity.StockTradeTest.openStockHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 股票查询 menu (J14) to 资金股份 (J19): StockOpenActivity's positions of the stock account, and a row's 卖出. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockFundsTest extends StandinTest {

    /** 股票交易 → the stock trade home → 资金股份 (J19): the positions with their sale button, and the account's funds card. */
    @Test
    public void fundsAndSharesListThePositionsAndARowSells() throws Exception {
        TradeActivity query = openStockHome("320000001", "111111");
        ListView menu = query.findViewById(R.id.listview);
        // Inflates menu row 1 straight from the adapter with no convert view, so its label can be
        // read and the same view handed to performItemClick.
        View second = menu.getAdapter().getView(1, null, menu);
        assertEquals("资金股份", ((TextView) second.findViewById(R.id.tv_label)).getText().toString());
        menu.performItemClick(second, 1, 1);
        Intent open = shadowOf(query).getNextStartedActivity();
        assertEquals(StockOpenActivity.class.getName(), open.getComponent().getClassName());

        // Robolectric records started intents instead of launching them, so the recorded intent is
        // passed to buildActivity and setup drives it to resumed.
        StockOpenActivity page = Robolectric.buildActivity(StockOpenActivity.class, open).setup().get();
        assertEquals("股票持仓", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(3, ((ViewPager) page.findViewById(R.id.myPager)).getAdapter().getCount());
        ListView list = page.findViewById(R.id.lv_stock_grid);
        // The list fills asynchronously; the supplier returns null until the adapter has rows, so
        // the count below is read only once data exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? true : null);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("平安银行", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("500", ((TextView) row.findViewById(R.id.tv_use)).getText().toString());
        assertEquals("10.50", ((TextView) row.findViewById(R.id.tv_fdyk)).getText().toString());
        // the 人民币账户 card: the account's funds of trade.txt
        TextView total = page.findViewById(R.id.tv_zzc);
        waitFor(() -> "318653.00".equals(total.getText().toString()) ? true : null);
        assertEquals("300000.00", ((TextView) page.findViewById(R.id.tv_kyzj)).getText().toString());

        row.findViewById(R.id.ll_group).performClick();
        // The row is built again because the first view predates the click that changed its state;
        // the sell action is taken from the fresh view.
        row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.tv_stock_p_mc).performClick();
        Intent sell = shadowOf(page).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), sell.getComponent().getClassName());
        assertEquals(4, sell.getIntExtra("sub_index", -1));
        assertFalse(QlMobileApp.getInstance().isPurchase);
        // The sale clears isPurchase and stores the row's instrument under "hyinfo", code 000001
        // with market 2, for the opened page to read.
        String hyinfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        assertTrue(hyinfo, hyinfo.contains("\"zqdm\":\"000001\"") && hyinfo.contains("\"market\":2"));
    }
}
