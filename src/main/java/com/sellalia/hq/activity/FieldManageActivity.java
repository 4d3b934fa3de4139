/*
 * Loads the stored field order into one list that both the adapter and the drop handler change,
 * and writes that list back each time the page pauses. The controller is installed both as the
 * list's touch listener and as its row marker.
 */
package com.sellalia.hq.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.FieldManageAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.view.dslv.DragSortController;
import com.sellalia.common.view.dslv.DragSortListView;

import java.util.List;

/**
 * T型报价的字段管理：按显示顺序列出各字段，点“置顶”把该字段移到最前（FieldManageAdapter 直接改动本页的列表），
 * 按住行右的把手拖动调整位置。离开本页时保存，T型报价再打开时按新的顺序排列各列。
 */
public class FieldManageActivity extends BaseActivity {

    private List<Integer> fields;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_field_manage);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.tquote_field_manage);
        fields = app.spUtils.getTFields();
        FieldManageAdapter adapter = new FieldManageAdapter(this);
        adapter.setData(fields);
        DragSortListView listView = (DragSortListView) findViewById(R.id.lv_fields);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.iv_handle);
        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDropListener((from, to) -> {
            // Remove, then insert at the target: [A, B, C, D] with from 0 and to 2 becomes [B, C,
            // A, D].
            fields.add(to, fields.remove(from));
            adapter.notifyDataSetChanged();
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause also covers leaving through the back button or a back press.
        app.spUtils.saveTxbjFields(fields);
    }
}
