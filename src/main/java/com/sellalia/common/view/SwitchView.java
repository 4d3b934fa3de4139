/*
 * Draws a rounded on/off switch. The track colour comes from ThemeManager, and the white knob sits
 * at the right end when the switch is opened. A click either flips the state itself, when no
 * listener is set, or only reports the intended direction to the listener, which must call
 * setOpened for the view to change.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;

/**
 * 开关：点击时按当前状态回调 toggleToOn / toggleToOff，由监听方调用 setOpened 改变状态。
 */
public class SwitchView extends View {

    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // With a listener, the click changes nothing here; the view stays as it was until
        // setOpened is called.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    setOpened(!opened);
                } else if (opened) {
                    listener.toggleToOff(SwitchView.this);
                } else {
                    listener.toggleToOn(SwitchView.this);
                }
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The track's corner radius and the knob's centre both use half the height, so for h = 60
        // the knob has radius 27 and is centred at x = 30 when off or at w - 30 when on.
        float r = h / 2;
        rect.set(0, 0, w, h);
        paint.setColor(ThemeManager.getInstance().getColor(opened ? R.color.switch_on : R.color.switch_off));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawCircle(opened ? w - r : r, r, r - 3, paint);
    }

    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }
}
