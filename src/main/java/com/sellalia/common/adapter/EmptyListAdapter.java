/*
 * Reports zero rows, so a list given this adapter shows nothing and asks it for no views.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 没有任何行的列表适配器，用来清空一个列表。
 */
public class EmptyListAdapter extends BaseAdapter {

    /**
     * The context is not kept.
     */
    public EmptyListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This is not called while getCount returns 0.
        return convertView;
    }
}
