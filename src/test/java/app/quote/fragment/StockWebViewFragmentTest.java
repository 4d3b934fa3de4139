package app.quote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.stockdata.StockRecord;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hq.activity.WebViewActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.utils.PreferenceHelper;

import org.apache.cordova.engine.SystemWebView;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Job J19: a detail page's web tab (资讯 and the like) follows the shown stock; its page opens other pages through the "android" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockWebViewFragmentTest {

    @After
    public void clearSticky() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void theTabLoadsTheStockPageAndItsBridgeOpensPages() {
        AppCompatActivity detail = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // what the detail page's second menu (SecondMenuUtils.createFragment) makes for fragType 1
        Fragment tab = StockWebViewFragment.newInstance(1);
        detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        StockWebViewFragment web = (StockWebViewFragment) tab;
        SystemWebView view = web.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);

        StockRecord stock = new StockRecord("浦发银行", (byte) 1, "600000");
        EventBus.getDefault().postSticky(stock);
        idle();
        String base = QlMobileApp.getInstance().mConfigInfo.getBaseUrl();
        assertEquals(base + "/stock/page.html?viewType=1&code=600000&market=1&index=0&name=%E6%B5%A6%E5%8F%91%E9%93%B6%E8%A1%8C&skin=light",
                shadowOf(view).getLastLoadedUrl());
        assertSame(web, shadowOf(view).getJavascriptInterface("android"));

        // the same stock again does not reload the page
        view.loadUrl("about:blank");
        EventBus.getDefault().postSticky(new StockRecord("浦发银行", (byte) 1, "600000"));
        idle();
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());

        web.openqlwebview("code=600000");
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/stock/depp_ar.html?code=600000", page.getStringExtra("url"));
        assertEquals("浦发银行(600000)", page.getStringExtra("title"));

        web.changeqlstockdetails("510050", "0", "1", "cb");
        Intent quote = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.sellalia.hq.activity.QLTrendKlineActivity", quote.getComponent().getClassName());
        String shown = PreferenceHelper.getInstance(detail).getString("hyinfo");
        assertTrue(shown, shown.contains("\"zqdm\":\"510050\"") && shown.contains("\"zqlb\":1") && shown.contains("\"market\":1"));

        web.changeqlstockdetails("510050", "x", "1", "cb");
        assertEquals("a type that is no number opens nothing", null, shadowOf(detail).getNextStartedActivity());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
