/*
 * Measures a ListView at the height of all its rows by swapping the height spec before the normal
 * measure.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 全部展开的 ListView：放在 ScrollView 中时按所有行的高度测量，由外层 ScrollView 滚动，
 * 每一行都已布局（getChildAt(position) 即第 position 行）。
 */
public class CustomListView extends ListView {

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the biggest size that fits beside the mode bits, so AT_MOST
        // never cuts the list short.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
