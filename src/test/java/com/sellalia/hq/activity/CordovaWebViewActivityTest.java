package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.testing.BehindCheckApplication;

import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Job J22 (hybrid pages): a Cordova page, and what its QueryPlugin calls make the app do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CordovaWebViewActivityTest {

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
}
