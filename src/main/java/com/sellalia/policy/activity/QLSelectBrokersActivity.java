/*
 * Loads brokers.cfg into a new TradeConfig in initData, builds a BrokersInfo for each cN entry and
 * lists their names. A tap posts a BrokersEvent on the default EventBus and closes; no result is
 * set, so the choice reaches only bus subscribers. brokers and the adapter's names are filled in
 * the same order, so a row position indexes both.
 */
package com.sellalia.policy.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersEvent;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择券商（多券商版本 qsdm=0 的登录页打开）：券商列表来自 brokers.cfg [brokers]
 * （num，cN="券商代码,券商名称"），选中后以 BrokersEvent 告知登录页并返回。
 */
public class QLSelectBrokersActivity extends BaseActivity {

    /**
     * Filled once in initData; row positions index into it.
     */
    private final List<BrokersInfo> brokers = new ArrayList<>();

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_brokers);
    }

    @Override
    protected void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.optlogin_select_broker);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        TradeConfig config = new TradeConfig();
        config.load(config.readFile(this, "brokers.cfg"));
        // A missing num gives 0 and an empty list.
        int num = config.getInt("brokers", "num", 0);
        List<String> names = new ArrayList<>();
        for (int i = 1; i <= num; i++) {
            String item = config.getString("brokers", "c" + i, "");
            BrokersInfo info = new BrokersInfo();
            // The entry is split on commas: '12,X' gives qsdm 12 and qsName X.
            info.qsdm = StringSplitUtils.getIntField(item, 1, ',');
            info.qsName = StringSplitUtils.getField(item, 2, ',');
            brokers.add(info);
            names.add(info.qsName);
        }
        ListView listView = findViewById(R.id.lv_brokers);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // post is not sticky, so only subscribers registered at this moment receive the
                // choice.
                EventBus.getDefault().post(new BrokersEvent(brokers.get(position)));
                finish();
            }
        });
    }
}
