/*
 * Shows a quote panel grid whose rows come from the HQ config and whose values come from the
 * selected stock. A sticky StockRecord event rebuilds the row labels from the config section named
 * after the product type. For stock types 4 and 11 it also asks Hq37Presenter for related stocks,
 * which come back through onStocks into BelongPlateView. A sticky StockSelection event stores the
 * StockInfo that every later value refresh reads. initData uses the views that initView finds, so
 * initView has to have run first.
 */
package app.quote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;
import listener.StockArrayListener;
import app.stockdata.StockRecord;
import app.stockdata.StockSelection;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.hq.presenter.Hq37Presenter;
import com.sellalia.common.view.BelongPlateView;
import com.sellalia.common.view.ExpandGridView;
import com.sellalia.common.view.MoneyFlowsView2;
import com.sellalia.utils.TradeConfig;
import com.sellalia.utils.Logger;
import com.sellalia.utils.ProductTypeLabels;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DishFragment extends BaseFragment implements StockArrayListener {
    private static final String TAG = DishFragment.class.getSimpleName();

    private List<DishGridInfo> dishList = new ArrayList<>();
    BelongPlateView belongPlate;
    MoneyFlowsView2 moneyFlowsView;
    TextView dishLabel;
    ExpandGridView dishGrid;
    ExpandGridView yaoyueGrid;
    private MultiLayoutAdapter<DishGridInfo> dishValueAdapter;
    private MultiLayoutAdapter<DishGridInfo> dishTextAdapter;
    /**
     * Replaced in initData by the "stock_type" argument. Only 4 and 11 show the plate, money-flow
     * and label views and trigger the Hq37 request.
     */
    private int stockType = 4;

    private Hq37Presenter hq37Presenter = null;
    /**
     * Reused for every request. Its zqdm holds the code of the last StockRecord handled, and that
     * is how repeated records are skipped.
     */
    private Hq37Bean hq37Bean;
    private StockInfo currentStock = null;

    /**
     * initData reads the type back with getArguments(), so the fragment needs to be built here for
     * that argument to exist.
     */
    public static DishFragment newInstance(int stockType) {
        DishFragment stockFragment = new DishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stock_type", stockType);
        stockFragment.setArguments(bundle);
        return stockFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onResume and initData also register, each behind isRegistered, because EventBus refuses
        // to register the same subscriber twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 发生变化刷新详细信息
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockRecord stockRecord) {
        // Created lazily because a sticky event can be delivered during register, before any
        // request bean exists.
        if (hq37Bean == null) {
            hq37Bean = new Hq37Bean();
        }
        // A record whose name equals the last handled code leaves the labels and the request
        // untouched, so re-delivered sticky events cost nothing.
        if (stockRecord == null || TextUtils.equals(hq37Bean.zqdm, stockRecord.name)) return;
        Logger.logInfo(TAG, "StockChangeEvent");
        loadDishLabels(stockRecord.market, stockRecord.index, stockRecord.name);
        // Labels are rebuilt first so the values are refilled using the new indexes. currentStock
        // may still be the previously selected stock until a StockSelection arrives, and nothing
        // is filled while it is null.
        refreshDishValues(currentStock);
        hq37Bean.zqdm = stockRecord.name;
        hq37Bean.market = stockRecord.market;
        // Visibility stands for stock type 4 or 11 here. The presenter is created here only if it
        // is still null.
        if (belongPlate.getVisibility() == View.VISIBLE) {
            if (hq37Presenter == null)
                hq37Presenter = new Hq37Presenter(this, getLifecycle());
            hq37Presenter.requestHq37(hq37Bean);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        hq37Presenter = new Hq37Presenter(this, getLifecycle());

        stockType = getArguments().getInt("stock_type");

        belongPlate.setVisibility((stockType == 4 || stockType == 11) ? View.VISIBLE : View.GONE);
        moneyFlowsView.setVisibility((stockType == 4 || stockType == 11) ? View.VISIBLE : View.GONE);
        dishLabel.setVisibility((stockType == 4 || stockType == 11) ? View.VISIBLE : View.GONE);

        dishValueAdapter = new MultiLayoutAdapter<DishGridInfo>(context, new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(ViewHolder holder, DishGridInfo dishGridInfo) {
                holder.setText(R.id.tv_label, TextUtils.isEmpty(dishGridInfo.label) ? "" : dishGridInfo.label);
                TextView textView = (TextView) holder.getView(R.id.tv_value);
                // The placeholder shows when the looked-up item text is empty. The colour comes
                // from the same lookup.
                textView.setText(TextUtils.isEmpty(dishGridInfo.value.stockItem) ? "- - - -" : dishGridInfo.value.stockItem);
                textView.setTextColor(dishGridInfo.value.colorId);
            }
        };
        dishTextAdapter = new MultiLayoutAdapter<DishGridInfo>(context, new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(ViewHolder holder, DishGridInfo dishGridInfo) {
                holder.setText(R.id.tv_label, TextUtils.isEmpty(dishGridInfo.label) ? "" : dishGridInfo.label);
                TextView textView = (TextView) holder.getView(R.id.tv_value);
                // Unlike the value grid, this one shows the entry's own text field and hides the
                // value cell of an unlabelled entry.
                textView.setText(TextUtils.isEmpty(dishGridInfo.text) ? "----" : dishGridInfo.text);
                if (TextUtils.isEmpty(dishGridInfo.label)) {
                    textView.setVisibility(View.INVISIBLE);
                }
            }
        };
        dishGrid.setAdapter(dishValueAdapter);
        yaoyueGrid.setAdapter(dishTextAdapter);
        // Registered last: the sticky events are delivered during register and need the adapters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        belongPlate = rootView.findViewById(R.id.belongPlateView);
        moneyFlowsView = rootView.findViewById(R.id.moneyFlowsView);
        dishLabel = rootView.findViewById(R.id.tv_dish_label);
        dishGrid = rootView.findViewById(R.id.gridView);
        yaoyueGrid = rootView.findViewById(R.id.yaoyue_gridview);
    }

    /**
     * 盘口标签加载
     */
    private void loadDishLabels(int market, int typeIndex, String symbol) {
        // Reads the section "<product type label>盘口". Its "num" key gives the row count, which is
        // 0 (an empty grid) when missing. Keys c1..cN each hold "label,index": an entry "Open,5"
        // becomes label "Open" with index 5, which refreshDishValues later passes to
        // StockPanelUtils.
        TradeConfig iniFile = mQlApp.getHqCfg();
        // Cleared so rows from a previous product type don't stay behind. Values stay unset until
        // the next refresh.
        dishList.clear();
        String modelName = ProductTypeLabels.getProductTypeLabel(market, typeIndex, symbol) + "盘口";
        int count = iniFile.getInt(modelName, "num", 0);
        for (int i = 0; i < count; i++) {
            DishGridInfo dishGridInfo = new DishGridInfo();
            String text = iniFile.getString(modelName, "c" + (i + 1), "");
            dishGridInfo.label = StringSplitUtils.getField(text, 1, ',');
            dishGridInfo.index = StringSplitUtils.getIntField(text, 2, ',');
            dishList.add(dishGridInfo);
        }
        dishValueAdapter.setData(dishList);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockSelection event) {
        // Events without a stock are dropped and keep the previous currentStock.
        if (event == null || event.stock == null) return;
        currentStock = event.stock;
        Logger.logInfo(TAG, "stock dish----------------hq10");
        refreshDishValues(currentStock);
        if (stockType == 4 || stockType == 11) {
            // Money flow is fed only for types 4 and 11, matching the visibility set in initData.
            moneyFlowsView.setStockInfo(event.stock);
        }
    }

    @Override
    public void onStocks(List<StockInfo> stocks) {
        Logger.logInfo(TAG, "showHq37Info--->size:" + stocks.size());
        if (stockType == 4 || stockType == 11) {
            belongPlate.setStocks(stocks);
        }
    }

    private void refreshDishValues(StockInfo stockItem) {
        // The guard checks the field while the loop reads the parameter; both callers pass
        // currentStock, so the two agree. Each row's value is looked up by the index parsed from
        // its config entry.
        if (currentStock == null) return;
        for (DishGridInfo info : dishList) {
            info.value = StockPanelUtils.getStockItem(context, stockItem, info.index);
        }
        dishValueAdapter.setData(dishList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_dish;
    }

    /**
     * No messages are handled here; updates arrive through EventBus and the presenter callback.
     */
    @Override
    public void handleMessage(Message msg) {

    }
}
