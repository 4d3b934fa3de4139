/*
 * Builds the stock query menu from the [tra_股票查询菜单] trade config section and opens the chosen
 * query screen. loadQueryConfig fills two parallel lists, captions and activity simple names, in
 * config order, and showQueryList puts the captions in the ListView. A tap at position p starts
 * the activity named by targets[p] in com.sellalia.stock.activity, with query_type set to "tra_股票"
 * plus the caption. The title is set to 股票查询 on resume and whenever the fragment is shown again.
 */
package app.subject;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;

public class OptionsQueryFragment extends BaseFragment {

    /**
     * Parallel to targets: index i of each comes from config entry c(i+1), and a list row's
     * position indexes both.
     */
    private ArrayList<String> names;
    private ArrayList<String> targets;

    private TradeConfig tradeConfig;

    private ListView listView;

    private class QueryItem {
        public QueryItem(boolean mine, String label) {
            this.label = label;
        }

        public String label;
    }

    /**
     * A missing "cn" gives zero entries. Field 1 of each comma-separated entry is the caption, and
     * field 3 is the activity's simple class name.
     */
    private void loadQueryConfig() {

        if (tradeConfig == null) {
            tradeConfig = AppSession.getTradeCfg();
        }

        names = new ArrayList<>();
        targets = new ArrayList<>();

        int cols = tradeConfig.getInt("tra_股票查询菜单", "cn", 0);
        for (int i = 0; i < cols; i++) {
            String key = "c" + (i + 1);
            String value = tradeConfig.getString("tra_股票查询菜单", key, "");
            String label = StringSplitUtils.getField(value, 1, ',');
            String target = StringSplitUtils.getField(value, 3, ',');
            names.add(label);
            targets.add(target);
        }
    }

    private void showQueryList() {
        // With no entries no adapter is set, so the list stays empty.
        if (names.size() < 1) {
            return;
        }
        ArrayList<QueryItem> items = new ArrayList<>();
        for (String name : names) {
            items.add(new QueryItem(false, name));
        }
        // Rows are built in names order, so a row's position matches the same index in names and
        // targets.
        BaseListAdapter adapter = new BaseListAdapter<QueryItem>(getContext(), R.layout.ql_item_opquery_content_black, items) {
            @Override
            protected void convert(ViewHolder helper, QueryItem item) {
                helper.setText(R.id.tv_label, item.label);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 当fragment隐藏/显示时调用
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            updateTitle();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateTitle();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_options_query;
    }

    @Override
    public void initData() {
        loadQueryConfig();

        showQueryList();
    }

    @Override
    public void initViews() {
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent starter = new Intent();
            // The class name is assembled at run time from the configured target, so the config
            // alone decides which screen opens.
            starter.setComponent(new ComponentName(getContext(), "com.sellalia.stock.activity." + targets.get(position)));
            starter.putExtra("query_type", "tra_股票" + names.get(position));
            startActivity(starter);
        }
    };

    public void updateTitle() {
        // Only a SubMainActivity host gets this title; any other host is left unchanged.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).showPlainTitle("股票查询", false);
        }
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
