/*
 * Drives the K-line settings screen through its switches and its period popup, and checks that
 * each period keeps its own set of moving averages. The test reads the JSON saved under
 * "k_setingdata" after each step, then presses back and checks the sticky TrendKlinePageEvent. It
 * then opens the landscape chart and compares the drawn MA legend with the one LandscapeChartTest
 * computes from the same saved settings. choosePeriod opens the popup, finds its ListView through
 * findList and idles the looper so that the popup's reaction has run before the next assertion.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KlineSetingInfor;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.view.KLineFrameLayout;
import com.sellalia.common.view.KLineView;
import com.sellalia.common.view.SwitchView;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.Arrays;
import java.util.List;

/**
 * Job J15: the K-line settings (K线设置) are kept per period and the K-line draws the averages they
 * turn on; leaving posts the period to the linked trend/K-line page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class, qualifiers = "w800dp-h400dp-land")
@LooperMode(LooperMode.Mode.PAUSED)
public class KlingSetingTest extends StandinTest {

    @Test
    public void averagesAreKeptPerPeriodAndDrawn() throws Exception {
        QLMainActivity main = startToMain();
        Intent intent = new Intent(main, KlingSetingActivity.class).putExtra("isFromTren", false);
        // setup() runs create, start and resume, so the views already show the saved settings when
        // the first assertions run.
        KlingSetingActivity setting = Robolectric.buildActivity(KlingSetingActivity.class, intent).setup().get();
        // The screen starts on the day period with MA10 on and MA60 off; the week checks below
        // rely on the week period still having this same starting state.
        assertEquals("日线", text(setting, R.id.tv_klineterm));
        assertTrue(opened(setting, R.id.switchButton10));
        assertFalse(opened(setting, R.id.switchButton60));

        // day period: MA10 off, MA60 on
        setting.findViewById(R.id.switchButton10).performClick();
        setting.findViewById(R.id.switchButton60).performClick();
        assertFalse(opened(setting, R.id.switchButton10));
        // stored() is read straight after the clicks, so each switch click must write the settings
        // on its own, with no separate save step.
        assertEquals(Arrays.asList("5", "20", "60"), stored().openItemListDay);

        // the week period keeps its own averages
        choosePeriod(setting, "周线");
        assertEquals("周线", text(setting, R.id.tv_klineterm));
        // Period 2 is what the saved JSON holds after 周线 is chosen;
        // LandscapeChartTest.expectedLegend also treats period 2 as the week list.
        assertEquals(2, stored().period);
        assertTrue(opened(setting, R.id.switchButton10));
        assertFalse(opened(setting, R.id.switchButton60));
        choosePeriod(setting, "日线");
        // MA60 is on again for the day period, which shows that the day list was not overwritten
        // while the week period was edited.
        assertTrue(opened(setting, R.id.switchButton60));

        // back: the linked page is told to show the day K-line
        setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(setting.isFinishing());
        // getStickyEvent only finds the event if it was posted as sticky; a plain post would leave
        // it null, and reading subIndex would throw.
        assertEquals(1, EventBus.getDefault().getStickyEvent(TrendKlinePageEvent.class).subIndex);

        // the day K-line draws MA5, MA20 and MA60 of the stand-in's bars
        LandscapeActivity page = LandscapeChartTest.open(main, 4);
        KLineView kline = ((KLineFrameLayout) page.findViewById(R.id.klineview_land)).getKLineView();
        List<KLineInfo> days = waitFor(() -> kline.totalCount > 0 ? LandscapeChartTest.storedBars() : null);
        List<String> legend = LandscapeChartTest.legend(kline);
        // The saved period is now the day period, so expectedLegend uses openItemListDay, which is
        // 5, 20 and 60.
        assertEquals(LandscapeChartTest.expectedLegend(days, kline.priceDigits), legend);
        assertEquals(3, legend.size());
        assertTrue(legend.get(2).startsWith("MA60: "));
    }

    /**
     * Each call parses the preference again, so every assertion sees the latest save.
     */
    private static KlineSetingInfor stored() {
        return new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("k_setingdata"), KlineSetingInfor.class);
    }

    private static String text(KlingSetingActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static boolean opened(KlingSetingActivity page, int id) {
        return ((SwitchView) page.findViewById(id)).isOpened();
    }

    /** Opens the period list and taps the row with that title. */
    private static void choosePeriod(KlingSetingActivity page, String title) {
        page.findViewById(R.id.re_klineterm).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = findList((ViewGroup) popup.getContentView());
        // Every row whose adapter item equals the title is clicked; if none matches, nothing is
        // clicked and the later check that the popup has closed fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                // The row view is built fresh from the adapter, so the click does not depend on
                // the popup's list having been laid out.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The looper is paused, so work posted by the item click only runs when the looper is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popup.isShowing());
    }

    /**
     * Searches only the direct children of the group and throws when none of them is a ListView.
     */
    private static ListView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ListView) {
                return (ListView) group.getChildAt(i);
            }
        }
        throw new AssertionError("no list");
    }
}
