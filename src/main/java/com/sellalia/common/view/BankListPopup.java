/*
 * Bottom popup that lists depository banks by yhname. The constructor copies the names from the
 * items once, so later changes to the items list do not reach the shown names, while clicks still
 * index into items. A static current field tracks the last popup shown, and the static enabled
 * flag gates every show call.
 */
package com.sellalia.common.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.BankDataInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 存管银行选择框：自底部弹出，列出各银行名称，当前银行标红；选中后回调并关闭。
 * 同一时间只显示一个（dismissCurrent 关闭已显示的）。
 */
public class BankListPopup<T extends BankDataInfo> extends PopupWindow {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(T data);
    }

    /**
     * Only the last popup shown is tracked. A dismiss by the user does not clear it, so
     * dismissCurrent may find it already hidden.
     */
    private static BankListPopup<?> current;
    private static boolean enabled = true;

    private final Activity activity;
    private final List<T> items;
    private String selectedName;
    private OnItemSelectedListener<T> listener;

    public static <T extends BankDataInfo> BankListPopup<T> create(Activity activity, List<T> items, String title) {
        return new BankListPopup<>(activity, items, title);
    }

    /**
     * 为 false 时 show 不弹出
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }

    protected BankListPopup(Activity activity, List<T> items, String title) {
        this.activity = activity;
        this.items = items;
        View contentView = activity.getLayoutInflater().inflate(R.layout.ql_popup_select_list, null);
        ((TextView) contentView.findViewById(R.id.tv_popup_title)).setText(title);
        List<String> names = new ArrayList<>();
        for (T item : items) {
            names.add(item.yhname);
        }
        ListView listView = contentView.findViewById(R.id.lv_select);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setGravity(Gravity.CENTER);
                // The colour comes from comparing the displayed name with selectedName, so every
                // bank with that name turns red, and a null selectedName marks none.
                boolean selected = getItem(position).equals(selectedName);
                view.setTextColor(activity.getResources().getColor(selected ? R.color.ql_transfer_red : R.color.ql_text_main));
                return view;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, while the popup is still showing; with no
                // listener a click only closes the popup.
                if (listener != null) {
                    listener.onItemSelected(BankListPopup.this.items.get(position));
                }
                dismiss();
            }
        });
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // A non-null background together with focusable lets a touch outside or Back dismiss the
        // popup on older Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Takes effect only when rows are next drawn, so set it before show.
     */
    public void setSelectedName(String name) {
        selectedName = name;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    public void show(View parent) {
        // Showing on a finishing Activity would attach a window to a closing page, so it is
        // skipped, and current is left unchanged.
        if (!enabled || activity.isFinishing()) {
            return;
        }
        current = this;
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
