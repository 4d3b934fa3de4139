/*
 * Drives the stock trade home's query menu into the positions list, then a position row's buy
 * action, checking each intent and the data shown. openStockHome from StockTradeTest logs in and
 * returns the query menu. The test taps the menu's first entry, builds the positions activity from
 * the captured intent, and waits for the server's positions to fill the list. It then expands the
 * first row and taps its buy button, which must route to the trade page with the row's code stored
 * for it.
 */
package com.sellalia.stock.activity;

import static com.sellalia.stock.activity.StockTradeTest.openStockHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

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

/** 股票交易 → the stock trade home's 股票查询 menu (J14) to 持仓 (J12): the positions of the stock account, and a row's 买入. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockPositionsTest extends StandinTest {

    @Test
    public void queryMenuOpensThePositionsAndARowBuys() throws Exception {
        // The account and password must be ones the test servers accept, or openStockHome keeps
        // waiting for an activity that never starts.
        TradeActivity query = openStockHome("320000001", "111111");
        ListView menu = query.findViewById(R.id.listview);
        // The menu holds three entries, and 持仓 must sit at index 0 for the click below to open the
        // positions.
        assertEquals(3, menu.getAdapter().getCount());
        View first = menu.getAdapter().getView(0, null, menu);
        assertEquals("持仓", ((TextView) first.findViewById(R.id.tv_label)).getText().toString());
        menu.performItemClick(first, 0, 0);
        // Under Robolectric the click starts nothing; the intent is only recorded, so the
        // positions activity is built by hand from it.
        Intent open = shadowOf(query).getNextStartedActivity();
        assertEquals(StockOpenActivityNew.class.getName(), open.getComponent().getClassName());
        assertEquals("tra_股票持仓", open.getStringExtra("query_type"));

        StockOpenActivityNew positions = Robolectric.buildActivity(StockOpenActivityNew.class, open).setup().get();
        assertEquals("持仓", ((TextView) positions.findViewById(R.id.tv_title)).getText().toString());
        ListView list = positions.findViewById(R.id.lv_stock_grid);
        // The list fills only after the positions reply arrives, so the lambda yields null until
        // the adapter exists and has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 ? true : null);
        // trade.txt: 浦发银行 1000, 平安银行 500, 50ETF 2000
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("浦发银行", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1000", ((TextView) row.findViewById(R.id.tv_use)).getText().toString());
        // The first row's tv_fdyk is compared as text, so both its value and its two-decimal
        // format must match.
        assertEquals("7.20", ((TextView) row.findViewById(R.id.tv_fdyk)).getText().toString());
        // the 持仓概况 card counts them
        assertEquals(3, QlMobileApp.getInstance().lstStock.size());

        // Clicking ll_group expands the row; the view is then built again from the adapter so the
        // visibility check sees the state after the click.
        row.findViewById(R.id.ll_group).performClick();
        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_show_stock).getVisibility());
        row.findViewById(R.id.tv_stock_p_mr).performClick();
        Intent buy = shadowOf(positions).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), buy.getComponent().getClassName());
        // The buy must open SubMainActivity at sub_index 4 and second_sub_index 0, set isPurchase,
        // and leave 600000 in the stored hyinfo for that page to read.
        assertEquals(4, buy.getIntExtra("sub_index", -1));
        assertEquals(0, buy.getIntExtra("second_sub_index", -1));
        assertTrue(QlMobileApp.getInstance().isPurchase);
        assertTrue(QlMobileApp.getInstance().spUtils.getString("hyinfo").contains("600000"));
    }
}
