/*
 * Horizontal scroll view that reports every scroll change to one listener. It passes itself along,
 * so a listener shared by a header and its rows can tell which view moved and scroll the others to
 * match.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 联动横向滚动视图：表头与各行各有一个，滚动时通知监听者，由它把其余视图滚到同一位置。
 */
public class LinkageHScrollView extends HorizontalScrollView {

    public interface OnScrollViewListener {
        void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private OnScrollViewListener listener;

    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the scroll still happens but no other view follows it.
        if (listener != null) {
            listener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
