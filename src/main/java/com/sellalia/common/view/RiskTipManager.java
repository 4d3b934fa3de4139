/*
 * Turns the rows of an HqPacket into one message and shows it in DialogActivity. showRiskTip reads
 * field 24 of each row in order, ends each value with a newline, and passes the result as the
 * "message" extra. Any exception is caught and logged, and in that case no dialog is started.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.options.core.net.HqPacket;

import com.sellalia.options.activity.DialogActivity;
import com.sellalia.utils.Logger;

public class RiskTipManager {

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static final RiskTipManager instance = new RiskTipManager();
    private static final String TAG = RiskTipManager.class.getSimpleName();

    private RiskTipManager() {
    }

    public static RiskTipManager getInstance() {
        return instance;
    }

    public void showRiskTip(Activity context, HqPacket packet) {
        try {
            String msg = "";
            int n = packet.getRowCount();
            // For example, two rows holding "A" and "B" give "A\nB\n". A null field joins as the
            // text "null", so any row at all makes the message non-empty.
            for (int i = 0; i < n; i++) {
                packet.moveToRow(i);
                msg += packet.getString(24) + "\n";
            }

            // A packet with zero rows leaves the message empty, and then no activity is started.
            if (!TextUtils.isEmpty(msg)) {
                Intent intent = new Intent(context, DialogActivity.class);
                intent.putExtra("message", msg);
                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug(TAG, "showRiskTip: " + e.getLocalizedMessage());
        }
    }
}
