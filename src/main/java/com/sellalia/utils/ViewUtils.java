/*
 * Sets the four compound drawables of a TextView from resource ids, loading each through
 * ContextCompat and leaving a side empty when its id is 0. The other three public methods forward
 * to setCompoundDrawables unchanged.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 控件工具
 */
public class ViewUtils {

    /**
     * 给文字设置四周的图标（资源 id，0 表示该侧不设），图标按自身大小显示
     */
    public static void setCompoundDrawables(Context context, TextView textView, int left, int top, int right, int bottom) {
        // The intrinsic-bounds variant sizes each drawable to its own width and height, so no
        // setBounds call is needed; a null side clears any drawable there.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable(context, left), drawable(context, top),
                drawable(context, right), drawable(context, bottom));
    }

    public static void setCompoundDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        setCompoundDrawables(context, textView, left, top, right, bottom);
    }

    public static void setTextDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        setCompoundDrawables(context, textView, left, top, right, bottom);
    }

    public static void applyCompoundDrawable(Context context, TextView textView, int left, int top, int right, int bottom) {
        setCompoundDrawables(context, textView, left, top, right, bottom);
    }

    private static Drawable drawable(Context context, int resId) {
        // 0 is never a valid resource id, so it stands for no drawable.
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
