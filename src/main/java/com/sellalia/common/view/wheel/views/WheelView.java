/*
 * Shows visibleItems rows centred on currentItem and rebuilds every row from the adapter whenever
 * the adapter, the row count or the current item changes. Touches are taken from the children and
 * acted on only at finger-up, either as a drag of whole rows or as a tap on one row. Both paths go
 * through setCurrentItem, which clamps, notifies listeners and then rebuilds.
 */
package com.sellalia.common.view.wheel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sellalia.common.view.picker.adapter.BaseWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖排显示 visibleItems 行，当前项居中；上下拖动按拖过的行数换项，点击上下的行选中该行。
 * 当前项改变时通知各 OnWheelChangedListener，再按适配器重画各行。
 */
public class WheelView extends LinearLayout {

    private BaseWheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private final List<OnWheelChangedListener> changedListeners = new ArrayList<>();
    private float downY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(BaseWheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 选中第 index 项（超出范围时取最近的一项）；有改变时通知监听者
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        // For 10 items, index 12 becomes 9 and -3 becomes 0; no event fires when the clamped index
        // is unchanged.
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changedListeners) {
            listener.onChanged(this, old, currentItem);
        }
        rebuild();
    }

    public void addChangedListener(OnWheelChangedListener listener) {
        changedListeners.add(listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Row views never receive touches; the wheel handles all of them itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP: {
                // Row height is the view's height shared evenly among the rows built by rebuild.
                int rowHeight = getChildCount() == 0 ? 0 : getHeight() / getChildCount();
                if (rowHeight <= 0) {
                    return true;
                }
                float dy = event.getY() - downY;
                // A drag of at least half a row moves by the rounded row count: rowHeight 40 and
                // dy -90 give round(-2.25) = -2, so currentItem grows by 2. Shorter movement
                // counts as a tap.
                if (Math.abs(dy) >= rowHeight / 2f) {
                    // 向上拖为后面的项
                    setCurrentItem(currentItem - Math.round(dy / rowHeight));
                } else {
                    // 点击：所点的行相对中间行的偏移
                    int row = (int) (event.getY() / rowHeight);
                    // With 5 visible rows the middle row is 2, so tapping row 0 selects
                    // currentItem - 2.
                    setCurrentItem(currentItem + row - visibleItems / 2);
                }
                return true;
            }
            default:
                return true;
        }
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Fresh views are inflated each time, passing null as convertView.
        int first = currentItem - visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            int index = first + i;
            View row;
            if (index >= 0 && index < adapter.getItemsCount()) {
                row = adapter.getItemView(index, null, this);
            } else {
                // 首项之前、末项之后留空行，当前项仍居中
                row = adapter.getEmptyItem(this);
            }
            addView(row);
        }
    }
}
