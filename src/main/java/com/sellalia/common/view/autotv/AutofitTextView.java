/*
 * Keeps single-line text within the view's inner width. It steps the size down one pixel at a time
 * from the size the view had when constructed, and refits whenever the size or the text changes.
 */
package com.sellalia.common.view.autotv;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 单行文字放不下时缩小字号（不小于 8sp），放得下时恢复布局中的字号
 */
public class AutofitTextView extends AppCompatTextView {

    private float maxTextSize;
    private final float minTextSize;

    public AutofitTextView(Context context) {
        this(context, null);
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText(getText().toString(), w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    private void refitText(String text, int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before layout the width is 0, and during the superclass constructor maxTextSize is still
        // 0, so fitting waits until both are known.
        if (available <= 0 || maxTextSize <= 0) {
            return;
        }
        // Measures with a copy so that trial sizes never touch the view's own paint; setTextSize
        // is called only when the result differs from the current size.
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > available) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
