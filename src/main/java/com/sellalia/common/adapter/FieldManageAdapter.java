/*
 * Shows an ordered list of field ids by display name, each row with a top icon and a handle icon.
 * Tapping a row's top icon moves that id to the front of the list and redraws. setData keeps the
 * caller's list itself, so that list is reordered in place and the caller sees the new order.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;
import com.lczq.qqb.fz.R;
import com.sellalia.utils.FieldNameUtils;
import com.sellalia.utils.Logger;

import java.util.List;

/**
 * 文件描述：字段管理适配器
 */
public class FieldManageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    // Item集合
    private List<Integer> items;

    public FieldManageAdapter(Context pContext) {
        this.context = pContext;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the field id at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FieldViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.ql_item_listview_txbj_filedmanage, parent, false);
            viewHolder = new FieldViewHolder();

            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.topView = (ImageView) convertView.findViewById(R.id.iv_top);
            viewHolder.handleView = (ImageView) convertView.findViewById(R.id.iv_handle);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FieldViewHolder) convertView.getTag();
        }
        // Icons are set on every bind, so a recycled row always shows both.
        viewHolder.topView.setImageResource(R.mipmap.filed_top);
        viewHolder.handleView.setImageResource(R.mipmap.filed_handle);

        // The stored id is turned into the label text by FieldNameUtils.getFieldName.
        int statusId = items.get(position);
        viewHolder.nameView.setText(FieldNameUtils.getFieldName(statusId));
        viewHolder.nameView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

        // A new listener is made on every bind and captures this row's position, replacing the one
        // left from the view's previous use.
        viewHolder.topView.setOnClickListener(new TopClickListener(position));
        return convertView;
    }

    private class TopClickListener implements View.OnClickListener {

        private int position;

        public TopClickListener(int pPosition) {
            this.position = pPosition;
        }

        @Override
        public void onClick(View v) {
            Logger.logInfo("click pos=" + position);
            // Position 0 is already at the front, so nothing changes. Example: with [7, 3, 9],
            // tapping position 2 removes 9 and inserts it at index 0, giving [9, 7, 3].
            if (position != 0) {
                // position is an int, so remove(int) drops the element by index, not the first
                // element equal to that value.
                int temp = items.get(position);
                // 先移除
                items.remove(position);
                // 再添加
                items.add(0, temp);
                notifyDataSetChanged();
            }
        }
    }

    private class FieldViewHolder {
        public TextView nameView;
        public ImageView topView;
        public ImageView handleView;
    }

    /**
     * Stores the caller's list itself, which TopClickListener later reorders in place.
     */
    public void setData(List<Integer> pList) {
        items = pList;
        notifyDataSetChanged();
    }
}
