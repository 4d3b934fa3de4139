/*
 * Feeds a ListView of position groups, one row per GroupPositionInfo held in groupList. Each row
 * is inflated once with a horizontal LinkageHScrollView that is handed to scrollCallback, plus one
 * TextView cell per entry in columnIndexes; later binds only refill the cached views through
 * GroupViewHolder. Cell n shows data.FiledList.get(columnIndexes.get(n)), and the name view shows
 * the row's xuhao. setData or clear replace the contents and refresh the list, and a tap on the
 * row or its cell strip reports that row's GroupPositionInfo to the listener set with
 * setOnGroupClickListener.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.options.ui.LinkageScrollCallback;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓组合ListView适配器
 *
 */
public class GroupPositionAdapter extends BaseAdapter {
    
    private Context context;
    private int columnWidth = 0;
    // 完整列表
    private List<GroupPositionInfo> groupList = new ArrayList<GroupPositionInfo>();
    private OnGroupClickListener itemClickListener;
    /**
     * Positions into each row's FiledList, in display order; its size fixes how many cells a row
     * gets when it is inflated.
     */
    private List<Integer> columnIndexes;
    private LinkageScrollCallback scrollCallback;

    public GroupPositionAdapter(Context context, int colWidth, List<Integer> columnIndexes, LinkageScrollCallback scrollCallback) {
        this.context = context;
        this.columnWidth = colWidth;
        this.columnIndexes = columnIndexes;
        this.scrollCallback = scrollCallback;
    }

    @Override
    public int getCount() {
        return groupList == null ? 0 : groupList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the GroupPositionInfo itself, so a position outside 0..getCount()-1 throws
        // IndexOutOfBoundsException from the list.
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final GroupViewHolder viewHolder;
    	if (convertView == null) {
           convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_separate, parent, false);
           viewHolder = new GroupViewHolder();

           viewHolder.scrollView = ((LinkageHScrollView) convertView.findViewById(R.id.lhsv));
           viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
           // Each newly inflated scroll view is passed to the callback's bindScrollView; recycled
           // rows skip this because their scroll view was passed when it was first inflated.
           if (scrollCallback != null) {
               scrollCallback.bindScrollView(viewHolder.scrollView);
           }
           viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
           viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // Cells are added only here, at inflation, so a recycled row keeps the cell count
            // columnIndexes had then. Width uses integer division: a columnWidth of 403 gives
            // 100px per cell, with a fixed height of 50dp.
            for (Integer i : columnIndexes) {
                TextView cellTxt = new TextView(context);
                cellTxt.setLayoutParams(new LayoutParams(columnWidth/4,(int)DensityUtils.dpToPx(context,50f)));
                cellTxt.setGravity(Gravity.CENTER);
                viewHolder.groupLayout.addView(cellTxt);
            }
           convertView.setTag(viewHolder);
        } else {
           viewHolder = (GroupViewHolder) convertView.getTag();
        }

        // data is captured by the two click listeners below, which are recreated on every bind so
        // a recycled row reports the item it currently shows.
        GroupPositionInfo data = groupList.get(position);
        viewHolder.nameView.setText(String.valueOf(data.xuhao));
        viewHolder.nameView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

        // index walks the cells while i picks the FiledList entry; for columnIndexes [3, 0] the
        // first cell shows FiledList entry 3 and the second shows entry 0.
        int index = 0;
        for(Integer i: columnIndexes) {
            View view = viewHolder.groupLayout.getChildAt(index);
            if (view instanceof TextView) {
                TextView txt = (TextView) view;
                txt.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
                txt.setTextSize(12);
                //填写内容
                txt.setText(data.FiledList.get(i));
            }

            index++;
        }

        // 注册点击事件
       convertView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // itemClickListener is read at tap time, not bind time, so a listener set after the
               // rows were bound still receives taps; with none set the tap does nothing.
               if (itemClickListener != null) {
            	   itemClickListener.onGroupClick(data);
               }
           }
        });
        // 注册点击事件
           viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (itemClickListener != null) {
                       itemClickListener.onGroupClick(data);
                   }
               }
            });
        
        return convertView;
    }
    
    public final class GroupViewHolder {
    	public LinkageHScrollView scrollView;
    	public LinearLayout groupLayout;
        public TextView nameView;
    }
    
    
    
    /**
     * Copies the entries of data into groupList, so later changes to the caller's list are not
     * seen until setData is called again; a null argument throws after groupList has already been
     * cleared.
     */
    public void setData(List<GroupPositionInfo> data) {
        groupList.clear();
        groupList.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        groupList.clear();
        notifyDataSetChanged();
    }
    
    public void setOnGroupClickListener(OnGroupClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

    }
    
    public interface OnGroupClickListener {
        void onGroupClick(GroupPositionInfo data);
    }
}
