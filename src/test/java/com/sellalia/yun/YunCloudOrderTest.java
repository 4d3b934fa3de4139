package com.sellalia.yun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForQQActivity;

import net.dramenia.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import standin.push.PushLaunchHelper;

/**
 * Job J21: 期权云单 — a push notification opens the cloud-order settings page, the page's bridge
 * asks the app for a contract's price and the account's holding of it; the home page lists the
 * holdings; an options login sends the account to the cloud-order API. Accounts and positions: stubs/standin/server/trade.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class YunCloudOrderTest extends StandinTest {

    /** Logged in, a notification opens the 设置 page; its price request comes back with the price and the holding. */
    @Test
    public void aNotificationOpensTheSettingsPageWhosePriceRequestGetsPriceAndHolding() throws Exception {
        logIn("310000001", "111111");
        connectQuotes();
        Application app = RuntimeEnvironment.getApplication();
        Intent click = PushLaunchHelper.clickNotification(app);
        assertEquals(PushMainActivity.class.getName(), click.getComponent().getClassName());
        PushMainActivity entry = Robolectric.buildActivity(PushMainActivity.class, click).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(YunWebActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(entry.isFinishing());

        YunWebActivity page = Robolectric.buildActivity(YunWebActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:17080/yun/set.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(page == shadowOf(web).getJavascriptInterface("android"));

        // trade.txt: 310000001 holds 10 of 10007003 (权利仓, not covered), 2 of them in a combination
        page.jsCallNative("{\"type\":3,\"data\":{\"methodName\":\"onHq\",\"exchangeNum\":1,\"zqdm\":\"10007003\","
                + "\"positionKind\":0,\"isCovered\":0}}");
        JsonObject hq = JsonParser.parseString(waitFor(() -> callArgument(web, "onHq"))).getAsJsonObject();
        assertTrue(hq.get("now").getAsString(), hq.get("now").getAsString().matches("\\d+\\.\\d{4}"));
        assertTrue(Double.parseDouble(hq.get("now").getAsString()) > 0);
        assertEquals(10, hq.get("holdCount").getAsInt());
        assertEquals(8, hq.get("available").getAsInt());

        // type 4 stops the answers: a request stopped before its answer comes gets none
        web.loadUrl("about:blank");
        page.jsCallNative("{\"type\":3,\"data\":{\"methodName\":\"onHq\",\"exchangeNum\":1,\"zqdm\":\"10007002\"}}");
        page.jsCallNative("{\"type\":4}");
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    /** Logged out, the notification opens the login, which opens the broker's options login. */
    @Test
    public void loggedOutTheNotificationOpensTheLogin() {
        Intent click = PushLaunchHelper.clickNotification(RuntimeEnvironment.getApplication());
        PushMainActivity entry = Robolectric.buildActivity(PushMainActivity.class, click).setup().get();
        Intent next = shadowOf(entry).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), next.getComponent().getClassName());
        QLLoginForAllActivity login = Robolectric.buildActivity(QLLoginForAllActivity.class, next).setup().get();
        assertEquals(QlMoNiLoginForQQActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The trade home's 期权云单 row opens the home page, which gets the holdings list; a contract the quote server doesn't know comes back as -1s; type 2 closes. */
    @Test
    public void theHomePageGetsTheHoldingsAndAnUnknownContractGetsMinusOnes() throws Exception {
        logIn("310000001", "111111");
        ActivityController<QLMainActivity> main = Robolectric.buildActivity(QLMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QLMainActivity.class)).setup();
        OptionsTradeLogin.tradeHomeRow(main.get(), "期权云单", YunCloudOrderTest::waitFor).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        connectQuotes();
        YunWebActivity page = Robolectric.buildActivity(YunWebActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:17080/yun/home.html", shadowOf(web).getLastLoadedUrl());

        // what /yun/home.html sends when it loads
        page.jsCallNative("{\"type\":1,\"data\":{\"methodName\":\"showHold\"}}");
        JsonArray holds = JsonParser.parseString(waitFor(() -> callArgument(web, "showHold"))).getAsJsonArray();
        // trade.txt: 10007003, 10007004 (义务), 10007002 and the 备兑仓 of 10007001
        assertEquals(4, holds.size());
        JsonObject covered = null;
        for (int i = 0; i < holds.size(); i++) {
            JsonObject h = holds.get(i).getAsJsonObject();
            assertEquals("310000001", h.get("fundAccount").getAsString());
            assertEquals("A310000001", h.get("stockAccount").getAsString());
            if (h.get("commodityCode").getAsString().equals("10007004")) {
                covered = h;
            }
        }
        assertNotNull(covered);
        assertEquals(1, covered.get("positionKind").getAsInt());
        assertEquals(5, covered.get("holdCount").getAsInt());
        assertTrue(covered.get("commodityName").getAsString().startsWith("50ETF"));
        assertTrue(covered.get("commoditySubName").getAsString().startsWith("购"));

        page.jsCallNative("{\"type\":3,\"data\":{\"methodName\":\"onHq\",\"exchangeNum\":1,\"zqdm\":\"19999999\"}}");
        assertEquals("{\"now\":\"-1\",\"holdCount\":-1,\"available\":-1}", waitFor(() -> callArgument(web, "onHq")));

        page.jsCallNative("{\"type\":2}");
        assertTrue(page.isFinishing());
    }

    /** An options login on the broker's login screen posts the account, its shareholder accounts and the push registration. */
    @Test
    public void theOptionsLoginPostsTheAccountToTheCloudOrderApi() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        QlMoNiLoginForQQActivity login = Robolectric.buildActivity(QlMoNiLoginForQQActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QlMoNiLoginForQQActivity.class)
                        .putExtra("from_which_page", 13)).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("310000003");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("333333");
        int before = servers.web().yunAccounts().size();
        login.findViewById(R.id.btn_login_trade).performClick();
        waitFor(() -> servers.web().yunAccounts().size() > before ? Boolean.TRUE : null);
        JsonObject posted = servers.web().yunAccounts().get(before);
        assertEquals("310000003", posted.get("accountId").getAsString());
        assertEquals(2, posted.get("accountType").getAsInt());
        assertEquals("333333", posted.get("password").getAsString());
        assertEquals(new PushLaunchHelper().resolveKey(RuntimeEnvironment.getApplication()), posted.get("jiguangPushId").getAsString());
        JsonArray holders = posted.getAsJsonArray("stockAccountList");
        assertEquals(2, holders.size());
        assertEquals("A310000003", holders.get(0).getAsJsonObject().get("stockAccount").getAsString());
        assertEquals(1, holders.get(0).getAsJsonObject().get("exchange").getAsInt());
        assertEquals("0310000003", holders.get(1).getAsJsonObject().get("stockAccount").getAsString());
        assertEquals(2, holders.get(1).getAsJsonObject().get("exchange").getAsInt());
    }

    // ---------------------------------------------------------------- helpers

    /** The argument of the page's last call of the given JavaScript function, or null. */
    private static String callArgument(WebView web, String function) {
        String url = String.valueOf(shadowOf(web).getLastLoadedUrl());
        String head = "javascript:" + function + "(";
        return url.startsWith(head) && url.endsWith(")") ? url.substring(head.length(), url.length() - 1) : null;
    }

    private static void connectQuotes() throws Exception {
        assertNotNull(ConnectionManager.getInstance().connectHq());
        waitFor(() -> QlMobileApp.getInstance().mHqNet.isConnected() ? Boolean.TRUE : null);
    }

    /** The options trade login as the login page sends it. */
    private static void logIn(String account, String password) throws Exception {
        OptionsTradeLogin.logIn(account, password, YunCloudOrderTest::waitFor);
    }
}
