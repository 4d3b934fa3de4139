/*
 * Builds an AlertDialog from its argument Bundle. Each order_content string becomes a text row,
 * and order_name becomes a centred title in order_color or the theme's text colour. OK and Cancel
 * call the two callbacks. When gp is true, the row starting with the 股东账号 prefix becomes clickable
 * and opens a second list of the stock account's holder accounts. The choice goes out through
 * ConfirmCallback, and the caller writes it back with setAccount.
 */
package com.sellalia.common.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托确认框。参数：order_name 标题，order_color 标题颜色（可无），order_content 各行内容；
 * gp 为 true 时点“股东账号”一行可从股票账户的股东账号中另选（ConfirmCallback.onAccountSelected，
 * 调用方再以 setAccount 改写该行）。“确定”回调 OrderConfirmCallback.onConfirm，“取消”回调
 * ConfirmCallback.onCancel。
 */
public class EntrustConfirmDialog extends DialogFragment {

    /**
     * Picks out the clickable line and is put back in front of the new account in setAccount.
     */
    private static final String ACCOUNT_PREFIX = "股东账号：";

    private OrderConfirmCallback orderConfirmCallback;
    private ConfirmCallback confirmCallback;
    /**
     * Assigned only while onCreateDialog runs with gp true. It stays null before that, so an
     * earlier setAccount does nothing.
     */
    private TextView accountLine;

    public static EntrustConfirmDialog newInstance(Bundle bundle) {
        EntrustConfirmDialog dialog = new EntrustConfirmDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setOrderConfirmCallback(OrderConfirmCallback callback) {
        orderConfirmCallback = callback;
    }

    public void setConfirmCallback(ConfirmCallback callback) {
        confirmCallback = callback;
    }

    /**
     * 改写“股东账号”一行
     */
    public void setAccount(String gdzh) {
        if (accountLine != null) {
            accountLine.setText(ACCOUNT_PREFIX + gdzh);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Missing arguments count as empty: no rows, an empty title, and gp false.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final boolean gp = args.getBoolean("gp", false);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // These padding values are raw pixels, not dp.
        content.setPadding(48, 24, 48, 0);
        List<String> lines = args.getStringArrayList("order_content");
        if (lines == null) {
            lines = new ArrayList<>();
        }
        for (String line : lines) {
            TextView text = new TextView(getActivity());
            text.setText(line);
            text.setPadding(0, 6, 0, 6);
            text.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            // If several lines start with the prefix, each gets the click handler but only the
            // last one becomes accountLine.
            if (gp && line.startsWith(ACCOUNT_PREFIX)) {
                accountLine = text;
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        chooseHolder();
                    }
                });
            }
            content.addView(text);
        }
        TextView title = new TextView(getActivity());
        title.setText(args.getString("order_name", ""));
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 0);
        title.setTextSize(18);
        // order_color is read as an int colour; when it is absent, the theme's main text colour is
        // used.
        title.setTextColor(args.getInt("order_color", ThemeManager.getInstance().getColor(R.color.ql_text_main)));
        return new AlertDialog.Builder(getActivity())
                .setCustomTitle(title)
                .setView(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An AlertDialog closes itself after either button's listener returns, so
                        // no dismiss call is needed.
                        if (orderConfirmCallback != null) {
                            orderConfirmCallback.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmCallback != null) {
                            confirmCallback.onCancel();
                        }
                    }
                })
                .create();
    }

    /**
     * 股票账户的股东账号列表，选中一个即回调
     */
    private void chooseHolder() {
        final List<AccountInfo.StockHolderInfo> holders = QlMobileApp.getInstance().gpAccountInfo.gdzhList;
        // With no holder list, the tap does nothing.
        if (holders == null || holders.isEmpty()) {
            return;
        }
        String[] items = new String[holders.size()];
        for (int i = 0; i < items.length; i++) {
            // items and holders share indexes, so which picks the matching holder.
            items[i] = holders.get(i).gdzh;
        }
        new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (confirmCallback != null) {
                            // Only reports the holder; the row text changes when the caller calls
                            // setAccount.
                            confirmCallback.onAccountSelected(holders.get(which));
                        }
                    }
                })
                .show();
    }

    public interface OrderConfirmCallback {
        void onConfirm();
    }

    public interface ConfirmCallback {
        void onAccountSelected(AccountInfo.StockHolderInfo stockHolderInfo);

        void onCancel();
    }
}
