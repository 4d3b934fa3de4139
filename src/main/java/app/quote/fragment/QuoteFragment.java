/*
 * Shows the quote header and the order-book grid for the contract saved under "hyinfo".
 * reloadContract runs from onResume and asks Hq10Presenter for that contract's quote, tagged with
 * page id 110. onStock binds the header and rebuilds the grid from the quote configuration section
 * named after the product type plus "盘口". Each grid cell pairs a configured label with a value
 * that StockPanelUtils takes from the quote by field index.
 */
package app.quote.fragment;

import android.text.TextUtils;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq10Presenter;
import com.sellalia.common.view.ExpandGridView;
import com.sellalia.common.view.QlgStockHeadView;
import com.sellalia.utils.ProductTypeLabels;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import listener.StockListener;

/**
 * 分页签详情页的“报价”页：当前合约（hyinfo）的头部与盘口（行情配置“…盘口”节），行情10推送刷新。
 */
public class QuoteFragment extends BaseFragment implements StockListener {

    /** 本页行情请求的页面标识 */
    private static final int PAGE_ID = 110;

    private LinearLayout headerLayout;
    private QlgStockHeadView headView;
    private MultiLayoutAdapter<DishGridInfo> dishAdapter;
    private final List<DishGridInfo> dishList = new ArrayList<>();
    private Hq10Presenter hq10Presenter;

    public static QuoteFragment newInstance() {
        return new QuoteFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_quote;
    }

    @Override
    protected void initView() {
        headerLayout = rootView.findViewById(R.id.ll_header);
        // 表头视图里也有 id 为 gridView 的网格，先取本页的盘口网格再加表头
        ExpandGridView gridView = rootView.findViewById(R.id.gridView);
        headView = new QlgStockHeadView(context);
        headerLayout.addView(headView);
        // A cell with no value shows a dash placeholder; only cells that have a value get its
        // colour.
        dishAdapter = new MultiLayoutAdapter<DishGridInfo>(context, new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(ViewHolder holder, DishGridInfo item) {
                holder.setText(R.id.tv_label, item.label);
                holder.setText(R.id.tv_value, item.value == null ? "- - - -" : item.value.stockItem);
                if (item.value != null) {
                    holder.setTextColor(R.id.tv_value, item.value.colorId);
                }
            }
        };
        gridView.setAdapter(dishAdapter);
    }

    @Override
    protected void initData() {
        hq10Presenter = new Hq10Presenter(this, getLifecycle());
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadContract();
    }

    @Override
    protected void reloadContract() {
        ZxStockInfo stock = currentStock();
        if (stock != null) {
            hq10Presenter.requestStock(stock.market, stock.zqdm, PAGE_ID);
        }
    }

    private ZxStockInfo currentStock() {
        String json = app.spUtils.getString("hyinfo");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, ZxStockInfo.class);
    }

    @Override
    public void onStock(StockInfo info, int requestCode, boolean isSuccess) {
        // Replies tagged for another page, null quotes and replies arriving after the fragment has
        // left its activity are dropped.
        if (info == null || info.pageId != PAGE_ID || getActivity() == null) {
            return;
        }
        headView.bindStockInfo(info);
        TradeConfig hqCfg = app.getHqCfg();
        String section = ProductTypeLabels.getProductTypeLabel(info.market, info.zqlb, info.zqdm) + "盘口";
        // The grid is rebuilt on every reply, so no cells from an earlier contract or
        // configuration remain.
        dishList.clear();
        // In the section, num is the cell count and c1..cN each hold a comma-separated entry:
        // field 1 is the label and field 2 is the quote field index. Example: num=2 reads c1 and
        // c2. A missing num gives 0 and an empty grid.
        int count = hqCfg.getInt(section, "num", 0);
        for (int i = 1; i <= count; i++) {
            String entry = hqCfg.getString(section, "c" + i, "");
            DishGridInfo item = new DishGridInfo();
            item.label = StringSplitUtils.getField(entry, 1, ',');
            item.index = StringSplitUtils.getIntField(entry, 2, ',');
            item.value = StockPanelUtils.getStockItem(context, info, item.index);
            dishList.add(item);
        }
        dishAdapter.setData(dishList);
    }
}
