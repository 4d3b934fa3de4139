package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.KLineView;
import com.sellalia.utils.MovingAverageUtils;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.NumberFormatter;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.view.TrendLayout;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Job J14: the full-screen (landscape) chart of an instrument, against the quote stand-in at a
 * fixed clock (Tuesday 2026-12-15 10:30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class, qualifiers = "w800dp-h400dp-land")
@LooperMode(LooperMode.Mode.PAUSED)
public class LandscapeChartTest extends StandinTest {

    /**
     * The trend of 600000 runs from the open to the quote's minute, and its last point is the
     * price the header shows.
     */
    @Test
    public void trendRunsFromTheOpenToTheQuotesMinute() throws Exception {
        QLMainActivity main = startToMain();
        LandscapeActivity page = open(main, -1);
        TextView now = page.findViewById(R.id.tv_nowPrice);
        waitFor(() -> now.getText().length() > 0 ? now : null);
        TrendLayout trend = page.findViewById(R.id.trendView);
        View chart = trend.getChildAt(0);

        String[] last = waitFor(() -> crosshair(chart, chart.getWidth() * 0.9f));
        assertEquals("10:30", last[0]);
        assertEquals(now.getText().toString(), last[1]);
        String[] first = crosshair(chart, 6);
        assertEquals("09:30", first[0]);
    }

    /**
     * The day K-line's moving-average legend is MovingAverageUtils over the bars the stand-in sent;
     * the week tab asks for week bars, saves the period and redraws the averages over those.
     */
    @Test
    public void klineAveragesFollowTheBarsAndThePeriod() throws Exception {
        QLMainActivity main = startToMain();
        LandscapeActivity page = open(main, 4);
        KLineView kline = ((KLineFrameLayout) page.findViewById(R.id.klineview_land)).getKLineView();
        List<KLineInfo> days = waitFor(() -> kline.totalCount > 0 ? storedBars() : null);
        assertTrue(days.size() > 20);
        assertEquals(expectedLegend(days, kline.priceDigits), legend(kline));

        page.findViewById(R.id.tv_kline_week).performClick();
        List<KLineInfo> weeks = waitFor(() -> storedBars().get(0).time != days.get(0).time ? storedBars() : null);
        assertTrue("week bars reach further back", weeks.get(0).time < days.get(0).time);
        KlineSetingInfor setting = new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("k_setingdata"), KlineSetingInfor.class);
        assertEquals(2, setting.period);
        assertEquals(5, setting.periodPositon);
        assertTrue(page.findViewById(R.id.tv_kline_week).isSelected());
        assertEquals(expectedLegend(weeks, kline.priceDigits), legend(kline));
    }

    /**
     * The 5-minute bars (the minute tab's first period): the chart's last date label is the day and
     * minute of the last bar, 10:30, and the volume sub-chart's legend is that bar's volume.
     */
    @Test
    public void minuteBarsShowTheirTimesAndVolumes() throws Exception {
        QLMainActivity main = startToMain();
        LandscapeActivity page = open(main, 0);
        KLineView kline = ((KLineFrameLayout) page.findViewById(R.id.klineview_land)).getKLineView();
        List<KLineInfo> bars = waitFor(() -> kline.totalCount > 0 ? storedBars() : null);
        // drawn once the chart has taken the bars (the 权息 reply may reload them)
        List<String> texts = waitFor(() -> {
            List<String> drawn = drawnTexts(kline);
            return drawn.contains("12-15 10:30") ? drawn : null;
        });
        long volume = bars.get(bars.size() - 1).volume;
        assertTrue(volume > 0);
        assertTrue(texts.toString(), texts.contains("成交量:" + NumberFormatUtils.formatVolume(volume, 1)));
    }

    /** The bars the K-line view was given (it keeps them under "k_linedata"). */
    static List<KLineInfo> storedBars() {
        return new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("k_linedata"), KLineData.class).mKLineInfos;
    }

    /** "MA5: …" of the last bar for each average the settings turn on for the day period. */
    static List<String> expectedLegend(List<KLineInfo> bars, int digits) {
        KlineSetingInfor setting = new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("k_setingdata"), KlineSetingInfor.class);
        List<String> items = setting.period == 2 ? setting.openItemListWeek : setting.openItemListDay;
        List<String> legend = new ArrayList<>();
        for (String n : items) {
            int ma = MovingAverageUtils.calcMovingAverages(bars, Integer.parseInt(n), bars.size() - 1, 1).get(0).MA;
            legend.add("MA" + n + ": " + NumberFormatter.formatValue((float) ma, digits, digits));
        }
        return legend;
    }

    /** The MA legend texts the K-line view draws. */
    static List<String> legend(View kline) {
        List<String> texts = drawnTexts(kline);
        List<String> legend = new ArrayList<>();
        for (String t : texts) {
            if (t.startsWith("MA")) {
                legend.add(t);
            }
        }
        return legend;
    }

    /** Every text a view draws. */
    static List<String> drawnTexts(View view) {
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        view.draw(canvas);
        return texts;
    }

    static LandscapeActivity open(QLMainActivity from, int periodId) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putByte("market", (byte) 1);
        bundle.putString("zqdm", "600000");
        bundle.putInt("periodId", periodId);
        Intent intent = new Intent(from, LandscapeActivity.class).putExtra("bundle", bundle);
        LandscapeActivity page = open(LandscapeActivity.class, intent).get();
        idle();
        return page;
    }

    /**
     * Long-presses the chart at x; returns the popup's 时间 and 最新 rows, or null while it shows
     * nothing.
     */
    private static String[] crosshair(View chart, float x) {
        return crosshair(chart, x, chart.getRootView().getWidth(), chart.getRootView().getHeight());
    }

    /** The same, with the screen laid out at this size first. */
    static String[] crosshair(View chart, float x, int width, int height) {
        View root = chart.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        root.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
        float y = chart.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        ListView rows = findList((ViewGroup) chart.getParent());
        String[] shown = null;
        if (rows != null && rows.getAdapter() != null && rows.getAdapter().getCount() >= 2) {
            shown = new String[]{value(rows, 0), value(rows, 1)};
        }
        long up = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        return shown;
    }

    private static String value(ListView rows, int i) {
        View row = rows.getAdapter().getView(i, null, rows);
        return ((TextView) row.findViewById(R.id.tv_value)).getText().toString();
    }

    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) {
                return (ListView) child;
            }
            if (child instanceof ViewGroup) {
                ListView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
