/*
 * Drives the middle strike-price column of the T quote. Each row shows a strike from midData in
 * its own color, tints the left and right edge marks from the bgColorId of separate position
 * lists, and highlights the selected rows. Taps go to onRowClick, and what they do depends on
 * mode: modes 0 to 5 select one row and report it at once, modes 6 to 13 collect a first and a
 * second row before reporting the pair, and any other mode, including -1, ignores taps. setMode
 * keeps the selection only for push refreshes.
 */
package com.sellalia.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockItemData;

import java.util.ArrayList;
import java.util.List;

/**
 * T型报价中间一列（行权价）的适配器。两侧的持仓标记画在行的左右边上；
 * 策略选合约时（mode 0–5 单选一行，6–13 先后选两行）点行回调所选的行。
 */
public class StockRowAdapter extends BaseAdapter {

    public interface OnRowSelectListener {
        void onRowSelected(int pos);
    }

    public interface OnRowPairSelectListener {
        void onRowPairSelected(int indexLeft, int indexRight);
    }

    private final Context context;
    /**
     * The adapter owns this list and setMidData refills it, so a caller's later changes to its own
     * list show only after another setMidData.
     */
    private final List<StockItemData> midData = new ArrayList<>();
    private List<StockItemData> leftPositionData;
    private List<StockItemData> rightPositionData;
    private OnRowSelectListener onRowSelectListener;
    private OnRowPairSelectListener onRowPairSelectListener;
    // 策略编号（visible_index），-1 为不选合约
    private int mode = -1;
    // 单选的行，或成对选择的第一行
    private int firstRow = -1;
    // 成对选择的第二行
    private int secondRow = -1;

    public StockRowAdapter(Context context) {
        this.context = context;
    }

    public void setMidData(List<StockItemData> data) {
        midData.clear();
        midData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * 新的列表（不是推送）从没有选中行开始；推送只刷新数值，选中行保留
     */
    public void setMode(int mode, boolean isPush) {
        this.mode = mode;
        if (!isPush) {
            firstRow = -1;
            secondRow = -1;
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        firstRow = -1;
        secondRow = -1;
        notifyDataSetChanged();
    }

    /**
     * 认购一侧各行的持仓标记（bgColorId），null 为不显示
     */
    public void setLeftPositionData(List<StockItemData> data) {
        leftPositionData = data;
        notifyDataSetChanged();
    }

    /**
     * 认沽一侧各行的持仓标记，null 为不显示
     */
    public void setRightPositionData(List<StockItemData> data) {
        rightPositionData = data;
        notifyDataSetChanged();
    }

    public void setOnRowSelectListener(OnRowSelectListener listener) {
        onRowSelectListener = listener;
    }

    public void setOnRowPairSelectListener(OnRowPairSelectListener listener) {
        onRowPairSelectListener = listener;
    }

    @Override
    public int getCount() {
        return midData.size();
    }

    @Override
    public Object getItem(int position) {
        return midData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a null convertView is inflated; the adapter has one row layout, so any recycled
            // view fits.
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_txbj_mid, parent, false);
        }
        StockItemData item = midData.get(position);
        TextView strikeView = (TextView) convertView.findViewById(R.id.tv_strike);
        strikeView.setText(item.stockItem);
        strikeView.setTextColor(item.colorId);
        // Marks are looked up by the same index as midData, so the position lists must line up
        // with the strike rows; a shorter list leaves the remaining marks transparent.
        convertView.findViewById(R.id.v_left_mark).setBackgroundColor(markColor(leftPositionData, position));
        convertView.findViewById(R.id.v_right_mark).setBackgroundColor(markColor(rightPositionData, position));
        // In single-select modes only firstRow is set, so at most one row is highlighted; in pair
        // modes both chosen rows are.
        boolean selected = position == firstRow || position == secondRow;
        convertView.setBackgroundColor(ContextCompat.getColor(context,
                selected ? R.color.ql_txbj_mid_selected_bg : R.color.ql_txbj_mid_bg));
        // The listener is set again on every bind because the recycled view may now show another
        // position, which the lambda captures.
        convertView.setOnClickListener(v -> onRowClick(position));
        return convertView;
    }

    /**
     * Returns the entry's bgColorId as the color. It returns transparent when there is no list,
     * when position is past the end, or when the entry holds -1; for example, a 3-entry list and
     * position 5 give transparent.
     */
    private static int markColor(List<StockItemData> data, int position) {
        if (data == null || position >= data.size() || data.get(position).bgColorId == -1) {
            return Color.TRANSPARENT;
        }
        return data.get(position).bgColorId;
    }

    private void onRowClick(int position) {
        // Single-select: every tap replaces the selection and calls back at once, even when the
        // same row is tapped again.
        if (mode >= 0 && mode <= 5) {
            firstRow = position;
            notifyDataSetChanged();
            if (onRowSelectListener != null) {
                onRowSelectListener.onRowSelected(position);
            }
        } else if (mode >= 6 && mode <= 13) {
            // 第一次点选第一行，第二次点选第二行并回调，再点则重新开始
            if (firstRow == -1 || secondRow != -1) {
                // Trace: taps on rows 4, 7 and 2 give first 4, then second 7 with a (4, 7)
                // callback, then first 2 with second cleared.
                firstRow = position;
                secondRow = -1;
                notifyDataSetChanged();
            } else {
                secondRow = position;
                notifyDataSetChanged();
                // The pair is reported in tap order, not sorted, so (7, 4) can occur; tapping the
                // same row twice reports it as both rows.
                if (onRowPairSelectListener != null) {
                    onRowPairSelectListener.onRowPairSelected(firstRow, secondRow);
                }
            }
        }
    }
}
