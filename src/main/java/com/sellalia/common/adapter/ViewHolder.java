/*
 * Inflates one row layout and tags the root view with itself, so a recycled row can find its
 * holder again. It caches child views by id in a SparseArray, so findViewById normally runs once
 * per id. The static get chooses between reuse and a fresh inflate and records the row position,
 * and the chainable setters fetch children through the cache.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表项的视图持有者：缓存按 id 查到的子视图，并提供常用的设置方法。
 */
public class ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private int position;
    public final int layoutId;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back to recognise a view it can reuse.
        this.convertView.setTag(this);
    }

    /**
     * 复用同一布局的 convertView，否则新建。
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolder holder;
        // Reuse needs the tag to be a ViewHolder built for the same layout id; a view with no tag,
        // another tag or another layout causes a fresh inflate, so multi-layout lists never bind
        // into the wrong layout.
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder(context, parent, layoutId);
        }
        // The position is overwritten on every call, so it matches the row being bound now.
        holder.position = position;
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // SparseArray.get returns null both for a missing key and for a stored null, so an id
        // absent from the layout repeats findViewById on each call.
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
        // where the caller assigns the result.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getPosition() {
        return position;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * 文字及其字号（dp，不随系统字体缩放）
     */
    public ViewHolder setTextWithSize(int viewId, CharSequence text, int sizeDp) {
        TextView tv = getView(viewId);
        tv.setText(text);
        tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_DIP, sizeDp);
        return this;
    }

    public ViewHolder setTextColor(int viewId, int color) {
        TextView tv = getView(viewId);
        tv.setTextColor(color);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        // Hidden views are set to GONE, so they take no space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }
}
