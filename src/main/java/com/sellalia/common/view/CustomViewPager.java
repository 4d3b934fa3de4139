/*
 * Lets the host switch off swiping between pages while code can still change the page. When
 * canScroll is false, both touch hooks return false without running the ViewPager logic, so the
 * gesture stays with the child views.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * 可关闭手势翻页的 ViewPager（K线页关闭，横向手势交给图表）
 */
public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so swiping works until setCanScroll(false) is called.
     */
    private boolean canScroll = true;
    private OnLoginListener loginListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setOnLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits when disabled: the base intercept is skipped entirely, so the pager
        // builds no drag state from the gesture.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    /**
     * 翻到需要登录的页时的监听（宿主页在选中页签时自己检查登录）
     */
    public interface OnLoginListener {
    }
}
