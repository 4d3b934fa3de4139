/*
 * Lets the user reorder the app-wide watch list, app.mZxStockInfos, by dragging rows by their
 * handle. A drop moves the item inside that shared list and hands the list back to the adapter;
 * nothing is saved until onDestroy. The drag controller is built from the removeEnabled,
 * dragEnabled and dragInitMode fields when views are set up.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.ManageZxAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.service.ServiceManager;
import com.sellalia.common.view.dslv.DragSortListView;

/**
 * 编辑自选股
 */
public class ManageZxActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private DragSortListView dragListView;
    private com.sellalia.common.view.dslv.DragSortController floatManager;

    private ManageZxAdapter adapter;

    /**
     * Read in initViews and createFloatManager, so changes only take effect if made before views
     * are set up.
     */
    public boolean removeEnabled = true;
    public boolean dragEnabled = true;
    public int dragInitMode = 0;

    /**
     * Moves one entry in place; for example from 0 to 2 in [A, B, C] removes A to give [B, C] and
     * then inserts it at 2 to give [B, C, A]. A drop onto its own row changes nothing.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                ZxStockInfo stockInfo = app.mZxStockInfos.get(from);
                app.mZxStockInfos.remove(from);
                app.mZxStockInfos.add(to, stockInfo);
                adapter.setData(app.mZxStockInfos);
            }
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * The edited order is written to "zx_data" and uploaded (53) only here, so changes persist when
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
        ServiceManager.getInstance(this).loadData();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    protected void initExtras() {
    }

    @Override
    protected void initData() {
        titleView.setText(R.string.ql_title_manage_zx);
        adapter = new ManageZxAdapter(this);
        adapter.setData(app.mZxStockInfos);
        dragListView.setAdapter(adapter);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        dragListView = (DragSortListView) findViewById(R.id.dslv);
        // The controller is both the float-view manager and the touch listener, so it receives the
        // touches that start a drag.
        floatManager = createFloatManager(dragListView);
        dragListView.setFloatViewManager(floatManager);
        dragListView.setOnTouchListener(floatManager);
        dragListView.setDragEnabled(dragEnabled);
        dragListView.setDropListener(dropListener);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(this);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_manage_zx);
    }

    /**
     * Drags start only from the iv_handle view inside each row.
     */
    public com.sellalia.common.view.dslv.DragSortController createFloatManager(DragSortListView listView) {
        com.sellalia.common.view.dslv.DragSortController floatManager = new com.sellalia.common.view.dslv.DragSortController(listView);
        floatManager.setDragHandleId(R.id.iv_handle);
        floatManager.setRemoveEnabled(removeEnabled);
        floatManager.setDragInitMode(dragInitMode);
        return floatManager;
    }
}
