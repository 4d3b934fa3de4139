package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.testing.BehindCheckApplication;
import com.sellalia.testing.OptionsTradeLogin;
import com.sellalia.testing.StandinTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

/**
 * 涨跌宝 (the home grid's rise/fall entry, open after the options trade login) against the stand-ins:
 * the at-the-money call and put of the nearest expiry, the premium per lot from the contract unit
 * (146/252), the quantity rule and the order (146/213).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BehindCheckApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RiseFallActivityTest extends StandinTest {

    @Test
    public void riseFallBuysTheAtTheMoneyCallForTheQuantityChosen() throws Exception {
        startToMain();
        // The login helper is handed this class's waitFor, so it polls the same way the test does.
        OptionsTradeLogin.logIn("310000001", "111111", RiseFallActivityTest::waitFor);
        RiseFallActivity screen = Robolectric.buildActivity(RiseFallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RiseFallActivity.class)).setup().get();
        RiseFallCellView rise = screen.findViewById(R.id.cell_rise);
        RiseFallCellView fall = screen.findViewById(R.id.cell_fall);
        TextView total = rise.findViewById(R.id.txt_zjtr);
        TextView maxLoss = rise.findViewById(R.id.txt_zdks);
        // The premium of one lot arrives with the contract unit (146/252).
        int perLot = waitFor(() -> {
            String text = total.getText().toString();
            return text.endsWith("元") && !text.equals("0元") ? Integer.valueOf(text.replace("元", "")) : null;
        });
        assertTrue(((TextView) rise.findViewById(R.id.txt_ylgl)).getText().toString().startsWith("50ETF购"));
        assertTrue(((TextView) fall.findViewById(R.id.txt_ylgl)).getText().toString().startsWith("50ETF沽"));
        assertEquals("无限", ((TextView) rise.findViewById(R.id.txt_zdsy)).getText().toString());
        // The maximum loss for one lot is the premium shown as negative, for example -1234元.
        assertEquals("-" + perLot + "元", maxLoss.getText().toString());

        EditText amount = rise.findViewById(R.id.et_amount);
        amount.setText("3");
        // Quantity 3 multiplies both figures: with a per-lot premium of 1234, the total reads
        // 3702元 and the loss -3702元.
        assertEquals(3 * perLot + "元", total.getText().toString());
        assertEquals("-" + 3 * perLot + "元", maxLoss.getText().toString());
        // 1000 has four digits, so the field keeps its previous 3 and the screen shows its
        // txt_max_wt_num message.
        amount.setText("1000");
        assertEquals("at most three digits", "3", amount.getText().toString());
        assertEquals(screen.getString(R.string.txt_max_wt_num), ShadowToast.getTextOfLatestToast());

        rise.findViewById(R.id.btn_prace_order).performClick();
        // The order toast comes with the trade server's reply, so it is polled for its submission
        // prefix.
        String placed = waitFor(() -> {
            String toast = ShadowToast.getTextOfLatestToast();
            return toast != null && toast.startsWith("委托已提交") ? toast : null;
        });
        // The order number after the colon must be present and contain no whitespace.
        assertTrue(placed, placed.matches("委托已提交，委托编号：\\S+"));
    }
}
