/*
 * Checks web pages opened inside the app: a WebViewActivity with a JavaScript interface, the same
 * activity showing the privacy page with a consent-withdrawal button, and a BridgeWebViewActivity
 * opened from the home grid. Each test builds the activity from an intent, then reads the
 * WebView's state through its Robolectric shadow, which records the last loaded URL and the
 * interfaces and clients set on it. Because the looper is paused, idle is called after actions
 * whose effects may be posted, such as the account reply and the dialog clicks.
 */
package com.sellalia.hq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.utils.PageOpener;

import app.home.HomeQuoteBoardTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job J22: web pages inside the app, the plain one and the JsBridge one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WebPagesTest extends StandinTest {

    /** A news link opened with the "Android" interface: the page asks for the account and gets it back, then closes itself. */
    @Test
    public void aPageOpenedWithAnInterfaceGetsTheAccountAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        String url = QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/news/more.html";
        // The test then expects the opened page to register itself under the interface name given
        // here and to hide its own title bar.
        PageOpener.openWithInterface(app, "新闻资讯", url, true, "Android");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // assertSame requires the activity itself, not some other object, to be the interface
        // registered as Android.
        assertSame(page, shadowOf(web).getJavascriptInterface("Android"));
        assertEquals("the page shows its own title", View.GONE, page.findViewById(R.id.rl_title).getVisibility());

        QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH = "10880001";
        QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord = "a\"1";
        // The password holds a double quote, so the expected call shows it escaped with a
        // backslash inside the JavaScript string; idle lets any posted load run before the URL is
        // read.
        page.mutual();
        idle();
        assertEquals("javascript:setUserInfo(\"10880001\",\"a\\\"1\")", shadowOf(web).getLastLoadedUrl());

        // The back action must finish the page.
        page.clickBack();
        assertTrue(page.isFinishing());
    }

    /** The privacy page with the withdraw button: the dialog offers 继续使用, which keeps the consent. */
    @Test
    public void withdrawingConsentAsksFirstAndContinuingKeepsIt() {
        // The consent flag starts as true so the test can tell whether 继续使用 leaves it unchanged.
        QlMobileApp.getInstance().spUtils.putBoolean("yinSiXieYiAndMianZe", true);
        // isHideTitle is passed as the string "1" and show_recall_view as a boolean; the title bar
        // must still show 隐私政策.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "隐私政策").putExtra("url", "file:///android_asset/privacy_policy.txt")
                .putExtra("isHideTitle", "1").putExtra("show_recall_view", true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        View withdraw = page.findViewById(R.id.tv_withdraw_exit_app);
        assertEquals(View.VISIBLE, withdraw.getVisibility());

        withdraw.performClick();
        idle();
        // The latest dialog is the one opened by the withdraw click.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("撤回同意并退出APP,我们无法再为您服务",
                ((TextView) dialog.findViewById(R.id.tv_confirm_message)).getText().toString());
        TextView keep = dialog.findViewById(R.id.tv_confirm_cancel);
        assertEquals("继续使用", keep.getText().toString());
        keep.performClick();
        idle();
        assertFalse(dialog.isShowing());
        // The default is false, so this passes only if the flag is still stored as true, not
        // merely absent.
        assertTrue(QlMobileApp.getInstance().spUtils.getBoolean("yinSiXieYiAndMianZe", false));
        assertFalse(page.isFinishing());
    }

    /** The home grid's 龙虎榜 opens the JsBridge page: the page's bridge message reaches the app and the answer goes back; an alert shows as a toast. */
    @Test
    public void theHomeGridsLhbOpensTheBridgePageThatAnswersMessages() throws Exception {
        QLMainActivity main = startToMain();
        // tapLabel is reused from HomeQuoteBoardTest to press the grid cell by its label.
        HomeQuoteBoardTest.tapLabel(main, "龙虎榜");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BridgeWebViewActivity.class.getName(), intent.getComponent().getClassName());
        String url = QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + "/hq/lhb.html";
        BridgeWebViewActivity page = Robolectric.buildActivity(BridgeWebViewActivity.class, intent).setup().get();
        BridgeWebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The user agent must match this exact string.
        assertEquals("Mozilla/5.0 Firefox/50.0 qlandroid", web.getSettings().getUserAgentString());
        assertEquals("龙虎榜", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        // what the page's WebViewJavascriptBridge.send does: queue, signal; the view fetches the queue and answers the callback
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://__QUEUE_MESSAGE__/");
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "yy://return/_fetchQueue/" + Uri.encode("[{\"data\":\"龙虎榜\",\"callbackId\":\"cb_1\"}]"));
        assertEquals("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + "{\"responseId\":\"cb_1\",\"responseData\":\"DefaultHandler response data\"});", shadowOf(web).getLastLoadedUrl());

        // onJsAlert is called directly with a null result; it must return true and show the
        // message as a toast.
        boolean handled = shadowOf(web).getWebChromeClient().onJsAlert(web, url, "已收藏", null);
        assertTrue(handled);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());

        // The title bar's back button must finish the page.
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
    }
}
