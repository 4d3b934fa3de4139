/*
 * A picker list: a LinearSnapHelper settles scrolling on the child nearest the center. After each
 * layout and each return to idle, every attached child is told whether it is that centered one.
 * The height is set to a whole number of rows taken from the adapter.
 */
package com.ql.widgetmodle.scorllpicker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import picker.ItemStateHost;

/**
 * 滚轮选择列表：一次显示适配器给出的 visibleCount 行，停下时吸附到中间一行，并把各行的选中状态
 * 交给适配器（ItemStateHost.bindSelection）。
 */
public class ScrollPickerView extends RecyclerView {

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (getAdapter() instanceof ItemStateHost && getChildCount() > 0) {
            // The first child's height stands for every row: 40px rows with a visible count of 5
            // make the view 200px. With no children yet, the size from super stays.
            int itemHeight = getChildAt(0).getMeasuredHeight();
            setMeasuredDimension(getMeasuredWidth(), itemHeight * ((ItemStateHost) getAdapter()).getVisibleCount());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateSelection();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            updateSelection();
        }
    }

    private void updateSelection() {
        if (!(getAdapter() instanceof ItemStateHost) || getLayoutManager() == null) {
            return;
        }
        // This can be null when nothing can snap, and then no child is marked selected.
        View center = snapHelper.findSnapView(getLayoutManager());
        ItemStateHost host = (ItemStateHost) getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            host.bindSelection(child, child == center);
        }
    }
}
