/*
 * A BaseAdapter that holds a list and an array of layout ids. For each row it takes the layout at
 * index getItemViewType(position), gets or reuses a ViewHolder for that layout, and lets the
 * subclass bind the item in convert. Type values index layoutIds directly, so they must lie from 0
 * to layoutIds.length - 1, and getViewTypeCount reports that length.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：按 getItemViewType 在给定的布局中选用一个，由子类在 convert 中绑定数据。
 */
public abstract class MultiLayoutAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int[] layoutIds;
    protected List<T> data = new ArrayList<>();

    public MultiLayoutAdapter(Context context, int[] layoutIds) {
        this(context, null, layoutIds);
    }

    /**
     * A null list keeps the empty ArrayList from the field initializer, so getCount never sees
     * null.
     */
    public MultiLayoutAdapter(Context context, List<T> data, int[] layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
        if (data != null) {
            this.data = data;
        }
    }

    /**
     * A null list becomes a new empty list, while a non-null list is stored as given, so later
     * changes to it show on the next refresh.
     */
    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public T getItemAt(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ViewHolder.get reuses convertView only when it was inflated from the same layout id, so
        // rows of different types never bind into each other's views.
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutIds[getItemViewType(position)], position);
        convert(holder, getItemAt(position));
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder holder, T item);
}
