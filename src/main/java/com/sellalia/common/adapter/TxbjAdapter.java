/*
 * Shows rows of quote cells, where each row is a SparseArray of StockItemData keyed by column id
 * and columnIndexes gives which ids to display and in what order. A row view gets columnCount
 * fixed-width TextViews when it is inflated. bindRow fills them either in column order or
 * mirrored, depending on the flag given to the constructor. The row background is reset on each
 * bind and switched to a second color when the value in column 182 is a non-negative number.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * 条件报价ListView适配器
 *
 */
public class TxbjAdapter extends BaseAdapter {

    protected Context context;
	/**
	 * Fixed from columnIndexes.size() at construction, so later changes to that list's size do not
	 * change how many cells are created or bound.
	 */
	protected int columnCount = 0;

	private int columnWidth;
	protected List<Integer> columnIndexes;

	protected List<SparseArray<StockItemData>> rows = new ArrayList<SparseArray<StockItemData>>();
    
    /**
     * Overwritten by the constructor's isre argument; when true, bindRow mirrors the column order.
     */
    boolean reversed = true ;

	public TxbjAdapter(Context context, List<Integer> columnIndexes, int columnWidth, boolean isre) {
		super();
		this.context = context;
		this.columnWidth = columnWidth;
		this.columnIndexes = columnIndexes;
		this.columnCount = columnIndexes.size();
        this.reversed = isre ;
    }

	/**
	 * Copies the given rows into this adapter's own list and refreshes the view.
	 */
	public void setData(List<SparseArray<StockItemData>> data,
			int selectedGroup) {
		this.rows.clear();
		this.rows.addAll(data);
		this.notifyDataSetChanged();
		
	}

	@Override
	public int getCount() {
		return rows != null ? rows.size() : 0;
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
		TxbjViewHolder viewHolder;
    	if (convertView == null) {
			viewHolder = new TxbjViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_right, parent, false);
			viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
			for (int i = 0; i < columnCount; i++) {
				TextView cellTxt = new TextView(context);
				cellTxt.setLayoutParams(new LayoutParams(columnWidth, LayoutParams.MATCH_PARENT));
				cellTxt.setGravity(Gravity.CENTER);
				viewHolder.groupLayout.addView(cellTxt);
			}
		} else {
			viewHolder = (TxbjViewHolder) convertView.getTag();
		}

		// The tag is set on both paths, which also stores the holder on a freshly inflated view
		// for later recycling.
		convertView.setTag(viewHolder);
		
		bindRow(position,viewHolder);
		
		return convertView;
	}

	/**
	 * Every id in columnIndexes must have an entry in the row, because a missing key makes row.get
	 * return null and reading stockItem then throws NullPointerException. colorId is passed to
	 * setTextColor as a color value.
	 */
	private void bindRow(int position, TxbjViewHolder holder) {
		SparseArray<StockItemData> row = rows.get(position);
		StockItemData isSelected = null ;
        // 前后数据顺序颠倒
        if(reversed){
    		// Column col_index goes to child columnCount-1-col_index: with three columns [a, b,
    		// c], child 0 shows c, child 1 shows b and child 2 shows a, so the first column ends
    		// up rightmost.
    		for (int row_index=columnCount-1,col_index=0; row_index>=0&&col_index<columnCount; row_index--,col_index++) {
    			TextView cellTxt = (TextView) holder.groupLayout.getChildAt(row_index);
    			StockItemData item = row.get(columnIndexes.get(col_index));
    			
    			if(columnIndexes.get(col_index) == 182){
    				isSelected = item ;
    			}
    			
    			cellTxt.setText(item.stockItem);
    			cellTxt.setTextColor(item.colorId);

    		}
        }else{
        	for (int i=0; i<columnCount; i++) {
        		TextView cellTxt = (TextView) holder.groupLayout.getChildAt(i);
        		StockItemData item = row.get(columnIndexes.get(i));
        		
        		if(columnIndexes.get(i) == 182){
        			isSelected = item ;
        		}
        		
        		cellTxt.setText(item.stockItem);
        		cellTxt.setTextColor(item.colorId);
        	}
        }
		// Reset first so a recycled row does not keep the highlight of the row it showed before.
		holder.groupLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_txbj_xz_default_bg));
		// All percent signs are stripped before the numeric check, so "1.5%" is tested as "1.5";
		// the second background is used only when StringUtils.isNumeric accepts the result and it
		// parses to zero or more.
		if(isSelected != null && !StringUtils.isEmpty(isSelected.stockItem)){
			String s = isSelected.stockItem;
			if(s.contains("%")){
				s = s.replace("%", "");
			}
			
			if (StringUtils.isNumeric(s)) {
				if(Double.parseDouble(s) >= 0){
					holder.groupLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_txbj_sz_default_bg));
				}
			}
		}
		
	}

	public class TxbjViewHolder {
    	public LinearLayout groupLayout;
    }
	
}
