/*
 * Keeps the row view captured when a drag starts, so that the same view can be marked and later
 * restored on drop or cancel. Only a drop reaches DropListener, with the positions reported by the
 * controller.
 */
package com.sellalia.common.view.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序的列表：拖动由 DragSortController（作为本列表的触摸监听）发起，
 * 松手时把起止位置交给 DropListener，由它调整数据。拖动中的行由 controller 标出。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener dropListener;
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;
    private View dragView;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * 开始拖动 position 行
     */
    void startDrag(int position) {
        // Only a row currently on screen can be found; if it is not, dragging still proceeds but
        // no row is marked.
        dragView = getChildAt(position - getFirstVisiblePosition());
        if (floatViewManager != null && dragView != null) {
            floatViewManager.onDragStateChanged(dragView, true);
        }
    }

    /**
     * 松手：from 行放到 to 行的位置
     */
    void stopDrag(int from, int to) {
        if (floatViewManager != null && dragView != null) {
            floatViewManager.onDragStateChanged(dragView, false);
        }
        // The listener receives adapter positions, and reordering the data is left entirely to it.
        dragView = null;
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    /**
     * Restores the row like stopDrag but reports nothing, so the data order is unchanged.
     */
    void cancelDrag() {
        if (floatViewManager != null && dragView != null) {
            floatViewManager.onDragStateChanged(dragView, false);
        }
        dragView = null;
    }
}
