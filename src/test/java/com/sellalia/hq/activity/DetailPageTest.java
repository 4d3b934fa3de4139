package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QlmobileConfig;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.IndexPopupWindow;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.KLineView;
import com.sellalia.common.view.TrendLandLayout;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.common.view.TrendUpView;
import com.sellalia.login.LoginForGPActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import app.stockdata.QQDetailBundle;
import org.greenrobot.eventbus.EventBus;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.stock.activity.StockOrderTest;
import com.sellalia.testing.StandinTest;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForGPActivity;

import app.quote.fragment.MinuteFragment;
import app.subject.SubjectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;


/**
 * Jobs J13/J16/J18: an instrument's detail page, opened from the 行情 tab's grid of watched
 * underlyings, against the quote stand-in at a fixed clock (Tuesday 2026-12-15 10:30): the
 * standalone page (QLTrendKlineActivity) or the tabbed one (SubMainActivity) with its trend and
 * K-line tabs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DetailPageTest extends StandinTest {
    /**
     * With standalone pages ([app] standalonePage=1), tapping 50ETF on the 行情 tab opens
     * QLTrendKlineActivity, whose header shows the contract's code and the price the grid showed.
     */
    @Test
    public void detailPageShowsTheQuoteOfTheTappedContract() throws Exception {
        QLMainActivity main = startToMain();
        standalonePages(true);
        String gridPrice = tapQuoteGrid(main, "华夏上证50ETF");
        QLTrendKlineActivity page = startNext(main, QLTrendKlineActivity.class);

        TextView now = page.findViewById(R.id.tv_now);
        waitFor(() -> now.getText().length() > 0 ? now : null);
        assertEquals(gridPrice, now.getText().toString());
        assertEquals("510050", ((TextView) page.findViewById(R.id.tv_zqdm)).getText().toString());
    }

    /**
     * Without standalone pages the tap opens SubMainActivity on its 走势 tab, titled with the ETF's
     * name: the trend runs from the open to the quote's minute and ends at the price the page shows;
     * 金额 is in yuan, about 总量 (lots of 100) times the price.
     */
    @Test
    public void trendTabDrawsTheIntradayPoints() throws Exception {
        QLMainActivity main = startToMain();
        tapQuoteGrid(main, "华夏上证50ETF");
        SubMainActivity page = startNext(main, SubMainActivity.class);
        assertEquals(2, ((RadioGroup) page.findViewById(R.id.rl_btm)).getCheckedRadioButtonId());

        assertEquals("华夏上证50ETF", hyinfo().name);
        TextView now = page.findViewById(R.id.tv_nowPrice);
        waitFor(() -> now.getText().length() > 0 ? now : null);
        double amount = amount(labelled(page, "金额")), lots = amount(labelled(page, "总量"));
        assertEquals(1, amount / (lots * 100 * Double.parseDouble(now.getText().toString())), 0.05);
        TrendLayout trend = page.findViewById(R.id.trendView);
        View chart = trend.getChildAt(0);
        String[] last = waitFor(() -> LandscapeChartTest.crosshair(chart, chart.getWidth() * 0.9f, 480, 800));
        assertEquals("10:30", last[0]);
        assertEquals(now.getText().toString(), last[1]);
        String first = null;
        for (int x = 1; first == null && x < 20; x++) {
            String[] shown = LandscapeChartTest.crosshair(chart, x, 480, 800);
            first = shown != null && !shown[0].equals("10:30") ? shown[0] : null;
        }
        assertEquals("09:30", first);
    }

    /**
     * The K线 tab asks for the contract's bars, its prices in the ETF's 3 decimals; its
     * moving-average legend is MovingAverageUtils over the bars the stand-in sent.
     */
    @Test
    public void klineTabLoadsTheBars() throws Exception {
        QLMainActivity main = startToMain();
        tapQuoteGrid(main, "华夏上证50ETF");
        SubMainActivity page = startNext(main, SubMainActivity.class);
        RadioGroup tabs = page.findViewById(R.id.rl_btm);
        tabs.getChildAt(3).performClick();
        idle();

        KLineView kline = ((KLineFrameLayout) page.findViewById(R.id.klineView)).getKLineView();
        List<KLineInfo> bars = waitFor(() -> kline.totalCount > 0 && kline.priceDigits == 3 ? LandscapeChartTest.storedBars() : null);
        assertTrue(bars.size() > 20);
        assertEquals(LandscapeChartTest.expectedLegend(bars, kline.priceDigits), LandscapeChartTest.legend(kline));
    }

    /**
     * With the arrows on ([trendkline] arrow=1), the detail page of an option steps through the
     * contracts opened before: from the second call of the 50ETF chain the left arrow moves to the
     * first, whose quote the page then shows, and the right arrow back.
     */
    @Test
    public void arrowsSwitchBetweenTheOpenedContracts() throws Exception {
        QLMainActivity main = startToMain();
        standalonePages(true);
        TxbjActivity chain = openChain(main);
        QLTrendKlineActivity first = openCall(chain, 0);
        ZxStockInfo firstCall = shownContract(first);
        back(first);
        QLTrendKlineActivity page = openCall(chain, 1);
        ZxStockInfo secondCall = shownContract(page);
        assertTrue(!firstCall.zqdm.equals(secondCall.zqdm));

        View left = page.findViewById(R.id.iv_arrow_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        left.performClick();
        waitFor(() -> hyinfo().zqdm.equals(firstCall.zqdm) && shows(page, firstCall) ? page : null);

        page.findViewById(R.id.iv_arrow_right).performClick();
        waitFor(() -> hyinfo().zqdm.equals(secondCall.zqdm) && shows(page, secondCall) ? page : null);
    }

    /**
     * J12: 50ETF's 下单 tab asks for the stock login; a buy there fills at once and the tab's 成交
     * lists it. Then, on the standalone page, the index popup's 50ETF (标的) trend marks the buy at
     * the deal's minute.
     */
    @Test
    public void indexPopupMarksTheStockAccountsDeal() throws Exception {
        QLMainActivity main = startToMain();
        tapQuoteGrid(main, "华夏上证50ETF");
        SubMainActivity detail = startNext(main, SubMainActivity.class);
        ((RadioGroup) detail.findViewById(R.id.rl_btm)).getChildAt(4).performClick();
        idle();
        Intent toLogin = shadowOf(detail).peekNextStartedActivity();
        QlMoNiLoginForGPActivity login = startNext(startNext(detail, LoginForGPActivity.class), QlMoNiLoginForGPActivity.class);
        ((EditText) login.findViewById(R.id.et_user)).setText("320000001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("111111");
        login.findViewById(R.id.btn_login_trade).performClick();
        waitFor(() -> login.isFinishing() ? login : null);
        shadowOf(detail).receiveResult(toLogin, Activity.RESULT_OK, null);
        SubjectFragment order = waitFor(() -> {
            SubjectFragment shown = null;
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                shown = f instanceof SubjectFragment && f.getView() != null ? (SubjectFragment) f : shown;
            }
            return shown;
        });
        View v = order.getView();
        EditText num = v.findViewById(R.id.ed_sub_num);
        waitFor(() -> String.valueOf(num.getHint()).startsWith("可买:") ? num : null);
        v.findViewById(R.id.tv_sub_zt).performClick();
        num.setText("100");
        ShadowToast.reset();
        v.findViewById(R.id.btn_sub_mr).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功") ? num : null);
        ((RadioGroup) v.findViewById(R.id.rl_tab)).getChildAt(3).performClick();
        idle();
        ListView deals = order.getParentFragmentManager().findFragmentById(R.id.fl_query).getView().findViewById(R.id.lv_query);
        // the row ends with the deal's time, HH:mm:ss
        String deal = waitFor(() -> deals.getAdapter().getCount() > 0 ? (String) deals.getAdapter().getItem(0) : null);
        String time = deal.substring(deal.length() - 8);
        int minute = Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3, 5)) - (9 * 60 + 30);
        // the device stores the deal in the background: the chart reads it once it is there
        StockOrderTest.storedDeals("510050");
        back(detail);
        QLTrendKlineActivity page = openStandalonePage(main, "华夏上证50ETF");

        TextView indexName = page.findViewById(R.id.tvIndexName);
        assertEquals("上证指数", indexName.getText().toString());
        waitFor(() -> ((TextView) page.findViewById(R.id.tvIndexNow)).getText().length() > 0 ? indexName : null);
        indexName.performClick();
        idle();
        IndexPopupWindow popup = (IndexPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        TextView underlying = popup.getContentView().findViewById(R.id.btn_bd);
        assertEquals("50ETF", underlying.getText().toString());
        underlying.performClick();
        TrendUpView up = ((TrendLandLayout) popup.getContentView().findViewById(R.id.mTrendLandLayout)).upView;
        // pressed before its trend is in, the empty chart takes the touch as a tap (open this stock)
        waitFor(() -> {
            layout(popup.getContentView());
            return LandscapeChartTest.drawnTexts(up).isEmpty() ? null : up;
        });

        List<String> texts = waitFor(() -> {
            layout(popup.getContentView());
            List<String> drawn = longPress(up, up.getWidth() * minute / 241f + 1);
            return drawn.contains("买:100股") ? drawn : null;
        });
        assertFalse(texts.contains("卖:100股"));
        assertEquals(1, bitmapsDrawn(up));

        // opened again, the popup names the index chosen last, not the first one
        popup.dismiss();
        indexName.performClick();
        IndexPopupWindow again = (IndexPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(indexName.getText().toString(),
                ((TextView) again.getContentView().findViewById(R.id.tv_name)).getText().toString());
    }

    /**
     * A contract's page opened from the 50ETF chain and closed again: its quote pushes end with it,
     * so the chain's header keeps showing the ETF's price (3 decimals, not the option's 4).
     */
    @Test
    public void chainHeaderKeepsTheUnderlyingAfterADetailPageCloses() throws Exception {
        QLMainActivity main = startToMain();
        TxbjActivity chain = openChain(main);
        ActivityController<?> chainScreen = controllerOf(chain);
        ListView calls = waitFor(() -> {
            ListView list = chain.findViewById(R.id.lv_left);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
        });
        chainScreen.pause();
        calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);
        SubMainActivity call = startNext(chain, SubMainActivity.class);
        TextView price = call.findViewById(R.id.tv_nowPrice);
        waitFor(() -> price.getText().length() > 0 ? price : null);
        back(call);
        chainScreen.resume();
        TextView header = chain.findViewById(R.id.tv_nowPrice);
        waitFor(() -> header.getText().toString().matches("\\d+\\.\\d{3}") ? header : null);
        for (int i = 0; i < 160; i++) {
            idle();
            assertTrue(header.getText().toString(), header.getText().toString().matches("\\d+\\.\\d{3}"));
            Thread.sleep(50);
        }
    }

    /**
     * The 明细 tab of a call of the 50ETF chain: 现量 is each tick's own volume, not a running total
     * (it falls somewhere among the last ticks), and 性质 is each tick's nature, never 未知; the
     * headings are the option's, though the 50ETF page seen before showed the ETF's ticks, whose
     * 涨跌 is each tick's change.
     */
    @Test
    public void ticksTabShowsEachTicksVolumeAndNature() throws Exception {
        QLMainActivity main = startToMain();
        tapQuoteGrid(main, "华夏上证50ETF");
        SubMainActivity etf = open(SubMainActivity.class, shadowOf(main).getNextStartedActivity()).get();
        List<QQDetailResponse> etfTicks = waitFor(() -> EventBus.getDefault().getStickyEvent(QQDetailBundle.class)).details;
        // 涨跌 is each tick's change from the tick before, the first row's too: never its price
        for (int i = 0; i < etfTicks.size(); i++) {
            QQDetailResponse tick = etfTicks.get(i);
            assertTrue(Math.abs(tick.zd) < tick.price / 10);
            if (i > 0) assertEquals(tick.price - etfTicks.get(i - 1).price, tick.zd);
        }
        destroy(etf);
        TxbjActivity chain = openChain(main);
        ListView calls = waitFor(() -> {
            ListView list = chain.findViewById(R.id.lv_left);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 ? list : null;
        });
        calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);
        SubMainActivity page = startNext(chain, SubMainActivity.class);
        ((RadioGroup) page.findViewById(R.id.rl_btm)).getChildAt(1).performClick();
        ListView ticks = waitFor(() -> {
            ListView list = null;
            for (Fragment f : page.getSupportFragmentManager().getFragments()) {
                list = f instanceof MinuteFragment && f.getView() != null ? f.getView().findViewById(R.id.lv_detail) : list;
            }
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 10 ? list : null;
        });
        View headings = (View) ticks.getParent();
        assertEquals("现量", ((TextView) headings.findViewById(R.id.tv_xl)).getText().toString());
        assertEquals(View.VISIBLE, headings.findViewById(R.id.tv_xz).getVisibility());
        boolean falls = false;
        long before = Long.MAX_VALUE;
        for (int i = 0; i < ticks.getAdapter().getCount(); i++) {
            View row = ticks.getAdapter().getView(i, null, ticks);
            assertFalse(((TextView) row.findViewById(R.id.tv_xz)).getText().toString().equals("未知"));
            long volume = (long) amount(((TextView) row.findViewById(R.id.tv_xl)).getText().toString());
            falls |= volume < before;
            before = volume;
        }
        assertTrue(falls);
    }

    /** The value beside the quote panel's label ("金额", "总量" …). */
    private static String labelled(Activity page, String label) {
        for (int n = 1; n <= 6; n++) {
            int name = page.getResources().getIdentifier("tv_name" + n, "id", page.getPackageName());
            if (label.equals(((TextView) page.findViewById(name)).getText().toString())) {
                int value = page.getResources().getIdentifier("tv_value" + n, "id", page.getPackageName());
                return ((TextView) page.findViewById(value)).getText().toString();
            }
        }
        throw new AssertionError("no " + label);
    }

    /** "3.33亿", "8621万" or "1234" as a number. */
    private static double amount(String text) {
        double unit = text.endsWith("亿") ? 1e8 : text.endsWith("万") ? 1e4 : 1;
        return Double.parseDouble(unit == 1 ? text : text.substring(0, text.length() - 1)) * unit;
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 600);
    }

    /** Long-presses the chart at x and returns the texts it then draws. */
    private static List<String> longPress(View chart, float x) {
        long t = SystemClock.uptimeMillis();
        float y = chart.getHeight() / 2f;
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        List<String> texts = LandscapeChartTest.drawnTexts(chart);
        chart.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return texts;
    }

    /** How many bitmaps (trade marks) the chart draws. */
    private static int bitmapsDrawn(View chart) {
        final int[] count = {0};
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                count[0]++;
                super.drawBitmap(bitmap, left, top, paint);
            }
        };
        chart.draw(canvas);
        return count[0];
    }

    private static ZxStockInfo hyinfo() {
        return new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("hyinfo"), ZxStockInfo.class);
    }

    /** Waits for the page's quote and returns the contract it shows (the one the tap stored). */
    private static ZxStockInfo shownContract(QLTrendKlineActivity page) throws Exception {
        ZxStockInfo contract = hyinfo();
        waitFor(() -> shows(page, contract) ? page : null);
        return contract;
    }

    /** Whether the page's header shows the contract's quote: its name in the title, a price. */
    private static boolean shows(QLTrendKlineActivity page, ZxStockInfo contract) {
        String title = ((TextView) page.findViewById(R.id.tv_zqmc)).getText().toString();
        return contract.name != null && !contract.name.isEmpty() && contract.name.equals(title)
                && ((TextView) page.findViewById(R.id.tv_now)).getText().length() > 0;
    }

    private TxbjActivity openChain(QLMainActivity main) throws Exception {
        ((View) main.findViewById(R.id.rb_tab_quote)).performClick();
        int row = waitFor(() -> {
            ListView board = main.findViewById(R.id.lv_qqbd);
            for (int i = 0; board != null && board.getAdapter() != null && i < board.getAdapter().getCount(); i++) {
                View v = board.getAdapter().getView(i, null, board);
                if ("510050".equals(((TextView) v.findViewById(R.id.tv_code)).getText().toString())) {
                    return i;
                }
            }
            return null;
        });
        ListView board = main.findViewById(R.id.lv_qqbd);
        board.performItemClick(board.getAdapter().getView(row, null, board), row, row);
        return startNext(main, TxbjActivity.class);
    }

    /** Taps the chain's call of the given row and opens the page it starts. */
    private QLTrendKlineActivity openCall(TxbjActivity chain, int row) throws Exception {
        ListView calls = waitFor(() -> {
            ListView list = chain.findViewById(R.id.lv_left);
            return list.getAdapter() != null && list.getAdapter().getCount() > row ? list : null;
        });
        calls.performItemClick(calls.getAdapter().getView(row, null, calls), row, row);
        return startNext(chain, QLTrendKlineActivity.class);
    }

    /** Leaves the page with back: it finishes and is destroyed. */
    private static void back(Activity page) {
        page.onBackPressed();
        assertTrue(page.isFinishing());
        destroy(page);
    }

    /** The app as configured with [app] standalonePage=1 (on) or as its config ships (off). */
    private static void standalonePages(boolean on) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mConfigInfo = on ? new QlmobileConfig(app) {
            @Override
            public boolean useStandalonePage() {
                return true;
            }
        } : new QlmobileConfig(app);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T page = open(screen, next).get();
        idle();
        return page;
    }
}
