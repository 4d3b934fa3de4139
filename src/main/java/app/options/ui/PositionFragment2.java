/*
 * Shows the account's option positions in a sortable list with four headers, and sends close or
 * reverse orders for the selected row. queryPositions asks the trade link for positions. The reply
 * reaches handleMessage2, and fillPositionList builds the rows, restores the stored selection and
 * requests quotes; quote replies run updatePrices, then the rows are re-sorted and redrawn.
 * Tapping the selected row's order icon opens a menu whose choice builds a confirmation dialog,
 * and confirming sends either one order or timed split batches, whose replies count down
 * pendingOrders. setOrderParams must run before any menu action, because it supplies the price,
 * price type, margin and held count.
 */
package app.options.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.EntrustConfirmDialog;
import com.sellalia.common.view.PositionMenuPopup;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.Logger;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.TradeUtils;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 持仓列表界面Fragment
 */
public class PositionFragment2 extends BaseFragment implements View.OnClickListener {

    private static final String TAG = PositionFragment2.class.getSimpleName();

    protected RelativeLayout loadingLayout;
    protected ProgressBar progressBar;
    protected RelativeLayout titleLayout1, titleLayout2, titleLayout3, titleLayout4;
    private ListView listView;
    private ImageView sortImage1, sortImage2, sortImage3, sortImage4;
    /**
     * Contract picked last, read back from the stored "hyinfo" JSON; fillPositionList uses its
     * code, market, covered flag and open type to re-select a row after each refresh.
     */
    private ZxStockInfo selectedStock;

    /**
     * All five keys are packet column ids set by loadFieldConfig; a key whose label is never
     * matched stays 0.
     */
    private int nameFieldKey;  //合约名称字段key
    private int typeFieldKey;  //持仓方向字段key
    private int avgPriceFieldKey; // 均价字段
    private int nowPriceFieldKey;  //现价字段key
    private int profitFieldKey; //盈亏字段key
    /**
     * Lot count of the current order. closeOrder, reverseOrder, submitConfirmedOrder and
     * placeOrder each recompute it from selectedPosition.kysl, and SplitOrderHandler reads it
     * while it sends batches.
     */
    private int orderCount;
    /**
     * Largest lot count per order when splitEnabled is on; loadDivideSettings sets both fields
     * before each menu action.
     */
    private int splitCount;
    /**
     * Price-type code from setOrderParams; menuCallback uses it to choose the split settings, and
     * it is copied into order.jglb.
     */
    private int jglbCode;

    private int headerTextColor;
    private boolean splitEnabled;
    /**
     * orderPrice, bail and holdCount come from setOrderParams; bail and holdCount feed only the
     * margin-release estimate shown in the dialogs.
     */
    private String orderPrice;
    private String bail;
    private String holdCount;

    /**
     * Header views in column order, so their positions 0 to 3 match the indexes that sortByColumn
     * and the title list use.
     */
    private LinkedList<TextView> headerTextViews = new LinkedList<>();
    private LinkedList<ImageView> sortImageViews = new LinkedList<>();
    /**
     * Index into positions of the highlighted row, or -1 when no row is highlighted; the click
     * handlers recompute it from the isSelected flags, because sorting can move rows.
     */
    public int selectedIndex = -1;  //选中的index
    private PositionListener listener = null;
    /**
     * Packet column ids in config order. The adapter reads entries 0 to 5 for the six row cells,
     * so the config must supply at least six columns.
     */
    protected List<Integer> fieldIds = new ArrayList<>(); // 字段协议ids
    private BaseListAdapter<PositionInfo> adapter = null;

    /**
     * Rows on screen. fillPositionList rebuilds it, TradeUtils.sortPositions reorders it in place,
     * and each change is pushed to the adapter with setData.
     */
    private List<PositionInfo> positions = new ArrayList<>();
    /**
     * Target of close and reverse orders. It is set on a row click and also by the adapter
     * whenever it draws a selected row.
     */
    private PositionInfo selectedPosition = null;
    /**
     * -1 means no order is in flight; handleMessage2 checks it to tell order replies apart from
     * other replies.
     */
    private int orderType = -1; //0平仓 1反手
    /**
     * Step counter for the reverse sequence: it becomes 1 once the close leg is done and the open
     * leg is sent, and 2 once the open leg is done, which ends the sequence.
     */
    private int retryCount = 0;
    /**
     * Result texts gathered during a close or reverse; handleOrderRetry shows only the first one.
     */
    private List<String> orderMessages = new ArrayList<>();
    private PositionMenuPopup menuPopup = null; //持仓操作菜单
    /**
     * Number of order replies still awaited: 1 for a single order, or the batch count for a split
     * order. Each reply with arg1 213 lowers it, and the sequence finishes at 0.
     */
    private int pendingOrders = 1;
    /**
     * Holds the price written into the confirmation dialog under priceKey; it is read back when
     * the OrderBean is built.
     */
    private Map<String, String> priceMap = new HashMap<>();
    private String priceKey = "wtPrice";
    private boolean isOptionType = false;
    /**
     * Maps a column's packet key to its sort state, with -1 for unsorted; only columns whose
     * visible flag is 1 are added, in config order.
     */
    private LinkedHashMap<Integer, Integer> sortFieldMap = new LinkedHashMap<>(); // 排序字段
    /**
     * Lets notifyPositionSelected reach the listener while the fragment is not visible;
     * resetAndQuery clears it.
     */
    private boolean forceRefresh = false; //是否强制更新状态

    @Override
    public int getLayoutRes() {
        return R.layout.ql_fragment_position;
    }

    @Override
    public void findViews() {
        //列表默认文字颜色
        headerTextColor = ThemeManager.getInstance().getColor(R.color.ql_text_main);
        // The order of these four views decides which built title each one gets in
        // loadFieldConfig.
        headerTextViews.add((TextView) rootView.findViewById(R.id.tv_filed1));
        headerTextViews.add((TextView) rootView.findViewById(R.id.tv_filed2));
        headerTextViews.add((TextView) rootView.findViewById(R.id.tv_filed3));
        headerTextViews.add((TextView) rootView.findViewById(R.id.tv_filed4));
        listView = (ListView) rootView.findViewById(R.id.listview);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb); // 进度条
        TextView tvResult = (TextView) rootView.findViewById(R.id.tv_result);
        titleLayout1 = (RelativeLayout) rootView.findViewById(R.id.rl_title1);
        titleLayout2 = (RelativeLayout) rootView.findViewById(R.id.rl_title2);
        titleLayout3 = (RelativeLayout) rootView.findViewById(R.id.rl_title3);
        titleLayout4 = (RelativeLayout) rootView.findViewById(R.id.rl_title4);
        sortImage1 = (ImageView) rootView.findViewById(R.id.iv_sort_1);
        sortImage2 = (ImageView) rootView.findViewById(R.id.iv_sort_2);
        sortImage3 = (ImageView) rootView.findViewById(R.id.iv_sort_3);
        sortImage4 = (ImageView) rootView.findViewById(R.id.iv_sort_4);
        // The tag stores the column's sort state; sortByColumn reads it back after
        // TradeUtils.updateSortIcons has changed it.
        sortImage1.setTag(-1); // 初始排序状态
        sortImage2.setTag(-1);
        sortImage3.setTag(-1);
        sortImage4.setTag(-1);
        sortImageViews.add(sortImage1);
        sortImageViews.add(sortImage2);
        sortImageViews.add(sortImage3);
        sortImageViews.add(sortImage4);
        // Every header tap goes through onClick to sortByColumn with the header's index.
        titleLayout1.setOnClickListener(this);
        titleLayout2.setOnClickListener(this);
        titleLayout3.setOnClickListener(this);
        titleLayout4.setOnClickListener(this);
    }

    @Override
    public void initAfterLoad() {
        // Must run before any reply arrives, because it fills fieldIds, sortFieldMap and the field
        // keys, and it creates the adapter.
        loadFieldConfig();
        app.getMIniFile().getInt("login", "qsdm", 0);
    }

    /**
     * 读取持仓指定字段
     */
    private void loadFieldConfig() {
        tradeConfig = app.getTradeCfg();
        // "cn" is the column count. Each "cN" entry is a comma list whose parts 1, 3 and 4, as
        // read by StringSplitUtils, give the label, a colon list that starts with the packet key,
        // and the visible flag.
        int columns = tradeConfig.getInt("opt_期权下单持仓列表", "cn", 0);
        typeFieldKey = tradeConfig.getInt("opt_期权下单持仓列表", "ccfx", 0);
        List<String> titles = new ArrayList<>();
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < columns; i++) {
            String key = "c" + (i + 1);
            String keyValue = tradeConfig.getString("opt_期权下单持仓列表", key, "");
            String name = StringSplitUtils.getField(keyValue, 1, ',');
            int visible = StringSplitUtils.getIntField(keyValue, 4, ',');
            String fieldValue = StringSplitUtils.getField(keyValue, 3, ',');
            int filedKey = StringSplitUtils.getIntField(fieldValue, 1, ':');
            // Only columns flagged visible can be sorted, and each starts unsorted.
            if (visible == 1) {
                sortFieldMap.put(filedKey, -1);
            }
            Logger.logInfo(TAG, "filedKey:" + filedKey + " label:" + name);
            // Labels are matched by substring, so when several columns match the same word, the
            // last one in config order sets the key.
            if (name.contains("合约名称")) {
                nameFieldKey = filedKey;
            }
            if (name.contains("均价")) {
                avgPriceFieldKey = filedKey;
            }
            if (name.contains("现价")) {
                nowPriceFieldKey = filedKey;
            }
            if (name.contains("盈亏")) {
                profitFieldKey = filedKey;
            }
            // 第2、4列与下一列合并为一个标题
            if (i == 1 || i == 3) {
                // Example with six labels A to F: i=0 gives "A"; i=1 leaves "B/" buffered and i=2
                // gives "B/C"; i=3 and i=4 give "D/E"; i=5 gives "F". That is four titles for four
                // headers, and fewer than six columns would leave the header loop short of titles.
                buffer.append(name).append("/");
            } else {
                buffer.append(name);
                titles.add(buffer.toString());
                buffer.delete(0, buffer.length());
            }
            fieldIds.add(filedKey);
        }

        int index = 0;
        for (TextView tv : headerTextViews) {
            tv.setText(titles.get(index));
            index++;
        }

        // The adapter is created only after fieldIds is filled, because convert indexes into it.
        initAdapter();
    }

    /**
     * 初始化持仓列表适配器
     */
    protected void initAdapter() {
        // Each row shows a direction tag plus six cells, highlights the selected row, and keeps
        // the row index on the order icon for EntrustClickListener.
        adapter = new BaseListAdapter<PositionInfo>(context, R.layout.ql_item_listview_orderopen) {

            @Override
            protected void convert(ViewHolder holder, PositionInfo item) {
                //持仓方向标识，需设置为可见
                TextView mTvCcfx = (TextView) holder.getView(R.id.tv_ccfx);
                mTvCcfx.setVisibility(View.VISIBLE);
                // The covered flag (1) takes priority over the type; otherwise type 0 shows the
                // right-side label and any other type the obligation label.
                mTvCcfx.setText(item.bdFlag == 1 ? "备兑" : (item.type == 0 ? "权利" : "义务"));
                // Selected rows switch the tag to white text on a white-frame background so it
                // stays readable on the theme-coloured row.
                mTvCcfx.setTextColor(getResources().getColor(item.isSelected ? android.R.color.white : (item.bdFlag == 1 ? R.color.ql_yellow : (item.type == 0 ? R.color.ql_price_up : R.color.ql_price_down))));
                mTvCcfx.setBackgroundResource(item.isSelected ? R.drawable.bg_rectangle_white : (item.bdFlag == 1 ? R.drawable.bg_rectangle_yellow : (item.type == 0 ? R.drawable.bg_rectangle_red : R.drawable.bg_rectangle_green)));
                int fieldIndex = 0;
                List<TextView> fieldViews = new ArrayList<>();
                fieldViews.add((TextView) holder.getView(R.id.tv_filed1));
                fieldViews.add((TextView) holder.getView(R.id.tv_filed2));
                fieldViews.add((TextView) holder.getView(R.id.tv_filed3));
                fieldViews.add((TextView) holder.getView(R.id.tv_filed4));
                fieldViews.add((TextView) holder.getView(R.id.tv_filed5));
                fieldViews.add((TextView) holder.getView(R.id.tv_filed6));
                // Cell n shows reponseValues for fieldIds[n]; a missing value shows as empty text.
                for (TextView textView : fieldViews) {
                    String dataValue = item.reponseValues.get(fieldIds.get(fieldIndex));
                    // Cells for these two column ids also get a market icon chosen from
                    // tradeMarket.
                    if (fieldIds.get(fieldIndex) == 22 || fieldIds.get(fieldIndex) == 737) {
                        StockViewUtils.setTextCompoundIcon(context, textView, item.tradeMarket);
                    }
                    // These column ids are passed through NumberFormatter.formatValue before
                    // display.
                    if (fieldIds.get(fieldIndex) == 34 || fieldIds.get(fieldIndex) == 287) {
                        dataValue = NumberFormatter.formatValue(dataValue);
                    }
                    if (fieldIds.get(fieldIndex) == 31 || fieldIds.get(fieldIndex) == 212) {
                        dataValue = NumberFormatter.formatValue(dataValue);
                    }
                    textView.setText(TextUtils.isEmpty(dataValue) ? "" : dataValue);
                    // The sixth cell is coloured by sign: "-12.50" gets ql_price_down and "12.50"
                    // gets ql_price_up. Selected rows stay white.
                    if (fieldIndex == 5 && !TextUtils.isEmpty(dataValue)) {
                        textView.setTextColor(item.isSelected ? 0xffffffff : getResources().getColor(dataValue.contains("-") ? R.color.ql_price_down : R.color.ql_price_up));
                    } else {
                        textView.setTextColor(item.isSelected ? 0xffffffff : headerTextColor);
                    }
                    fieldIndex++;
                }
                // The tag carries the adapter index, which equals the index in positions because
                // setData is given that same list.
                holder.getView(R.id.iv_entrust).setTag(holder.getPosition());
                holder.getView(R.id.iv_entrust).setOnClickListener(new EntrustClickListener());
                // Drawing also updates selectedPosition, so the selected row drawn most recently
                // becomes the order target.
                if (item.isSelected) {
                    selectedPosition = item;
                }
                holder.getView(R.id.ll_group).setBackgroundColor(item.isSelected ? getActivity().getResources().getColor(R.color.ql_page_theme_color) : 0xffffffff);
            }

        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * A tap on an unselected row's icon only selects that row; a second tap, now on the selected
     * row, opens the close/reverse menu for it.
     */
    private class EntrustClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int clickIndex = (int) v.getTag(); // 获得当前item在listview中的索引
            // The selection is recomputed from the isSelected flags, because sorting may have
            // moved the selected row since it was stored.
            selectedIndex = TradeUtils.findSelectedIndex(positions); // 遍历positions列表找出目前选中的item索引
            if (clickIndex == selectedIndex) {  // 做菜单弹出判断
                // The popup is built once with menuCallback and reused for later taps.
                if (menuPopup == null) {  // 每次弹出菜单前保持单例
                    menuPopup = new PositionMenuPopup(context);
                    menuPopup.setCallback(menuCallback);
                }
                menuPopup.showFor((PositionInfo) adapter.getItem(clickIndex));
                menuPopup.showAt(getActivity().findViewById(R.id.id_drawerLayout)); //在当前activity中弹出菜单
            } else {
                // Only the position argument is used by itemClickListener, so passing a null
                // parent and view is acceptable there.
                itemClickListener.onItemClick(null, null, clickIndex, -1); // 选中 ListView 中一个 item
            }
        }
    }

    /**
     * 查询账号所有持仓
     */
    public void queryPositions() {
        // The list is shown before the guards, so it stays visible with the old rows when no query
        // is sent.
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        Logger.logInfo(TAG, "[146,218] 个股持仓查询");
        if (handler == null || app == null || app.mTradeqqNet == null) {
            return;
        }
        // Trade replies go to tradeHandler; handleMessage2 treats a what 100 reply with arg1 218
        // as the position result.
        app.mTradeqqNet.setHandler(tradeHandler);
        TradePosition position = new TradePosition();
        position.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH; // 资金账号
        position.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord; // 交易密码
        // Without a trade login no query is sent and the list keeps its current rows.
        if (app.isTradeLogin) {
            app.mTradeqqNet.queryPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Header order 0 to 3 matches the order of headerTextViews and sortImageViews.
        if (v.getId() == R.id.rl_title1) {
            sortByColumn(0);
        } else if (v.getId() == R.id.rl_title2) {
            sortByColumn(1);
        } else if (v.getId() == R.id.rl_title3) {
            sortByColumn(2);
        } else if (v.getId() == R.id.rl_title4) {
            sortByColumn(3);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view with a login re-reads the stored selection and queries again.
        if (app.isTradeLogin && !hidden) {
            resetAndQuery();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        selectedStock = loadSelectedStock();
        Logger.logDebug(TAG, "是否隐藏:" + isHidden());
        // A query is sent only when the parent's activity is SubMainActivity with checkedId 4, a
        // trade login exists and this fragment is not hidden; getParentFragment must be non-null.
        if (getParentFragment().getActivity() instanceof SubMainActivity && ((SubMainActivity) getParentFragment().getActivity()).checkedId == 4 && app.isTradeLogin && !isHidden()) {
            queryPositions();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles quote results: what 100 with arg1 36 carries a List<StockInfo> that updates prices,
     * while -100, 102 and 106 with arg1 36 only re-sort and redraw the current rows. This field is
     * also checked as a guard in queryPositions and fillPositionList.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100://行情请求返回,数据到来
                    if (msg.arg1 == 36) {
                        List<StockInfo> value = (List<StockInfo>) msg.obj;
                        updatePrices(value);
                        TradeUtils.sortPositions(positions, sortFieldMap); // 按排序字段重新排列
                        adapter.setData(positions);
                    }
                    break;
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        TradeUtils.sortPositions(positions, sortFieldMap); // 按排序字段重新排列
                        adapter.setData(positions); // 得到positions数据，填充适配器进行ListView显示
                    }
                    break;
            }
        }
    };

    /**
     * 填充用户持仓信息列表
     */
    private void fillPositionList(HqPacket packet) {
        Logger.logDebug(TAG, "开始加载持仓列表");
        // A detached fragment has no context for drawing, so the reply is dropped.
        if (getActivity() == null) {
            Logger.logError(TAG, "getActivity() == null");
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // With no stored selection an empty ZxStockInfo is used, so the comparisons below run but
        // select nothing unless its default fields match.
        if (selectedStock == null) {
            selectedStock = new ZxStockInfo();
        }
        Logger.logDebug(TAG, "选中的market:" + selectedStock.market + "hydm:" + selectedStock.zqdm);
        // Each reply replaces the whole list and clears the selection index before the selection
        // is restored.
        positions.clear();
        selectedIndex = -1;
        List<StockInfo> localStocks = new ArrayList<>();
        int recNum = packet.getRowCount();
        Logger.logInfo(TAG, "recNum:" + recNum);
        int index = 0;
        for (int i = 0; i < recNum; i++) {
            packet.moveToRow(i);
            PositionInfo position = new PositionInfo();
            position.reponseValues.clear();
            for (Integer filedKey : fieldIds) {
                String value = packet.getString(filedKey);
                // packet.getString must return non-null for every configured key, because the
                // value is trimmed.
                position.reponseValues.put(filedKey, value.trim());
            }
            position.hyName = packet.getString(nameFieldKey).trim();
            position.type = packet.getInt(typeFieldKey);
            position.tradeMarket = packet.getInt(7);
            position.gdzh = packet.getString(5);
            position.kysl = packet.getString(31);
            position.hydm = packet.getString(20);
            position.typeName = packet.getString(27); // 持仓类型
            position.fdyk = packet.getString(32); // 持仓盈亏
            position.isHasPosition = true;
            // num and sjcc come from the same column. xj and nowPrice start equal, but
            // updatePrices may later replace nowPrice from a quote while xj keeps the packet
            // value.
            position.num = packet.getString(34); // 证券数量
            position.hyType = packet.getString(23); // 合约类型
            position.bdFlag = packet.getInt(28); // 备兑标志
            position.bdName = packet.getString(29); // 备兑类型
            position.bdNum = packet.getString(54); //备兑数量
            position.CBJ = packet.getString(40); // 成本价
            position.buyCb = packet.getString(36); // 买入成本
            position.bzj = packet.getString(33); // 保证金
            position.sjcc = packet.getString(34); // 证券数量
            position.xj = packet.getString(41); // 现价
            position.nowPrice = packet.getString(41); // 现价
            position.ccjj = packet.getString(48); // 持仓均价
            //开启时保存全部持仓
            if (PreferenceHelper.getInstance(context).isEnabled()) {
                positions.add(position);
                // Restores the selection on the first kept row whose code equals the stored zqdm
                // and whose tradeMarket matches (stored market 18 means 1, anything else means 2).
                // If the stored bdFlag and openType are both -1, any such row matches; if both are
                // set, the row's bdFlag and type must also match; if only one is set, nothing is
                // selected.
                if (TextUtils.equals(selectedStock.zqdm, position.hydm) && (selectedStock.market == 18 ? 1 : 2) == position.tradeMarket && selectedIndex == -1 && selectedStock.bdFlag == -1 && selectedStock.openType == -1) {
                    position.isSelected = true;
                    selectedIndex = index;
                } else if (TextUtils.equals(selectedStock.zqdm, position.hydm) && (selectedStock.market == 18 ? 1 : 2) == position.tradeMarket && selectedIndex == -1) {
                    if (selectedStock.bdFlag != -1 && selectedStock.openType != -1) {
                        if (position.bdFlag == selectedStock.bdFlag && position.type == selectedStock.openType) {
                            position.isSelected = true;
                            selectedIndex = index;
                        }
                    }
                }
                // Each kept row adds one quote request; tradeMarket 1 maps to 18 and anything else
                // to 19, the reverse of the mapping above.
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = position.hydm;
                stockInfo.market = (byte) (position.tradeMarket == 1 ? 18 : 19);
                localStocks.add(stockInfo);
                // index counts only kept rows, so it matches the row's position in positions.
                index++;
            } else { //当前没有开启 仅当真实数量大于0的时候保存
                // Same selection and quote logic as the branch above, applied only to rows with a
                // positive numeric sjcc.
                if (!StringUtils.isEmpty(position.sjcc) && StringUtils.isNumeric(position.sjcc) && Double.parseDouble(position.sjcc) > 0) {
                    positions.add(position);
                    if (TextUtils.equals(selectedStock.zqdm, position.hydm) && (selectedStock.market == 18 ? 1 : 2) == position.tradeMarket && selectedIndex == -1 && selectedStock.bdFlag == -1 && selectedStock.openType == -1) {
                        position.isSelected = true;
                        selectedIndex = index;
                    } else if (TextUtils.equals(selectedStock.zqdm, position.hydm) && (selectedStock.market == 18 ? 1 : 2) == position.tradeMarket && selectedIndex == -1) {
                        if (selectedStock.bdFlag != -1 && selectedStock.openType != -1) {
                            if (position.bdFlag == selectedStock.bdFlag && position.type == selectedStock.openType) {
                                position.isSelected = true;
                                selectedIndex = index;
                            }
                        }
                    }
                    StockInfo stockInfo = new StockInfo();
                    stockInfo.zqdm = position.hydm;
                    stockInfo.market = (byte) (position.tradeMarket == 1 ? 18 : 19);
                    localStocks.add(stockInfo);
                    index++;
                }
            }
        }
        // 行情请求字段
        List<Integer> fieldIds = new ArrayList<>();
        fieldIds.add(10);
        fieldIds.add(32);
        fieldIds.add(19);
        fieldIds.add(188);
        fieldIds.add(5);
        fieldIds.add(72);
        fieldIds.add(73);
        fieldIds.add(163);
        fieldIds.add(160);
        fieldIds.add(189);
        // Returning here also skips the listener calls below.
        if (handler == null || app == null || app.mHqNet == null) {
            return;
        }
        // Quotes come back later with arg1 36, through handler or onEvent, which run updatePrices.
        HqRequests.requestQuotes(app.mHqNet, localStocks, fieldIds);
        if (listener != null) {
            // The listener gets the list before any quote prices have filled it in.
            listener.onPositionsUpdated(positions);
        }
        if (selectedIndex != -1) {
            notifyPositionSelected(positions.get(selectedIndex));
        } else {
            // With no match the listener gets an empty PositionInfo, so its display can be
            // cleared.
            notifyPositionSelected(new PositionInfo());
        }
    }

    /**
     * 行情现价查询
     */
    private void updatePrices(List<StockInfo> value) {
        // Matches rows to quotes by contract code; every quote with the same code is applied to
        // that row in turn.
        for (PositionInfo position : positions) {
            for (StockInfo stockInfo : value) {
                if (stockInfo != null && position != null && !StringUtils.isEmpty(position.hydm)
                        && !StringUtils.isEmpty(stockInfo.zqdm)
                        && TextUtils.equals(position.hydm, stockInfo.zqdm)) {
                    position.buyPrice = NumberFormatter.formatPrice(stockInfo.buy, stockInfo.priceTimes, stockInfo.priceTimes);
                    position.sellPrice = NumberFormatter.formatPrice(stockInfo.sell, stockInfo.priceTimes, stockInfo.priceTimes);
                    position.zrjsjPrice = NumberFormatter.formatPrice(stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                    // A positive price from the packet is kept. Otherwise today's settlement price
                    // is used when it is above 0, and the last price when it is not. nowPrice must
                    // be numeric here, or parseDouble throws out of the method.
                    if (StringUtils.isEmpty(position.nowPrice) || Double.parseDouble(position.nowPrice) <= 0) {
                        if (stockInfo.jrjsj > 0) { //结算价
                            position.nowPrice = NumberFormatter.formatPrice((float) stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                        } else {
                            position.nowPrice = NumberFormatter.formatPrice(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                        }
                    }
                    // The configured now-price cell is filled only when it is blank or not
                    // positive.
                    String value1 = position.reponseValues.get(nowPriceFieldKey);
                    if (TextUtils.isEmpty(value1) || Double.parseDouble(value1) <= 0) {
                        position.reponseValues.put(nowPriceFieldKey, position.nowPrice);
                    }
                    String avgPrice = position.reponseValues.get(avgPriceFieldKey);
                    // Worked example for the formula below: buyCb 2000, num 2 and VOLUNIT 10000
                    // give 2000/20000 = 0.1, which becomes "0.1000" at priceTimes 4. A num of "0"
                    // yields Infinity, BigDecimal rejects it, and the catch stores "0.00".
                    if (TextUtils.isEmpty(avgPrice)) {
                        // 持仓均价= 买入成本价 / (证券数量 * 合约单位)
                        try {
                            float buyPrice = Float.parseFloat(position.buyCb);
                            float num = Float.parseFloat(position.num);
                            avgPrice = new BigDecimal((buyPrice / (num * stockInfo.VOLUNIT.shortValue()))).setScale(stockInfo.priceTimes, BigDecimal.ROUND_HALF_UP).toString();
                            position.reponseValues.put(avgPriceFieldKey, avgPrice);
                        } catch (Exception e) {
                            position.reponseValues.put(avgPriceFieldKey, "0.00");
                        }
                    }
                    //开启浮动盈亏计算时，按现价和成本价计算
                    if (app.mConfigInfo.isFloatProfitEnabled()) {
                        try {
                            double d;
                            double profit;
                            if (position.type == 0) { // 权利仓盈亏
                                profit = Double.parseDouble(position.nowPrice) - Double.parseDouble(position.CBJ);  //现价-成本价
                                d = Double.parseDouble(position.num) * profit * stockInfo.VOLUNIT;//(现价-成本价)*持仓数量*合约单位
                            } else {
                                profit = Math.abs(Double.parseDouble(position.CBJ)) - Double.parseDouble(position.nowPrice);//成本价取绝对值
                                d = Double.parseDouble(position.num) * profit * stockInfo.VOLUNIT;//(成本价-现价)*持仓数量*合约单位
                            }
                            BigDecimal bigDecimal = new BigDecimal(d);
                            d = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            position.fdyk = String.valueOf(d);
                            position.reponseValues.put(profitFieldKey, d + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            Logger.logInfo(TAG, "showHq36Data>>>代码:" + position.hydm + ",名称:" + position.hyName + ",现价:" + position.nowPrice + ",浮动盈亏:" + position.fdyk);
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 找出当前选中项
            selectedIndex = TradeUtils.findSelectedIndex(positions);
            // Tapping the row that is already selected only forwards the click and changes
            // nothing.
            if (selectedIndex == position) {
                if (listener != null) {
                    listener.onPositionClick(positions.get(position));
                }
                return;
            }
            PositionInfo position1 = positions.get(position);
            selectedPosition = position1; // 记录下当前点击的条目
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.name = position1.hyName;
            // Stores the row as the current contract, with tradeMarket 1 saved as market 18 and
            // any other value as 19, so that fillPositionList can find this row again later.
            stockInfo.market = (byte) (position1.tradeMarket == 1 ? 18 : 19);
            stockInfo.zqdm = position1.hydm;
            stockInfo.hytype = position1.hyType;
            stockInfo.bdFlag = position1.bdFlag;
            stockInfo.openType = position1.type;
            selectedStock = stockInfo;
            // Saved as JSON under "hyinfo"; loadSelectedStock reads a "hyinfo" value back through
            // app.spUtils.
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
            // Linear search of app.mZxStockInfos by code; the result sets the checkbox in the
            // right-hand menu.
            boolean inZx = false;
            for (ZxStockInfo zx : app.mZxStockInfos) {
                if (TextUtils.equals(zx.zqdm, position1.hydm)) {
                    inZx = true;
                    break;
                }
            }
            if (getActivity() instanceof SubMainActivity) {
                SubMainActivity subActivity = (SubMainActivity) getActivity();
                if (null != subActivity && null != subActivity.rightMenuFragment) {
                    subActivity.rightMenuFragment.setZxChecked(inZx);
                }
            }
            // Flags the new row before clearing the old one; both indexes refer to the list in its
            // current order.
            position1.isSelected = true;
            if (selectedIndex != -1) {
                positions.get(selectedIndex).isSelected = false;
            }
            selectedIndex = position;
            if (listener != null) {
                listener.onPositionClick(position1);
            }
            // Redrawing runs convert, which moves the highlight and sets selectedPosition again.
            adapter.setData(positions);
        }
    };


    private PositionMenuPopup.PositionMenuCallback menuCallback = new PositionMenuPopup.PositionMenuCallback() {
        @Override
        public void onMenuSelected(int menuType) {
            // The listed jglbCode values choose the dp_sj_* split settings; any other value
            // chooses the market-keyed dp_xj_* settings.
            switch (jglbCode) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                    isOptionType = true;
                    break;
                default:
                    isOptionType = false;
                    break;
            }
            loadDivideSettings(isOptionType);
            // orderType is stored before the dialog opens so that replies can be tied to a close
            // (0) or a reverse (1); any other menu value records orderType but opens nothing.
            orderType = menuType;
            switch (menuType) {
                case 0://平仓
                    closeOrder();
                    break;
                case 1: // 反手
                    reverseOrder();
                    break;
            }
        }
    };

    /**
     * 反手,即平仓,再然后开仓的操作
     */
    private void reverseOrder() {
        // isReverseOrder is set even when no row is selected and the method returns.
        isReverseOrder = true;
        if (selectedPosition == null) {
            return;
        }
        orderCount = 0;
        // 如果可用数量有小数
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl); //委托数量就是可用数量
        }
        if (orderCount == 0) {
            showTip("您要快捷反手的合约可用数量为0，请选择有效合约进行快捷反手");
            return;
        }
        // The dialog lists the close leg, a blank separator, then the open leg with the same price
        // and quantity; confirming runs entrustCallback, which sends the close first.
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> oc = new ArrayList<>();
        bundle.putStringArrayList("order_content", oc);
        oc.add("合约名称:" + selectedPosition.hyName);
        oc.add("合约代码:" + selectedPosition.hydm);
        oc.add("委托价格:" + orderPrice);
        priceMap.put(priceKey, orderPrice);
        oc.add("委托数量:" + orderCount);
        oc.add("交易类型:" + (selectedPosition.type == 0 ? "卖出平仓" : "买入平仓"));
        //释放保证金预估
        if (selectedPosition.type == 1 && selectedPosition.bdFlag == 0) {
            float tf = 0.0f;
            try {
                tf = Float.parseFloat(bail) / Float.parseFloat(holdCount) * orderCount;
                if (!StringUtils.isNumeric(tf + "")) {
                    tf = 0.0f;
                }
                Logger.logInfo(TAG, "占用保证金:" + bail + " 实际持仓张数:" + holdCount + "委托张数:" + orderCount);
                oc.add("释放保证金:" + tf + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }
        //分单拆单
        if (splitEnabled && (orderCount > splitCount)) {
            int count = orderCount % splitCount > 0 ? (orderCount / splitCount + 1) : orderCount / splitCount;
            int rem = orderCount % splitCount;
            if (rem == 0) {
                oc.add("将分成" + count + "笔委托,每笔" + splitCount + "张");
            } else {
                // count-- prints the count first and then lowers it, so 25 lots with splitCount 10
                // read "3 orders, the first 2 of 10 lots, the last 5 lots".
                oc.add("将分成" + count-- + "笔委托,前" + count + "笔每笔" + splitCount + "张，最后1笔" + rem + "张");
            }
        }
        oc.add(" ");
        oc.add("合约名称:" + selectedPosition.hyName);
        oc.add("合约代码:" + selectedPosition.hydm);
        oc.add("委托价格:" + orderPrice);
        priceMap.put(priceKey, orderPrice);
        oc.add("委托数量:" + orderCount);
        // Type 0 rows open on the sell side and other rows on the buy side, the opposite of the
        // close leg's wording for a given type.
        oc.add("交易类型:" + (selectedPosition.type == 0 ? "卖出开仓" : "买入开仓"));
        //分单拆单
        if (splitEnabled && (orderCount > splitCount)) {
            int count = orderCount % splitCount > 0 ? (orderCount / splitCount + 1) : orderCount / splitCount;
            int rem = orderCount % splitCount;
            if (rem == 0) {
                oc.add("将分成" + count + "笔委托,每笔" + splitCount + "张");
            } else {
                oc.add("将分成" + count + "笔委托,前" + (count - 1) + "笔每笔" + splitCount + "张，最后1笔" + rem + "张");
            }
        }
        // Reverse confirmations go to entrustCallback and close confirmations to closeCallback.
        EntrustConfirmDialog orderConfirmDialog = EntrustConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setOrderConfirmCallback(entrustCallback);
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * 平仓
     */
    private void closeOrder() {
        if (selectedPosition == null) {
            return;
        }
        // Same validation and dialog content as the close leg of reverseOrder; confirming runs
        // submitConfirmedOrder.
        orderCount = 0;
        // 如果可用数量有小数
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl); //委托数量就是可用数量
        }
        if (orderCount == 0) {
            showTip("您要平仓的合约可用数量为0，请选择有效合约进行平仓");
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "委托确认");
        ArrayList<String> oc = new ArrayList<>();
        bundle.putStringArrayList("order_content", oc);
        oc.add("合约名称:" + selectedPosition.hyName);
        oc.add("合约代码:" + selectedPosition.hydm);
        oc.add("委托价格:" + orderPrice);
        priceMap.put(priceKey, orderPrice);
        oc.add("委托数量:" + orderCount);
        oc.add("交易类型:" + (selectedPosition.type == 0 ? "卖出平仓" : "买入平仓"));
        //释放保证金预估
        if (selectedPosition.type == 1 && selectedPosition.bdFlag == 0) {
            float tf = 0.0f;
            try {
                tf = Float.parseFloat(bail) / Float.parseFloat(holdCount) * orderCount;
                if (!StringUtils.isNumeric(tf + "")) {
                    tf = 0.0f;
                }
                Logger.logInfo(TAG, "占用保证金:" + bail + " 实际持仓张数:" + holdCount + "委托张数:" + orderCount);
                oc.add("释放保证金:" + tf + " (预估值,仅供参考)");
            } catch (Exception e) {
            }
        }
        //分单拆单
        if (splitEnabled && (orderCount > splitCount)) {
            int count = orderCount % splitCount > 0 ? (orderCount / splitCount + 1) : orderCount / splitCount;
            int rem = orderCount % splitCount;
            if (rem == 0) {
                oc.add("将分成" + count + "笔委托,每笔" + splitCount + "张");
            } else {
                oc.add("将分成" + count + "笔委托,前" + (count - 1) + "笔每笔" + splitCount + "张，最后1笔" + rem + "张");
            }
        }
        EntrustConfirmDialog orderConfirmDialog = EntrustConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setOrderConfirmCallback(closeCallback);
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    private EntrustConfirmDialog.OrderConfirmCallback closeCallback = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {
            submitConfirmedOrder();
        }
    };

    /**
     * 确认平仓后下单
     */
    private void submitConfirmedOrder() {
        // Builds a close order from the selected row: type 0 uses mmlb 2, other types mmlb 1, and
        // the row's covered flag is kept.
        showLoading("委托中，请稍后...");
        app.mTradeqqNet.setHandler(tradeHandler);
        OrderBean order = new OrderBean();
        order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        order.gdzh = selectedPosition.gdzh;
        order.hydm = selectedPosition.hydm;
        order.market = selectedPosition.tradeMarket;
        order.kpcFlag = 2; // 平仓
        order.bdFlag = selectedPosition.bdFlag;
        order.mmlb = (selectedPosition.type == 0 ? 2 : 1);
        order.wtPrice = priceMap.get(priceKey);// 委托价格
        order.jglb = jglbCode;
        // The quantity is recomputed from the row's kysl, the same way the dialog computed it.
        orderCount = 0;
        // 如果可用数量有小数
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl); //委托数量就是可用数量
        }
        //拆单拆笔
        if (splitEnabled && (orderCount > splitCount)) {
            // The split path sets pendingOrders to the batch count in the constructor and sends
            // from the main looper, so no order is sent on this line.
            SplitOrderHandler handler = new SplitOrderHandler(order, splitCount);
            handler.start();
            return;
        }
        order.wtNum = orderCount;
        // A single order expects exactly one reply.
        pendingOrders = 1;
        // 开始下单
        app.mTradeqqNet.sendOrder(order);
    }

    /**
     * Sends one shared OrderBean several times, changing wtNum each time, with dp_time
     * milliseconds (default 200) between sends. Message what counts down from the batch count, and
     * 0 stops the sequence.
     */
    private class SplitOrderHandler extends Handler {
        private int batchCount;     // 批次数量
        private final int splitSize;           // 每次拆分的数量
        private int delayMs; // 时间
        private OrderBean orderBean;

        public SplitOrderHandler(OrderBean orderBean, int splitSize) {
            this.splitSize = splitSize;
            this.orderBean = orderBean;
            this.batchCount = orderCount;
            // The count is rounded up, as in the dialog: 25 lots with splitSize 10 give 3 batches,
            // and pendingOrders becomes 3.
            this.batchCount = (orderCount % splitSize > 0) ? (orderCount / splitSize + 1) : orderCount / splitSize;
            pendingOrders = batchCount;
            delayMs = app.spUtils.getInt("dp_time", 200);
        }

        public void start() {
            sendEmptyMessageDelayed(batchCount, delayMs);
        }

        @Override
        public void handleMessage(Message msg) {
            // Example with 25 lots and splitSize 10: what 3 sends 10, what 2 sends 10, what 1
            // sends the remainder 5, and what 0 stops. With 20 lots, each of the 2 batches sends
            // 20/2 = 10.
            if (msg.what != 0) {
                if (orderCount % splitSize > 0) {
                    if (msg.what == 1) {
                        orderBean.wtNum = orderCount % splitSize;
                    } else {
                        orderBean.wtNum = (orderCount - orderCount % splitSize) / (batchCount - 1);
                    }
                } else {
                    orderBean.wtNum = orderCount / batchCount;
                }
                app.mTradeqqNet.sendOrder(orderBean);
                Logger.logInfo("insen", "" + orderBean.wtNum);
                Logger.logInfo("insen", "num=" + msg.what);
                Logger.logInfo("insen", "mOrderBean=" + orderBean.wtNum);
                sendEmptyMessageDelayed(msg.what - 1, delayMs);
            } else {
                // Clears any pending what-0 messages once the last batch has been sent.
                removeMessages(msg.what);
            }
        }
    }

    private EntrustConfirmDialog.OrderConfirmCallback entrustCallback = new EntrustConfirmDialog.OrderConfirmCallback() {
        @Override
        public void onConfirm() {
            showLoading("委托中，请稍后...");
            // The first leg of a reverse is a close (flag 2); handleOrderRetry sends the open leg
            // with flag 1 after this leg succeeds.
            placeOrder(2);
        }
    };

    private void placeOrder(int flag) { // 委托（ flag : 1 == 开仓； flag : 2 == 平仓； ）
        app.mTradeqqNet.setHandler(tradeHandler);
        OrderBean order = new OrderBean();
        //需要赋值的数据：资金帐号，密码，账号，合约代码，市场代码，开平仓标记，备兑标记，买卖类别，下单价格，下单数量
        order.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;  //资金帐号
        order.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord; //交易密码
        order.gdzh = selectedPosition.gdzh;
        order.hydm = selectedPosition.hydm; //合约代码
        order.market = selectedPosition.tradeMarket; //市场代码
        order.kpcFlag = flag; // 1开仓 2平仓
        order.bdFlag = selectedPosition.bdFlag; //备兑标记
        // Example: a covered row opened with flag 1 sends mmlb 1 and bdFlag 0, while the same row
        // closed with flag 2 keeps the row's bdFlag. Non-covered rows take mmlb from the type, as
        // a close does.
        if (order.bdFlag == 0) { //不是备兑合约
            order.mmlb = (selectedPosition.type == 0 ? 2 : 1); //买卖类别
        } else {
            order.mmlb = 1;  //备兑合约买卖类别固定为1
            order.bdFlag = flag == 1 ? 0 : selectedPosition.bdFlag; //开仓 备兑标志默认为否
        }
        // The price comes from the dialog build. The open leg reuses the row's kysl from before
        // the close, because no new query runs between the two legs.
        order.wtPrice = priceMap.get(priceKey);//下单价格
        order.jglb = jglbCode; //委托价格类别
        orderCount = 0;
        // 如果可用数量有小数
        if (selectedPosition.kysl.contains(".")) {
            orderCount = (int) Float.parseFloat(selectedPosition.kysl);
        } else {
            orderCount = Integer.parseInt(selectedPosition.kysl); //委托数量
        }
        //拆单拆笔
        if (splitEnabled && (orderCount > splitCount)) {
            SplitOrderHandler handler = new SplitOrderHandler(order, splitCount);
            handler.start();
            return;
        }
        order.wtNum = orderCount; //委托数量
        // Resets the reply counter so the open leg is counted separately from the close leg.
        pendingOrders = 1;
        app.mTradeqqNet.sendOrder(order);
    }

    /**
     * Drives the reverse sequence. The first call, after the close leg's replies, sends the open
     * leg; the second, after the open leg's replies, shows the first gathered message, resets the
     * state and queries again.
     */
    private void handleOrderRetry() {
        try {
            retryCount++;
            if (retryCount == 2) {
                retryCount = 0;
                if (orderMessages.size() > 0 && !TextUtils.isEmpty(orderMessages.get(0))) {
                    showMessage(orderMessages.get(0));
                }
                orderMessages.clear();
                orderType = -1;
                queryPositions();
            } else if (retryCount == 1) {
                placeOrder(1);
            }
        } catch (Exception e) {
            orderMessages.clear();
            Logger.logError(TAG, e.toString());
        }
    }

    /**
     * 重置并查询用户持仓信息
     */
    public void resetAndQuery() {
        // Clears forceRefresh and reloads the stored selection, so the next list reply re-selects
        // the saved contract.
        forceRefresh = false;
        selectedStock = loadSelectedStock();
        queryPositions();
    }

    /**
     * 字段排序
     */
    private void sortByColumn(int index) {
        // updateSortIcons changes the tapped column's icon and tag; the new tag state and header
        // index go to TradeUtils.setMapValue before the rows are re-sorted.
        TradeUtils.updateSortIcons(index, sortImageViews);
        ImageView iv = sortImageViews.get(index);
        TradeUtils.setMapValue(sortFieldMap, index, (int) iv.getTag());
        TradeUtils.sortPositions(positions, sortFieldMap);
        adapter.setData(positions);
    }

    @Override
    public void handleMessage2(Message msg) {
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 102://请求出错
                // A failed order reply during a close or reverse lowers the counter too, and when
                // it reaches 0 one failure message ends the whole sequence, including a pending
                // open leg. Failures and successes share the counter, so with 3 batches where the
                // first fails and the other two succeed, the success branch finishes the sequence.
                if (msg.arg1 == 213 && (orderType == 1 || orderType == 0)) {
                    pendingOrders--;
                    orderMessages.add("委托失败");
                    if (pendingOrders == 0) {
                        hideLoading();
                        showMessage("委托失败");
                        orderMessages.clear();
                        retryCount = 0;
                        orderType = -1;
                        queryPositions();
                    }
                    return;
                }
                // Other failures stop the spinner, and the listener gets an empty PositionInfo.
                progressBar.setVisibility(View.GONE);
                //响应失败使进度条不再旋转
                if (listener != null) {
                    listener.onPositionRefresh(new PositionInfo());
                }
                break;
            case 100:
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof HqPacket) {
                        fillPositionList((HqPacket) msg.obj);
                    }
                } else if (msg.arg1 == 217) {
                    if (msg.obj instanceof HqPacket) {
                        if (listener != null) {
                            listener.onRecordLoaded((HqPacket) msg.obj);
                        }
                        return;
                    }
                } else if (msg.arg1 == 213) {
                    // Order success replies must carry a String; anything else is ignored and the
                    // counter is left unchanged.
                    if (!(msg.obj instanceof String)) {
                        return;
                    }
                    if (orderType == 0) {
                        pendingOrders--;
                        if (pendingOrders == 0) {
                            hideLoading();
                            showMessage("委托成功");
                            orderType = -1;
                            queryPositions();
                        }
                    } else if (orderType == 1) {
                        pendingOrders--;
                        if (pendingOrders == 0) {
                            hideLoading();
                            // On a reverse, the leg's success is recorded and handleOrderRetry
                            // decides whether to send the open leg or finish.
                            orderMessages.add("委托成功");
                            handleOrderRetry();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Receives bus events on the main thread. Quote results need arg2 145 and arg1 36 and are
     * ignored while the list is empty; the other what codes with arg1 36 only re-sort and redraw
     * the rows.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        event.log();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        Object value = event.getData();
        switch (what) {
            case 100://行情请求返回,数据到来
                if (event.getArg2() == 145 && arg1 == 36) {
                    if (positions == null || positions.size() == 0) {
                        return;
                    }
                    List<StockInfo> stocks = (List<StockInfo>) value;
                    // 加载持仓列表的股票数据的现价
                    updatePrices(stocks);
                    TradeUtils.sortPositions(positions, sortFieldMap); // 按排序字段重新排列
                    adapter.setData(positions);
                }
                break;
            case -100:
            case 102:
            case 106:
                if (arg1 == 36) {
                    TradeUtils.sortPositions(positions, sortFieldMap); // 按排序字段重新排列
                    adapter.setData(positions);
                }
                break;
        }

    }

    @Override
    public void onEvent(AppEvent event) {
        super.onEvent(event);
        // A type 3 event carrying "DisconnectQQSucceed" triggers a query whatever the fragment's
        // state; the condition below only controls a log line.
        if (event.getType() == 3) {
            if (event.getData() instanceof String && TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                if (app.isTradeLogin && !isHidden() && isResumed) {
                    Logger.logError(TAG, "--->持仓");
                }
                queryPositions();
            }
        }
    }

    @Override
    public void onBusEvent(AppEvent event) {
        super.onBusEvent(event);
        // A type 4 event reloads the stored selection and queries again.
        if (event.getType() == 4) {
            resetAndQuery();
        }
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }

    private void notifyPositionSelected(PositionInfo position) {
        // Listener updates from fillPositionList are sent only while the fragment is visible or
        // forceRefresh is set.
        if (isVisible() || forceRefresh) {
            if (listener != null) {
                listener.onPositionRefresh(position);
            }
        }
    }

    /**
     * Unlike resetAndQuery, this keeps the current selectedStock and forceRefresh.
     */
    public void refreshPositions() {
        queryPositions();
    }

    public void setForceRefresh(boolean forceRefresh){
        // resetAndQuery clears the flag, so the new value has to be assigned after that call for
        // it to stay set.
        resetAndQuery();
        this.forceRefresh = forceRefresh;
    }

    /**
     * Must be called before a close or reverse, because the dialogs, the margin estimate and the
     * orders all read these four values.
     */
    public void setOrderParams(String orderPrice, int jglbCode, String bail, String holdCount) {
        this.orderPrice = orderPrice;
        this.jglbCode = jglbCode;
        this.bail = bail;
        this.holdCount = holdCount;
    }

    /**
     * For the non-option settings, splitCount depends on the selected row's market: 1 or 18 uses
     * one key and 2 or 19 another, and a missing or non-numeric preference falls back to a string
     * resource. With no selected row or another market value, splitCount keeps its old value.
     */
    private void loadDivideSettings(boolean isOptionType) {
        if (!isOptionType) {
            splitEnabled = app.spUtils.getBoolean("dp_is_xj_divide", false);
            if (selectedPosition != null) {
                switch (selectedPosition.tradeMarket) {
                    case 1:
                    case 18:
                        String sghNumber = app.spUtils.getString("dp_xj_divide_number_hushi");
                        try {
                            splitCount = Integer.parseInt(sghNumber);
                        } catch (NumberFormatException e) {
                            splitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi));
                        }
                        break;
                    case 2:
                    case 19:
                        String ssgNumber = app.spUtils.getString("dp_xj_divide_number_shi");
                        try {
                            splitCount = Integer.parseInt(ssgNumber);
                        } catch (NumberFormatException e) {
                            splitCount = Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi));
                        }
                        break;
                }
            }
        } else {
            splitEnabled = app.spUtils.getBoolean("dp_is_sj_divide", false);
            String splitNumber = app.spUtils.getString("dp_sj_divide_number");
            try {
                splitCount = Integer.parseInt(splitNumber);
            } catch (NumberFormatException e) {
                splitCount = Integer.parseInt(getString(R.string.text_shijia_defaultnum));
            }
        }
    }

    /**
     * Returns null when nothing has been stored; fillPositionList then uses an empty ZxStockInfo
     * instead.
     */
    public ZxStockInfo loadSelectedStock() {
        String json = app.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return new Gson().fromJson(json, ZxStockInfo.class);
    }

    /**
     * Receives the selected row (or an empty one) after each list reply or request failure, each
     * row tap, the full list after each reply, and raw packets from replies with arg1 217.
     */
    public interface PositionListener {
        void onPositionRefresh(PositionInfo positionInfo);

        void onPositionClick(PositionInfo positionInfo);

        void onPositionsUpdated(List<PositionInfo> positions);

        void onRecordLoaded(HqPacket packet);
    }
}
