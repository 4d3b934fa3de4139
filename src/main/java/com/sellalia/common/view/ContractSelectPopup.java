/*
 * Shows a bottom popup that lists contracts, one text row per ZxStockInfo made from its name, code
 * and available quantity. Rows keep list order, so a row's position indexes the same stock.
 * Tapping a row hands that stock to the listener and closes the popup. show records the popup in a
 * static field so that dismissCurrent can close whichever popup was shown last.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.ZxStockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约选择框（组合单平时两腿都可平，选其一）：自底部弹出，每行为名称、代码与可用数量。
 * 同一时间只显示一个（dismissCurrent 关闭已显示的）。
 */
public class ContractSelectPopup extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(ZxStockInfo optionStock);
    }

    /**
     * Static and shared by all instances; holds the last popup passed to show.
     */
    private static ContractSelectPopup current;

    private OnSelectListener listener;

    public static ContractSelectPopup create(Activity activity, List<ZxStockInfo> stocks, String title) {
        return new ContractSelectPopup(activity, stocks, title);
    }

    public static void dismissCurrent() {
        // Only a popup that is still showing is dismissed. The reference is cleared either way.
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }

    private ContractSelectPopup(Activity activity, final List<ZxStockInfo> stocks, String title) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.ql_popup_select_list, null);
        ((TextView) contentView.findViewById(R.id.tv_popup_title)).setText(title);
        List<String> rows = new ArrayList<>();
        for (ZxStockInfo stock : stocks) {
            // The row text joins the name, the code, and 可用 with the quantity, separated by two
            // spaces.
            rows.add(stock.name + "  " + stock.zqdm + "  可用 " + stock.kysl);
        }
        ListView listView = contentView.findViewById(R.id.lv_select);
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onSelect(stocks.get(position));
            }
            dismiss();
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes touches and the back key. The transparent background lets a
        // touch outside the popup close it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        // Recorded before showing so dismissCurrent can reach this popup.
        current = this;
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
