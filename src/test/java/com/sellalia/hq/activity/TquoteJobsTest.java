/*
 * Runs five option T-quote tests through the app's own screens. Each test first calls
 * loginAndFirstUnderlying, which stores the main activity in the field main and returns the first
 * underlying; openChainFromQuoteTab and the screener test then start from that activity. The data
 * arrives asynchronously, so waitFor is given suppliers that return null until the screen or
 * fragment state is ready, and idleFor moves the paused looper past timed posts. The assertions
 * compare the fragments' StockInfo lists (buyStockInfos, sellStockInfos, leftStockInfos,
 * rightStockInfos) with the rows the screens draw. Because a ListView only has child rows after
 * layout, layout() measures each list before getChildAt is used.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.home.HomeQuoteBoardTest;
import app.quote.fragment.TxbjFragment;
import app.quote.fragment.TxbjFragment2;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.NumberFormatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The T-quote jobs against the stand-ins, after the app's own start has logged in to quotes: the
 * option chain (26, 27) opened from the 行情 tab and its expiry change, the column choice, the
 * contract screener from the home grid, the 期权 tab of the detail page; with an options trade
 * login, the held contracts' marks.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TquoteJobsTest extends StandinTest {
    /**
     * Null until loginAndFirstUnderlying runs, so every test must call that helper before it uses
     * the quote tab or the home grid.
     */
    private QLMainActivity main;

    @Test
    public void chainListsTheStrikesWithCallsAndPutsAndAnExpiryChangeReloadsIt() throws Exception {
        TypeTmenu menu = loginAndFirstUnderlying();
        TxbjActivity screen = openChainFromQuoteTab(menu);
        TxbjFragment chain = (TxbjFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ListView strikes = screen.findViewById(R.id.lv_mid);
        // The supplier returns null, so waitFor keeps polling until the middle strike list has at
        // least one row.
        waitFor(() -> strikes.getCount() > 0 ? true : null);
        // The table is revealed 400 ms after the first list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_content).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());

        assertEquals("two strikes either side of the money", 5, strikes.getCount());
        // The month label must be DateUtils.formatMonth of the first expiry in the T-menu.
        assertEquals(DateUtils.formatMonth(menu.dateList.get(0)), ((TextView) screen.findViewById(R.id.tv_month)).getText().toString());
        BigDecimal previous = null;
        // In each row the call (stockType 0) and the put (stockType 1) share one strike, zxj. The
        // displayed strike must equal zxj scaled by priceTimes; for example, zxj 25500 with
        // priceTimes 4 gives 2.5500.
        for (int row = 0; row < 5; row++) {
            StockInfo call = chain.buyStockInfos.get(row);
            StockInfo put = chain.sellStockInfos.get(row);
            assertEquals(0, call.stockType);
            assertEquals(1, put.stockType);
            assertEquals(call.zxj, put.zxj);
            assertEquals((int) menu.dateList.get(0), call.dqDate);
            // BigDecimal.equals also compares scale, so a strike shown as 2.55 would not equal
            // 2.5500; the text must carry priceTimes decimals.
            BigDecimal strike = new BigDecimal(strikeText(strikes, row));
            assertEquals(BigDecimal.valueOf(call.zxj, call.priceTimes), strike);
            if (previous != null) {
                // The difference of two scale-4 values has scale 4, which is why the expected step
                // is written as 0.0500.
                assertEquals("strikes rise by the 50ETF step", new BigDecimal("0.0500"), strike.subtract(previous));
                // Black-Scholes prices: calls cheaper, puts dearer as the strike rises.
                assertTrue(call.now < chain.buyStockInfos.get(row - 1).now);
                assertTrue(put.now > chain.sellStockInfos.get(row - 1).now);
            }
            previous = strike;
        }
        // The right side lists the put's fields in column order (最新 first), the left side mirrors
        // the call's (最新 last); an in-the-money row (虚实度 ≥ 0) has the 实值 background.
        LinearLayout putRow = (LinearLayout) rowView(screen, R.id.lv_right, 0);
        LinearLayout callRow = (LinearLayout) rowView(screen, R.id.lv_left, 0);
        // The put's price is shown with four decimals (now scaled by 4 and printed without
        // exponent) in the first right-hand column.
        assertEquals(BigDecimal.valueOf(chain.sellStockInfos.get(0).now, 4).toPlainString(), ((TextView) putRow.getChildAt(0)).getText().toString());
        assertEquals(BigDecimal.valueOf(chain.buyStockInfos.get(0).now, 4).toPlainString(),
                ((TextView) callRow.getChildAt(callRow.getChildCount() - 1)).getText().toString());
        // Row 0 holds the lowest strike. The background must be a ColorDrawable, otherwise the
        // cast throws.
        assertEquals("the lowest strike's call is in the money", ContextCompat.getColor(screen, R.color.ql_txbj_sz_default_bg),
                ((ColorDrawable) callRow.getBackground()).getColor());
        assertEquals("the lowest strike's put is out of the money", ContextCompat.getColor(screen, R.color.ql_txbj_xz_default_bg),
                ((ColorDrawable) putRow.getBackground()).getColor());

        // The expiry picker lists both expiries; the second reloads the chain of that month.
        screen.findViewById(R.id.tv_month).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        ListView dates = picker.getContentView().findViewById(R.id.lv_dates);
        // The picker's list is laid out here so that getChildAt(1) returns the second expiry row.
        layout(dates);
        assertEquals(2, dates.getCount());
        dates.performItemClick(dates.getChildAt(1), 1, 1);
        // The progress bar shows as soon as an expiry is picked, before the new chain arrives.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.progressBar).getVisibility());
        int second = menu.dateList.get(1);
        // The wait ends only when the first call carries the second expiry, so the old rows cannot
        // satisfy the check.
        waitFor(() -> !chain.buyStockInfos.isEmpty() && chain.buyStockInfos.get(0).dqDate == second ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        assertEquals(DateUtils.formatMonth(second), ((TextView) screen.findViewById(R.id.tv_month)).getText().toString());
        assertEquals(5, strikes.getCount());
        // second / 100 % 100 drops the last two digits of the expiry and keeps the two before
        // them, which the put's name must show between 沽 and 月.
        assertTrue(chain.sellStockInfos.get(0).zqmc_qq.contains("沽" + (second / 100 % 100) + "月"));
    }

    @Test
    public void columnChoicePersistsAndChangesTheTable() throws Exception {
        TypeTmenu menu = loginAndFirstUnderlying();
        List<Integer> before = QlMobileApp.getInstance().spUtils.getTFields();
        // Field id 6 is the column that later shows as 总量. Its index must be above 0 so that
        // moving it to the top is a visible change.
        int volume = before.indexOf(6);
        assertTrue(volume > 0);

        // the chain's title bar opens the column editor
        TxbjActivity first = openChainFromQuoteTab(menu);
        first.findViewById(R.id.tv_right).performClick();
        // getNextStartedActivity only returns the recorded intent and does not launch it, so the
        // editor is built by hand from that intent.
        Intent editor = shadowOf(first).getNextStartedActivity();
        assertEquals(FieldManageActivity.class.getName(), editor.getComponent().getClassName());
        ActivityController<FieldManageActivity> fields = Robolectric.buildActivity(FieldManageActivity.class, editor).setup();
        ListView list = fields.get().findViewById(R.id.lv_fields);
        layout(list);
        assertEquals(before.size(), list.getCount());
        // iv_top moves the volume row to the top, after which the row order is 6, 5, 17 and so on.
        list.getChildAt(volume).findViewById(R.id.iv_top).performClick();
        layout(list);
        assertEquals("总量", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // 最新, now second, is dragged by its handle below 涨跌.
        assertEquals(5, (int) before.get(0));
        assertEquals(17, (int) before.get(1));
        // Row 1 now holds 5 (最新); dragging it onto row 2 swaps it below 17 (涨跌), which gives 6,
        // 17, 5.
        drag(list, 1, 2);
        layout(list);
        assertEquals("最新", ((TextView) list.getChildAt(2).findViewById(R.id.tv_name)).getText().toString());
        // The save happens only on leaving the screen, so the editor is driven through pause, stop
        // and destroy before the fields are read.
        fields.pause().stop().destroy();
        List<Integer> saved = QlMobileApp.getInstance().spUtils.getTFields();
        assertEquals("the choice is saved when the screen is left", java.util.Arrays.asList(6, 17, 5), saved.subList(0, 3));

        // A new chain screen builds its titles from the saved field order.
        TxbjActivity screen = openChainFromQuoteTab(menu);
        TxbjFragment chain = (TxbjFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        waitFor(() -> !chain.sellStockInfos.isEmpty() ? true : null);
        LinearLayout rightTitles = screen.findViewById(R.id.ll_title_right);
        LinearLayout leftTitles = screen.findViewById(R.id.ll_title_left);
        assertEquals("总量", ((TextView) rightTitles.getChildAt(0)).getText().toString());
        // The left side mirrors the right side, so the first field appears in the last left-hand
        // title.
        assertEquals("总量", ((TextView) leftTitles.getChildAt(leftTitles.getChildCount() - 1)).getText().toString());
        assertEquals("涨跌", ((TextView) rightTitles.getChildAt(1)).getText().toString());
        assertEquals("最新", ((TextView) rightTitles.getChildAt(2)).getText().toString());
        LinearLayout putRow = (LinearLayout) rowView(screen, R.id.lv_right, 0);
        StockInfo put = chain.sellStockInfos.get(0);
        // The volume column is formatted with the contract's VOLUNIT as the unit argument.
        assertEquals("the first column now holds the put's volume", NumberFormatUtils.formatVolume(put.volume, put.VOLUNIT.shortValue()),
                ((TextView) putRow.getChildAt(0)).getText().toString());
    }

    @Test
    public void screenerFiltersTheStandInsContracts() throws Exception {
        loginAndFirstUnderlying();
        // The screener is reached from the home grid's 合约筛选 label, starting from the main activity
        // kept in main.
        HomeQuoteBoardTest.tapLabel(main, "合约筛选");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HybjActivity.class.getName(), next.getComponent().getClassName());
        HybjActivity screen = open(HybjActivity.class, next).get();
        ListView contracts = screen.findViewById(R.id.lv_contracts);
        // Ten contracts are expected, the five calls and the five puts that the type filters below
        // split into two groups of five.
        waitFor(() -> contracts.getCount() == 10 ? true : null);
        assertTrue(names(screen).get(0).startsWith("50ETF"));
        // a long press on a row opens its order tab (sub_index 4) and nothing after it
        View row = contracts.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // The press lands 10 px inside row 0. Idling past the long-press timeout fires the long
        // click before the up event is sent.
        contracts.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        contracts.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        idle();
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(SubMainActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("the long press opens the order tab", 4, order.getIntExtra("sub_index", 0));
        // Only one start is recorded, so the long press must not also count as a plain item click.
        assertNull("and no second page", shadowOf(screen).getNextStartedActivity());

        RadioGroup types = screen.findViewById(R.id.rg_type);
        // Child 1 keeps only calls and child 2 keeps only puts. The type filter is applied without
        // a reload, so it is checked without waitFor.
        types.getChildAt(1).performClick();
        assertEquals(5, contracts.getCount());
        for (String name : names(screen)) assertTrue(name, name.contains("购"));
        types.getChildAt(2).performClick();
        assertEquals(5, contracts.getCount());
        for (String name : names(screen)) assertTrue(name, name.contains("沽"));

        RadioGroup underlyings = screen.findViewById(R.id.rg_underlying);
        assertEquals(QlMobileApp.getInstance().mTMenu.menuList.size(), underlyings.getChildCount());
        // Another underlying needs new data, so the test waits. The put filter chosen earlier
        // still applies, which is why every name starts with 300ETF沽.
        underlyings.getChildAt(1).performClick();
        waitFor(() -> contracts.getCount() == 5 && names(screen).get(0).startsWith("300ETF") ? true : null);
        for (String name : names(screen)) assertTrue(name, name.startsWith("300ETF沽"));

        RadioGroup months = screen.findViewById(R.id.rg_month);
        assertTrue("the first month is checked", ((RadioButton) months.getChildAt(0)).isChecked());
        TypeTmenu etf300 = QlMobileApp.getInstance().mTMenu.menuList.get(1);
        int second = etf300.dateList.get(1);
        // Choosing the second month of the 300ETF underlying reloads the list; its names must
        // carry that month between 沽 and 月.
        months.getChildAt(1).performClick();
        String month = "沽" + (second / 100 % 100) + "月";
        waitFor(() -> names(screen).get(0).contains(month) ? true : null);
        assertEquals(5, contracts.getCount());
    }


    @Test
    public void heldContractsAreMarkedBesideTheirStrikes() throws Exception {
        TypeTmenu menu = loginAndFirstUnderlying();
        // The options trade login is needed so that the chain can mark held contracts; the test's
        // waitFor is passed in for its waits.
        OptionsTradeLogin.logIn("310000001", "111111", StandinTest::waitFor);
        TxbjActivity screen = openChainFromQuoteTab(menu);
        TxbjFragment chain = (TxbjFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ListView strikes = screen.findViewById(R.id.lv_mid);
        int red = ContextCompat.getColor(screen, R.color.bg_rise_red);
        int green = ContextCompat.getColor(screen, R.color.bg_fall_green);
        // trade.txt: the account is long 10007002 and 10007003 (权利仓), short 10007004 (义务仓) and
        // 10007001 (备兑仓).
        waitFor(() -> strikes.getCount() == 5 && markColor(strikes, 2, R.id.v_left_mark) == red ? true : null);
        assertEquals("10007003", chain.buyStockInfos.get(2).zqdm);
        assertEquals("10007002", chain.buyStockInfos.get(1).zqdm);
        // Long calls are marked red. Short calls, including the covered one, are marked green, and
        // rows that are not held stay transparent.
        assertEquals(red, markColor(strikes, 1, R.id.v_left_mark));
        assertEquals("10007004", chain.buyStockInfos.get(3).zqdm);
        assertEquals("a net short call", green, markColor(strikes, 3, R.id.v_left_mark));
        assertEquals("a covered call", green, markColor(strikes, 0, R.id.v_left_mark));
        assertEquals("not held", Color.TRANSPARENT, markColor(strikes, 4, R.id.v_left_mark));
        assertEquals("no puts are held", Color.TRANSPARENT, markColor(strikes, 2, R.id.v_right_mark));
    }

    /**
     * With standalone pages ([app] standalonePage=1), tapping 50ETF in the 行情 tab's grid opens
     * its detail page (QLTrendKlineActivity), whose first tab, 期权, is TxbjFragment2: shown, it
     * lists the same chain, calls left and puts right.
     */
    @Test
    public void detailPagesOptionTabListsTheChain() throws Exception {
        TypeTmenu menu = loginAndFirstUnderlying();
        QLTrendKlineActivity page = openStandalonePage(main, "华夏上证50ETF");

        // The option tab is a child fragment of the page's fragments, so each child manager is
        // searched until a TxbjFragment2 has a view.
        TxbjFragment2 tab = waitFor(() -> {
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof TxbjFragment2 && child.getView() != null) {
                        return (TxbjFragment2) child;
                    }
                }
            }
            return null;
        });
        ViewPager pages = page.findViewById(R.id.id_stickynavlayout_viewpager);
        // The tab must be the very object the pager returns for position 0, not just another
        // fragment of the same type.
        assertTrue("期权 is the first tab", ((FragmentPagerAdapter) pages.getAdapter()).getItem(0) == tab);
        assertEquals("the page opens on the tab after it", 1, pages.getCurrentItem());
        // An empty stockInfos list shows that the tab loads its chain only after it is selected.
        assertTrue("nothing is asked for before the tab is shown", tab.stockInfos.isEmpty());
        TextView optionTitle = (TextView) ((ViewGroup) page.findViewById(R.id.subIndicator)).getChildAt(0);
        assertEquals("期权", optionTitle.getText().toString());
        // Clicking the first indicator title selects the 期权 tab, and selecting it starts the load.
        optionTitle.performClick();
        ListView strikes = tab.getView().findViewById(R.id.lv_mid);
        waitFor(() -> strikes.getCount() > 0 && !tab.leftStockInfos.isEmpty() ? true : null);
        assertEquals(5, strikes.getCount());
        assertEquals(5, tab.leftStockInfos.size());
        for (int row = 0; row < 5; row++) {
            StockInfo call = tab.leftStockInfos.get(row);
            StockInfo put = tab.rightStockInfos.get(row);
            assertEquals(0, call.stockType);
            assertEquals(1, put.stockType);
            assertEquals((int) menu.dateList.get(0), call.dqDate);
            // Each put's zxj, scaled by priceTimes, must equal the strike shown in the middle
            // list.
            assertEquals(new BigDecimal(strikeText(strikes, row)), BigDecimal.valueOf(put.zxj, put.priceTimes));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** Presses the row's drag handle, moves to the other row and lets go. */
    private static void drag(ListView list, int from, int to) {
        layout(list);
        View row = list.getChildAt(from);
        View handle = row.findViewById(R.id.iv_handle);
        // The touch starts at the centre of the handle, so the list sees a drag that begins on the
        // handle rather than on the row body.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float toY = list.getChildAt(to).getTop() + list.getChildAt(to).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move goes straight to the vertical centre of the target row, and each event is 10 ms
        // after the last.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static int markColor(ListView strikes, int row, int markId) {
        layout(strikes);
        // The mark's background must be a ColorDrawable for the cast below.
        android.graphics.drawable.Drawable mark = strikes.getChildAt(row).findViewById(markId).getBackground();
        return ((ColorDrawable) mark).getColor();
    }

    /**
     * The app's start: privacy accepted before, certify and quote login, the main screen (kept in
     * main); returns the first underlying of the T-menu.
     */
    private TypeTmenu loginAndFirstUnderlying() throws Exception {
        main = startToMain();
        List<TypeTmenu> menus = QlMobileApp.getInstance().mTMenu.menuList;
        // The quote login must bring two underlyings, and the first one must be 510050.
        assertEquals("the quote login brings the stand-in's two ETFs with options", 2, menus.size());
        assertEquals("510050", menus.get(0).code);
        return menus.get(0);
    }

    /** The main screen's 行情 tab lists the underlyings; tapping one opens its chain. */
    private TxbjActivity openChainFromQuoteTab(TypeTmenu menu) throws Exception {
        main.findViewById(R.id.rb_tab_quote).performClick();
        // The tab click posts work to the paused looper, and idle() runs it before the board is
        // read.
        idle();
        ListView board = main.findViewById(R.id.lv_qqbd);
        // Rows are built from the adapter and matched on tv_code, so the index is found even
        // before the board is laid out. The supplier returns null until a row matches.
        int row = waitFor(() -> {
            for (int i = 0; board.getAdapter() != null && i < board.getAdapter().getCount(); i++) {
                View v = board.getAdapter().getView(i, null, board);
                if (menu.code.equals(((TextView) v.findViewById(R.id.tv_code)).getText().toString())) {
                    return i;
                }
            }
            return null;
        });
        board.performItemClick(board.getAdapter().getView(row, null, board), row, row);
        // The start is only recorded, so open() builds the chain activity from that intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TxbjActivity.class.getName(), next.getComponent().getClassName());
        return open(TxbjActivity.class, next).get();
    }

    private static String strikeText(ListView strikes, int row) {
        layout(strikes);
        return ((TextView) strikes.getChildAt(row).findViewById(R.id.tv_strike)).getText().toString();
    }

    private static View rowView(TxbjActivity screen, int listId, int row) {
        ListView list = screen.findViewById(listId);
        layout(list);
        return list.getChildAt(row);
    }

    private static List<String> names(HybjActivity screen) {
        ListView list = screen.findViewById(R.id.lv_contracts);
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static void layout(View view) {
        // The width is fixed at 1080 px and the height may grow up to 4000 px, so a list whose
        // rows fit in 4000 px has a child view for every row.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }
}
