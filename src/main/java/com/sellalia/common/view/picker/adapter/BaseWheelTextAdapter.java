/*
 * Supplies row views for the wheel. Subclasses provide the item count and text, while this class
 * inflates the row layout, fills its text view and sizes the text by whether the row is the
 * selected one.
 */
package com.sellalia.common.view.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字适配器：每项用 itemResource 布局，文字放在 itemTextResource（或 setTextViewResource
 * 指定）的 TextView 中；选中项用 maxTextSize，其余用 minTextSize（sp）。
 */
public abstract class BaseWheelTextAdapter {

    protected final Context context;
    private final int itemResource;
    private int itemTextResource;
    private int selectedIndex;
    private final int maxTextSize;
    private final int minTextSize;

    protected BaseWheelTextAdapter(Context context, int itemResource, int itemTextResource,
                                   int selectedIndex, int maxTextSize, int minTextSize) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.selectedIndex = selectedIndex;
        this.maxTextSize = maxTextSize;
        this.minTextSize = minTextSize;
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    public void setTextViewResource(int id) {
        itemTextResource = id;
    }

    /**
     * 选中项（以大字显示），滚轮重画时生效
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public View getItemView(int index, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(itemResource, parent, false);
        }
        // An id of 0 means the inflated root itself is the TextView.
        TextView text = itemTextResource == 0 ? (TextView) convertView : (TextView) convertView.findViewById(itemTextResource);
        text.setText(getItemText(index));
        // Sizes are in sp; for example, with max 18 and min 14, only the row at selectedIndex
        // shows 18.
        text.setTextSize(index == selectedIndex ? maxTextSize : minTextSize);
        return convertView;
    }

    /**
     * 首项之前、末项之后的空行
     */
    public View getEmptyItem(ViewGroup parent) {
        // Inflated from the same layout so padding rows have the real row height; INVISIBLE rather
        // than GONE keeps that space.
        View view = LayoutInflater.from(context).inflate(itemResource, parent, false);
        view.setVisibility(View.INVISIBLE);
        return view;
    }
}
