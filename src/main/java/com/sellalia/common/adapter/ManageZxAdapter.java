/*
 * Binds each watchlist entry to the edit row layout, and removes the entry from the adapter's own
 * list when its delete icon is tapped, then redraws the list.
 */
package com.sellalia.common.adapter;

import android.view.View;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.ManageZxActivity;

/**
 * 编辑自选的列表：名称、代码、删除按钮和拖动把手（iv_handle）。
 * 删除直接从传入的列表（即 app.mZxStockInfos）中移除该项。
 */
public class ManageZxAdapter extends BaseListAdapter<ZxStockInfo> {

    public ManageZxAdapter(ManageZxActivity activity) {
        super(activity, R.layout.ql_item_manage_zx);
    }

    @Override
    protected void convert(final ViewHolder holder, ZxStockInfo item) {
        holder.setText(R.id.tv_name, item.name == null ? "" : item.name);
        holder.setText(R.id.tv_code, item.zqdm);
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder position is the one stored at its latest bind, so a tap removes the
                // entry the row shows now; notifyDataSetChanged then rebinds the rows that shifted
                // up.
                data.remove(holder.getPosition());
                notifyDataSetChanged();
            }
        });
    }
}
