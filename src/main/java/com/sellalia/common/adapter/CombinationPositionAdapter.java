/*
 * Displays combination position rows, each with a sequence number and one two-line cell per column
 * key, and keeps at most one row selected. Cell views are created once per inflated row and then
 * filled on every bind from item.FiledList, using the indices encoded in the keys. Each new row's
 * horizontal scroll view is handed to the fragment through addScrollView. Tapping a row marks it
 * as the only selected item, redraws the list and passes the item to the OnPositionSelectListener.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.options.ui.CombinationPositionFragment;
import base.app.ui.common.theme.ThemeManager;
import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述：组合持仓适配器
 */
public class CombinationPositionAdapter extends BaseAdapter {

    private Context context;
    /**
     * Each cell is a quarter of this width, so four cells fill one columnWidth.
     */
    private int columnWidth = 0;// 列宽
    /**
     * A key containing '|' is split by StringSplitUtils.getIntField into two indices, one for each
     * text line of the cell; any other key is parsed as a single integer for the top line.
     */
    private List<String> keys;// 列头对应的关键字
    /**
     * Owned by the adapter: setData copies elements into it instead of keeping the caller's list,
     * so later changes to that list do not reach the adapter.
     */
    private List<GroupPositionInfo> items = new ArrayList<>();

    /**
     * May be null, in which case row scroll views are not registered anywhere.
     */
    private CombinationPositionFragment linkage;
    private OnPositionSelectListener listener;

    public CombinationPositionAdapter(Context pContext, int pColumnWidth, List<String> pKeys, CombinationPositionFragment linkage) {
        this.context = pContext;
        this.columnWidth = pColumnWidth;
        this.keys = pKeys;
        this.linkage = linkage;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CombinationViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_combinationposition, parent, false);

            viewHolder = new CombinationViewHolder();
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);
            viewHolder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            viewHolder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // Registration happens once per inflated row, not on every bind, so a recycled view is
            // never registered twice.
            if (linkage != null) {
                linkage.addScrollView(viewHolder.scrollView);
            }
            viewHolder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // One cell per key, columnWidth / 4 wide and 60dp high; for example, a columnWidth of
            // 800 px gives 200 px cells. Recycled views keep these cells, so the key list must not
            // change for the adapter's lifetime.
            for (String key : keys) {
                // Inflated without a parent, so layout params are set explicitly before the cell
                // is added.
                View stockItemView = LayoutInflater.from(context).inflate(R.layout.ql_item_two_text, null);
                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(columnWidth / 4, (int) DensityUtils.dip2px(context, 60.0F));
                stockItemView.setLayoutParams(linearParams);
                viewHolder.groupLayout.addView(stockItemView);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CombinationViewHolder) convertView.getTag();
        }
        final GroupPositionInfo item = items.get(position);
        // Selection is stored on the item itself, so a recycled view gets the right background on
        // every bind.
        if (item.isSelected) {
            viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.bg_gray));
        } else {
            viewHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.ql_page_bg));
        }
        viewHolder.nameView.setText(String.valueOf(item.xuhao));
        int textColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
        viewHolder.nameView.setTextColor(textColor);
        // A failure while filling cells, such as a key that does not parse or an index outside
        // FiledList, is printed, and the remaining cells of the row keep whatever text they had.
        try {
            int index = 0;
            for (String key : keys) {
                // Cells line up with keys by position: the n-th key fills the n-th child of
                // groupLayout.
                View stockItemView = viewHolder.groupLayout.getChildAt(index);
                // The check skips a missing cell, since getChildAt returns null past the last
                // child.
                if (stockItemView instanceof View) {
                    TextView tvUp1 = (TextView) stockItemView.findViewById(R.id.tv_item_1);
                    TextView tvUp2 = (TextView) stockItemView.findViewById(R.id.tv_item_2);
                    int color = ThemeManager.getInstance().getColor(R.color.ql_text_main);
                    tvUp1.setTextColor(color);
                    tvUp2.setTextColor(color);
                    // A key with '|' fills both lines. A plain key such as "5" fills the top line
                    // from FiledList index 5 and clears the bottom line, so a recycled cell shows
                    // no old text.
                    if (key.contains("|")) {
                        int key1 = StringSplitUtils.getIntField(key, 1, '|');
                        int key2 = StringSplitUtils.getIntField(key, 2, '|');
                        tvUp1.setText(item.FiledList.get(key1));
                        tvUp2.setText(item.FiledList.get(key2));
                    } else {
                        int key1 = Integer.parseInt(key);
                        tvUp1.setText(item.FiledList.get(key1));
                        tvUp2.setText("");
                    }
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The same selection handler is set on the row and on groupLayout, so a tap on either one
        // selects the row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every other item's flag, so at most one item is selected, then redraws
                // all rows before notifying the listener.
                for (int i = 0; i < items.size(); i++) {
                    if (position == i) {
                        items.get(i).isSelected = true;
                    } else {
                        items.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if (listener != null) {
                    // item is the object captured at bind time for this position.
                    listener.onSelected(item);
                }
            }
        });
        viewHolder.groupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < items.size(); i++) {
                    if (position == i) {
                        items.get(i).isSelected = true;
                    } else {
                        items.get(i).isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelected(item);
                }
            }
        });
        return convertView;
    }

    /**
     * pList must not be null. Its elements, including their isSelected flags, are copied into
     * items.
     */
    public void setData(List<GroupPositionInfo> pList) {
        items.clear();
        items.addAll(pList);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setSelectListener(OnPositionSelectListener pListener) {
        this.listener = pListener;
    }

    public interface OnPositionSelectListener {
        void onSelected(GroupPositionInfo pInfo);
    }

    public final class CombinationViewHolder {
        // 被选中行的背景
        public LinearLayout rootLayout;
        // 横向滑动
        public LinkageHScrollView scrollView;
        // 组合序号
        public TextView nameView;
        // Group item
        public LinearLayout groupLayout;
    }

}
