/*
 * Reports every size change of this RelativeLayout to one optional listener, after the framework
 * has handled the change.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeRelativeLayout extends RelativeLayout {

    private OnResizeListener listener;

    public interface OnResizeListener {
        void onResized(int w, int h, int oldw, int oldh);
    }

    public ResizeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onResized(w, h, oldw, oldh);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnResizeRelativeListener(OnResizeListener listener) {
        this.listener = listener;
    }
}
