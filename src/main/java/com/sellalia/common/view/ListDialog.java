/*
 * Thin adapter over ChoiceDialog that takes a List instead of an array and uses a listener of its
 * own type.
 */
package com.sellalia.common.view;

import android.content.Context;

import java.util.List;

/**
 * 列表选择对话框（如选择交易服务器）：ChoiceDialog 的单选列表，项来自 List。
 */
public class ListDialog extends ChoiceDialog {

    public ListDialog(Context context) {
        super(context);
    }

    public void setItems(List<String> items, int checkedItem, final OnItemSelectListener listener) {
        // The list is copied to an array; with a null listener a choice is simply not reported.
        setItems(items.toArray(new String[0]), checkedItem, new OnChoiceListener() {
            @Override
            public void onChoice(String text, int which) {
                if (listener != null) {
                    listener.onItemSelect(text, which);
                }
            }
        });
    }

    public interface OnItemSelectListener {
        void onItemSelect(String item, int position);
    }
}
