package com.sellalia.stock.activity;

import static com.sellalia.stock.activity.StockOrderTest.openDetailPage;
import static com.sellalia.stock.activity.StockOrderTest.opened;
import static com.sellalia.stock.activity.StockOrderTest.orderPage;
import static com.sellalia.stock.activity.StockOrderTest.tradeTab;
import static com.sellalia.stock.activity.StockTradeTest.logIn;
import static com.sellalia.stock.activity.StockTradeTest.openStockLogin;
import static com.sellalia.stock.activity.StockTradeTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.subject.OrderEntryFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.testing.BehindCheckApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandinServers;

/**
 * 风险测评 (J12): the questionnaire's answers go to the stand-in, which sets the account's level; the
 * buy page's suitability pre-check then reads the new level. Its own servers, as it changes an account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class, shadows = StockOrderTest.NewPositionConfig.class,
        instrumentedPackages = "com.sellalia.common.app")
@LooperMode(LooperMode.Mode.PAUSED)
public class StockRiskTest {
    private static StandinServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        servers = StandinServers.start();
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    @After
    public void closeConnections() {
        new StockOrderTest().closeConnections();
    }

    @Test
    public void answersSetTheLevelThatTheSuitabilityCheckReads() throws Exception {
        // 320000002 is C1: a 50ETF (R2) buy first gets the suitability tip (StockOrderTest)
        logIn(openStockLogin(), "320000002", "222222");
        Intent paper = new Intent(RuntimeEnvironment.getApplication(), RiskCheckActivity.class).putExtra("from_where", 1);
        ActivityController<RiskCheckActivity> controller = Robolectric.buildActivity(RiskCheckActivity.class, paper).setup();
        opened.add(controller);
        RiskCheckActivity check = controller.get();
        LinearLayout questions = check.findViewById(R.id.layout_risk_questions);
        waitFor(() -> questions.getChildCount() > 0 ? true : null);
        for (int i = 0; i < questions.getChildCount(); i++) {
            if (questions.getChildAt(i) instanceof RadioGroup) {
                RadioGroup choices = (RadioGroup) questions.getChildAt(i);
                choices.check(choices.getChildAt(choices.getChildCount() - 1).getId());
            }
        }
        check.findViewById(R.id.btn_risk_submit).performClick();
        assertEquals("风险测评完成，风险等级：5", waitFor(ShadowToast::getTextOfLatestToast));

        SubMainActivity page = openDetailPage("320000002", "222222");
        tradeTab(page);
        OrderEntryFragment buy = waitFor(() -> orderPage(page));
        View v = buy.getView();
        TextView tip = v.findViewById(R.id.tv_tip_num);
        waitFor(() -> tip.getText().toString().startsWith("可买") ? true : null);
        ((EditText) v.findViewById(R.id.ed_sub_num)).setText("100");
        v.findViewById(R.id.btn_sub_mr).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // no suitability tip now: the order goes straight out
        waitFor(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith("委托成功") ? t : null;
        });
        assertEquals(null, buy.getParentFragmentManager().findFragmentByTag("retInfo"));
    }
}
