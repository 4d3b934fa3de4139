package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stockmarket.StockListActivity;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.PageOpener;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Job J22 (hybrid pages): a Cordova page, and what its QueryPlugin calls make the app do; the
 * stock market page (股票行情) and its lists, against the stand-ins at a fixed clock (Tuesday
 * 2026-12-15 10:30).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CordovaWebViewActivityTest extends StandinTest {
    private static CordovaWebViewActivity open(String url, String isHideTitle) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CordovaWebViewActivity.class)
                .putExtra("title", "热点").putExtra("url", url).putExtra("isHideTitle", isHideTitle);
        CordovaWebViewActivity page = Robolectric.buildActivity(CordovaWebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /** What the page's cordova.exec(…, "QueryPlugin", action, args) reaches. */
    private static void exec(CordovaWebViewActivity page, String action, String args) {
        PluginManager plugins = page.cordovaWebView.getPluginManager();
        plugins.exec("QueryPlugin", action, "QueryPlugin" + action, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageLoadsAndItsPluginCallsOpenPages() {
        String url = QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/news/index.html";
        CordovaWebViewActivity page = open(url, "1");
        SystemWebView web = page.findViewById(R.id.cordovaWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // 16: a page of the app's own bundle opens in another Cordova page, a web address in the plain web page
        exec(page, "16", "[\"rank.html\",\"排行\"]");
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(CordovaWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rank.html", next.getStringExtra("url"));
        CordovaWebViewActivity local = Robolectric.buildActivity(CordovaWebViewActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://localhost/rank.html", shadowOf((SystemWebView) local.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());

        exec(page, "16", "[\"" + url + "\",\"新闻\",\"0\"]");
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        assertEquals("0", next.getStringExtra("isHideTitle"));

        // 10: an instrument's quote page
        exec(page, "10", "[\"600000\",1,2]");
        next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.sellalia.hq.activity.QLTrendKlineActivity", next.getComponent().getClassName());

        // 11: close
        exec(page, "11", "[]");
        assertTrue(page.isFinishing());
    }

    /** isHideTitle "0": the page shows its own title bar. */
    @Test
    public void aPageWithItsOwnTitleHidesTheBar() {
        CordovaWebViewActivity page = open(QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/hq/lhb.html", "0");
        assertEquals(View.GONE, page.findViewById(R.id.rl_title).getVisibility());
    }

    /**
     * 股票行情 on the home grid opens the stock market page from the config; each of its five lists
     * shows the quote stand-in's rows in its order (涨幅 or 资金流向 highest first, else as listed),
     * and a row opens that instrument's detail page.
     */
    /** A prompt() of the page's script as the WebView hands it to Cordova; what the page's prompt returns. */
    private static String prompt(SystemWebView web, String message, String defaultValue) throws Exception {
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(), new Class<?>[]{receiverType}, (p, m, a) -> null);
        JsPromptResult result = ReflectionHelpers.callConstructor(JsPromptResult.class, ClassParameter.from(receiverType, receiver));
        shadowOf(web).getWebChromeClient().onJsPrompt(web, shadowOf(web).getLastLoadedUrl(), message, defaultValue, result);
        idle();
        return result.getStringResult();
    }

    /** 股票行情's page, driven as its script drives Cordova's bridge: each entry opens its list. */
    @Test
    public void stockMarketPageOpensItsListsAndARowItsDetailPage() throws Exception {
        QLMainActivity main = startToMain();
        tapGridEntry(main, "股票行情");
        StockMarketActivity page = (StockMarketActivity) start(shadowOf(main).getNextStartedActivity());
        assertEquals("http://127.0.0.1:17080/hq/market.html",
                shadowOf((SystemWebView) page.findViewById(R.id.cordovaWebView)).getLastLoadedUrl());

        String[][] lists = {{"1", "涨跌排行"}, {"2", "热门板块"}, {"3", "资金流向"}, {"5", "股指期货"}, {"6", "全球指数"}};
        List<List<String[]>> shown = new ArrayList<>();
        StockListActivity list = null;
        for (String[] l : lists) {
            list = openList(page, l[0]);
            assertEquals(l[1], ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
            StockListActivity screen = list;
            shown.add(waitFor(() -> rows(screen).isEmpty() ? null : rows(screen)));
        }
        List<String> stocks = Arrays.asList("浦发银行", "工商银行", "平安银行", "*ST江苏");
        List<String> sectors = Arrays.asList("银行", "半导体", "新能源车", "风险警示");
        for (int l = 0; l < 3; l++) {
            List<String[]> rows = shown.get(l);
            assertEquals(new HashSet<>(l == 1 ? sectors : stocks), new HashSet<>(names(rows)));
            for (int r = 1; r < rows.size(); r++) {
                assertTrue(Arrays.toString(rows.get(r)), amount(rows.get(r - 1)[3]) >= amount(rows.get(r)[3]));
            }
        }
        assertEquals(Arrays.asList("沪深300期指当月", "上证50期指当月"), names(shown.get(3)));
        assertEquals(Arrays.asList("道琼斯指数", "纳斯达克指数"), names(shown.get(4)));

        ListView rows = list.findViewById(R.id.lv_stock);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        QLTrendKlineActivity detail = (QLTrendKlineActivity) start(shadowOf(list).getNextStartedActivity());
        TextView now = detail.findViewById(R.id.tv_now);
        waitFor(() -> now.getText().length() > 0 ? now : null);
        assertEquals("DJI", ((TextView) detail.findViewById(R.id.tv_zqdm)).getText().toString());
        assertEquals(shown.get(4).get(0)[2], now.getText().toString());
    }

    /**
     * 平安银行 (000001 of Shenzhen) in 涨跌排行, then 浦发银行's detail page: its index bar shows 上证指数
     * (000001 of Shanghai) with the index's own figures.
     */
    @Test
    public void theIndexBarAfterTheRankListShowsTheIndex() throws Exception {
        QLMainActivity main = startToMain();
        tapGridEntry(main, "股票行情");
        StockListActivity list = openList((StockMarketActivity) start(shadowOf(main).getNextStartedActivity()), "1");
        List<String[]> shown = waitFor(() -> rows(list).size() == 4 ? rows(list) : null);
        ListView rows = list.findViewById(R.id.lv_stock);
        int pufa = names(shown).indexOf("浦发银行");
        assertTrue(amount(shown.get(names(shown).indexOf("平安银行"))[2]) < 100);
        rows.performItemClick(rows.getAdapter().getView(pufa, null, rows), pufa, pufa);
        QLTrendKlineActivity detail = (QLTrendKlineActivity) start(shadowOf(list).getNextStartedActivity());
        TextView index = detail.findViewById(R.id.tvIndexNow);
        waitFor(() -> index.getText().toString().matches("[\\d.]+") ? index : null);
        assertEquals("上证指数", ((TextView) detail.findViewById(R.id.tvIndexName)).getText().toString());
        assertTrue(index.getText().toString(), amount(index.getText().toString()) > 1000);
    }

    /** 股票行情's entry (QueryPlugin action) tapped as the page's script drives Cordova's prompt bridge; the list it opens. */
    private StockListActivity openList(StockMarketActivity page, String action) throws Exception {
        SystemWebView web = page.findViewById(R.id.cordovaWebView);
        String html = new String(new java.net.URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), "UTF-8");
        Matcher init = Pattern.compile("prompt\\('','(gap_init:-?\\d+)'\\)").matcher(html);
        assertTrue(html, init.find());
        String secret = prompt(web, "", init.group(1));
        // the entry's q(a)
        prompt(web, "[]", "gap:[" + secret + ",\"QueryPlugin\",\"" + action + "\",\"QueryPlugin" + action + "\"]");
        return (StockListActivity) start(shadowOf(page).getNextStartedActivity());
    }

    /** A list whose market holds nothing of its type says so. */
    @Test
    public void aListWithNothingToShowSaysSo() throws Exception {
        QLMainActivity main = startToMain();
        StockCfgInfo info = new StockCfgInfo();
        info.label = "涨跌排行";
        info.market = 4;
        info.stockType = 2;
        info.sortFiled = 23;
        PageOpener.open(main, info);
        StockListActivity list = (StockListActivity) start(shadowOf(main).getNextStartedActivity());
        TextView empty = list.findViewById(R.id.tv_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE ? empty : null);
        assertEquals("暂无数据", empty.getText().toString());
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_stock)).getAdapter().getCount());
    }

    /** Builds the screen an intent names (explicitly or by its action), keeping it to destroy it. */
    private android.app.Activity start(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        try {
            android.app.Activity screen = open(Class.forName(name).asSubclass(android.app.Activity.class), intent).get();
            idle();
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** name, code, now, 涨幅 or 资金流向 of each row */
    private static List<String[]> rows(StockListActivity list) {
        return rowTexts(list.findViewById(R.id.lv_stock), R.id.tv_name, R.id.tv_code, R.id.tv_now, R.id.tv_value);
    }

    private static List<String> names(List<String[]> rows) {
        List<String> names = new ArrayList<>();
        for (String[] r : rows) names.add(r[0]);
        return names;
    }

    /** "1.23%", "-456.78万", "1.02亿" or a plain number as a number */
    private static double amount(String text) {
        double unit = text.endsWith("亿") ? 1e8 : text.endsWith("万") ? 1e4 : 1;
        return Double.parseDouble(text.replaceAll("[%万亿]", "")) * unit;
    }
}
