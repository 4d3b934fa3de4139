/*
 * A generic ListView adapter that keeps a non-null data list. For each position it picks the
 * layout from the single layoutId or from a MultiItemTypeSupport, obtains a ViewHolder for it, and
 * lets the subclass fill it in convert.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：每项用 layoutId 的布局（或按 MultiItemTypeSupport 逐项选布局），由子类在 convert 中绑定数据。
 * 传入的列表按引用持有，调用方改动列表后 notifyDataSetChanged 即可刷新。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;
    protected final int layoutId;
    protected List<T> data;
    protected MultiItemTypeSupport<T> multiItemTypeSupport;

    public BaseListAdapter(Context context, int layoutId) {
        this(context, layoutId, null);
    }

    public BaseListAdapter(Context context, int layoutId, List<T> data) {
        this.context = context;
        this.layoutId = layoutId;
        // Null becomes an empty list, so getCount and getItem need no null check.
        this.data = data == null ? new ArrayList<>() : data;
    }

    public BaseListAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport) {
        // layoutId is 0 here, so getView takes every layout from multiItemTypeSupport instead.
        this(context, 0, null);
        this.multiItemTypeSupport = multiItemTypeSupport;
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView sizes its recycling pools from this count, so it must not change while the
        // adapter is attached.
        return multiItemTypeSupport == null ? 1 : multiItemTypeSupport.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Without multi-type support every row shares type 0. Otherwise the type is wrapped into
        // range: with 3 types, a reported 3 becomes 0 and -1 becomes 2.
        if (multiItemTypeSupport == null) {
            return 0;
        }
        // 类型可从 1 起，ListView 要求落在 0..getViewTypeCount()-1
        return Math.floorMod(multiItemTypeSupport.getItemViewType(position, getItem(position)), getViewTypeCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int layout = multiItemTypeSupport == null ? layoutId : multiItemTypeSupport.getLayoutId(position, getItem(position));
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layout, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    protected abstract void convert(ViewHolder holder, T item);
}
