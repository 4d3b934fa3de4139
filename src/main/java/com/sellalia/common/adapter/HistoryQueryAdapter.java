/*
 * Lists historical order records as rows of text cells, one row per OrderQueryInfo. A row is
 * inflated once with a LinkageHScrollView passed to callback.bindScrollView and one TextView per
 * column key in columnIndexes. Each bind then writes the record's zqdm into the name view and,
 * into each cell, the text getFieldText maps from that cell's column key. Each cell carries a
 * CellClickListener for its row position, which hands the current OrderQueryInfo to
 * callback.onOrderClick. setData swaps in a new list and refreshes the view.
 */
package com.sellalia.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import app.subject.OrderQueryCallback;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史查詢Adapter
 *
 */
public class HistoryQueryAdapter extends BaseAdapter {
	private String TAG = "HistoryQueryAdapter";
    private Context context;
    private int columnWidth = 0;
    private List<OrderQueryInfo> orderList = new ArrayList<OrderQueryInfo>();
    /**
     * Used both to register each row's scroll view and to receive cell clicks.
     */
    private OrderQueryCallback callback;
    private List<Integer> columnIndexes;

    public HistoryQueryAdapter(Context context, int colWidth, List<Integer> columnIndexes, OrderQueryCallback callback) {
        this.context = context;
        this.columnWidth = colWidth;
        this.columnIndexes = columnIndexes;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the order record; clicks obtain the
        // record through CellClickListener instead.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final HistoryViewHolder viewHolder;
    	if (convertView == null) {
           convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_historyquery, parent, false);
           viewHolder = new HistoryViewHolder();

           viewHolder.scrollView = ((LinkageHScrollView) convertView.findViewById(R.id.lhsv));
           viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
           if (callback != null) {
               callback.bindScrollView(viewHolder.scrollView);
           }
           viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
           viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            context.getResources().getColorStateList(R.color.ql_text_main);
            viewHolder.nameView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));

            // Cells are created only at inflation, one fifth of columnWidth wide using integer
            // division (a colWidth of 500 gives 100px) and 40dp high.
            for (Integer i : columnIndexes) {
                TextView cellTxt = new TextView(context);
                cellTxt.setLayoutParams(new LayoutParams(columnWidth/5,(int) DensityUtils.dpToPx(context,40f)));
                cellTxt.setGravity(Gravity.CENTER);
                viewHolder.groupLayout.addView(cellTxt);
            }
           convertView.setTag(viewHolder);
        } else {
           viewHolder = (HistoryViewHolder) convertView.getTag();
        }

        OrderQueryInfo data = orderList.get(position);
        viewHolder.nameView.setText(data.zqdm);

        // The i-th child of groupLayout is paired with columnIndexes.get(i), so this relies on
        // groupLayout holding only the cells added at inflation, one per column key; more children
        // than keys would throw IndexOutOfBoundsException.
        for(int i=0; i < viewHolder.groupLayout.getChildCount(); i++) {
            View view = viewHolder.groupLayout.getChildAt(i);
            if (view instanceof TextView) {
                TextView txt = (TextView) view;
                int key = columnIndexes.get(i);
                //填写内容
                txt.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
                txt.setText(getFieldText(key, data));
                // A new listener is attached on each bind so a recycled cell points at the
                // position it now shows.
                txt.setOnClickListener(new CellClickListener(position));

                Logger.logError(TAG, "" + getFieldText(key, data));
            }
        }

        return convertView;
    }
    
    public final class HistoryViewHolder {
    	public LinkageHScrollView scrollView;
    	public LinearLayout groupLayout;
    	public TextView nameView;
    }

	/**
	 * Keeps a reference to the caller's list rather than copying it, so later edits to that list
	 * show up on the next refresh; a null list makes getCount return 0.
	 */
	public void setData(List<OrderQueryInfo> data) {
        orderList = data;
        this.notifyDataSetChanged();
    }

    /**
     * Maps a column key to one field of the record; a key with no case returns an empty string.
     * For example, key 22 gives cjNum and key 33 gives cjDate. Keys 20 and 21 both give mmmc, and
     * keys 17 and 7 both give scmc, with key 7 returning its string form.
     */
    public String getFieldText(int index, OrderQueryInfo data) {
        String resultStr = "";
        switch (index) {
            case 17:
                resultStr = data.scmc;
                break;
            case 7:
                // Appending "" turns the value into its string form, so a null reference shows as
                // the text "null" here, while the plain assignment for key 17 returns null itself.
                resultStr = (data.scmc + "");
                break;
            case 33://成交日期
                resultStr = data.cjDate + "";
                break;
            case 5: {//资金账号/股东账号
                resultStr = data.gdzh;
                break;
            }
            case 35:
                resultStr = data.wtrq;
                break;
            case 10:
                resultStr = data.wtbh;
                break;
            case 20:
            case 21: {
                resultStr = data.mmmc;
                break;
            }

            case 22://成交数量
                resultStr = data.cjNum;
                break;
            case 23://成交价格
                resultStr = data.cjPrice;
                break;
            case 24://成交金额
                resultStr = data.cjje;
                break;
            case 25://成交时间
                resultStr = data.cjTime;
                break;

            case 40:
                resultStr = (data.wtstart + "");
                break;
            case 38://委托数量
                resultStr = data.wtNum;
                break;
            case 39:
                resultStr = data.wtPrice;
                break;
            case 41:
                resultStr = data.wtztname;
                break;
            case 42:
                resultStr = (data.cdsl + "");
                break;
            case 36://委托时间
                resultStr = data.wtTime;
                break;
        }
        return resultStr;
    }

    private class CellClickListener implements View.OnClickListener {
        /**
         * Position captured when the cell was bound; it is looked up in orderList only at click
         * time, so it indexes whatever list setData has installed by then.
         */
        private int position;

        private CellClickListener(int i) {
            position = i;
        }

        @Override
        public void onClick(View v) {
            OrderQueryInfo queryInfo = orderList.get(position);
            callback.onOrderClick(queryInfo);
        }
    }
}
