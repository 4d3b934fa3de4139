/*
 * Keeps a shared list of horizontal scroll views in step: whenever one of them scrolls, it moves
 * every other view in the list to the same x offset. This works only after setViews has given each
 * view the list.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import app.options.ui.AdvanceTransferFragment;

import java.util.List;

/**
 * 预约转账列表的联动横向滚动视图：表头与各行共用一个列表，任一个滚动时其余滚到同一位置。
 */
public class HScrollViewYYZZ extends HorizontalScrollView {

    private List<HScrollViewYYZZ> views;

    public HScrollViewYYZZ(Context context) {
        super(context);
    }

    public HScrollViewYYZZ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewYYZZ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setViews(List<HScrollViewYYZZ> views, AdvanceTransferFragment fragment) {
        // Give every view in the group the same list, so any of them can drive the others; the
        // fragment argument is not stored.
        this.views = views;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (views == null) {
            return;
        }
        for (HScrollViewYYZZ view : views) {
            // Skipping views already at l stops the echo. scrollTo on another view runs its
            // onScrollChanged, which finds the rest already at l and moves nothing.
            if (view != this && view.getScrollX() != l) {
                view.scrollTo(l, 0);
            }
        }
    }
}
