/*
 * A horizontal scroll area that forwards each new horizontal offset to a listener, which can bring
 * the other rows to the same position.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 合约列表一行（及表头）的横向滚动区：滚动时通知监听者，由页面让其余各行滚到同一位置。
 */
public class HScrollViewContract extends HorizontalScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(HScrollViewContract view, int scrollX);
    }

    private OnScrollChangedListener listener;

    public HScrollViewContract(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Passes only this view and the new x offset l; the vertical values are not forwarded.
            listener.onScrollChanged(this, l);
        }
    }
}
