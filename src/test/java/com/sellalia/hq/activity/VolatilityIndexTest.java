/*
 * Drives the volatility index screen and checks what its tabs show. The test reaches the main
 * screen through the inherited startToMain and builds BDZSActivity from an intent made with it. It
 * then polls the shown tab's rows until the list is filled, and checks names, codes and the
 * numeric bounds of each row. rows and visibleIndexPage both read whichever fragment is not
 * hidden, so after the tab click the main looper must be idled before the empty page is looked up.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * Job J11, the volatility indices (波动指数), against the quote stand-in: the first tab lists the
 * indices of its configured codes with their values; tabs without indices say so; the 商品 tab
 * needs futures trading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VolatilityIndexTest extends StandinTest {

    @Test
    public void firstTabShowsTheComputedIndicesAndEmptyTabsSaySo() throws Exception {
        QLMainActivity main = startToMain();
        BDZSActivity bdzs = Robolectric.buildActivity(BDZSActivity.class, new Intent(main, BDZSActivity.class)).setup().get();
        assertEquals("波动指数", ((TextView) bdzs.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("商品 needs futures trading", View.GONE, bdzs.findViewById(R.id.rbtn_4).getVisibility());

        // The lambda gives null until both rows exist and row 1's current value (cell 2) is
        // non-empty, so a half-filled list is never checked; its non-null result is the list
        // tested below.
        List<String[]> rows = waitFor(() -> {
            List<String[]> r = rows(bdzs);
            return r.size() == 2 && !r.get(1)[2].isEmpty() ? r : null;
        });
        assertEquals("50ETF波动率", rows.get(0)[0]);
        assertEquals("000188", rows.get(0)[1]);
        assertEquals("300ETF波动率", rows.get(1)[0]);
        // 100 x the options' at-the-money implied volatility: at least the chains' 18% and 17%
        assertTrue(Double.parseDouble(rows.get(0)[2]) >= 18.0);
        assertTrue(Double.parseDouble(rows.get(1)[2]) >= 17.0);
        // Cells follow the order in rows' comment: 2 now, 4 zf, 5 high, 6 low. For example, a row
        // with now 18.5 passes only if high is at least 18.5 and low at most 18.5, and zf must end
        // with a percent sign.
        for (String[] row : rows) {
            double now = Double.parseDouble(row[2]);
            assertTrue("high " + row[5] + " >= now " + now, Double.parseDouble(row[5]) >= now);
            assertTrue("low " + row[6] + " <= now " + now, Double.parseDouble(row[6]) <= now);
            assertTrue(row[4].endsWith("%"));
        }

        ((View) bdzs.findViewById(R.id.rbtn_2)).performClick();
        // With the looper paused, work the click queued on the main thread only runs here; without
        // it the first tab could still be the visible fragment.
        shadowOf(Looper.getMainLooper()).idle();
        View sz = visibleIndexPage(bdzs);
        assertEquals(View.VISIBLE, sz.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, ((ListView) sz.findViewById(R.id.lv_index)).getAdapter().getCount());
    }

    /**
     * Returns the view of the first fragment, in manager order, that is not hidden; tabs are told
     * apart only by hiding, and an AssertionError is thrown when every fragment is hidden or there
     * are none.
     */
    private static View visibleIndexPage(BDZSActivity bdzs) {
        for (androidx.fragment.app.Fragment f : bdzs.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** name, code, now, zd, zf, high, low of each row of the tab shown */
    private static List<String[]> rows(BDZSActivity bdzs) {
        // rowTexts is inherited; the ids are passed in the same order as the array cells described
        // above, so each String[] is indexed 0 to 6.
        return rowTexts(visibleIndexPage(bdzs).findViewById(R.id.lv_index),
                R.id.tv_name, R.id.tv_code, R.id.tv_now, R.id.tv_zd, R.id.tv_zf, R.id.tv_high, R.id.tv_low);
    }
}
