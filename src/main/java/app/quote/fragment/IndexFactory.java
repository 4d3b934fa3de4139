/*
 * Shows live values for a set of indices. create puts type in the arguments, and initData parses
 * indexConfig() into indices. Whenever the tab is resumed or shown, request() sends a quote
 * request for those indices with FIELDS. handleMessage merges replies and pushes into rows, keyed
 * by market and code, and keeps only entries that appear in indices. The adapter formats each row
 * with the row's own price scale.
 */
package app.quote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.core.common.net.HqRequests;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static net.dramenia.hq.HqProtocol.F_HIGH;
import static net.dramenia.hq.HqProtocol.F_LOW;
import static net.dramenia.hq.HqProtocol.F_NOW;
import static net.dramenia.hq.HqProtocol.F_YESTERDAY;
import static net.dramenia.hq.HqProtocol.F_ZD;
import static net.dramenia.hq.HqProtocol.F_ZF;

/**
 * 波动指数的一个页签：列出一组波动率指数的最新值、涨跌、涨幅、最高、最低。
 * 指数由 qlmobile.cfg [bdzs] index&lt;type&gt; 给出（“市场,代码;市场,代码”），
 * 页签显示时向行情服务器请求（合约列表行情 12），之后随推送刷新。
 */
public class IndexFactory extends BaseFragment {

    /** 请求的行情字段：最新、涨跌、涨幅、最高、最低、昨收 */
    private static final List<Integer> FIELDS = Arrays.asList(F_NOW, F_ZD, F_ZF, F_HIGH, F_LOW, F_YESTERDAY);

    /**
     * Restored from the arguments in initData, so it survives recreation.
     */
    protected int type;
    /**
     * The parsed config; it is both the request list and the filter for incoming quotes.
     */
    protected final List<ZxStockInfo> indices = new ArrayList<>();
    /**
     * Rows are kept in arrival order, not config order, and each one is replaced in place when a
     * newer quote for the same market and code arrives.
     */
    private final List<StockInfo> rows = new ArrayList<>();
    private BaseListAdapter<StockInfo> adapter;
    private TextView emptyView;

    public static IndexFactory create(int type) {
        IndexFactory fragment = new IndexFactory();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 本页签的指数列表配置
     */
    protected String indexConfig() {
        return iniFile.getString("bdzs", "index" + type, "");
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_index;
    }

    @Override
    protected void initViews() {
        ListView listView = rootView.findViewById(R.id.lv_index);
        emptyView = rootView.findViewById(R.id.tv_empty);
        adapter = new BaseListAdapter<StockInfo>(context, R.layout.ql_item_index, rows) {
            @Override
            protected void convert(ViewHolder holder, StockInfo item) {
                holder.setText(R.id.tv_name, item.zqmc);
                holder.setText(R.id.tv_code, item.zqdm);
                StockItemData now = StringSplitUtils.formatPrice(context, item.now, item.yesterday, item.priceTimes, item.priceTimes);
                StockItemData zd = StringSplitUtils.formatChange(context, item.zd, item.priceTimes, item.priceTimes, true);
                // The change ratio always uses 2 decimals, with "%" appended below; price fields
                // use the row's priceTimes.
                StockItemData zf = StringSplitUtils.formatChange(context, item.zf, 2, 2, true);
                StockItemData high = StringSplitUtils.formatPrice(context, item.high, item.yesterday, item.priceTimes, item.priceTimes);
                StockItemData low = StringSplitUtils.formatPrice(context, item.low, item.yesterday, item.priceTimes, item.priceTimes);
                holder.setText(R.id.tv_now, now.stockItem).setTextColor(R.id.tv_now, now.colorId);
                holder.setText(R.id.tv_zd, zd.stockItem).setTextColor(R.id.tv_zd, zd.colorId);
                holder.setText(R.id.tv_zf, zf.stockItem + "%").setTextColor(R.id.tv_zf, zf.colorId);
                holder.setText(R.id.tv_high, high.stockItem).setTextColor(R.id.tv_high, high.colorId);
                holder.setText(R.id.tv_low, low.stockItem).setTextColor(R.id.tv_low, low.colorId);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        if (getArguments() != null) {
            // A missing argument keeps the type that create set directly.
            type = getArguments().getInt("type", type);
        }
        // 每项“市场,代码”，以分号分隔；格式不对的项跳过
        indices.clear();
        // For example, "1,ABC;2, XYZ" gives two entries, market 1 code ABC and market 2 code XYZ,
        // because the code is trimmed.
        for (String item : indexConfig().split(";")) {
            String code = StringSplitUtils.getField(item, 2, ',');
            if (TextUtils.isEmpty(code)) {
                continue;
            }
            ZxStockInfo info = new ZxStockInfo();
            // Market is narrowed to a byte, so configured markets must fit in that range.
            info.market = (byte) StringSplitUtils.getIntField(item, 1, ',');
            info.zqdm = code.trim();
            indices.add(info);
        }
        // With no valid entries the empty view is shown, and request() then sends nothing.
        emptyView.setVisibility(indices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            request();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            request();
        }
    }

    private void request() {
        // Nothing is sent without indices or a quote connection, and rows keep whatever they
        // already hold.
        if (indices.isEmpty() || app.mHqNet == null) {
            return;
        }
        // The quote connection has one handler, so the most recently shown tab receives the
        // replies; isMine drops quotes meant for other tabs.
        app.mHqNet.setHandler(handler);
        HqRequests.requestZxQuotes(app.mHqNet, indices, FIELDS);
    }

    @Override
    public void handleMessage(Message msg) {
        // 应答（100）给出全部指数，推送（101）替换同一指数的行；只收本页签的指数
        if ((msg.what != 100 && msg.what != 101) || msg.arg1 != 12 || !(msg.obj instanceof StockListData) || isHidden()) {
            // A hidden tab drops both replies and pushes, so its rows stay stale until request()
            // runs again when it is shown.
            return;
        }
        for (StockInfo info : ((StockListData) msg.obj).mStockInfos) {
            if (!isMine(info)) {
                continue;
            }
            // For example, a reply with A and B gives rows [A, B], and a later push for B replaces
            // index 1 instead of adding a third row.
            int index = indexOf(info);
            if (index >= 0) {
                rows.set(index, info);
            } else {
                rows.add(info);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A quote belongs to this tab only when its market and its code both match a configured entry.
     */
    private boolean isMine(StockInfo info) {
        for (ZxStockInfo index : indices) {
            if (index.market == info.market && TextUtils.equals(index.zqdm, info.zqdm)) {
                return true;
            }
        }
        return false;
    }

    private int indexOf(StockInfo info) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).market == info.market && TextUtils.equals(rows.get(i).zqdm, info.zqdm)) {
                return i;
            }
        }
        return -1;
    }
}
