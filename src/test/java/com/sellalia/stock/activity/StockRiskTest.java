/*
 * Answers the risk questionnaire and checks that the account's new level changes what the buy
 * pre-check does. Each test starts its own servers before it and stops them after, because each
 * raises the same account's level, and that must not carry into the next test. The first test
 * opens RiskCheckActivity directly, answers, then buys 50ETF and expects no suitability tip. The
 * second reaches the questionnaire through a refused 中芯国际 buy's RiskTestDialog, answers, and
 * places the same buy again.
 */
package com.sellalia.stock.activity;

import static com.sellalia.stock.activity.StockOrderTest.buy100;
import static com.sellalia.stock.activity.StockOrderTest.buyPage;
import static com.sellalia.stock.activity.StockOrderTest.openDetailPage;
import static com.sellalia.stock.activity.StockOrderTest.tradeTab;
import static com.sellalia.stock.activity.StockTradeTest.logIn;
import static com.sellalia.stock.activity.StockTradeTest.openStockLogin;
import static com.sellalia.stock.activity.StockTradeTest.subjectPage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.subject.OrderEntryFragment;
import app.subject.SubjectFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.StandinTest;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * 风险测评 (J12): the questionnaire's answers go to the stand-in, which sets the account's level; the
 * buy page's suitability pre-check then reads the new level. Its own servers for each test, as each
 * changes an account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class, instrumentedPackages = "com.sellalia.common.app")
@LooperMode(LooperMode.Mode.PAUSED)
public class StockRiskTest extends StandinTest {

    /** None for the class: each test starts its own, at the fixed clock. */
    @BeforeClass
    public static void startServers() {
    }

    /**
     * Fresh servers per test put 320000002 back at C1, and TUESDAY_1030 fixes their clock to the
     * same time for every test.
     */
    @Before
    public void startTestsServers() throws Exception {
        servers = start("standin.time", TUESDAY_1030);
    }

    @After
    @Override
    public void closeConnections() {
        // The superclass closes the connections first, and only then are this test's servers
        // stopped.
        super.closeConnections();
        servers.stop();
    }

    /**
     * NewPositionConfig gives this test the buy page that StockOrderTest's buyPage and buy100 work
     * on.
     */
    @Test
    @Config(shadows = StockOrderTest.NewPositionConfig.class)
    public void answersSetTheLevelThatTheSuitabilityCheckReads() throws Exception {
        // 320000002 is C1: a 50ETF (R2) buy first gets the suitability tip (StockOrderTest)
        logIn(openStockLogin(), "320000002", "222222");
        // The intent is built here, with from_where set to 1, so the questionnaire opens without
        // first going through a refused buy.
        Intent paper = new Intent(RuntimeEnvironment.getApplication(), RiskCheckActivity.class).putExtra("from_where", 1);
        RiskCheckActivity check = open(RiskCheckActivity.class, paper).get();
        LinearLayout questions = check.findViewById(R.id.layout_risk_questions);
        // Questions are added only after the question set arrives, so the lambda yields null while
        // the layout is still empty.
        waitFor(() -> questions.getChildCount() > 0 ? true : null);
        // Only RadioGroup children are questions, and other children are skipped. Each question's
        // last option is checked, and that set of answers must make the server report level 5.
        for (int i = 0; i < questions.getChildCount(); i++) {
            if (questions.getChildAt(i) instanceof RadioGroup) {
                RadioGroup choices = (RadioGroup) questions.getChildAt(i);
                choices.check(choices.getChildAt(choices.getChildCount() - 1).getId());
            }
        }
        check.findViewById(R.id.btn_risk_submit).performClick();
        // The toast text is compared whole, so the reported level is part of the check.
        assertEquals("风险测评完成，风险等级：5", waitFor(ShadowToast::getTextOfLatestToast));

        // A fresh detail page is opened after the questionnaire, so its pre-check reads the raised
        // level.
        SubMainActivity page = openDetailPage("320000002", "222222");
        OrderEntryFragment buy = buyPage(page);
        View v = buy.getView();
        buy100(v);
        // no suitability tip now: the order goes straight out
        waitFor(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith("委托成功") ? t : null;
        });
        // No fragment tagged retInfo means no suitability tip was shown before the order went out.
        assertEquals(null, buy.getParentFragmentManager().findFragmentByTag("retInfo"));
    }

    /**
     * 320000002 (C1) buys 中芯国际 (R3) on the 下单 tab (SubjectFragment): the pre-check refuses it and
     * offers the risk test, whose 确定 runs the questionnaire (36, 37, 39); the answers go to the
     * stand-in, and the same buy then goes through.
     */
    @Test
    public void aRefusedBuyLeadsThroughTheQuestionnaire() throws Exception {
        SubMainActivity page = openDetailPage("320000002", "222222");
        tradeTab(page);
        // subjectPage returns null until the 下单 tab's fragment has a view, which makes it usable
        // as the lambda here.
        SubjectFragment order = waitFor(() -> subjectPage(page));
        View v = order.getView();
        EditText contract = v.findViewById(R.id.tv_contract);
        EditText num = v.findViewById(R.id.ed_sub_num);
        // The 可买 hint shows once the form has the account's buyable amount, so typing waits for
        // the loaded form.
        waitFor(() -> String.valueOf(num.getHint()).startsWith("可买:") ? true : null);
        // An ACTION_DOWN on the code field opens the page's key pad as a popup. btn_clean empties
        // the prefilled code, and each digit's button is looked up by the name btn_ plus that
        // digit.
        contract.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        View keys = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        keys.findViewById(R.id.btn_clean).performClick();
        for (char c : "688981".toCharArray()) {
            keys.findViewById(page.getResources().getIdentifier("btn_" + c, "id", page.getPackageName())).performClick();
        }
        // Both the code's name and the buyable hint must refresh for 688981 before buying, or
        // buy100 would run against the old code.
        waitFor(() -> contract.getText().toString().startsWith("688981 中芯国际")
                && String.valueOf(num.getHint()).startsWith("可买:") ? true : null);
        buy100(v);

        // The refusal appears as a RiskTestDialog tagged riskTest, and its text names the
        // account's C1 against the stock's R3.
        RiskTestDialog offer = waitFor(() -> (RiskTestDialog) page.getFragmentManager().findFragmentByTag("riskTest"));
        assertEquals("您的风险承受能力等级为C1,低于中芯国际的风险等级R3,不能买入。",
                ((TextView) offer.getView().findViewById(R.id.tv_content)).getText().toString());
        // tv_ok starts RiskCheckActivity; the recorded intent is then built into the activity,
        // with its from_where set by the app rather than by the test.
        offer.getView().findViewById(R.id.tv_ok).performClick();
        Intent paper = waitFor(() -> shadowOf(page).getNextStartedActivity());
        RiskCheckActivity check = open(RiskCheckActivity.class, paper).get();
        LinearLayout questions = check.findViewById(R.id.layout_risk_questions);
        for (int i = 0; i < questions.getChildCount(); i++) {
            if (questions.getChildAt(i) instanceof RadioGroup) {
                RadioGroup choices = (RadioGroup) questions.getChildAt(i);
                // Every question must offer exactly four options, so the last one checked is the
                // fourth.
                assertEquals(4, choices.getChildCount());
                choices.check(choices.getChildAt(choices.getChildCount() - 1).getId());
            }
        }
        check.findViewById(R.id.btn_risk_submit).performClick();
        assertEquals("风险测评完成，风险等级：5", waitFor(ShadowToast::getTextOfLatestToast));

        // The form still holds 688981 and the amount from buy100, so tapping 买入 and confirming the
        // dialog repeats the same buy, which must now succeed.
        v.findViewById(R.id.btn_sub_mr).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功") ? true : null);
    }
}
