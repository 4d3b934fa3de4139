/*
 * Drives settings screens reached from the main screen's 我的 tab: skin change, quote server choice,
 * the linked phone, the privacy page, a near-expiry reminder, the back button, and the dialog
 * opened from the About page's version line. Most tests reach their screen through
 * openFromSettings. It switches the tab, lets the paused main looper run, taps one item, then
 * builds with setup whatever activity the main screen started. State passes between steps through
 * QlMobileApp's spUtils keys (skin_style, addr_hq, select_addr_hq, phone) and through servers
 * started once per class with a fixed server time. Replies from the network are polled with
 * waitFor.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.core.common.net.HqRequests;
import app.options.core.net.HqPacket;
import net.dramenia.ConnectionManager;
import net.dramenia.hq.HqNet;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.view.RiskTipManager;
import com.sellalia.hq.activity.WebViewActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.activity.DialogActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Settings jobs from the main screen's 我的 tab, against the stand-ins: skin change, server choice,
 * the linked phone, and a due reminder shown as a risk tip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingsJobsTest extends StandinTest {
    /**
     * The first row of the quote server choice dialog and the value saved under select_addr_hq
     * when that row is picked; it sits at position 0, so the saved sites start at position 1.
     */
    private static final String AUTO = "自动连接最快站点";

    /**
     * Runs once for the class; the server time set here fixes today's date for the expiry reminder
     * test below.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // A Friday five days before the 4th Wednesday of December: the nearest 50ETF options expire soon.
        servers = start("standin.time", "20261218-100000");
    }

    @Test
    public void skinChangeRecoloursTheNextScreenAndPersists() throws Exception {
        QLMainActivity main = startToMain();
        SkinChangActivity skin = openFromSettings(main, R.id.tv_setting_skin, SkinChangActivity.class);
        // On a fresh start only the first style's tick shows, so style 1 is the default skin.
        assertEquals(View.VISIBLE, skin.findViewById(R.id.iv_selected).getVisibility());
        skin.findViewById(R.id.ll_style2).performClick();
        assertEquals(View.VISIBLE, skin.findViewById(R.id.iv_selected2).getVisibility());
        assertEquals(View.INVISIBLE, skin.findViewById(R.id.iv_selected).getVisibility());
        skin.findViewById(R.id.tv_back).performClick();
        // The back button finishes only the skin page; the next page is started from the main
        // screen again.
        assertTrue(skin.isFinishing());

        AboutUsActivity about = openFromSettings(main, R.id.tv_setting_about, AboutUsActivity.class);
        // The skin is applied when a screen is created, so a newly opened About page shows the new
        // colour on its first line.
        assertEquals("the black skin's text colour", 0xFFE6E6E6, firstLine(about).getCurrentTextColor());

        SkinChangActivity again = openFromSettings(main, R.id.tv_setting_skin, SkinChangActivity.class);
        assertEquals("the choice is kept", View.VISIBLE, again.findViewById(R.id.iv_selected2).getVisibility());
        // Choosing style 2 writes false under skin_style; the default of true given here only
        // applies if the key were absent.
        assertFalse(QlMobileApp.getInstance().spUtils.getBoolean("skin_style", true));

        again.findViewById(R.id.ll_style1).performClick();
        AboutUsActivity plain = openFromSettings(main, R.id.tv_setting_about, AboutUsActivity.class);
        // Picking style 1 again brings back 0xFF333333 on the next screen built.
        assertEquals("back to the default colour", 0xFF333333, firstLine(plain).getCurrentTextColor());
    }

    @Test
    public void chosenQuoteServerIsSavedAndTheQuoteConnectionUsesIt() throws Exception {
        QLMainActivity main = startToMain();
        // Waits until the type 2 connection is up, so the site it is actually on is known before
        // another one is chosen.
        String current = waitFor(() -> {
            HqNet net = ConnectionManager.getInstance().getNetByType(2);
            return net != null && net.isConnected() ? net.getAddress() : null;
        });
        SelectServerActivity select = openFromSettings(main, R.id.tv_setting_server, SelectServerActivity.class);
        TextView hqView = select.findViewById(R.id.tv_hq_address);
        assertEquals(AUTO, hqView.getText().toString());

        // Pick the site the quote connection is not on.
        List<String> sites = QlMobileApp.getInstance().spUtils.getStringList("addr_hq");
        // The servers offer exactly two sites, each saved as address|name.
        assertEquals(2, sites.size());
        // Worked case: with sites ["a|A", "b|B"] and current "a", index is 1, chosen is "b|B" and
        // chosenAddress is "b"; the dialog row is index + 1 because row 0 is AUTO.
        int index = sites.get(0).startsWith(current + "|") ? 1 : 0;
        String chosen = sites.get(index);
        String chosenAddress = chosen.substring(0, chosen.indexOf('|'));
        hqView.performClick();
        clickChoice(index + 1);

        // The whole address|name entry is saved, while the label shows only the part after the
        // bar.
        assertEquals(chosen, QlMobileApp.getInstance().spUtils.getString("select_addr_hq"));
        assertEquals(chosen.substring(chosen.indexOf('|') + 1), hqView.getText().toString());
        // The reconnect happens asynchronously, so the type 2 connection is polled until it is
        // connected to chosenAddress.
        String address = waitFor(() -> {
            HqNet net = ConnectionManager.getInstance().getNetByType(2);
            return net.isConnected() && chosenAddress.equals(net.getAddress()) ? net.getAddress() : null;
        });
        assertEquals(chosenAddress, address);
        // This compares references: the app's mHqNet must be the very object the manager now holds
        // for type 2.
        assertTrue(QlMobileApp.getInstance().mHqNet == ConnectionManager.getInstance().getNetByType(2));

        SelectServerActivity reopened = openFromSettings(main, R.id.tv_setting_server, SelectServerActivity.class);
        // A reopened page rebuilds its label from the saved choice, which must give the same text.
        assertEquals(hqView.getText().toString(), ((TextView) reopened.findViewById(R.id.tv_hq_address)).getText().toString());
    }

    /**
     * 自动连接最快站点 has no site of its own to dial: the failure sends the page back to the whole
     * list, a new quote connection connects, and the 行情 tab shows prices.
     */
    @Test
    public void automaticConnectionDialsTheWholeList() throws Exception {
        QLMainActivity main = startToMain();
        // The connection from before the change is kept so that the wait below can tell a new
        // instance from the old one.
        HqNet before = waitFor(() -> QlMobileApp.getInstance().mHqNet.isConnected() ? QlMobileApp.getInstance().mHqNet : null);
        SelectServerActivity select = openFromSettings(main, R.id.tv_setting_server, SelectServerActivity.class);
        select.findViewById(R.id.tv_hq_address).performClick();
        clickChoice(0);
        assertEquals(AUTO, QlMobileApp.getInstance().spUtils.getString("select_addr_hq"));
        // AUTO has no address of its own, so a new HqNet has to appear and connect before the page
        // is read.
        waitFor(() -> {
            HqNet now = QlMobileApp.getInstance().mHqNet;
            return now != before && now.isConnected() ? now : null;
        });
        assertEquals(AUTO, ((TextView) select.findViewById(R.id.tv_hq_address)).getText().toString());
        // Prices reaching the 行情 tab show that the new connection is the one in use.
        tapQuoteGrid(main, "华夏上证50ETF");
    }

    @Test
    public void aSavedServerNoLongerListedShowsAutomaticConnection() throws Exception {
        QLMainActivity main = startToMain();
        // This entry is not among the addr_hq sites, so the page cannot show it and falls back to
        // AUTO.
        QlMobileApp.getInstance().spUtils.putString("select_addr_hq", "127.0.0.1:19999|旧站");
        SelectServerActivity select = openFromSettings(main, R.id.tv_setting_server, SelectServerActivity.class);
        assertEquals(AUTO, ((TextView) select.findViewById(R.id.tv_hq_address)).getText().toString());
    }

    @Test
    public void linkedPhoneIsChangedAndWrittenOffAgainstTheCertifyServer() throws Exception {
        // Stored before the main screen starts, so the certify login sends this phone.
        QlMobileApp.getInstance().spUtils.putString("phone", "13800001111");
        QLMainActivity main = startToMain();
        assertTrue("the phone sent with the certify login is linked", servers.isPhoneLinked("13800001111"));

        ShowAssociationPhoneActivity show = openFromSettings(main, R.id.tv_setting_phone, ShowAssociationPhoneActivity.class);
        // The middle four digits are masked: 13800001111 shows as 138****1111.
        assertEquals("138****1111", ((TextView) show.findViewById(R.id.tvAssociatedPhone)).getText().toString());

        show.findViewById(R.id.btnModify).performClick();
        WriteOffOrModifyAssociatePhoneActivity modify = startNext(show, WriteOffOrModifyAssociatePhoneActivity.class);
        assertEquals("修改手机号", ((TextView) modify.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) modify.findViewById(R.id.et_new_phone)).setText("13900002222");
        modify.findViewById(R.id.tv_send_code).performClick();
        // Nothing on screen shows the code, so it is read back from the servers once they have
        // sent it.
        String code = waitFor(() -> servers.smsCode("13900002222"));
        ((EditText) modify.findViewById(R.id.et_sms_code)).setText(code);
        modify.findViewById(R.id.btn_modify_confirm).performClick();
        // The page finishes only after the server accepts the code, so finishing is polled.
        waitFor(() -> modify.isFinishing() ? true : null);
        assertEquals("13900002222", QlMobileApp.getInstance().spUtils.getString("phone"));
        assertTrue(servers.isPhoneLinked("13900002222"));

        // Built without an intent, the page reads the phone from spUtils, which now holds the new
        // number.
        show = Robolectric.buildActivity(ShowAssociationPhoneActivity.class).setup().get();
        assertEquals("139****2222", ((TextView) show.findViewById(R.id.tvAssociatedPhone)).getText().toString());
        show.findViewById(R.id.btnRequest).performClick();
        // Writing off asks for confirmation first, and the confirmation's OK button starts the
        // write-off page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_toast_ok).performClick();
        WriteOffOrModifyAssociatePhoneActivity writeOff = startNext(show, WriteOffOrModifyAssociatePhoneActivity.class);
        assertEquals("注销手机号", ((TextView) writeOff.findViewById(R.id.tv_title)).getText().toString());
        writeOff.findViewById(R.id.btn_write_off).performClick();
        waitFor(() -> writeOff.isFinishing() ? true : null);
        // The write-off leaves an empty string under phone.
        assertEquals("", QlMobileApp.getInstance().spUtils.getString("phone"));
        assertFalse(servers.isPhoneLinked("13900002222"));

        ShowAssociationPhoneActivity none = Robolectric.buildActivity(ShowAssociationPhoneActivity.class).setup().get();
        // With no phone, the content holds tv_no_phone in place of the phone text.
        LinearLayout content = none.findViewById(R.id.ll_showContent);
        assertNotNull(content.findViewById(R.id.tv_no_phone));
        assertNull(content.findViewById(R.id.tvAssociatedPhone));
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndThePhoneKept() throws Exception {
        QlMobileApp.getInstance().spUtils.putString("phone", "13800001111");
        startToMain();
        // Built straight from an intent with fragmentIndex 2, skipping the show page; it offers
        // the same new-phone form as the modify path above.
        WriteOffOrModifyAssociatePhoneActivity modify = Robolectric.buildActivity(WriteOffOrModifyAssociatePhoneActivity.class,
                new Intent().putExtra("fragmentIndex", 2)).setup().get();
        ((EditText) modify.findViewById(R.id.et_new_phone)).setText("13900003333");
        modify.findViewById(R.id.tv_send_code).performClick();
        String code = waitFor(() -> servers.smsCode("13900003333"));
        ((EditText) modify.findViewById(R.id.et_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        // The code typed above is 000000 or 111111, whichever differs from the one sent, so the
        // confirm always carries a wrong code.
        modify.findViewById(R.id.btn_modify_confirm).performClick();
        // The refusal comes back from the server, so the toast is polled.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()) ? true : null);
        // On refusal the page stays open, and neither the stored phone nor the server's link
        // changes.
        assertFalse(modify.isFinishing());
        assertEquals("13800001111", QlMobileApp.getInstance().spUtils.getString("phone"));
        assertFalse(servers.isPhoneLinked("13900003333"));
    }

    @Test
    public void thePrivacyPolicyFromMineOffersTheWithdrawOfConsent() throws Exception {
        QLMainActivity main = startToMain();
        WebViewActivity page = openFromSettings(main, R.id.tv_setting_privacy, WebViewActivity.class);
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        // The policy text is loaded from the app's assets rather than over the network.
        assertEquals("file:///android_asset/privacy_policy.txt", shadowOf(web).getLastLoadedUrl());
        assertEquals("the withdraw (WebPagesTest)", View.VISIBLE, page.findViewById(R.id.tv_withdraw_exit_app).getVisibility());
    }

    @Test
    public void anOptionNearExpiryShowsItsReminderWithTheKLine() throws Exception {
        QLMainActivity main = startToMain();
        final HqPacket[] tip = new HqPacket[1];
        // The replacement handler keeps only a message with arg1 243 carrying an HqPacket, the
        // reply to the K-line request below; other messages are dropped.
        QlMobileApp.getInstance().mHqNet.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 243 && msg.obj instanceof HqPacket) {
                    tip[0] = (HqPacket) msg.obj;
                }
            }
        });
        // The K-line request for contract 10007001 gets back the packet that showRiskTip reads the
        // expiry from.
        KLineBean bean = new KLineBean();
        bean.market = 18;
        bean.code = "10007001";
        bean.period = 1;
        bean.num = 30;
        HqRequests.requestKLine(QlMobileApp.getInstance().mHqNet, bean);
        waitFor(() -> tip[0]);

        // showRiskTip starts DialogActivity from the main screen, and startNext picks up that
        // start.
        RiskTipManager.getInstance().showRiskTip(main, tip[0]);
        DialogActivity dialog = startNext(main, DialogActivity.class);
        String text = ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString();
        // The server date is 2026-12-18, and the 2026-12-23 expiry is five days later.
        assertTrue(text, text.contains("将于2026-12-23到期，距到期5天"));
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void settingsFromTheTradeAreaHaveABackButtonTheMainTabHasNot() throws Exception {
        // This check needs no login.
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.rb_tab_mine)).performClick();
        // Lets the tab switch finish on the paused looper before its views are read.
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.tv_back).getVisibility());

        // Started on its own rather than as a tab, SettingActivity shows tv_back, which finishes
        // it.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View back = setting.findViewById(R.id.tv_back);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theHiddenServerOverrideOpensForNoKey() throws Exception {
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class).setup().get();
        AboutUsActivity about = openFromSettings(main, R.id.tv_setting_about, AboutUsActivity.class);
        // Child 1 of ll_content is the version line; child 0 is the line that firstLine reads.
        TextView version = (TextView) ((LinearLayout) about.findViewById(R.id.ll_content)).getChildAt(1);
        assertEquals("内部版本号:V1.7.0.220 B009-245(20210709)", version.getText().toString());
        // Six taps on the version line open the key dialog.
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        android.app.AlertDialog keyDialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) keyDialog.findViewById(R.id.txt_debug_tip_name)).setText("220");
        // Whatever key is entered, the next dialog is a different one that shows, and it has no
        // txt_debug_address field.
        keyDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Dialog thanks = ShadowDialog.getLatestDialog();
        assertTrue(thanks != keyDialog && thanks.isShowing());
        assertNull("no address form", thanks.findViewById(R.id.txt_debug_address));
    }

    // ------------------------------------------------------------------ helpers

    /** The 我的 tab, then one of its settings items. */
    private static <T extends Activity> T openFromSettings(QLMainActivity main, int itemId, Class<T> screen) {
        ((RadioButton) main.findViewById(R.id.rb_tab_mine)).performClick();
        // Idling lets the tab switch attach its content, so the item view exists when it is
        // clicked.
        idle();
        main.findViewById(itemId).performClick();
        return startNext(main, screen);
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        // The main screen only queues an intent; it is taken from the shadow, checked against the
        // expected class and built with setup, so the page runs to resumed.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void clickChoice(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.lv_choice_items);
        // A ListView creates its row views only after measure and layout, so without these steps
        // getChildAt would return null; 480 by 800 leaves room for the rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        // The position is also passed as the row id to the item click listener.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static TextView firstLine(AboutUsActivity about) {
        // Child 0 of ll_content is the first text line, whose colour follows the skin.
        return (TextView) ((LinearLayout) about.findViewById(R.id.ll_content)).getChildAt(0);
    }
}
