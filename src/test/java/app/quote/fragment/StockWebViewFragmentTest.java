/*
 * Checks the stock web tab fragment and the kline detail page that hosts it. The first test adds
 * the fragment to a bare activity, posts a sticky StockRecord through EventBus and reads the URL
 * the SystemWebView loaded last. It then calls the fragment's bridge methods directly and checks
 * the intents they start and the record they store. The second test stores a ZxStockInfo as JSON
 * under hyinfo, connects the quote link, opens the detail page, clicks its F10 tab and fetches the
 * loaded URL over the network.
 */
package app.quote.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.stockdata.StockRecord;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.WebViewActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.PreferenceHelper;

import net.dramenia.ConnectionManager;

import org.apache.cordova.engine.SystemWebView;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Job J19: a detail page's web tab (资讯 and the like) follows the shown stock; its page opens other pages through the "android" bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockWebViewFragmentTest extends StandinTest {

    @Test
    public void theTabLoadsTheStockPageAndItsBridgeOpensPages() {
        AppCompatActivity detail = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // what the detail page's second menu (SecondMenuUtils.createFragment) makes for fragType 1;
        // the record as QLTrendKlineActivity posts it (code, market, name)
        Fragment tab = StockWebViewFragment.newInstance(1);
        // commitNow attaches the fragment at once, so getView is non-null on the next lines.
        detail.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        StockWebViewFragment web = (StockWebViewFragment) tab;
        SystemWebView view = web.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);

        StockRecord stock = new StockRecord("600000", (byte) 1, "浦发银行");
        // A sticky post is kept by EventBus and delivered to subscribers registered before or
        // after it. idle runs the delivery queued on the paused main looper.
        EventBus.getDefault().postSticky(stock);
        idle();
        String base = QlMobileApp.getInstance().mConfigInfo.getBaseUrl();
        // The expected URL joins the configured base URL and the page path, with the stock name
        // percent-encoded as UTF-8.
        assertEquals(base + "/stock/page.html?viewType=1&code=600000&market=1&index=0&name=%E6%B5%A6%E5%8F%91%E9%93%B6%E8%A1%8C&skin=light",
                shadowOf(view).getLastLoadedUrl());
        // The fragment itself is registered as the JavaScript interface named android, so scripts
        // in the page call its public methods.
        assertSame(web, shadowOf(view).getJavascriptInterface("android"));

        // the same stock again does not reload the page
        view.loadUrl("about:blank");
        // about:blank marks the view first. Had the equal record reloaded the page, the last URL
        // would be the stock page again.
        EventBus.getDefault().postSticky(new StockRecord("600000", (byte) 1, "浦发银行"));
        idle();
        assertEquals("about:blank", shadowOf(view).getLastLoadedUrl());

        // openqlwebview starts WebViewActivity with the deep page URL built from the query it is
        // given. The title is the current record's name with its code in brackets.
        web.openqlwebview("code=600000");
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(base + "/stock/depp_ar.html?code=600000", page.getStringExtra("url"));
        assertEquals("浦发银行(600000)", page.getStringExtra("title"));

        // Passing code 510050 with type "0" and market "1" starts the kline page. It also writes
        // hyinfo, whose JSON text must hold zqdm 510050, zqlb 1 and market 1.
        web.changeqlstockdetails("510050", "0", "1", "cb");
        Intent quote = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.sellalia.hq.activity.QLTrendKlineActivity", quote.getComponent().getClassName());
        String shown = PreferenceHelper.getInstance(detail).getString("hyinfo");
        assertTrue(shown, shown.contains("\"zqdm\":\"510050\"") && shown.contains("\"zqlb\":1") && shown.contains("\"market\":1"));

        // A type that does not parse as a number starts nothing. The null also depends on the
        // earlier intent having been taken off the queue.
        web.changeqlstockdetails("510050", "x", "1", "cb");
        assertEquals("a type that is no number opens nothing", null, shadowOf(detail).getNextStartedActivity());
    }

    /** A stock's detail page has hq_server.ini's web tabs; its F10 tab shows the web site's page of that stock. */
    @Test
    public void aStocksDetailPageShowsItsF10PageFromTheWebSite() throws Exception {
        // what a stock's row stores before it opens the detail page (StockPositionFragment's 行情)
        ZxStockInfo stock = new ZxStockInfo();
        stock.market = 1;
        stock.zqdm = "600000";
        stock.zqlb = 2;
        // Gson serialises the public fields, so the stored JSON holds market, zqdm and zqlb before
        // the page is built.
        QlMobileApp.getInstance().spUtils.putString("hyinfo", new Gson().toJson(stock));
        ConnectionManager.getInstance().connectHq();
        QLTrendKlineActivity page = open(QLTrendKlineActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QLTrendKlineActivity.class)).get();
        ViewGroup tabs = page.findViewById(R.id.subIndicator);
        // Tabs appear after the page starts, so the children are polled until one reads F10. The
        // third tab must read 资讯.
        View f10 = waitFor(() -> {
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if ("F10".equals(((TextView) tabs.getChildAt(i)).getText().toString())) return tabs.getChildAt(i);
            }
            return null;
        });
        assertEquals("资讯", ((TextView) tabs.getChildAt(2)).getText().toString());
        f10.performClick();
        ViewPager pager = page.findViewById(R.id.id_stickynavlayout_viewpager);
        // After the click, the fragment for the current pager index is taken from the adapter and
        // its web view is read.
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        SystemWebView view = shown.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The URL is polled because the page loads it only after the tab is shown.
        String url = waitFor(() -> shadowOf(view).getLastLoadedUrl());
        assertEquals(QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/stock/page.html?viewType=5&code=600000&market=1&index=2"
                + "&name=%E6%B5%A6%E5%8F%91%E9%93%B6%E8%A1%8C&skin=light", url);
        // The loaded URL is really fetched, so this needs the web server at the configured base
        // URL. The HTML must contain the stock's name and code.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("浦发银行 600000"));
        }
    }
}
