/*
 * ScrollView that sizes the pager child to its own height minus the tab bar. Once the view is
 * scrolled far enough, the tabs reach the top and the pager fills the rest. On every scroll it
 * reports the raw offset and the fraction of the header scrolled out. It reports whether the tabs
 * are stuck at the top only when that changes.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.lczq.qqb.fz.R;

/**
 * 详情页的整体滚动：上方为头部、图表等，下方为页签（R.id.subIndicator）与页签的页面
 * （R.id.id_stickynavlayout_viewpager）。页面的高度为本视图高度减去页签高度，页面向上滚到
 * 页签贴住顶部时即“吸顶”。滚动时回调 OnStickStateChangeListener。
 */
public class StickyNavLayoutViewpager extends ScrollView {

    private OnStickStateChangeListener listener;
    private boolean stickyTop;
    private int tabCount;
    private int currentPage;

    public StickyNavLayoutViewpager(Context context) {
        super(context);
    }

    public StickyNavLayoutViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View tabs = findViewById(R.id.subIndicator);
        View pager = findViewById(R.id.id_stickynavlayout_viewpager);
        if (pager == null) {
            return;
        }
        // A missing or hidden tab bar counts as zero height, which gives the pager the full
        // height.
        int tabHeight = tabs == null || tabs.getVisibility() == GONE ? 0 : tabs.getMeasuredHeight();
        int pagerHeight = Math.max(0, getMeasuredHeight() - tabHeight);
        ViewGroup.LayoutParams lp = pager.getLayoutParams();
        // The pager height changes only when it is positive and different; the children are then
        // measured again so the new height takes effect. Example: a 1000 px view with 100 px tabs
        // gives a 900 px pager.
        if (pagerHeight > 0 && lp.height != pagerHeight) {
            lp.height = pagerHeight;
            pager.setLayoutParams(lp);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        listener.onScrolled(t);
        View tabs = findViewById(R.id.subIndicator);
        int top = tabs == null ? 0 : tabs.getTop();
        // Example: with the tabs' top at 600, a scroll of 300 gives 0.5 and a scroll of 900 is
        // capped at 1. A top of 0 always reports 0 rather than dividing by zero.
        listener.onOffset(top == 0 ? 0 : Math.min(1f, t / (float) top));
        // stickyTop keeps the last state, so onStickChanged fires only on transitions.
        boolean sticky = top > 0 && t >= top;
        if (sticky != stickyTop) {
            stickyTop = sticky;
            listener.onStickChanged(sticky);
        }
    }

    public void setOnStickStateChangeListener(OnStickStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 头部内容变化后重新布局
     */
    public void refresh() {
        requestLayout();
    }

    /**
     * 页签个数；没有页签时不显示页签栏
     */
    public void setTabCount(int count) {
        tabCount = count;
        View tabs = findViewById(R.id.subIndicator);
        if (tabs != null) {
            tabs.setVisibility(count > 0 ? VISIBLE : GONE);
        }
    }

    /**
     * 切换到第 position 个页签的页面；已吸顶时保持页签在顶部
     */
    public void selectPage(int subType, int position) {
        currentPage = position;
        // When stuck, scrolls so the tabs sit exactly at the top; otherwise the scroll position is
        // left alone.
        if (stickyTop) {
            View tabs = findViewById(R.id.subIndicator);
            if (tabs != null) {
                scrollTo(0, tabs.getTop());
            }
        }
    }

    public interface OnStickStateChangeListener {
        /**
         * 滚动位置（像素）
         */
        void onScrolled(int offset);

        /**
         * 头部滚出的比例 0..1
         */
        void onOffset(float offset);

        /**
         * 页签是否贴住顶部
         */
        void onStickChanged(boolean stickyTop);
    }
}
