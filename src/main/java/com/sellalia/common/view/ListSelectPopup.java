/*
 * Builds a bottom popup in code: a centred title row 45 dp high above a single-choice ListView
 * backed by the given strings. The row at index selected starts checked. Tapping any row closes
 * the popup and hands that row's string and index to the listener. Instances come from create, and
 * show places the popup at the bottom of the parent's window.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.utils.DensityUtils;

import java.util.List;

/**
 * 从页面底部弹出的单选列表：标题、各项（当前项选中），点中一项即回调并关闭。
 */
public class ListSelectPopup extends PopupWindow {

    private ListSelectPopup(Context context, final List<String> items, final OnSelectListener listener, int selected, String title) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.ql_page_bg));
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
        layout.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 45)));
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // An index outside the list, such as -1, leaves every row unchecked instead of failing.
        if (selected >= 0 && selected < items.size()) {
            listView.setItemChecked(selected, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is dismissed first and the listener runs after; a null listener still
                // closes it.
                dismiss();
                if (listener != null) {
                    // items is the list given to the adapter, so the reported string matches the
                    // tapped row as long as the list is not changed while the popup is shown.
                    listener.onSelect(items.get(position), position);
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable together with a background drawable let the back key or
        // a touch outside dismiss the popup. The drawable is fully transparent, so the layout's
        // own colour shows.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * @param selected 当前选中项
     * @param title    标题
     */
    public static ListSelectPopup create(Context context, List<String> items, OnSelectListener listener, int selected, String title) {
        return new ListSelectPopup(context, items, listener, selected, title);
    }

    /**
     * 在 parent 所在页面的底部显示
     */
    public void show(View parent) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public interface OnSelectListener {
        void onSelect(String data, int position);
    }
}
