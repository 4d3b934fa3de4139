package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.testing.BehindCheckApplication;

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
public class SdxWebViewActivityTest {

    /** The extras the trade home passes after reply 108/152: the page loads ini_url?token, and only web links load inside it. */
    @Test
    public void theRiskCheckPageLoadsWithTheTokenAndKeepsWebLinksInside() {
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
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next));
        assertEquals(next, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:95555"));
        assertEquals("other schemes are swallowed", next, shadowOf(web).getLastLoadedUrl());
    }

    /** Without an http address nothing is loaded. */
    @Test
    public void noWebAddressLoadsNothing() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SdxWebViewActivity.class)
                .putExtra("title", "风险测评").putExtra("TOKEN_VALUE", "x").putExtra("ini_url", "");
        SdxWebViewActivity page = Robolectric.buildActivity(SdxWebViewActivity.class, intent).setup().get();
        assertNull(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
