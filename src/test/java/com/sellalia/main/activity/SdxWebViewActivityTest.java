/*
 * Checks SdxWebViewActivity, the WebView page opened for 风险测评. The first test runs the whole path:
 * an options trade login, the trade home's row, the started intent, and then the loaded URL. That
 * URL's ENCRYTP_TOKEN must decrypt to JSON holding the account and a 32-hex-digit access token,
 * and its VALIDATE_TOKEN must be the MD5 hex of that token. The other two tests build the page
 * straight from intent extras. They pin how ini_url and TOKEN_VALUE join into the address, how the
 * page's WebViewClient treats http and other schemes, and that an empty ini_url loads nothing.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.AesCrypto;
import com.sellalia.utils.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Job J30: the 适当性 / 风险测评 page opened with the trade server's access token. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SdxWebViewActivityTest extends StandinTest {

    /** Logged in, the trade home's 风险测评 row asks the trade server for a token and opens the page with it. */
    @Test
    public void theTradeHomesRiskCheckRowOpensThePageWithTheServersToken() throws Exception {
        // The login has to finish before the main screen opens, so the trade home below shows its
        // logged-in rows; waitFor is passed in for the login's own polling.
        OptionsTradeLogin.logIn("310000002", "222222", SdxWebViewActivityTest::waitFor);
        QLMainActivity main = open(QLMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QLMainActivity.class)).get();
        OptionsTradeLogin.tradeHomeRow(main, "风险测评", SdxWebViewActivityTest::waitFor).performClick();
        // The row asks the trade server for a token before it starts the page, so the next started
        // activity is polled rather than read at once.
        Intent next = waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(SdxWebViewActivity.class.getName(), next.getComponent().getClassName());

        SdxWebViewActivity page = open(SdxWebViewActivity.class, next).get();
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // With the query cleared, only the page address is left, so this check holds whatever
        // token values were sent.
        assertEquals("http://127.0.0.1:17080/sdx/index.html", url.buildUpon().clearQuery().build().toString());
        String token = url.getQueryParameter("ENCRYTP_TOKEN");
        // VALIDATE_TOKEN is the MD5 hex of the exact ENCRYTP_TOKEN text, and AesCrypto turns that
        // same text back into the JSON checked below.
        assertEquals(Md5Utils.md5Hex(token), url.getQueryParameter("VALIDATE_TOKEN"));
        JSONObject sent = new JSONObject(AesCrypto.decrypt(token));
        assertEquals("310000002", sent.getString("acctCode"));
        assertTrue(sent.getString("accessToken").matches("[0-9a-f]{32}"));
        // A second started activity here would mean the click opened more than one page.
        assertNull("one page only", shadowOf(main).getNextStartedActivity());
    }

    /** The extras the trade home passes after reply 108/152: the page loads ini_url?token, and only web links load inside it. */
    @Test
    public void theRiskCheckPageLoadsWithTheTokenAndKeepsWebLinksInside() {
        // TOKEN_VALUE is already a query string, and the page appends it to ini_url after a '?'
        // with no other change.
        String token = "ENCRYTP_TOKEN=3F2A&VALIDATE_TOKEN=9b1c";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdxWebViewActivity.class)
                .putExtra("from_where", "from_qq")
                .putExtra("title", "风险测评")
                .putExtra("TOKEN_VALUE", token)
                .putExtra("ini_url", QlMobileApp.getInstance().mConfigInfo.getIniUrl());
        SdxWebViewActivity page = Robolectric.buildActivity(SdxWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:17080/sdx/index.html?" + token, shadowOf(web).getLastLoadedUrl());
        assertEquals("风险测评", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        String next = "http://127.0.0.1:17080/sdx/index.html?step=2";
        // For an http address the client returns true and still loads it in the same WebView, so
        // the last loaded URL becomes the step=2 address.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        // A tel: link also returns true but is not loaded, so the last URL stays the step=2 page.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:95555"));
        assertEquals("other schemes are swallowed", next, shadowOf(web).getLastLoadedUrl());
    }

    /** Without an http address nothing is loaded. */
    @Test
    public void noWebAddressLoadsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdxWebViewActivity.class)
                .putExtra("title", "风险测评").putExtra("TOKEN_VALUE", "x").putExtra("ini_url", "");
        // An empty ini_url gives no http address, so getLastLoadedUrl stays null.
        SdxWebViewActivity page = Robolectric.buildActivity(SdxWebViewActivity.class, intent).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
