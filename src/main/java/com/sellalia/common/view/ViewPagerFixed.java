/*
 * Wraps ViewPager so paging can be switched off and an IllegalArgumentException thrown during
 * touch handling is printed instead of propagating. While disabled both touch methods return
 * false, leaving events to the pages and the parent.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * @Description: 可禁止滑动，并忽略触摸处理中抛出的IllegalArgumentException的ViewPager
 */
public class ViewPagerFixed extends ViewPager {

    /**
     * Defaults to true and changes only through setScroll.
     */
    private boolean scrollEnabled = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets whether or not scrolling is allowed for the ViewPager.
     */
    public void setScroll(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent pEvent) {
        // A caught exception returns false, so the event counts as neither intercepted nor
        // handled.
        try {
            if (scrollEnabled) {
                return super.onInterceptTouchEvent(pEvent);
            } else {
                return false;
            }
        } catch (IllegalArgumentException pE) {
            pE.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        try {
            if (scrollEnabled) {
                return super.onTouchEvent(pEvent);
            } else {
                return false;
            }
        } catch (IllegalArgumentException pE) {
            pE.printStackTrace();
            return false;
        }
    }
}
