/*
 * Keeps groups of horizontal scroll views in step: when one scrolls it pushes its offset to the
 * others, either unchanged or reflected as mirrorOffset − l. setSyncScrollViews must be called
 * before the first scroll, because both lists are read on every scroll change.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.Iterator;
import java.util.List;

/**
 * @Description: 支持多个视图同向或反向同步滑动的横向滚动视图
 */
public class TxbjHsclView extends HorizontalScrollView {

    /**
     * 同向同步的视图
     */
    private List<TxbjHsclView> sameDirectionViews;
    /**
     * 反向同步的视图
     */
    private List<TxbjHsclView> mirroredViews;
    /**
     * 滚动的偏移量
     */
    private int mirrorOffset = 0;
    /**
     * 是否是主控滚动
     */
    private boolean isMaster;

    /**
     * @param context context
     * @param attrs   attrs
     */
    public TxbjHsclView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A master copies l to sameDirectionViews and reflects it into mirroredViews; a non-master
     * swaps the roles. With mirrorOffset 500 and l 120 the reflected views go to 380.
     * super.onScrollChanged runs only when this view appears in the first list iterated.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (isMaster) {
            Iterator<TxbjHsclView> iterator = sameDirectionViews.iterator();
            while (iterator.hasNext()) {
                TxbjHsclView view = iterator.next();
                if (this != view) {
                    view.scrollTo(l, t);
                } else {
                    super.onScrollChanged(l, t, oldl, oldt);
                }
            }
            for (TxbjHsclView view : mirroredViews) {
                view.scrollTo(mirrorOffset - l, t);
            }
        } else {
            Iterator<TxbjHsclView> iterator = mirroredViews.iterator();
            while (iterator.hasNext()) {
                TxbjHsclView view = iterator.next();
                if (this != view) {
                    view.scrollTo(l, t);
                } else {
                    super.onScrollChanged(l, t, oldl, oldt);
                }
            }
            for (TxbjHsclView view : sameDirectionViews) {
                view.scrollTo(mirrorOffset - l, t);
            }
        }
    }

    /**
     * @param sameDirectionViews 同向的集合
     * @param mirroredViews      反向的集合
     * @param mirrorOffset       滚动的偏移量
     * @param isMaster           true：是否是控制同步的
     */
    public void setSyncScrollViews(List<TxbjHsclView> sameDirectionViews,
                                   List<TxbjHsclView> mirroredViews, int mirrorOffset, boolean isMaster) {
        // Only the list references are kept, so views added to these lists later also join the
        // sync.
        this.sameDirectionViews = sameDirectionViews;
        this.mirroredViews = mirroredViews;
        this.mirrorOffset = mirrorOffset;
        this.isMaster = isMaster;
    }
}
