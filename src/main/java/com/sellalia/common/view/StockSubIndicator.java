/*
 * Horizontal row of equal-width title tabs with a bar under the current one. setSelected recolours
 * the titles and snaps the bar into place. scrollIndicator only moves the bar, by page index plus
 * a fraction. A tap on a title just reports its index to the listener, so the owner has to call
 * setSelected to change the highlight.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;

/**
 * 详情页下方的页签栏：等分宽度的标题，选中的标题着主题色，下面一条随翻页移动的指示线。
 */
public class StockSubIndicator extends LinearLayout {

    private OnIndexClickListener listener;
    private int selected;
    private int scrollPosition;
    private float scrollOffset;
    private final Paint linePaint = new Paint();

    public StockSubIndicator(Context context) {
        this(context, null);
    }

    public StockSubIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default; this enables it so the bar gets painted.
        setWillNotDraw(false);
        linePaint.setColor(ThemeManager.getInstance().getColor(R.color.ql_page_theme_color));
    }

    public void setTitles(String[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView title = new TextView(getContext());
            title.setText(titles[i]);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 16, 0, 16);
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onIndexClick(position);
                    }
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Keeps the old selection within the new titles. A selection of 3 with two new titles
        // becomes 1, and with no titles it becomes 0.
        setSelected(Math.min(selected, Math.max(0, titles.length - 1)));
    }

    public void setOnItemClickListener(OnIndexClickListener listener) {
        this.listener = listener;
    }

    /**
     * 选中第 position 个页签
     */
    public void setSelected(int position) {
        selected = position;
        scrollPosition = position;
        scrollOffset = 0;
        // Colours are fetched from the theme on each call, so reselecting after a theme switch
        // picks up the new colours.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(ThemeManager.getInstance().getColor(
                    i == position ? R.color.ql_page_theme_color : R.color.ql_text_main));
        }
        invalidate();
    }

    /**
     * 翻页过程中指示线跟随：position 页向右偏移 offset（0..1）
     */
    public void scrollIndicator(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /**
     * 页面的类别，供吸顶布局选页（按页签位置）
     */
    public int getSubType(int position, int market) {
        // Returns position unchanged; market plays no part.
        return position;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        // Example: width 400 with four tabs gives 100 px tabs. Position 1 with offset 0.5 puts
        // left at 150 and draws the bar from 175 to 225, half a tab wide, in the bottom 4 px.
        float left = tabWidth * (scrollPosition + scrollOffset);
        canvas.drawRect(left + tabWidth / 4, getHeight() - 4, left + tabWidth * 3 / 4, getHeight(), linePaint);
    }

    public interface OnIndexClickListener {
        void onIndexClick(int position);
    }
}
