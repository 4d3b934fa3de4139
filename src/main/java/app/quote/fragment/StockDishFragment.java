/*
 * Shows the quote panel grid for a selected stock, plus plate, fund-flow and pledge views whose
 * visibility depends on the stock_type argument. initData reads the argument, sets view
 * visibility, builds the grid adapters and registers for sticky EventBus events. A StockRecord
 * event loads the grid's field list from the config section for that product type and, when the
 * plate view shows, asks Hq37Presenter for related stocks, which come back through onStocks. A
 * StockSelection event stores currentStock and refreshDishValues fills each field's value.
 * configItems holds the configured fields; dishItems, which the grid shows, is those fields plus
 * extra rows for stocks isKcbGgStock or isCybGgStock accepts.
 */
package app.quote.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellalia.common.adapter.MultiLayoutAdapter;
import com.sellalia.common.adapter.ViewHolder;
import listener.StockArrayListener;
import app.cache.manager.DictPreferenceManager;
import com.market.core.dict.StockFlagInfo;
import app.cache.manager.KcbSha1Manager;
import app.core.common.util.TradeTimeUtils;
import app.stockdata.StockRecord;
import app.stockdata.StockSelection;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.hq.presenter.Hq37Presenter;
import com.sellalia.common.view.BelongPlateView;
import com.sellalia.common.view.ExpandGridView;
import com.sellalia.common.view.HqPledgedView;
import com.sellalia.common.view.MoneyFlowsView2;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatUtils;
import com.sellalia.utils.ProductTypeLabels;
import com.sellalia.utils.StockInfoUtils;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeConfig;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 盘口信息
 *
 */
public class StockDishFragment extends BaseFragment implements StockArrayListener {

    private static final String TAG = StockDishFragment.class.getSimpleName();

    /**
     * Assigned in initView; initData and the event handlers use them, so initView has to run
     * first.
     */
    ExpandGridView gridView;
    ExpandGridView kcbGridView;
    BelongPlateView belongPlateView;
    MoneyFlowsView2 moneyFlowsView;
    HqPledgedView pledgedView;

    private MultiLayoutAdapter<DishGridInfo> kcbAdapter;
    private MultiLayoutAdapter<DishGridInfo> dishAdapter = null;
    /**
     * dishItems is rebuilt from configItems on every refresh and then gets the extra rows
     * appended.
     */
    private List<DishGridInfo> dishItems = new ArrayList<>();
    private List<DishGridInfo> configItems = new ArrayList<>();

    /**
     * The default of 4 is replaced by the stock_type argument in initData.
     */
    private int stockType = 4;
    private Hq37Presenter hq37Presenter;
    /**
     * Its zqdm doubles as the last loaded symbol for the StockRecord duplicate check, but it is
     * only set while the plate view is visible, so for other types every StockRecord reloads the
     * config.
     */
    private Hq37Bean hq37Bean = new Hq37Bean();
    private StockInfo currentStock = null;
    /**
     * Null when the stock takes no extra rows; otherwise rebuilt on each refresh.
     */
    private List<DishGridInfo> extraGridItems;

    /**
     * The type travels in the fragment arguments so initData can read it back.
     */
    public static StockDishFragment newInstance(int stockType) {
        StockDishFragment fragment = new StockDishFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("stock_type", stockType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_money;
    }

    private void initAdapters() {
        // 主盘口适配器
        dishAdapter = new MultiLayoutAdapter<DishGridInfo>(getContext(), new int[]{R.layout.ql_item_gridview_dish}) {
            @Override
            protected void convert(ViewHolder holder, DishGridInfo dishInfo) {
                holder.setText(R.id.tv_label, dishInfo.label);
                TextView valueTextView = (TextView) holder.getView(R.id.tv_value);
                valueTextView.setText(TextUtils.isEmpty(dishInfo.value.stockItem) ? "----" : dishInfo.value.stockItem);
                valueTextView.setTextColor(dishInfo.value.colorId);
            }
        };

        // 科创板适配器
        kcbAdapter = new MultiLayoutAdapter<DishGridInfo>(getContext(), new int[]{R.layout.ql_item_gridview_dish}) {
            // Reads the plain text field; a row with an empty label keeps its space but hides the
            // value as INVISIBLE.
            @Override
            protected void convert(ViewHolder holder, DishGridInfo dishInfo) {
                holder.setText(R.id.tv_label, dishInfo.label);
                TextView valueTextView = (TextView) holder.getView(R.id.tv_value);
                valueTextView.setText(TextUtils.isEmpty(dishInfo.text) ? "----" : dishInfo.text);
                if (TextUtils.isEmpty(dishInfo.label)) {
                    valueTextView.setVisibility(View.INVISIBLE);
                }
            }
        };

        gridView.setAdapter(dishAdapter);
        kcbGridView.setAdapter(kcbAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (hq37Presenter != null) {
            hq37Presenter.stop();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockSelection event) {
        if (event == null || event.stock == null) return;

        currentStock = event.stock;
        Logger.logInfo(TAG, "stock dish----------------hq10----ispush:" + event.selected);

        int type = stockType;

        // Types 4, 11, 13, 1 and 5 pass the stock to moneyFlowsView, although initData hides that
        // view.
        if (type == 4 || type == 11 || type == 13 || type == 1 || type == 5) {
            moneyFlowsView.setStockInfo(event.stock);
        }

        // Only the pledge view of type 11 is visible, so only it gets the code and stock.
        if (pledgedView.getVisibility() == View.VISIBLE) {
            pledgedView.setCode(event.stock.zqdm);
            pledgedView.setStockInfo(event.stock);
        }

        refreshDishValues(event.stock);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public void initData() {
        // The type comes from the arguments newInstance sets; a fragment made without arguments
        // would give null from getArguments().
        hq37Presenter = new Hq37Presenter(this::onStocks, getLifecycle());
        // 从arguments中获取股票类型
        this.stockType = getArguments().getInt("stock_type");

        // 仅类型为 4、13、5 时显示所属板块视图
        int type = this.stockType;
        // onStocks also accepts type 11, but the plate view stays hidden for it.
        belongPlateView.setVisibility(
                type == 4 ||
                        type == 13 ||
                        type == 5
                        ? View.VISIBLE : View.GONE
        );

        // 隐藏资金流向视图
        moneyFlowsView.setVisibility(View.GONE);

        // 只有类型为 11 时才显示质押信息视图
        pledgedView.setVisibility(stockType == 11 ? View.VISIBLE : View.GONE);

        // 初始化列表适配器（Adapter）
        initAdapters();

        // 注册事件总线
        if (!EventBus.getDefault().isRegistered(this)) {
            // Registered last because sticky events are delivered during register, and both
            // handlers need the adapters and view visibility already set up.
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void initView() {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        belongPlateView = (BelongPlateView) rootView.findViewById(R.id.belongPlateView);
        moneyFlowsView = (MoneyFlowsView2) rootView.findViewById(R.id.moneyFlowsView);
        gridView = (ExpandGridView) rootView.findViewById(R.id.gridView);
        kcbGridView = (ExpandGridView) rootView.findViewById(R.id.kcbGridView);
        pledgedView = (HqPledgedView) rootView.findViewById(R.id.hpv_pledged_view);
    }

    /**
     * Builds the field list from the config section named by the product type label plus "盘口": key
     * num gives the count, and for num = 3 keys c1, c2, c3 are read, with position 1 of each
     * comma-separated entry as the label and position 2 as the field index. A missing num gives 0
     * fields and an empty grid.
     */
    private void loadDishConfig(int market, int productType, String symbol) {
        // 从配置文件中加载盘口的显示项
        TradeConfig config = AppContext.getHqCfg();
        configItems.clear();
        // 生成该类型股票的配置段落名称
        String sectionTitle = ProductTypeLabels.getProductTypeLabel(market, productType, symbol) + "盘口";
        // 读取该类型盘口配置的字段数量
        int count = config.getInt(sectionTitle, "num", 0);

        // 从配置中读取每个字段并封装成 DishGridInfo 添加到列表中
        for (int i = 0; i < count; i++) {
            DishGridInfo item = new DishGridInfo();
            // 标签显示
            item.label = StringSplitUtils.getSplitField(config.getString(sectionTitle, "c" + (i + 1), ""), 1, ',');
            // 映射到行情字段的索引位置
            item.index = StringSplitUtils.getSplitIndex(config.getString(sectionTitle, "c" + (i + 1), ""), 2, ',');
            configItems.add(item);
        }

        // 将配置项复制到页面数据列表中，通知适配器更新
        dishItems.clear();
        dishItems.addAll(configItems);
        // Items reach the adapter before their values are set; the caller runs refreshDishValues
        // right after.
        dishAdapter.setData(dishItems);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockRecord stockRecord) {
        // Skips a record whose name matches the last requested symbol.
        if (stockRecord == null || TextUtils.equals(hq37Bean.zqdm, stockRecord.name)) return;

        Logger.logInfo(TAG, "StockChangeEvent");
        // 切换交易品种时，重新加载该品种的盘口配置，并刷新页面数据
        loadDishConfig(stockRecord.market, stockRecord.index, stockRecord.name);
        // Uses the last selected stock; returns without changes if no StockSelection has arrived
        // yet.
        refreshDishValues(currentStock);

        if (belongPlateView.getVisibility() == View.VISIBLE) {
            hq37Bean.zqdm = stockRecord.name;
            hq37Bean.market = stockRecord.market;
            // The presenter is recreated with this fragment as listener when it is missing.
            if (hq37Presenter == null) {
                hq37Presenter = new Hq37Presenter(this, getLifecycle());
            }
            hq37Presenter.requestHq37(hq37Bean);
        }

    }


    @Override
    public void onStocks(List<StockInfo> list) {
        Logger.logInfo(TAG, "showHq37Info--->size:" + list.size());
        int type = stockType;
        if (type == 4 ||
                type == 11 ||
                type == 13 ||
                type == 5
        ) {
            belongPlateView.setStocks(list);
        }
    }

    private void refreshDishValues(StockInfo info) {
        // Both callers pass currentStock, so this null check also covers info.
        if (currentStock == null) return;

        // Values are written into the configItems objects in place, so dishItems holds the same
        // updated objects.
        for (DishGridInfo item : configItems) {
            item.value = StockPanelUtils.getStockItem(getContext(), info, item.index);
        }

        // 重构主列表内容
        dishItems.clear();
        dishItems.addAll(configItems);

        boolean isKcb = StockInfoUtils.isKcbGgStock(info.market, info.zqlb);
        boolean isCyb = StockInfoUtils.isCybGgStock(info.market, info.zqlb);

        // 科创板/创业板追加项
        buildExtraItems(isKcb, isCyb, info);

        // 绑定至适配器
        dishAdapter.setData(dishItems);

    }

    /**
     * Appends rows for stocks isKcbGgStock or isCybGgStock accepts; otherwise it clears
     * extraGridItems and adds nothing.
     */
    private void buildExtraItems(boolean isKcbStock, boolean isCybStock, StockInfo info) {
        if (!isKcbStock && !isCybStock) {
            extraGridItems = null;
            return;
        }
        extraGridItems = new ArrayList<>();

        StockItemData kcb_fx_data = null;

        StockItemData zcgb_data = null;
        StockItemData zpjs_data = null;
        StockItemData zhjs_data = null;

        // Defaults used when no flag record is found.
        String kcb_status_text = "- - - -";
        String yl_text = "已盈利";
        String tpq_text = "无差异";
        String zc_text = "注册";
        String xy_text = "";

        // 处理科创板字段
        if (isKcbStock) {
            // profitStatus "U" shows 未盈利 and differenceStatus "W" shows 存在差异; any other value
            // shows the positive text.
            StockFlagInfo record = KcbSha1Manager.getInstance().getFlagInfo(info.zqdm);
            if (record != null) {
                yl_text = "U".equals(record.profitStatus) ? "未盈利" : "已盈利";
                tpq_text = "W".equals(record.differenceStatus) ? "存在差异" : "无差异";
            }

            // kcbFX is divided by 1 and formatted for the stock's market.
            kcb_fx_data = new StockItemData(NumberFormatUtils.divideAndFormat(info.kcbFX, 1, info.market), getResources().getColor(R.color.ql_text_main));

            kcb_status_text = TradeTimeUtils.getStatusText(info.kcbStatus);

            zcgb_data = new StockItemData(NumberFormatUtils.formatPrice(info.zzcgb, 1), getResources().getColor(R.color.ql_text_main));
        } else if (isCybStock) {
            // For this path registeredFlag and protocolFlag "Y" give 是, anything else 否, and these
            // become the values of the registration and protocol rows.
            StockFlagInfo record = DictPreferenceManager.getInstance().getFlagInfo(info.zqdm);
            if (record != null) {
                yl_text = "U".equals(record.profitStatus) ? "未盈利" : "已盈利";
                tpq_text = "W".equals(record.differenceStatus) ? "存在差异" : "无差异";
                zc_text = "Y".equals(record.registeredFlag) ? "是" : "否";
                xy_text = "Y".equals(record.protocolFlag) ? "是" : "否";

                zpjs_data = new StockItemData(zc_text, getResources().getColor(R.color.ql_text_main));
                zhjs_data = new StockItemData(xy_text, getResources().getColor(R.color.ql_text_main));

            }
            // After the values are built, both strings are overwritten so they serve as row
            // labels.
            xy_text = "协议架构";
            zc_text = "注册制";

        }


        String chicang_content = NumberFormatUtils.formatWithUnit(String.valueOf(info.phl), info.VOLUNIT, false);
        // phe is cast to long before formatting, dropping any fraction.
        String chicang_money_content = NumberFormatUtils.formatVolume(((long) info.phe), 1);

        StockItemData chicang_data = new StockItemData(chicang_content, getResources().getColor(R.color.ql_text_main));
        StockItemData chicang_money_data = new StockItemData(chicang_money_content, getResources().getColor(R.color.ql_text_main));

        // 是否盈利、投票权
        StockItemData yl_data = new StockItemData(yl_text, getResources().getColor(R.color.ql_text_main));
        StockItemData tpq_data = new StockItemData(tpq_text, getResources().getColor(R.color.ql_text_main));
        StockItemData kcb_state_data = new StockItemData(kcb_status_text, getResources().getColor(R.color.ql_text_main));

        // Row order: 发行 (first path only), 是否盈利, 投票权, the registration row, then 协议架构. E.g. a
        // second-path stock with no flag record gets 已盈利, 无差异, an empty 注册制 row and no 协议架构 row.
        if (isKcbStock && kcb_fx_data != null) {
            extraGridItems.add(new DishGridInfo("发行", kcb_fx_data));
        }
        extraGridItems.add(new DishGridInfo("是否盈利", yl_data));
        extraGridItems.add(new DishGridInfo("投票权", tpq_data));

        if (isKcbStock && zcgb_data != null) {
            extraGridItems.add(new DishGridInfo(zc_text, zcgb_data));
        } else if (isCybStock && zpjs_data != null) {
            extraGridItems.add(new DishGridInfo(zc_text, zpjs_data));
        } else {
            extraGridItems.add(new DishGridInfo(zc_text, new StockItemData("", getResources().getColor(R.color.ql_text_main))));
        }
        if (isCybStock) {
            // xy_text always holds "协议架构" here, so the row depends only on whether a flag record
            // gave zhjs_data.
            if (!TextUtils.isEmpty(xy_text) && zhjs_data != null) {
                extraGridItems.add(new DishGridInfo("协议架构", zhjs_data));
            }
        }

        // Extra rows follow the configured fields; refreshDishValues then passes the full list to
        // the adapter.
        dishItems.addAll(extraGridItems);
    }

}
