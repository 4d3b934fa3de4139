package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.CustomExpandableListView;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.Shares;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.AuthCodeActivity;
import com.sellalia.main.activity.ShowAssociationPhoneActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;
import com.sellalia.ui.qlmoni.login.QlMoNiLoginForQQActivity;
import com.sellalia.utils.AccountStorage;
import com.sellalia.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs J6 and J8: the options trading login (the main screen's home grid 期权交易 opens
 * LoginForQQActivity, which sends the user to the login screen of the broker qlmobile.cfg names)
 * against the stand-in trade server, and the saved accounts it offers. The first test walks the
 * whole way from the launcher; the others start where the grid entry leads while logged out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class OptionsLoginTest extends StandinTest {
    /**
     * One Gson instance serves every AccountStorage call in the tests, so accounts are written and
     * read back with the same mapping.
     */
    private final Gson gson = new Gson();

    /**
     * Runs before every test and ahead of any activity being built, so the permission and the
     * stored phone are in place when the login screens look for them.
     */
    @Before
    public void grantPhoneState() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // qlmobile.cfg [SmsSwitch] asks for a linked phone before the login; these tests have one
        QlMobileApp.getInstance().spUtils.putString("phone", "13800001111");
    }

    @Test
    public void loginAcceptedOpensTheTradeAreaAndSavesTheAccount() throws Exception {
        QLMainActivity main = startToMain();
        tapGridEntry(main, "期权交易");
        QlMoNiLoginForQQActivity login = openLogin(shadowOf(main).getNextStartedActivity());
        fill(login, "310000001", "111111");
        login.findViewById(R.id.btn_login_trade).performClick();

        // the stand-in's account hint comes first; its button goes on
        DialogFragment hint = waitForDialog(login, "accounthint");
        assertEquals("尊敬的客户，您的账户已开通期权交易权限。",
                ((TextView) hint.getView().findViewById(R.id.tv_message_content)).getText().toString());
        ((LinearLayout) hint.getView().findViewById(R.id.layout_message_buttons)).getChildAt(0).performClick();
        // The click only posts the follow-up work; idling runs it, so the next activity is queued
        // before it is read.
        idle();

        Intent next = shadowOf(login).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 would mean the extra was missing; the login must pass trade_index 0.
        assertEquals(0, next.getIntExtra("trade_index", -1));
        // The login screen finishes itself after handing over to TradeActivity.
        assertTrue(login.isFinishing());
        QlMobileApp app = QlMobileApp.getInstance();
        assertTrue(app.isTradeLogin);
        assertEquals("310000001", app.qqAccountInfo.mBasicInfo.ZJZH);

        // The account is read back under "QQ_Account" plus COUNTQQ as the app holds it after the
        // login; for example, a COUNTQQ of 1 gives the key QQ_Account1.
        Account saved = AccountStorage.loadAccount(gson, PreferenceHelper.getInstance(login), "QQ_Account" + app.COUNTQQ);
        assertEquals("310000001", saved.accName);
        // Two shares entries are expected, whose names put "A" and "0" in front of the account
        // number.
        assertEquals(2, saved.lst.size());
        assertEquals("A310000001", saved.lst.get(0).shaName);
        assertEquals("0310000001", saved.lst.get(1).shaName);
        assertEquals("310000001", app.spUtils.getString("account_qq"));
        // the trade password is kept neither with the account nor with the stored login request
        assertNull(saved.accPwd);
        assertFalse(app.spUtils.getString("qqlogin_info").contains("111111"));
    }

    @Test
    public void theFirstLoginLinksAPhoneBySmsCodeAndMineShowsIt() throws Exception {
        // Clearing the phone stored before each test puts the linked-phone step back in front of
        // the login.
        QlMobileApp.getInstance().spUtils.putString("phone", "");
        QLMainActivity main = startToMain();
        tapGridEntry(main, "期权交易");
        QlMoNiLoginForQQActivity login = openLogin(shadowOf(main).getNextStartedActivity());
        // The login screen starts AuthCodeActivity for a result. The plain started-activity queue
        // also holds that start, so it is taken off there too; otherwise later
        // getNextStartedActivity calls would return it.
        ShadowActivity.IntentForResult toSms = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity();
        assertEquals(AuthCodeActivity.class.getName(), toSms.intent.getComponent().getClassName());

        AuthCodeActivity sms = Robolectric.buildActivity(AuthCodeActivity.class, toSms.intent).setup().get();
        ((EditText) sms.findViewById(R.id.et_auth_phone)).setText("13700002222");
        sms.findViewById(R.id.tv_auth_send).performClick();
        String code = null;
        for (int i = 0; i < 100 && (code = servers.smsCode("13700002222")) == null; i++) {
            Thread.sleep(50);
        }
        ((EditText) sms.findViewById(R.id.et_auth_code)).setText(code);
        sms.findViewById(R.id.btn_auth_confirm).performClick();
        for (int i = 0; i < 100 && !sms.isFinishing(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        assertTrue(servers.isPhoneLinked("13700002222"));
        // Robolectric does not route the result between separately built activities. receiveResult
        // hands RESULT_OK to the login screen as if AuthCodeActivity had returned.
        shadowOf(login).receiveResult(toSms.intent, Activity.RESULT_OK, null);
        assertFalse("the login goes on", login.isFinishing());

        ((RadioButton) main.findViewById(R.id.rb_tab_mine)).performClick();
        idle();
        main.findViewById(R.id.tv_setting_phone).performClick();
        Intent toPhone = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowAssociationPhoneActivity.class.getName(), toPhone.getComponent().getClassName());
        ShowAssociationPhoneActivity show = Robolectric.buildActivity(ShowAssociationPhoneActivity.class, toPhone).setup().get();
        // The linked phone is shown with only its first three and last four digits: 13700002222
        // becomes 137****2222.
        assertEquals("137****2222", ((TextView) show.findViewById(R.id.tvAssociatedPhone)).getText().toString());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        QlMoNiLoginForQQActivity login = openLogin(loginIntent());
        fill(login, "310000002", "999999");
        login.findViewById(R.id.btn_login_trade).performClick();

        // Waits up to about 5 seconds for the server's refusal toast. If it never comes, the
        // assertion below reports the last toast instead.
        for (int i = 0; i < 100 && !"登录失败:交易密码错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            idle();
            Thread.sleep(50);
        }
        assertEquals("登录失败:交易密码错误", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the app logged out, starts nothing and keeps the screen open for
        // another try.
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void wrongCaptchaIsRefusedByTheScreen() throws Exception {
        QlMoNiLoginForQQActivity login = openLogin(loginIntent());
        fill(login, "310000002", "222222");
        EditText captcha = login.findViewById(R.id.et_authCode);
        String shown = captcha.getText().toString();
        assertEquals("the debug build fills in the captcha it draws", 4, shown.length());
        // Appending one character makes the entry five characters long, so it differs from the
        // four drawn whatever they are.
        captcha.setText(shown + "1");
        login.findViewById(R.id.btn_login_trade).performClick();
        // The captcha is compared on the screen before any request is sent, so a single idle is
        // enough for the toast to appear.
        idle();

        assertEquals("验证码不正确!", ShadowToast.getTextOfLatestToast());
        assertEquals("a new captcha is drawn", 4, captcha.getText().length());
        // The pause and idle give any reply time to reach the main looper, so the checks below
        // would see a login that had gone through.
        Thread.sleep(300);
        idle();
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSavedAccountPickedFillsTheForm() throws Exception {
        // Stored as QQ_Account1 and QQ_Account2 with the count 2, which makes 310000002 the
        // newest.
        saveAccounts("310000001", "310000002");
        QlMoNiLoginForQQActivity login = openLogin(loginIntent());
        login.findViewById(R.id.iv_user).performClick();
        ShadowActivity.IntentForResult toManage = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AccountManageActivity.class.getName(), toManage.intent.getComponent().getClassName());
        // The page code 13 that the login screen was opened with reappears under
        // from_which_page_account.
        assertEquals(13, toManage.intent.getIntExtra("from_which_page_account", -1));

        AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class, toManage.intent).setup().get();
        // The list only has row views after layout, so it is laid out before getChildAt is used.
        CustomExpandableListView list = layOut(manage);
        // Rows list the newest account first and show only its first three and last three digits:
        // 310000002 reads 310***002.
        assertEquals("newest first", "310***002", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user)).getText().toString());
        // Row 1 is the older account, 310000001.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        assertTrue(manage.isFinishing());
        // The manage screen's result code 577 is also the code passed on to the login screen with
        // the picked intent.
        assertEquals(577, shadowOf(manage).getResultCode());
        Intent picked = shadowOf(manage).getResultIntent();
        assertEquals("310000001", picked.getStringExtra("account_qq_zjzh"));
        shadowOf(login).receiveResult(toManage.intent, 577, picked);
        // The form shows the chosen account masked the same way, as 310***001.
        assertEquals("310***001", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
    }

    @Test
    public void aSavedAccountForgottenLeavesTheList() throws Exception {
        saveAccounts("310000001", "310000002");
        // Opened directly with page code 13, as the login screen opens it, without going through
        // the login first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccountManageActivity.class);
        intent.putExtra("from_which_page_account", 13);
        AccountManageActivity manage = Robolectric.buildActivity(AccountManageActivity.class, intent).setup().get();
        CustomExpandableListView list = layOut(manage);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        TextView forget = list.getChildAt(0).findViewById(R.id.tv_state);
        assertEquals("删除", forget.getText().toString());
        // Deleting row 0, the newest account, must remove QQ_Account2, keep QQ_Account1, leave one
        // group in the adapter and keep the screen open.
        forget.performClick();

        PreferenceHelper prefs = PreferenceHelper.getInstance(manage);
        assertNull(AccountStorage.loadAccount(gson, prefs, "QQ_Account2"));
        assertEquals("310000001", AccountStorage.loadAccount(gson, prefs, "QQ_Account1").accName);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertFalse(manage.isFinishing());
    }

    /** What the home grid's 期权交易 starts while logged out. */
    private static Intent loginIntent() {
        // Built without a running main screen, so tests starting here skip the launcher walk.
        Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), LoginForQQActivity.class);
        fromHome.putExtra("from_which_page", 13);
        return fromHome;
    }

    /** LoginForQQActivity started with this intent, and the broker screen it leads to. */
    private static QlMoNiLoginForQQActivity openLogin(Intent fromHome) {
        // Fails at once if the grid opened something other than the dispatcher.
        assertEquals(LoginForQQActivity.class.getName(), fromHome.getComponent().getClassName());
        LoginForQQActivity dispatcher = Robolectric.buildActivity(LoginForQQActivity.class, fromHome).setup().get();
        // The dispatcher starts the broker screen for a result. That intent is taken from the
        // for-result queue and built into a real activity.
        ShadowActivity.IntentForResult toBroker = shadowOf(dispatcher).getNextStartedActivityForResult();
        shadowOf(dispatcher).getNextStartedActivity(); // the started-activity queue is shared: take it off
        assertEquals("qlmobile.cfg names broker 220, whose screen is the full one",
                QlMoNiLoginForQQActivity.class.getName(), toBroker.intent.getComponent().getClassName());
        // The page code 13 passes through the dispatcher unchanged to the broker screen.
        assertEquals(13, toBroker.intent.getIntExtra("from_which_page", -1));
        QlMoNiLoginForQQActivity login = Robolectric.buildActivity(QlMoNiLoginForQQActivity.class, toBroker.intent).setup().get();
        assertEquals("期权交易登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        return login;
    }

    private static void fill(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.et_user)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
    }

    /**
     * Writes each account to QQ_Account1 to QQ_AccountN in argument order, each with one share
     * named "A" plus the account, then stores N under QQACCOUNTVELUE. For example, two accounts
     * give the keys QQ_Account1 and QQ_Account2 and a count of 2.
     */
    private void saveAccounts(String... accounts) {
        PreferenceHelper prefs = PreferenceHelper.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < accounts.length; i++) {
            Account account = new Account();
            account.accName = accounts[i];
            Shares shares = new Shares();
            shares.shaName = "A" + accounts[i];
            account.lst.add(shares);
            AccountStorage.saveAccount(account, gson, prefs, "QQ_Account" + (i + 1));
        }
        prefs.putInt("QQACCOUNTVELUE", accounts.length);
    }

    /**
     * Measured at exactly 480 wide and at most 800 high, then laid out to its measured height.
     * This makes the list create a row view for each group that fits, so getChildAt returns rows.
     */
    private static CustomExpandableListView layOut(AccountManageActivity manage) {
        CustomExpandableListView list = manage.findViewById(R.id.elv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    /** Replies arrive on the main looper from the network threads: idle it until the dialog shows. */
    private static DialogFragment waitForDialog(QlMoNiLoginForQQActivity login, String tag) throws InterruptedException {
        // Up to 100 rounds at 50 ms, about 5 seconds. A fragment found without a view has not
        // created its layout yet, so the loop keeps waiting. On timeout, the error carries the
        // last toast.
        for (int i = 0; i < 100; i++) {
            idle();
            DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag);
            if (dialog != null && dialog.getView() != null) {
                return dialog;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + tag + " dialog; last toast: " + ShadowToast.getTextOfLatestToast());
    }
}
