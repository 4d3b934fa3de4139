/*
 * Lists option reminders built by the ReminderManager singleton. loadData points the quote
 * connection at this page's handler and asks the manager to request notices. A successful reply is
 * either a notice list (SUB_NOTICE), which is stored directly, or another reply that the manager's
 * onNoticeReply accepts. In both cases the list is rebuilt from buildReminderItems. Replies the
 * manager rejects leave the list unchanged.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.dramenia.hq.HqProtocol;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.constant.ReminderManager;

import java.util.List;

/**
 * 重要通告：全部期权的提醒（停牌、除权调整、到期、新挂合约），由 ReminderManager 按行情的重要通告(29)、
 * 各标的的权息(16)和T型报价菜单生成。打开时重新请求，重要通告存库后列出，权息到达后再列一次。
 */
public class ImportantNoticeActivity extends BaseActivity {

    private ReminderManager manager;
    private ArrayAdapter<ItemInfo> adapter;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_important_notice);
    }

    @Override
    protected void initViews() {
        manager = ReminderManager.getInstance(this);
        ListView listView = findViewById(R.id.listview);
        listView.setEmptyView(findViewById(R.id.tv_empty));
        // The resource id 0 is never used, because getView inflates its own layout for each row.
        // convertView is ignored, so title rows and content rows, which use different layouts, are
        // never mixed up.
        adapter = new ArrayAdapter<ItemInfo>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemInfo item = getItem(position);
                View view = getLayoutInflater().inflate(item.isTitle ? R.layout.ql_item_notice_title
                        : R.layout.ql_item_opquery_content, parent, false);
                ((TextView) view.findViewById(item.isTitle ? R.id.tv_notice_title : R.id.tv_label)).setText(item.label);
                return view;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadData() {
        // With no quote connection nothing is requested, and the list stays empty behind tv_empty.
        if (app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(handler);
        manager.requestNotices(app.mHqNet);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Only successful replies (100) are handled; error replies are dropped silently.
        if (msg.what != 100) {
            return;
        }
        if (msg.arg1 == HqProtocol.SUB_NOTICE && msg.obj instanceof List) {
            // 这一页等不及后台线程，自己存库
            manager.saveStockNotices((List<StockInfo>) msg.obj);
        } else if (!manager.onNoticeReply(msg)) {
            return;
        }
        // Clearing before adding makes each reply replace the whole list, so repeated replies do
        // not duplicate rows.
        adapter.clear();
        adapter.addAll(manager.buildReminderItems());
    }
}
