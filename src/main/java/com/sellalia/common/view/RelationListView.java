/*
 * A ListView that replays its own touch events on two linked lists so they scroll together.
 * onTouchEvent sends each event to both links through forwardTouchEvent. That method calls the
 * ListView handler directly, so lists that link to each other never re-forward an event.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.sellalia.utils.Logger;

/**
 * 关联滚动listview
 */
public class RelationListView extends ListView {
    private RelationListView secondRelatedList;
    private RelationListView firstRelatedList;

    public RelationListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Goes straight to ListView's handler, skipping the override below, so a forwarded event is
     * not sent on again.
     */
    public void forwardTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        Logger.logInfo("onTouchEvent---3");
    }

    public RelationListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.logInfo("onTouchEvent---1");
        // Forwarding needs both links; with only one set, nothing is forwarded.
        if (firstRelatedList != null && secondRelatedList != null) {
            Logger.logInfo("onTouchEvent---2");
            firstRelatedList.forwardTouchEvent(event);
            secondRelatedList.forwardTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setRelatedListView(RelationListView first, RelationListView second) {
        this.firstRelatedList = first;
        this.secondRelatedList = second;
    }
}
