/*
 * Turns touches on a row's handle into a drag on the list. A down on the handle records the row,
 * and the drag starts either at once or after vertical movement past the touch slop, depending on
 * dragInitMode. Moves then update the target row, and up hands both positions to the list's
 * stopDrag. A valid dragFrom is the marker of an active drag; while it holds, moves and up are
 * consumed so the list does not act on them.
 */
package com.sellalia.common.view.dslv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

/**
 * DragSortListView 的触摸监听：在行内拖动把手（setDragHandleId）上按下（ON_DOWN）或按下后移动
 * （ON_DRAG）即开始拖动，手指所在的行为目标位置，松手时放下。拖动中的行半透明。
 * 不在把手上的触摸照常交给列表（点击、滚动）。
 */
public class DragSortController implements View.OnTouchListener {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;

    private final DragSortListView listView;
    /**
     * Minimum vertical travel, in pixels, before ON_DRAG mode starts a drag.
     */
    private final int touchSlop;
    private int dragHandleId;
    private boolean removeEnabled;
    private int dragInitMode = ON_DOWN;

    private int downPosition = AdapterView.INVALID_POSITION;
    private float downY;
    private int dragFrom = AdapterView.INVALID_POSITION;
    private int dragTo;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        this.touchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    /**
     * 移除由行内的删除按钮完成；此标志只记录调用方的设置
     */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = handlePosition(x, y);
                downY = ev.getY();
                // In ON_DRAG mode the down is not consumed, so the list still receives it and can
                // treat the touch as a tap or scroll until the drag begins.
                if (downPosition != AdapterView.INVALID_POSITION && dragInitMode == ON_DOWN) {
                    startDrag(downPosition);
                }
                return dragFrom != AdapterView.INVALID_POSITION;
            case MotionEvent.ACTION_MOVE:
                if (dragFrom == AdapterView.INVALID_POSITION && downPosition != AdapterView.INVALID_POSITION
                        && Math.abs(ev.getY() - downY) > touchSlop) {
                    startDrag(downPosition);
                    if (dragFrom != AdapterView.INVALID_POSITION) {
                        // Once the drag takes over, the list is sent a cancel built from this
                        // event so that it drops the press or scroll it had begun.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        listView.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (dragFrom != AdapterView.INVALID_POSITION) {
                    int position = listView.pointToPosition(x, y);
                    // Over a divider or outside the rows, the last valid target is kept.
                    if (position != AdapterView.INVALID_POSITION) {
                        dragTo = position;
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragFrom != AdapterView.INVALID_POSITION) {
                    // State is cleared before stopDrag so that the drop listener runs with the
                    // controller already idle.
                    int from = dragFrom;
                    dragFrom = AdapterView.INVALID_POSITION;
                    downPosition = AdapterView.INVALID_POSITION;
                    listView.stopDrag(from, dragTo);
                    return true;
                }
                downPosition = AdapterView.INVALID_POSITION;
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (dragFrom != AdapterView.INVALID_POSITION) {
                    listView.cancelDrag();
                }
                dragFrom = AdapterView.INVALID_POSITION;
                downPosition = AdapterView.INVALID_POSITION;
                return false;
            default:
                return dragFrom != AdapterView.INVALID_POSITION;
        }
    }

    /**
     * 拖动中的行半透明，放下后恢复
     */
    void onDragStateChanged(View row, boolean dragging) {
        row.setAlpha(dragging ? 0.5f : 1f);
    }

    private void startDrag(int position) {
        // When dragging is disabled, dragFrom stays invalid, so later events fall through to the
        // list.
        if (!listView.isDragEnabled()) {
            return;
        }
        dragFrom = position;
        dragTo = position;
        listView.startDrag(position);
    }

    /**
     * 触点所在行；触点不在该行的拖动把手上时为 INVALID_POSITION
     */
    private int handlePosition(int x, int y) {
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return position;
        }
        // Child views are indexed from the first visible row, not by adapter position.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(dragHandleId);
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        int[] rowLoc = new int[2];
        int[] handleLoc = new int[2];
        row.getLocationInWindow(rowLoc);
        handle.getLocationInWindow(handleLoc);
        // Converts the handle's window position to list coordinates by adding its offset within
        // the row to the row's own left and top, so it can be compared with the touch point.
        int left = row.getLeft() + handleLoc[0] - rowLoc[0];
        int top = row.getTop() + handleLoc[1] - rowLoc[1];
        boolean inside = x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
        return inside ? position : AdapterView.INVALID_POSITION;
    }
}
