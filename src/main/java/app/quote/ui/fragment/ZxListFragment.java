/*
 * Lists the watch-list contracts from app.mZxStockInfos with name, code, latest price and change.
 * reload copies that list into items, points app.mHqNet's handler at this fragment and requests
 * quotes for those items with the fields in FIELDS. handleMessage stores each reply and push in
 * the quotes map, and the adapter reads that map as it binds each row. reload runs on resume while
 * visible and whenever the fragment is unhidden. configure has to be called before the views are
 * built, because initViews reads its flags.
 */
package app.quote.ui.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.common.net.HqRequests;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.ManageZxActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.SearchActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static net.dramenia.hq.HqProtocol.F_NOW;
import static net.dramenia.hq.HqProtocol.F_YESTERDAY;
import static net.dramenia.hq.HqProtocol.F_ZD;
import static net.dramenia.hq.HqProtocol.F_ZF;

/**
 * 自选列表：app.mZxStockInfos 中的各项按其顺序列出名称、代码、最新价和涨幅。
 * 页面显示时重读自选（编辑、搜索页可能已改动）并请求行情（合约列表行情 12），之后随推送刷新。
 * 点一行如行情报价的行：打开该合约的详情页。
 * 自带的标题栏（搜索、编辑，可带返回）由 configure 决定是否显示；嵌在 ZxActivity 中时用那里的标题栏。
 */
public class ZxListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Quote fields sent with each list request; convert reads now, yesterday and zf from the
     * replies.
     */
    private static final List<Integer> FIELDS = Arrays.asList(F_NOW, F_ZD, F_ZF, F_YESTERDAY);

    private boolean showTitle;
    private boolean showBack;
    private boolean fromOther;

    private final List<ZxStockInfo> items = new ArrayList<>();
    /**
     * Latest quote per contract, keyed by key(market, code). For example, market 1 and code
     * "600000" give "1:600000". Entries are kept across reloads, and newer replies overwrite them.
     */
    private final Map<String, StockInfo> quotes = new HashMap<>();
    private BaseListAdapter<ZxStockInfo> adapter;
    private TextView emptyView;

    /**
     * @param showTitle 显示自带的标题栏（搜索、编辑）
     * @param showBack  标题栏带返回键
     * @param fromOther 从交易页打开：返回时恢复 StockViewUtils 的状态
     */
    public ZxListFragment configure(boolean showTitle, boolean showBack, boolean fromOther) {
        this.showTitle = showTitle;
        this.showBack = showBack;
        this.fromOther = fromOther;
        return this;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_zx_list;
    }

    @Override
    protected void initViews() {
        rootView.findViewById(R.id.rl_title).setVisibility(showTitle ? View.VISIBLE : View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText(R.string.ql_title_zx);
        View back = rootView.findViewById(R.id.tv_back);
        back.setVisibility(showBack ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        View edit = rootView.findViewById(R.id.tv_right);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(this);
        rootView.findViewById(R.id.iv_search).setOnClickListener(this);

        emptyView = rootView.findViewById(R.id.tv_empty);
        ListView listView = rootView.findViewById(R.id.lv_zx);
        adapter = new BaseListAdapter<ZxStockInfo>(context, R.layout.ql_item_zx, items) {
            @Override
            protected void convert(ViewHolder holder, ZxStockInfo item) {
                StockInfo quote = quotes.get(key(item.market, item.zqdm));
                // The quote's name is used when present. Otherwise the stored watch-list name is
                // used, and an empty string if both are missing.
                String name = quote != null && !TextUtils.isEmpty(quote.zqmc) ? quote.zqmc : item.name;
                holder.setText(R.id.tv_name, name == null ? "" : name);
                holder.setText(R.id.tv_code, item.zqdm);
                // Until a quote arrives for the row, price and change show dashes.
                if (quote == null) {
                    holder.setText(R.id.tv_now, "--");
                    holder.setText(R.id.tv_zf, "--");
                    return;
                }
                // The price is formatted against the previous close, with the quote's priceTimes
                // passed as both precision arguments.
                StockItemData now = StringSplitUtils.formatPrice(context, quote.now, quote.yesterday, quote.priceTimes, quote.priceTimes);
                StockItemData zf = StringSplitUtils.formatChange(context, quote.zf, 2, 2, true);
                holder.setText(R.id.tv_now, now.stockItem).setTextColor(R.id.tv_now, now.colorId);
                holder.setText(R.id.tv_zf, zf.stockItem + "%").setTextColor(R.id.tv_zf, zf.colorId);
            }
        };
        listView.setAdapter(adapter);
        // position indexes items directly; this matches the rows because the adapter was built
        // over the same list.
        listView.setOnItemClickListener((parent, view, position, id) -> openDetail(items.get(position)));
    }

    /**
     * 所点的合约记为当前合约（hyinfo），打开详情页：独立页面或分页签详情页的走势页
     */
    private void openDetail(ZxStockInfo item) {
        // The detail fragments read "hyinfo" to find their contract, so the tapped item is saved
        // before the activity starts.
        app.spUtils.putString("hyinfo", new Gson().toJson(item));
        Intent intent;
        if (app.mConfigInfo.useStandalonePage()) {
            intent = new Intent(context, QLTrendKlineActivity.class);
        } else {
            intent = new Intent(context, SubMainActivity.class);
            // sub_index 2 selects the trend page inside the tabbed detail activity.
            intent.putExtra("sub_index", 2);
        }
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment skips the reload here; onHiddenChanged runs it when the fragment is
        // shown again.
        if (!isHidden()) {
            reload();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            reload();
        }
    }

    private void reload() {
        items.clear();
        items.addAll(app.mZxStockInfos);
        adapter.notifyDataSetChanged();
        // The empty hint follows the copied list. With no items, or no quote connection, no
        // request is sent.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (items.isEmpty() || app.mHqNet == null) {
            return;
        }
        // The handler is set before the request, so replies on this shared connection reach
        // handleMessage here.
        app.mHqNet.setHandler(handler);
        HqRequests.requestZxQuotes(app.mHqNet, items, FIELDS);
    }

    @Override
    public void handleMessage(Message msg) {
        // 应答（100）与推送（101）都按市场、代码记下行情，只取自选中的项
        if ((msg.what != 100 && msg.what != 101) || msg.arg1 != 12 || !(msg.obj instanceof StockListData) || isHidden()) {
            return;
        }
        // Only list replies and pushes of type 12 that carry StockListData are taken, and none
        // while hidden. Each incoming quote is matched against items by market and code, so quotes
        // for contracts not on the list are ignored.
        for (StockInfo info : ((StockListData) msg.obj).mStockInfos) {
            for (ZxStockInfo item : items) {
                if (item.market == info.market && TextUtils.equals(item.zqdm, info.zqdm)) {
                    quotes.put(key(info.market, info.zqdm), info);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            // Sets StockViewUtils from the fromOther flag before finishing the host activity.
            StockViewUtils.setEnabled(fromOther);
            getActivity().finish();
        } else if (v.getId() == R.id.tv_right) {
            startActivity(new Intent(context, ManageZxActivity.class));
        } else if (v.getId() == R.id.iv_search) {
            startActivity(new Intent(context, SearchActivity.class));
        }
    }

    private static String key(int market, String code) {
        return market + ":" + code;
    }
}
