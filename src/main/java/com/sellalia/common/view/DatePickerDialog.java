/*
 * Builds a drop-down list of expiry dates from TypeTmenu.dateList. Each row is the formatted date
 * plus a day count against today, kept in the same order, so a tapped row's position is the
 * reported index. A tap reports and closes, unless the static enabled flag is off, in which case
 * the tap does nothing. show stores the popup in the static current field so dismissCurrent can
 * close it; enabled and current are shared by every instance.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价的到期月份选择：列出标的各到期日（yyyy-MM-dd(剩余N天)），点选一项即回调其在 dateList 中的下标。
 * 同一时间只显示一个（dismissCurrent 关闭正在显示的那个）。
 */
public class DatePickerDialog extends PopupWindow {

    public interface OnSelectListener {
        void onSelect(int index);
    }

    private static DatePickerDialog current;
    /**
     * Static, so setEnabled affects every picker, including one already open.
     */
    private static boolean enabled = true;

    private final TextView currentView;
    private OnSelectListener listener;

    public static DatePickerDialog create(Context context, TypeTmenu menu, String title) {
        return new DatePickerDialog(context, menu, title);
    }

    /**
     * 关闭正在显示的选择框
     */
    public static void dismissCurrent() {
        if (current != null && current.isShowing()) {
            current.dismiss();
        }
        current = null;
    }

    /**
     * 为 false 时点选日期不生效（只能关闭）
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    private DatePickerDialog(Context context, TypeTmenu menu, String title) {
        // Passes the content, full width, content height and focusable to the super constructor,
        // so the content view exists before the lookups below.
        super(LayoutInflater.from(context).inflate(R.layout.ql_popup_txbj_month, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        currentView = (TextView) view.findViewById(R.id.tv_current);
        List<String> items = new ArrayList<>();
        // Read once, so every row counts days against the same date.
        String today = DateUtils.getToday();
        for (Integer date : menu.dateList) {
            // Each date is an integer. DateUtils formats it and counts the days between it and
            // today, and the count goes inside the parentheses.
            items.add(DateUtils.formatDate(date) + "(" + DateUtils.daysBetween(String.valueOf(date), today) + "天)");
        }
        ListView listView = (ListView) view.findViewById(R.id.lv_dates);
        listView.setAdapter(new ArrayAdapter<>(context, R.layout.ql_item_txbj_month, items));
        listView.setOnItemClickListener((parent, itemView, position, id) -> {
            if (!enabled) {
                // When disabled, the tap is swallowed and the popup stays open; an outside touch
                // can still close it.
                return;
            }
            if (listener != null) {
                listener.onSelect(position);
            }
            dismiss();
        });
        // A background drawable is set so that the outside touch enabled next can close the popup.
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.ql_bg_main)));
        setOutsideTouchable(true);
    }

    /**
     * 当前选中的到期日
     */
    public void setCurrentText(String text) {
        currentView.setText(text);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Registered before showing so dismissCurrent closes this one.
        current = this;
        showAsDropDown(anchor);
    }
}
