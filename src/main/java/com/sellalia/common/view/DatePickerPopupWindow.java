/*
 * Wraps a DatePicker in a bottom popup and converts between the caller's 1-based months and the
 * picker's 0-based months, both in and out. Both buttons share one click handler: confirm reports
 * the picked date and closes, cancel just closes.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.lczq.qqb.fz.R;

/**
 * 日期选择弹出框：自底部弹出，月份从 1 起（进出都是 1 到 12），点“确定”回调所选日期后关闭。
 */
public class DatePickerPopupWindow extends PopupWindow implements View.OnClickListener {

    public interface OnDateSelectedListener {
        void onDateSelected(int year, int month, int day);
    }

    private final DatePicker datePicker;
    private final OnDateSelectedListener listener;

    public DatePickerPopupWindow(Context context, int year, int month, int day, OnDateSelectedListener listener) {
        this.listener = listener;
        View contentView = LayoutInflater.from(context).inflate(R.layout.ql_popup_date_range, null);
        datePicker = contentView.findViewById(R.id.dp_date);
        // For example, month 3 becomes 2 for the picker; on confirm, getMonth() returns 2 and 3 is
        // reported.
        datePicker.updateDate(year, month - 1, day);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(this);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        // Any other click, which here is cancel, skips the callback but still closes.
        if (v.getId() == R.id.tv_confirm && listener != null) {
            listener.onDateSelected(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth());
        }
        dismiss();
    }
}
