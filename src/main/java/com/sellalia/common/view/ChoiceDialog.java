/*
 * Hosts a themed dialog with two modes: a single-choice list, or a custom content area with OK and
 * Cancel buttons. setItems and setCustomView each show their own area and hide the other. Both
 * setters write the one listener field that list clicks and the OK button read. A list click
 * reports the item's text and index, then closes; OK reports the OK button's own label with index
 * 0, then closes; Cancel only closes. Call one of the two setters before show so the right area is
 * visible.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;

/**
 * 选择对话框：单选列表（点中一项即回调并关闭），或自定义内容加“确定/取消”（确定时回调）。
 */
public class ChoiceDialog extends Dialog {

    private final TextView titleText;
    private final ListView listView;
    private final FrameLayout customLayout;
    private final View buttonLayout;
    /**
     * Shared by both modes, so the last setter called wins. The click handlers read this field at
     * click time, not when they were set up.
     */
    private OnChoiceListener listener;

    public ChoiceDialog(Context context) {
        super(context, R.style.DialogStyle);
        // The platform requires the no-title feature to be requested before setContentView. Every
        // findViewById below depends on that content being set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ql_dialog_choice);
        titleText = findViewById(R.id.tv_choice_title);
        listView = findViewById(R.id.lv_choice_items);
        customLayout = findViewById(R.id.fl_choice_custom);
        buttonLayout = findViewById(R.id.layout_choice_buttons);
        Button okButton = findViewById(R.id.btn_choice_ok);
        Button cancelButton = findViewById(R.id.btn_choice_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The custom mode has no item index, so the listener gets the OK button's
                    // label and 0.
                    listener.onChoice(((Button) v).getText().toString(), 0);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base setup and widens the window to the full screen width; the height
        // follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 标题
     */
    @Override
    public void setTitle(CharSequence title) {
        titleText.setText(title);
        // The title view is made visible only here, once a title is set.
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * 单选列表，checkedItem 为当前选中项
     */
    public void setItems(final String[] items, int checkedItem, OnChoiceListener listener) {
        this.listener = listener;
        customLayout.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, items));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // An out-of-range index leaves no row checked instead of failing. For example, with 3
        // items only 0 to 2 mark a row, and -1 marks none.
        if (checkedItem >= 0 && checkedItem < items.length) {
            listView.setItemChecked(checkedItem, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (ChoiceDialog.this.listener != null) {
                    // position indexes both the adapter and items, because the adapter was built
                    // from this same array.
                    ChoiceDialog.this.listener.onChoice(items[position], position);
                }
                dismiss();
            }
        });
    }

    /**
     * 自定义内容，点“确定”时回调
     */
    public void setCustomView(View view, OnChoiceListener listener) {
        this.listener = listener;
        listView.setVisibility(View.GONE);
        // Clears any earlier custom view, so repeated calls show only the latest one.
        customLayout.removeAllViews();
        customLayout.addView(view);
        customLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.VISIBLE);
    }

    public interface OnChoiceListener {
        void onChoice(String text, int which);
    }
}
