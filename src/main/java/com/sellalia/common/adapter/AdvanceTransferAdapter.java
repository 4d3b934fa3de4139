/*
 * Backs a list of scheduled transfer records. Each row shows its 1-based position and one cell per
 * entry of columnKeys, filled from the record's FiledList map. Cells are built once when a row
 * view is inflated and are reused after that. Each newly inflated row's horizontal scroll view is
 * registered with the fragment passed in.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.options.ui.AdvanceTransferFragment;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.HScrollViewYYZZ;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约转账列表：每行序号加 columnKeys 各列（各占 columnWidth 的四分之一），值取自 FiledList。
 * 每个新建行的横向滚动视图交给 fragment 联动。
 */
public class AdvanceTransferAdapter extends BaseAdapter {

    private final Context context;
    private final int columnWidth;
    private final List<Integer> columnKeys;
    private final AdvanceTransferFragment fragment;
    /**
     * setData replaces this by reference and may make it null, which getCount reports as 0 rows.
     */
    private List<OrderQueryInfo> dataList = new ArrayList<>();

    public AdvanceTransferAdapter(Context context, int columnWidth, List<Integer> columnKeys, AdvanceTransferFragment fragment) {
        this.context = context;
        this.columnWidth = columnWidth;
        this.columnKeys = columnKeys;
        this.fragment = fragment;
    }

    public void setData(List<OrderQueryInfo> data) {
        dataList = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_advancetransfer, parent, false);
            holder = new Holder();
            holder.nameView = convertView.findViewById(R.id.tv_name);
            holder.groupLayout = convertView.findViewById(R.id.ll_group);
            HScrollViewYYZZ scrollView = convertView.findViewById(R.id.hsvc);
            // Cells are created only for new rows, so a recycled row has as many cells as
            // columnKeys had when it was inflated. The key list is held by reference, and its size
            // must stay fixed once rows exist.
            for (int i = 0; i < columnKeys.size(); i++) {
                TextView cell = new TextView(context);
                // This uses integer division: a columnWidth of 402 gives cells 100 wide.
                cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                cell.setGravity(Gravity.CENTER);
                cell.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                holder.groupLayout.addView(cell);
            }
            // Only newly inflated rows are registered, so each scroll view is handed to the
            // fragment once.
            fragment.addScrollView(scrollView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        OrderQueryInfo info = dataList.get(position);
        holder.nameView.setText(String.valueOf(position + 1));
        for (int i = 0; i < columnKeys.size(); i++) {
            // A key absent from FiledList shows as an empty cell.
            String value = info.FiledList.get(columnKeys.get(i));
            ((TextView) holder.groupLayout.getChildAt(i)).setText(value == null ? "" : value);
        }
        return convertView;
    }

    private static final class Holder {
        TextView nameView;
        LinearLayout groupLayout;
    }
}
