package app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hq.activity.BDZSActivity;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.WebViewActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.ExplainActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import app.core.web.JsBridge;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs J4, J5 and J10 from the main screen's 首页 tab: the feature grid (qlmobile.cfg [sytype_new],
 * tapped by label) opens its screens, its web entries the web stand-in's pages; the news and videos
 * come from the web stand-in; the option quote board lists the stand-in's underlyings; a detail
 * page's header drops its field popup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeQuoteBoardTest extends StandinTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // the market with 深300ETF (159919) besides the two Shanghai ETFs
        servers = start("standin.time", TUESDAY_1030, "standin.market", "stubs/standin/server/market_sz.txt");
    }

    @Test
    public void gridOpensTheQuoteBoardListingTheUnderlyings() throws Exception {
        QLMainActivity main = startToMain();
        GridView grid = main.findViewById(R.id.gv_menu);
        assertEquals("the first page holds 10 entries", 10, grid.getAdapter().getCount());
        ViewPager pager = main.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        assertEquals("both rows are laid out", 10, grid.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("the pager shows the second row whole", grid.getChildAt(9).getBottom() <= pager.getHeight());
        tapLabel(main, "行情报价");
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(QQBDActivity.class.getName(), next.getComponent().getClassName());
        QQBDActivity board = open(QQBDActivity.class, next).get();
        assertEquals("行情报价", ((TextView) board.findViewById(R.id.tv_title)).getText().toString());

        ListView list = board.findViewById(R.id.lv_qqbd);
        List<String> names = waitFor(() -> {
            List<String> n = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                n.add(((TextView) row.findViewById(R.id.tv_code)).getText().toString());
            }
            return n.size() == 3 ? n : null;
        });
        assertEquals("the Shanghai ETFs by code, then the Shenzhen one", Arrays.asList("510050", "510300", "159919"), names);
        GridView watched = board.findViewById(R.id.grid_zs);
        assertEquals(2, watched.getAdapter().getCount());
        assertEquals(View.GONE, board.findViewById(R.id.progressBar).getVisibility());
    }

    /**
     * Every label of both grid pages starts a screen the manifest declares: logged out, the trade
     * entries start their login screens.
     */
    @Test
    public void everyLabelOfTheGridStartsADeclaredScreen() throws Exception {
        QLMainActivity main = startToMain();
        List<String> labels = new ArrayList<>();
        for (GridView grid : menuGrids(main)) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                labels.add(label(grid, i));
            }
        }
        assertEquals("qlmobile.cfg [sytype_new] lists 18 entries", 18, labels.size());
        Map<String, String> expected = new HashMap<>();
        expected.put("波动指数", BDZSActivity.class.getName());
        expected.put("合约筛选", HybjActivity.class.getName());
        expected.put("期权交易", LoginForQQActivity.class.getName());
        for (String label : labels) {
            tapLabel(main, label);
            Intent next = shadowOf(main).getNextStartedActivity();
            assertNotNull(label + " starts no screen", next);
            assertNotNull(label + ": " + next.getComponent() + " is not declared",
                    main.getPackageManager().resolveActivity(next, 0));
            if (expected.containsKey(label)) {
                assertEquals(label, expected.get(label), next.getComponent().getClassName());
            }
        }
    }

    /**
     * Job J5: the home page's news list is the stand-in's news page, whose items open in a page of
     * their own; the video grid lists the stand-in's videos, and a video opens its page.
     */
    @Test
    public void homeShowsTheStandInsNewsAndVideos() throws Exception {
        QLMainActivity main = startToMain();
        WebView news = main.findViewById(R.id.ql_webview);
        String list = fetch(shadowOf(news).getLastLoadedUrl());
        Matcher item = Pattern.compile("openNews\\('([^']+)'\\)\">([^<]+)<").matcher(list);
        assertTrue("the news page lists items", item.find());
        ((JsBridge) shadowOf(news).getJavascriptInterface("Android")).openNews(item.group(1));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(fetch(page.getStringExtra("url")).contains("<h3>" + item.group(2) + "</h3>"));

        GridView videos = main.findViewById(R.id.line_qqbxy).findViewById(R.id.gridView);
        waitFor(() -> videos.getAdapter().getCount() == 4 ? videos : null);
        View first = videos.getAdapter().getView(0, null, videos);
        String title = ((TextView) first.findViewById(R.id.tv_title)).getText().toString();
        assertEquals("认识股票期权", title);
        videos.performItemClick(first, 0, 0);
        page = shadowOf(main).getNextStartedActivity();
        assertTrue(fetch(page.getStringExtra("url")).contains(title));
    }

    /**
     * The home page's web entries (grid labels and both 更多 links) open pages at addresses the
     * stand-in answers with that page.
     */
    @Test
    public void webEntriesOfTheHomePageOpenTheStandInsPages() throws Exception {
        QLMainActivity main = startToMain();
        QlMobileApp app = QlMobileApp.getInstance();
        for (String label : Arrays.asList("市场统计", "玩赚期权", "投资学堂", "我要开户", "历史行情", "龙虎榜",
                "策略交易", "组合对冲")) {
            // the last two open their pages once both trade logins are done
            app.isTradeLogin = app.isGpLogin = label.equals("策略交易") || label.equals("组合对冲");
            tapLabel(main, label);
            Intent next = shadowOf(main).getNextStartedActivity();
            Activity page = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
            WebView web = page.findViewById(page instanceof ExplainActivity ? R.id.ql_webview : R.id.webview);
            assertTrue(label, fetch(shadowOf(web).getLastLoadedUrl()).contains("<title>" + label + "</title>"));
        }
        app.isTradeLogin = app.isGpLogin = false;
        for (int more : new int[]{R.id.tv_news_more, R.id.tv_video_more}) {
            main.findViewById(more).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertTrue(fetch(next.getStringExtra("url")).contains("<title>" + next.getStringExtra("title") + "</title>"));
        }
    }

    /**
     * With standalone pages, a watched underlying of the 行情 tab opens its detail page; tapping
     * its header drops the field popup (StockDishPopup) with hq_server.ini's [基金下拉框] fields,
     * valued from the quote.
     */
    @Test
    public void detailHeaderDropsTheQuoteFieldPopup() throws Exception {
        QLMainActivity main = startToMain();
        QLTrendKlineActivity page = openStandalonePage(main, "华夏上证50ETF");
        TextView now = page.findViewById(R.id.tv_now);
        waitFor(() -> now.getText().length() > 0 ? now : null);

        ViewGroup header = page.findViewById(R.id.ll_header);
        header.getChildAt(header.getChildCount() - 1).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView fields = popup.getContentView().findViewById(R.id.gridView);
        List<String> labels = new ArrayList<>();
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < fields.getAdapter().getCount(); i++) {
            View v = fields.getAdapter().getView(i, null, fields);
            String label = ((TextView) v.findViewById(R.id.tv_label)).getText().toString();
            labels.add(label);
            values.put(label, ((TextView) v.findViewById(R.id.tv_value)).getText().toString());
        }
        assertEquals(Arrays.asList("今开", "最高", "最低", "成交量", "成交额", "振幅"), labels);
        for (String label : labels) {
            assertTrue(label + " has no value", !"- - - -".equals(values.get(label)));
        }
        assertTrue(new BigDecimal(values.get("最高")).compareTo(new BigDecimal(values.get("最低"))) >= 0);
    }

    /** The grid pages of the home tab's menu pager (10 entries a page), both laid out by the pager. */
    static List<GridView> menuGrids(QLMainActivity main) {
        ViewPager pager = main.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        List<GridView> grids = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            grids.add(pager.getChildAt(i).findViewById(R.id.gv_menu));
        }
        return grids;
    }

    /** Taps the grid entry with this label, on whichever page it is. */
    public static void tapLabel(QLMainActivity main, String text) {
        for (GridView grid : menuGrids(main)) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (text.equals(label(grid, i))) {
                    grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                    return;
                }
            }
        }
        throw new AssertionError("no grid entry " + text);
    }

    private static String label(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(R.id.tv_label)).getText().toString();
    }

    /** The page at this address as the web stand-in answers it; it must answer 200. */
    private static String fetch(String url) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, http.getResponseCode());
        try (InputStream in = http.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
