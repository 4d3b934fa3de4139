/*
 * Builds a bottom popup with one 45 dp text row per indicator name plus a final cancel row. A tap
 * on any row closes the popup first and then tells the listener: onSelect with the name and its
 * index in items, or onCancel for the last row. The listener is fixed at creation through create.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.utils.DensityUtils;

/**
 * 技术指标选择：从页面底部弹出的指标列表，末项“取消”。
 */
public class IndicatorPopup extends PopupWindow {

    private final OnSelectListener listener;

    private IndicatorPopup(Context context, String[] items, OnSelectListener listener) {
        super(context);
        this.listener = listener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.ql_page_bg));
        for (int i = 0; i < items.length; i++) {
            // position is the index in items, so the cancel row added after the loop never reports
            // a position.
            final int position = i;
            final String text = items[i];
            layout.addView(createItem(context, text, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes before notifying, so the listener runs with the popup already gone.
                    dismiss();
                    if (IndicatorPopup.this.listener != null) {
                        IndicatorPopup.this.listener.onSelect(text, position);
                    }
                }
            }));
        }
        layout.addView(createItem(context, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (IndicatorPopup.this.listener != null) {
                    IndicatorPopup.this.listener.onCancel();
                }
            }
        }));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A transparent background with outside touch enabled lets a tap outside close the popup
        // without calling onCancel.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    private static TextView createItem(Context context, String text, View.OnClickListener clickListener) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        item.setTextSize(16);
        // Each row is 45 dp high, converted to pixels for the layout params.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 45)));
        item.setOnClickListener(clickListener);
        return item;
    }

    public static IndicatorPopup create(Context context, String[] items, OnSelectListener listener) {
        return new IndicatorPopup(context, items, listener);
    }

    /**
     * 在页面底部显示
     */
    public void showAtView(View parent) {
        // The parent only supplies the window to attach to; the popup sits at the bottom edge with
        // no offset.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface OnSelectListener {
        void onSelect(String text, int position);

        void onCancel();
    }
}
