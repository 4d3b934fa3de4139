package app.options.ui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.app.ui.common.theme.ThemeManager;
import base.lib.core.util.text.StringUtils;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import core.trade.client.net.QueryResponse;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.CombinationPositionAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.QuoteEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.SinglePositionInfor;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuHeCelueType;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.ReminderManager;
import com.sellalia.common.view.ContractSelectPopup;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.SeparateDialog;
import com.sellalia.options.activity.SingleOrderActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StringSplitUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the scroll listener for every registered LinkageHScrollView and as the click
 * listener for the two action buttons, so onScrollChanged and onClick are driven by views set up
 * in initView.
 */
public class CombinationPositionFragment extends BaseFragment implements LinkageHScrollView.OnScrollViewListener, View.OnClickListener {

    private static final String TAG = CombinationPositionFragment.class.getSimpleName();
    /**
     * Public and static, so every instance shares it and other code can set it; when it is false,
     * the next refreshData call sends no queries and only sets it back to true, which skips
     * exactly one refresh.
     */
    public static boolean skipRefresh = true;

    /**
     * Theme divider color read in initView and used as the background of the name cell and of
     * every header cell built in loadTableHeader, so initView has to run before loadTableHeader.
     */
    private int dividerColor;

    //标题行
    private LinkageHScrollView linkageScrollView;
    private TextView nameText;
    private LinearLayout headerLayout;
    private LinearLayout lineRoot;
    //字段类型
    private List<String> fieldKeys = new ArrayList<>();
    /**
     * All horizontal scrollers that must move together; the header scroller is added in initView,
     * addScrollView is public so more can be registered, and onScrollChanged moves every one but
     * the source to the same offset.
     */
    private List<LinkageHScrollView> scrollViews = new ArrayList<>();
    //Listview
    private ListView listView;
    //策略类型
    private GridView typeGrid;
    private BaseListAdapter<ZuHeCelueType> typeAdapter;
    //数据
    private RelativeLayout bufferLayout;
    /**
     * bufferLayout is the loading view and contentLayout the table; handleMessage hides the first
     * and shows the second on the combination reply and on what 102.
     */
    private RelativeLayout contentLayout;
    /**
     * Their enabled state is set only in updateButtons, which decides from selectedGroup and its
     * market.
     */
    private Button separateButton, singleButton;

    /**
     * Tag sent with every quote request from updatePositions; a quote reply whose first item
     * carries a different pageId has its prices ignored.
     */
    int pageId = 107;
    //市场
    private int market = 18;
    //组合策略类型
    private List<ZuHeCelueType> comboTypes = new ArrayList<>();
    //选中组合策略类型 -1 重置
    private int selectedTypeIndex = -1;
    /**
     * Kept in step with selectedTypeIndex; index -1 together with a null type means the All
     * filter, which refreshData queries with an empty combo code.
     */
    private ZuHeCelueType selectedType = null;
    //交易所持仓
    private List<PositionInfo> positions = new ArrayList<>();
    //行情查询股票列表
    List<StockInfo> stocks = new ArrayList<>();
    /**
     * 请求计数
     */
    private int pendingRequests = -1;
    //借口获取的组合持仓
    List<GroupPositionInfo> groups = new ArrayList<>();
    private CombinationPositionAdapter groupAdapter;
    /**
     * -1 means no pending action, 0 split and 1 single-leg close; onClick sets it, calculateMargin
     * reads it to decide what follows, and row selection and refreshData reset it to -1.
     */
    private int actionType = -1;
    //选择行
    GroupPositionInfo selectedGroup;
    /**
     * Single-leg positions matched to the first and second leg of selectedGroup in onClick;
     * contract detail replies write zqdm, zqmc and dwbzj into them and calculateMargin reads them,
     * so they have to be set before those replies arrive.
     */
    PositionInfo leg1Position;
    PositionInfo leg2Position;
    /**
     * Quote field ids sent with each quote request in updatePositions; filled in initData.
     */
    List<Integer> queryFieldIds = new ArrayList<>();
    /**
     * Non-null only while periodic position polling is running; startTimer and stopTimer both rely
     * on this null check, so at most one timer exists at a time.
     */
    private Timer refreshTimer;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_combinationposition;
    }

    /**
     * Builds the table header and both adapters and sends the first queries; it uses views found
     * in initView and so relies on initView having run first.
     */
    @Override
    public void initData() {
        //查询字段
        queryFieldIds.clear();
        // Ten ids are added in total; the clear just before them keeps a repeated initData call
        // from sending duplicate ids.
        queryFieldIds.add(10);
        queryFieldIds.add(32);
        queryFieldIds.add(19);
        queryFieldIds.add(188);

        queryFieldIds.add(5);
        queryFieldIds.add(72);
        queryFieldIds.add(73);
        queryFieldIds.add(163);

        queryFieldIds.add(189);
        queryFieldIds.add(160);

        // Reads column titles and field keys for this table from the trade config under this key;
        // fieldKeys is filled here, before it is handed to groupAdapter below.
        loadTableHeader("opt_\u671f\u6743\u5355\u8fb9\u5e73\u4ed3\u7ec4\u5408\u6301\u4ed3");
        typeAdapter= new BaseListAdapter<ZuHeCelueType>(context, R.layout.ql_item_deposit_type) {
            @Override
            protected void convert(ViewHolder holder, ZuHeCelueType s) {
                holder.setText(R.id.tv_type, s.comboName);
                // Only the cell at selectedTypeIndex gets the highlight drawable; every other
                // cell, and all cells when the index is -1, gets the gray one, so
                // notifyDataSetChanged after a selection change moves the highlight.
                holder.getView(R.id.ll_group).setBackgroundDrawable(selectedTypeIndex == holder.getPosition()?
                        getResources().getDrawable(R.drawable.btn_jichuzuhe_item_full):
                        getResources().getDrawable(R.drawable.btn_gray1_full));
            }
        };
        // Shares the same fieldKeys list, so each row shows the same columns in the same order as
        // the header.
        groupAdapter = new CombinationPositionAdapter(getActivity(), screenWidth, fieldKeys, this);
        typeGrid.setAdapter(typeAdapter);
        listView.setAdapter(groupAdapter);
        // Hands over the shared comboTypes list; setComboTypes later refills this same list and
        // sets it on the adapter again.
        typeAdapter.setData(comboTypes);

        typeGrid.setOnItemClickListener(itemClickListener);
        // Selecting a row resets actionType, so a margin reply arriving afterwards only updates
        // fields and opens no dialog, then enables the buttons for the new group.
        groupAdapter.setSelectListener(new CombinationPositionAdapter.OnPositionSelectListener() {
            @Override
            public void onSelected(GroupPositionInfo group) {
                actionType = -1;
                selectedGroup = group;
                updateButtons(true);
            }
        });

        // First load; refreshData returns at once while the fragment is hidden, so a hidden
        // fragment sends nothing here.
        refreshData();
    }

    @Override
    public void initView() {
        dividerColor = ThemeManager.getInstance().getColor(R.color.ql_divider);

        lineRoot = rootView.findViewById(R.id.line_root);

        nameText = rootView.findViewById(R.id.tv_name);
        nameText.setBackgroundColor(dividerColor);

        linkageScrollView = rootView.findViewById(R.id.lhsv);
        // The header scroller is registered like any row scroller, which keeps header and rows at
        // the same horizontal offset.
        addScrollView(linkageScrollView);

        headerLayout = rootView.findViewById(R.id.ll_group);
        listView = rootView.findViewById(R.id.lv_query);
        contentLayout = rootView.findViewById(R.id.real_content);

        separateButton = rootView.findViewById(R.id.btn_separatecombination);
        singleButton = rootView.findViewById(R.id.btn_singleping);

        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        typeGrid = rootView.findViewById(R.id.lv_type);

        separateButton.setOnClickListener(this);
        singleButton.setOnClickListener(this);
    }

    /**
     * Smoothly moves every linked scroller back to offset 0, the leftmost column.
     */
    public void scrollAllToTop(){
        for (LinkageHScrollView view : scrollViews){
            view.smoothScrollTo(0,0);
        }
    }

    /**
     * Ignores a tap on the cell that is already selected and any tap while comboTypes is empty, so
     * no duplicate query is sent.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
            if (selectedTypeIndex != pos && comboTypes != null && comboTypes.size() > 0){
                //选中组合策略
                selectedTypeIndex = pos;
                selectedType = comboTypes.get(pos);
                refreshData();
            }
        }
    };

    /**
     * Reloads the combinations for the current strategy filter and the single-leg positions; the
     * list adapter is cleared at once, so old rows disappear until updateGroups refills them.
     */
    private void refreshData(){
        if (isHidden())return;

        if (skipRefresh){
            actionType = -1;
            // Both unset means the All filter, sent as an empty combo code; otherwise the selected
            // type's comboCode narrows the query.
            if (selectedTypeIndex == -1 && selectedType == null){
                selectedTypeIndex = -1;
                selectedType = null;
                queryComboDeposit("");
            }else{
                queryComboDeposit(selectedType.comboCode);
            }
            // Redraws the grid so the highlight follows selectedTypeIndex after a filter change or
            // reset.
            typeAdapter.notifyDataSetChanged();
            groupAdapter.clear();
            queryPositions();
        }else{
            // Consumes the one-shot skip: no queries this time, and the next call refreshes
            // normally.
            skipRefresh = true;
        }
    }

    /**
     * Polls single-leg positions every 15000 ms (3000 * 5), with the first run after the same
     * delay; the TimerTask runs on the Timer's own thread, not on the main thread, and a second
     * call while a timer exists does nothing.
     */
    public void startTimer(){
        if (refreshTimer == null){
            refreshTimer = new Timer();
            //开启定时请求持仓
            Logger.logDebug(TAG, "启动定时任务");
            refreshTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    queryPositions();
                    Logger.logDebug(TAG, "run: send_146_218" );
                }
            }, 3000 * 5, 3000 * 5);
        }
    }

    /**
     * Cancels polling and clears the field so a later startTimer can create a new timer; onPause
     * and hiding the fragment both call it.
     */
    public void stopTimer(){
        if (refreshTimer != null){
            Logger.logDebug(TAG, "结束定时任务");
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Rebuilds the strategy list, dropping null items, items with an empty comboCode, and the
     * codes ZBD and ZXJ; a null argument is treated as an empty list. Example: codes CNSJC, ZBD,
     * KS and an empty one keep only CNSJC and KS.
     */
    public void setComboTypes(List<ZuHeCelueType> types) {
        if (types == null) types = new ArrayList<>();
        comboTypes.clear();
        for (int i = 0; i < types.size(); i++) {
            ZuHeCelueType item = types.get(i);
            if (item != null && !StringUtils.isEmpty(item.comboCode) &&
                    !TextUtils.equals("ZBD", item.comboCode)
                    && !TextUtils.equals("ZXJ", item.comboCode)){
                //排除 ZXJ ZBD
                comboTypes.add(item);
            }
        }

        // Before initData has created typeAdapter only the list is filled, and initData hands it
        // to the adapter later; after that, a new list resets the filter to All and refreshes when
        // visible.
        if (typeAdapter != null){
            typeAdapter.setData(comboTypes);
            //重置选择到全部
            selectedTypeIndex = -1;
            selectedType = null;
            if (!isHidden()) refreshData();
        }
    }

    /**
     * Routes replies by what and by arg1/arg2; while the fragment is hidden every message is
     * dropped, including quote and detail replies.
     */
    @Override
    public void handleMessage(Message msg) {
        if (isHidden())return;
        Logger.logInfo(TAG, "what:" + msg.what +" arg1:" + msg.arg1);

        switch (msg.what) {
            case 100: //请求数据返回信息
                // Position list reply: rebuilds positions and requests quotes for them, then
                // returns without touching the groups.
                if (msg.arg1 == 218 && msg.obj instanceof HqPacket){
                    //交易选择到个股更新到持仓
                    updatePositions((HqPacket) msg.obj);
                    return;
                }

                // Quote reply: prices are applied only when the first item's pageId equals this
                // fragment's pageId, but updateGroupFdyk runs either way with the current
                // positions.
                if (msg.arg1 == 36) {
                    //更新列表浮动盈亏 - 行情数据
                    List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                    if (stocks != null && stocks.size() > 0 && stocks.get(0) != null && stocks.get(0).pageId == pageId){
                        for (StockInfo stock : stocks){
                            for (int i = 0; i < positions.size(); i++){
                                PositionInfo position = positions.get(i);
                                // Each quoted contract is matched against every position with the
                                // same hydm, so two positions on one contract with different type
                                // both receive the prices.
                                if (TextUtils.equals(stock.zqdm, position.hydm)){
                                    //最新价
                                    if (!StringUtils.isEmpty(position.nowPrice)) {
                                        position.nowPrice = position.nowPrice;
                                    }else if(stock.jrjsj > 0){
                                        // Reached only when the position reply left nowPrice
                                        // empty: jrjsj is used when positive, otherwise now, each
                                        // formatted with priceTimes through NumberFormatter.
                                        position.nowPrice = NumberFormatter.formatPrice((float) stock.jrjsj, stock.priceTimes, stock.priceTimes);
                                    }else{
                                        position.nowPrice = NumberFormatter.formatPrice(stock.now, stock.priceTimes,stock.priceTimes);
                                    }
                                    //买入价
                                    position.buyPrice = NumberFormatter.formatPrice(stock.buy, stock.priceTimes,stock.priceTimes);
                                    //卖出价
                                    position.sellPrice = NumberFormatter.formatPrice(stock.sell, stock.priceTimes,stock.priceTimes);
                                    //昨日结算
                                    position.zrjsjPrice =NumberFormatter.formatPrice(stock.ZRJSJ, stock.priceTimes,stock.priceTimes);
                                    //行权价
                                    position.xqj = NumberFormatter.formatPrice(stock.zxj, stock.priceTimes,stock.priceTimes);
                                    //交易单位
                                    position.unit = stock.VOLUNIT.shortValue();
                                    // dqDate is stored as text, and dqDays is then derived from it
                                    // against the current date through DateUtils.getDaysBetween.
                                    position.dqDate=String.valueOf(stock.dqDate);
                                    SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd");
                                            // 获取当前时间,进行转换
                                        position.dqDays =DateUtils.getDaysBetween(stock.dqDate+"",DateUtils.getCurrentDate());
                                }
                            }
                        }
                    }
                    // Runs even when the quote list was empty or belonged to another page, so
                    // group columns are refreshed from the positions as they are.
                    updateGroupFdyk();
                    return;
                }

                // Contract detail reply for one leg: decrements pendingRequests and copies the
                // reply's contract fields into whichever leg has the same hydm; if both legs have
                // that hydm, both receive them.
                if (msg.arg1 == 1 && msg.arg2 == 16 && msg.obj instanceof QueryResponse) {
                    //产品单位保证金
                    pendingRequests--;
                    QueryResponse r = (QueryResponse) msg.obj;
                    String hydm = r.getString(736);
                    String zqdm = r.getString(183);
                    String zqmc = r.getString(184);
                    String dwbzj = r.getString(1714);
                    if (leg1Position != null && !StringUtils.isEmpty(leg1Position.hydm)
                            && TextUtils.equals(leg1Position.hydm, hydm)){
                        leg1Position.zqdm = zqdm;
                        leg1Position.zqmc = zqmc;
                        leg1Position.dwbzj=dwbzj;
                    }
                    if (leg2Position != null && !StringUtils.isEmpty(leg2Position.hydm)
                            && TextUtils.equals(leg2Position.hydm, hydm)){
                        leg2Position.zqdm = zqdm;
                        leg2Position.zqmc = zqmc;
                        leg2Position.dwbzj=dwbzj;
                    }

                    // The close request goes out only after the last expected leg reply: after the
                    // first reply for a one-leg group, after the second for a two-leg group.
                    if (pendingRequests == 0)submitCloseOrder(selectedGroup);
                    return;
                }

                // Reply carrying kbsl (field 825) for the selected group; the margin calculation
                // and the action that follows it start here.
                if(msg.arg1 == 112 && msg.obj instanceof QueryResponse){
                    QueryResponse r = (QueryResponse) msg.obj;
                    String kbsl =r.getString(825);

                    if (selectedGroup!=null){
                        // An exception from calculateMargin, such as Double.parseDouble on an
                        // empty or non-numeric bzj or kysl, is caught here; the hint is shown only
                        // while a button action is pending, otherwise it is only printed.
                        try {
                            selectedGroup.kbsl=kbsl;

                            calculateMargin(selectedGroup, leg1Position, leg2Position);
                        }catch (Exception e){
                            e.printStackTrace();
                            if (actionType != -1){
                                showHintDialog("提示","持仓数据不完整，请稍后重试");
                            }
                        }
                    }
                    return;
                }

                // Split result: shows field 193 as the order number, then reloads the combination
                // list and positions.
                if (msg.arg1 == 113 && msg.arg2 == 16) {
                    //拆分组合 成功后再次调用组合持仓明细查询接口
                    showTip("委托编号:" + ((QueryResponse) msg.obj).getString(193));
                    refreshData();
                }else if(msg.arg1 == 114 && msg.arg2 == 16){
                    //组合策略持仓明细查询
                    bufferLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    // The loading view is swapped for the table before the type check, so the
                    // screen leaves the loading view even if obj is not a QueryResponse.
                    if (msg.obj instanceof QueryResponse) {
                        updateGroups((QueryResponse) msg.obj);
                    }
                }
                break;
            case 102:
                // what 102 also ends the loading state, without changing any data.
                bufferLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Copies live leg data from positions into groups for display. It first scans fieldKeys,
     * including both halves of an 'a|b' key: 192 or -192 means price columns are shown, -10000
     * means the combined profit column is shown; if neither is found it returns without changes.
     */
    private void updateGroupFdyk(){
        boolean requestZqhy = false;
        boolean requestZxj = false;
        for (String filed : fieldKeys){
            if (filed.contains("|")){
                int filedKey1 = StringSplitUtils.getIntField(filed, 1 , '|');
                int filedKey2 = StringSplitUtils.getIntField(filed, 2 , '|');

                if (Math.abs(filedKey1) == 192 || Math.abs(filedKey2) == 192){
                    requestZqhy = true;
                }
                if (filedKey1 == -10000 || filedKey2 == -10000){
                    requestZxj = true;
                }
            }else{
                if (Math.abs(Integer.parseInt(filed)) == 192){
                    requestZqhy = true;
                }
                if (Integer.parseInt(filed) == -10000){
                    requestZxj = true;
                }
            }
        }
        if (!requestZqhy && !requestZxj)return;

        // A position matches a leg when hydm equals the leg code and type equals the leg's
        // LegDirect; leg 1's price goes under key 192 and leg 2's under -192, so the sign tells
        // which leg a column shows.
        for (GroupPositionInfo group : groups){
            for (PositionInfo position : positions){
                if (group != null && !StringUtils.isEmpty(group.LegCode1) && position != null && !StringUtils.isEmpty(position.hydm) &&
                        StringUtils.equals(group.LegCode1,position.hydm) && group.LegDirect1 == position.type){
                    group.LegoneItemFdyk1 = position.oneItemFdyk;
                    if (requestZqhy){
                        group.FiledList.put(192, position.nowPrice);
                    }
                }
                if (group != null && !StringUtils.isEmpty(group.LegCode2) && position != null && !StringUtils.isEmpty(position.hydm) &&
                        StringUtils.equals(group.LegCode2,position.hydm) && group.LegDirect2 == position.type){
                    group.LegoneItemFdyk2 = position.oneItemFdyk;
                    if (requestZqhy){
                        group.FiledList.put(-192, position.nowPrice);
                    }
                }
            }
            // zuHeFdyk = (LegoneItemFdyk1 + LegoneItemFdyk2) * kysl, or '0' when any of the three
            // is empty or not numeric. Example: 12.5 and -4.5 with kysl 3 give (12.5 - 4.5) * 3 =
            // 24 before NumberFormatter.formatPrice; the result is stored under key -10000.
            if (requestZxj){
                if (group != null && !StringUtils.isEmpty(group.LegoneItemFdyk1) && StringUtils.isNumeric(group.LegoneItemFdyk1)
                    && !StringUtils.isEmpty(group.LegoneItemFdyk2) && StringUtils.isNumeric(group.LegoneItemFdyk2)
                    && !StringUtils.isEmpty(group.kysl) && StringUtils.isNumeric(group.kysl)){
                    group.zuHeFdyk = String.valueOf(NumberFormatter.formatPrice(
                            (float) ((Double.parseDouble(group.LegoneItemFdyk1) + Double.parseDouble(group.LegoneItemFdyk2)) * Double.parseDouble(group.kysl)), 0 ,2));
                }else{
                    group.zuHeFdyk = "0";
                }

                group.FiledList.put(-10000, group.zuHeFdyk);
            }
        }
        // The same group objects are already in the adapter; setting them again makes the list
        // redraw with the new values.
        if (groupAdapter != null){
            groupAdapter.setData(groups);
            Logger.logDebug(TAG, "更新列表数据");
        }
    }

    /**
     * Acts only on type 3 events whose data is the string DisconnectQQSucceed while the user is
     * logged in to trading.
     */
    @Override
    public void onEvent(QuoteEvent quoteEvent) {
        super.onEvent(quoteEvent);
        if (quoteEvent.getType() == 3 && quoteEvent.getData() instanceof String){
            String quantServerDisconnect = (String) quoteEvent.getData();
            if (TextUtils.equals("DisconnectQQSucceed", quantServerDisconnect) && app.isTradeLogin){
                isHidden();
            }
        }
    }

    /**
     * Showing the fragment refreshes when logged in to trading, and hiding it stops the polling
     * timer; showing does not restart polling, which needs a separate startTimer call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) refreshData();
        if (isHidden()) stopTimer();
    }

    /**
     * Polling stops whenever the fragment pauses, and onResume does not start it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Queries combination positions for comboCode, empty for all strategies, using the account's
     * ZJZH and PassWord; app is fetched from QlMobileApp if the field is still null.
     */
    private void queryComboDeposit(String comboCode) {
        GroupDepositBean gdBean = new GroupDepositBean();
        if (app == null) app = QlMobileApp.getInstance();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        gdBean.zjzh = basicInfo.ZJZH;
        gdBean.passWord = basicInfo.PassWord;

        // Market mapping: 1 and 2 pass through unchanged, 18 becomes 1, and any other value
        // becomes 2, so the default 18 sends 1.
        if (market == 1 || market == 2){
            gdBean.market = market;
        }else{
            gdBean.market = market == 18 ? 1 : 2 ;
        }
        gdBean.comboCode = comboCode;

        // Setting the handler before every request routes the reply to tradeCallback whichever
        // handler was set last.
        app.mTradeqqNet.setHandler(tradeCallback);
        app.mTradeqqNet.queryComboPosition(gdBean);
        Logger.logInfo(gdBean.toString());
    }

    /**
     * Returns the last position whose hydm equals hydm and whose type equals type, since the loop
     * does not stop at the first hit; an empty hydm or no match gives null.
     */
    private PositionInfo findPosition(String hydm, int type) {
        PositionInfo position = null;
        if (StringUtils.isEmpty(hydm) || positions == null) {
            return position;
        }
        for (PositionInfo item : positions) {
            if (!StringUtils.isEmpty(item.hydm) && (TextUtils.equals(hydm, item.hydm)) && (type == item.type)) {
                position = item;
            }
        }
        return position;
    }

    /**
     * Public, and also called from the Timer thread; handleMessage turns the arg1 218 HqPacket
     * reply into positions and a quote request.
     */
    public void queryPositions() {
        Logger.logDebug(TAG, "[146,218] 个股持仓查询");
        if (app == null) app = QlMobileApp.getInstance();
        app.mTradeqqNet.setHandler(tradeCallback);
        TradePosition f146 = new TradePosition();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        f146.zjzh = basicInfo.ZJZH;
        f146.tradePwd = basicInfo.PassWord;
        app.mTradeqqNet.queryPosition(f146);
    }

    /**
     * Requests contract detail for one leg; onClick counts one expected reply in pendingRequests
     * for each call. Market mapping: 1 and 2 pass through, 18 becomes 1, 19 becomes 2, and any
     * other value leaves queryBean.market unset here.
     */
    private void queryPositionDetail(PositionInfo position) {
        QuerQqinforBean queryBean = new QuerQqinforBean();
        if (app == null) app = QlMobileApp.getInstance();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        queryBean.zjzh = basicInfo.ZJZH;
        queryBean.tradePwd = basicInfo.PassWord;
        if (position.tradeMarket == 1 || position.tradeMarket == 2) {
            queryBean.market = position.tradeMarket;
        } else if (position.tradeMarket == 18) {
            queryBean.market = 1;
        } else if (position.tradeMarket == 19) {
            queryBean.market = 2;
        }
        queryBean.gdzh = position.gdzh;
        queryBean.hydm = position.hydm;
        queryBean.hymc = position.hyName;
        queryBean.contractID = position.contractID;

        app.mTradeqqNet.setHandler(tradeCallback);
        app.mTradeqqNet.queryContractInfo(queryBean);
    }

    /**
     * “拆分”
     */
    private void submitSplitOrder(GroupPositionInfo group) {
        // Split request for group, with wtNum set to group.kysl; it is sent from the
        // SeparateDialog listener with the group the dialog returns.
        GroupDepositBean gdBean = new GroupDepositBean();
        if (app == null) app = QlMobileApp.getInstance();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        gdBean.zjzh = basicInfo.ZJZH;
        gdBean.passWord = basicInfo.PassWord;

        gdBean.market = group.market;
        // openAccountMarket starts at 2: market 1 or 2 is used as it is, 19 keeps 2, and every
        // other value, 18 included, becomes 1; the result picks which main account fills gdzh.
        int openAccountMarket = 2;
        if (gdBean.market == 1 || gdBean.market == 2){
            openAccountMarket = gdBean.market;
        }else{
            if (gdBean.market == 18 || gdBean.market != 19){
                openAccountMarket = 1;
            }
        }

        gdBean.gdzh = app.qqAccountInfo.getMainAccount(openAccountMarket);
        gdBean.comboCode = group.comboCode;
        gdBean.comboId = group.comboId;
        // The same type value 46 is sent with both the split and the close request.
        gdBean.type = 46;

        gdBean.LegCode1 = group.LegCode1;
        gdBean.LegDirect1 = group.LegDirect1;
        gdBean.LegCode2 = group.LegCode2;
        gdBean.LegDirect2 = group.LegDirect2;
        gdBean.wtNum = group.kysl;

        app.mTradeqqNet.setHandler(tradeCallback);
        app.mTradeqqNet.splitCombo(gdBean);

    }

    /**
     * “单平”
     */
    private void submitCloseOrder(GroupPositionInfo group) {
        // Close-leg request for the selected group, sent from handleMessage once pendingRequests
        // reaches 0; it carries no quantity, unlike submitSplitOrder.
        GroupDepositBean gdBean = new GroupDepositBean();
        if (app == null) app = QlMobileApp.getInstance();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        gdBean.zjzh = basicInfo.ZJZH;
        gdBean.passWord = basicInfo.PassWord;

        gdBean.market = group.market;
        // Same market mapping as submitSplitOrder: 1 and 2 as they are, 19 keeps 2, any other
        // value becomes 1.
        int openAccountMarket = 2;
        if (gdBean.market == 1 || gdBean.market == 2){
            openAccountMarket = gdBean.market;
        }else if (gdBean.market != 19){
            openAccountMarket = 1;
        }
        gdBean.gdzh = app.qqAccountInfo.getMainAccount(openAccountMarket);
        gdBean.comboCode = group.comboCode;
        gdBean.comboId = group.comboId;
        gdBean.type = 46;

        gdBean.LegCode1 = group.LegCode1;
        gdBean.LegDirect1 = group.LegDirect1;
        // An empty LegCode2 is sent as an empty string, so a one-leg group still supplies a value
        // for the second leg.
        gdBean.LegCode2 = StringUtils.isEmpty(group.LegCode2) ? "" : group.LegCode2;
        gdBean.LegDirect2 = group.LegDirect2;

        app.mTradeqqNet.setHandler(tradeCallback);
        app.mTradeqqNet.closeComboLeg(gdBean);
    }

    /**
     * Rebuilds groups from the combination reply, one candidate per row, and restores the
     * selection by comparing trimmed comboId values with selectedGroup.
     */
    private void updateGroups(QueryResponse response) {
        groups.clear();

        int count = response.getRowCount();
        boolean haveSelect = false;
        int xh = 1;
        for (int i = 0; i < count; ++i) {
            response.moveToRow(i);

            GroupPositionInfo group = new GroupPositionInfo();
            group.comboName = response.getString(397);
            group.market = response.getInt(22);
            group.comboCode = response.getString(1767);
            //个股持仓持有方向
            group.LegDirect1 = response.getInt(1770);
            //合约名称
            group.LegName1 = response.getString(1729);
            //合约代码
            group.LegCode1 = response.getString(1769);
            //合约类型
            group.LegType1 = response.getString(1727);

            group.LegDirect2 = response.getInt(1700);
            group.LegCode2 = response.getString(1771);
            group.LegType2 = response.getString(1732);
            group.LegName2 = response.getString(1734);
            //到期日
            group.dqDate = response.getInt(1802);
            //可用数量
            group.kysl = response.getString(212);

            //组合id
            group.comboId = response.getString(1768);

            // Every refresh builds new group objects, so selection is carried over by comboId, not
            // by object identity, and is recorded through isSelected and haveSelect.
            if (selectedGroup != null && !StringUtils.isEmpty(selectedGroup.comboId) && !StringUtils.isEmpty(group.comboId)
                && StringUtils.equals(selectedGroup.comboId.trim(), group.comboId.trim())){
                group.isSelected = true;
                haveSelect = true;
            }

            // A negative key reads the reply column of its absolute value but is stored under the
            // negative key; any exception while filling fields or checking kysl drops the row.
            try {
                for (String filed : fieldKeys){
                    if (filed.contains("|")){
                        int filedKey1 = StringSplitUtils.getIntField(filed, 1 , '|');
                        int filedKey2 = StringSplitUtils.getIntField(filed, 2, '|');
                        group.FiledList.put(filedKey1, response.getString(Math.abs(filedKey1)).trim());
                        group.FiledList.put(filedKey2, response.getString(Math.abs(filedKey2)).trim());
                    }else{
                        group.FiledList.put(Integer.parseInt(filed), response.getString(Math.abs(Integer.parseInt(filed))).trim());
                    }
                }
                // Rows with a numeric kysl above 0 are always kept; rows with zero, empty or
                // non-numeric kysl only when the show-zero-quantity preference is on. xuhao
                // numbers only the kept rows, starting at 1, so skipped rows leave no gaps.
                boolean kyslHave = !StringUtils.isEmpty(group.kysl) && StringUtils.isNumeric(group.kysl) && Double.parseDouble(group.kysl) > 0;
                if (PreferenceHelper.getInstance(context).isShowZeroQuantity() || kyslHave){
                    group.xuhao = xh;
                    xh++;
                    groups.add(group);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // The buttons stay enabled only while the earlier selection still appears in the new
        // reply.
        if (haveSelect){
            updateButtons(true);
        }else{
            updateButtons(false);
        }
        groupAdapter.setData(groups);
        // 组合策略到期自动解除的提醒（交易首页）按这些组合生成
        ReminderManager.getInstance(context).setGroupPositionList(groups);
    }

    /**
     * Both buttons are disabled first; with a selection, split is always enabled and single-leg
     * close only for markets 19 and 2.
     */
    private void updateButtons(boolean select){
        separateButton.setEnabled(false);
        singleButton.setEnabled(false);

        if (select && selectedGroup != null){
            separateButton.setEnabled(true);
            if (selectedGroup.market == 19 || selectedGroup.market == 2){
                singleButton.setEnabled(true);
            }
        }
    }

    /**
     * Changing the market drops the selection and empties the list without sending a query, so the
     * next refreshData loads the new market; setting the same market does nothing.
     */
    public void setMarket(int market){
        if (this.market != market){
            selectedGroup = null;
            this.market = market;
            if (groupAdapter != null){
                this.groups.clear();
                groupAdapter.setData(groups);
            }
        }
    }

    /**
     * Records the action, resets the counter and both leg positions, then requests contract detail
     * for each leg whose position is found; the reset happens before the selectedGroup null check.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_separatecombination ||
                v.getId() == R.id.btn_singleping){

            //拆分 单平
            if (v.getId() == R.id.btn_separatecombination){
                actionType = 0;
            }else if (v.getId() == R.id.btn_singleping){
                actionType = 1;
            }

            pendingRequests = 0;
            leg1Position = null;
            leg2Position = null;
            if (selectedGroup == null)return;

            // pendingRequests counts every non-empty leg code, also one for which findPosition
            // returns null and so no detail request is sent.
            if (!StringUtils.isEmpty(selectedGroup.LegCode1)){
                pendingRequests++;
                leg1Position = findPosition(selectedGroup.LegCode1, selectedGroup.LegDirect1);
            }
            if (!StringUtils.isEmpty(selectedGroup.LegCode2)){
                pendingRequests++;
                leg2Position = findPosition(selectedGroup.LegCode2, selectedGroup.LegDirect2);
            }

            if (leg1Position != null){
                //补充期权信息
                queryPositionDetail(leg1Position);
            }
            if (leg2Position != null){
                //补充期权信息
                queryPositionDetail(leg2Position);
            }
        }
    }

    /**
     * Opens the single-order screen for a leg whose LegDirect is 1. If both legs have 1, a popup
     * lets the user choose one; if exactly one has 1, that leg is used directly; if neither does,
     * nothing happens. The chosen leg and the group are stored as JSON under singlepositioninfor
     * before SingleOrderActivity is started.
     */
    private void openClosePosition(){
        if (selectedGroup.LegDirect1 == 1 || selectedGroup.LegDirect2 == 1){
            if (selectedGroup.LegDirect1 == 1 && selectedGroup.LegDirect2 == 1){
                //持仓行两腿都是卖
                List<ZxStockInfo> optionStocks = new ArrayList<>();

                ZxStockInfo optionStock = new ZxStockInfo();
                optionStock.zqdm=selectedGroup.LegCode1;
                optionStock.name=selectedGroup.LegName1;
                optionStock.hytype=selectedGroup.LegType1;
                optionStock.market= (byte) selectedGroup.market;
                optionStock.kysl=selectedGroup.kysl;
                optionStocks.add(optionStock);

                optionStock = new ZxStockInfo();
                optionStock.zqdm=selectedGroup.LegCode2;
                optionStock.name=selectedGroup.LegName2;
                optionStock.hytype=selectedGroup.LegType2;
                optionStock.market= (byte) selectedGroup.market;
                optionStock.kysl=selectedGroup.kysl;
                optionStocks.add(optionStock);

                // Any popup already open is dismissed first, so only one is shown at a time.
                ContractSelectPopup.dismissCurrent();
                ContractSelectPopup dialog = ContractSelectPopup.create(getActivity(),optionStocks,"平仓合约选择");
                dialog.setOnSelectListener(new ContractSelectPopup.OnSelectListener() {
                    @Override
                    public void onSelect(ZxStockInfo optionStock) {
                        app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(optionStock,selectedGroup)));
                        startActivity(new Intent(getActivity(), SingleOrderActivity.class));
                    }
                });
                dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        setWindowAlpha(false);
                    }
                });
                // The window is dimmed to 0.7 just before the popup shows and restored by the
                // dismiss listener above.
                setWindowAlpha(true);
                dialog.show(lineRoot);
            }else{
                if (selectedGroup.LegDirect1 == 1 && selectedGroup.LegDirect2 != 1){
                    ZxStockInfo optionStock = new ZxStockInfo();
                    optionStock.zqdm=selectedGroup.LegCode1;
                    optionStock.name=selectedGroup.LegName1;
                    optionStock.hytype=selectedGroup.LegType1;
                    optionStock.market= (byte) selectedGroup.market;
                    optionStock.kysl=selectedGroup.kysl;

                    app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(optionStock,selectedGroup)));
                    startActivity(new Intent(getActivity(), SingleOrderActivity.class));
                }else if(selectedGroup.LegDirect1 != 1 && selectedGroup.LegDirect2 == 1){
                    ZxStockInfo optionStock = new ZxStockInfo();
                    optionStock.zqdm=selectedGroup.LegCode2;
                    optionStock.name=selectedGroup.LegName2;
                    optionStock.hytype=selectedGroup.LegType2;
                    optionStock.market= (byte) selectedGroup.market;
                    optionStock.kysl=selectedGroup.kysl;

                    app.spUtils.putString("singlepositioninfor", new Gson().toJson(new SinglePositionInfor(optionStock,selectedGroup)));
                    startActivity(new Intent(getActivity(), SingleOrderActivity.class));
                }
            }
        }
    }

    /**
     * Sets the host window's alpha to 0.7 when true and 1.0 when false; getActivity() has to
     * return an activity, so this only works while the fragment is attached.
     */
    private void setWindowAlpha(boolean isOpen){
        WindowManager.LayoutParams layoutParams=getActivity().getWindow().getAttributes();
        if (isOpen){
            layoutParams.alpha=0.7f;
        }else{
            layoutParams.alpha=1.0f;
        }
        getActivity().getWindow().setAttributes(layoutParams);
    }

    /**
     * 标题行
     */
    private void loadTableHeader(String tableKey) {
        // Reads cn entries named c1 to cn from section tableKey of the trade config. Each entry is
        // split on ',': part 1 is the column title and part 3, cut at ':', gives its field key.
        // Example: cn 5 gives c1 as the fixed name column and four scrolling columns.
        tradeCfg = app.getTradeCfg();
        int count = tradeCfg.getInt(tableKey, "cn", 0);
        for (int i = 0; i < count; i++) {
            String item = tradeCfg.getString(tableKey, "c" + (i + 1), "");
            String filed = StringSplitUtils.getField(item, 1, ',');
            String filedTwo = StringSplitUtils.getField(item, 3, ',');
            String key = StringSplitUtils.getField(filedTwo,1, ':');
            Logger.logInfo(TAG, "filedKey:" + key);
            // Entry c1 titles the fixed name column and adds no key; each later entry adds a
            // header cell one quarter of the screen wide and appends its key, so fieldKeys order
            // matches header order.
            if (i != 0) {
                TextView tv = new TextView(context);
                tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT));
                tv.setGravity(Gravity.CENTER);
                tv.setText(filed);
                tv.setTextColor(getResources().getColor(R.color.text_gray));
                tv.setTextSize(12);
                tv.setBackgroundColor(dividerColor);
                headerLayout.addView(tv);
                fieldKeys.add(key);
            } else {
                nameText.setText(filed);
            }
        }
    }

    /**
     * Makes this fragment the scroller's listener and adds it to the linked set, so its moves are
     * mirrored to all the others.
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        scrollViews.add(scrollView);
    }

    /**
     * 联动滚动同步
     * @param scrollView
     * @param x
     * @param y
     * @param oldX
     * @param oldY
     */
    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Every other registered scroller is moved to the source's x and y; the source is skipped
        // because it is already at that offset.
        for (LinkageHScrollView view : scrollViews) {
            if (scrollView != view) {
                view.scrollTo(x, y);
            }
        }
    }

    /**
     * Runs on the main thread; only bus events with arg1 36 and arg2 145 are copied into a Message
     * and passed to handleMessage, which treats them as quote replies only when what is 100.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent busEvent) {
        busEvent.log();

        int what = busEvent.getWhat();
        int arg1 = busEvent.getArg1();
        int arg2 = busEvent.getArg2();
        if (arg2 == 145 && arg1 == 36){
            Message msg = new Message();
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = busEvent.getData();
            msg.what = what;
            handleMessage(msg);
        }
    }

    /**
     * Rebuilds positions and the list of contracts to quote from a position reply, one entry per
     * row, then requests quotes for all of them tagged with pageId.
     */
    public void updatePositions(HqPacket moduleDatas){
        positions.clear();
        stocks.clear();
        int count= moduleDatas.getRowCount();
        for (int i=0;i<count;i++){
            moduleDatas.moveToRow(i);
            PositionInfo positionInfo=new PositionInfo();
            positionInfo.tradeMarket = moduleDatas.getInt(7);
            positionInfo.gdzh = moduleDatas.getString(5);
            positionInfo.hyName = moduleDatas.getString(22);
            positionInfo.hydm = moduleDatas.getString(20);
            positionInfo.typeName = moduleDatas.getString(27);

            positionInfo.kysl = moduleDatas.getString(31);
            positionInfo.fdyk = moduleDatas.getString(32);
            positionInfo.num = moduleDatas.getString(34);
            positionInfo.hyType = moduleDatas.getString(23);
            positionInfo.contractID = moduleDatas.getString(21);

            positionInfo.bdFlag = moduleDatas.getInt(28);
            positionInfo.bdName = moduleDatas.getString(29);
            positionInfo.bdNum = moduleDatas.getString(54);

            positionInfo.sjcc = moduleDatas.getString(34);
            positionInfo.cjsz = moduleDatas.getString(35);
            positionInfo.CBJ = moduleDatas.getString(40);
            positionInfo.bzj = moduleDatas.getString(33);
            positionInfo.xqyk = moduleDatas.getString(52);
            positionInfo.totalloss = moduleDatas.getString(37);
            positionInfo.drpcyk = moduleDatas.getString(38);
            positionInfo.ljpcyk = moduleDatas.getString(39);
            positionInfo.buyCb = moduleDatas.getString(36);

            // type is compared with LegDirect1 and LegDirect2 when matching legs, and in
            // calculateMargin a value of 1 picks the leg whose margin is used.
            positionInfo.type = moduleDatas.getInt(26);
            positionInfo.xj = moduleDatas.getString(41);
            // nowPrice starts as the same reply column as xj; a quote reply replaces it only when
            // it is empty.
            positionInfo.nowPrice = moduleDatas.getString(41);
            positionInfo.ccjj = moduleDatas.getString(48);

            // oneItemFdyk = fdyk / sjcc when both are numeric and sjcc is above 0, otherwise '0'.
            // Example: fdyk 300 and sjcc 10 give '30.0'.
            boolean slHave = !StringUtils.isEmpty(positionInfo.sjcc) && StringUtils.isNumeric(positionInfo.sjcc) && Double.parseDouble(positionInfo.sjcc) > 0;
            if (!StringUtils.isEmpty(positionInfo.fdyk) && StringUtils.isNumeric(positionInfo.fdyk) && slHave){
                positionInfo.oneItemFdyk = String.valueOf(Double.parseDouble(positionInfo.fdyk) / Double.parseDouble(positionInfo.sjcc));
            }else{
                positionInfo.oneItemFdyk = "0";
            }

            positions.add(positionInfo);

            StockInfo item = new StockInfo();
            item.zqdm = positionInfo.hydm;
            // Quote market: tradeMarket 1 becomes 18 and every other value becomes 19.
            item.market = (byte) (positionInfo.tradeMarket == 1? 18: 19);
            stocks.add(item);
        }
        // Quote replies are routed to the same tradeCallback as the trade replies.
        app.mHqNet.setHandler(tradeCallback);
        HqRequests.requestQuotes(app.mHqNet, stocks, queryFieldIds, pageId);
    }

    /**
     * Fills per-unit (dwbzj…) and total (bzj…) margin fields on selectedGroup according to
     * comboCode and the two leg positions, then starts the pending action. A failed check returns
     * early and also skips the dialog or close flow; a comboCode not listed here skips the
     * calculation but still reaches the action step.
     */
    private void calculateMargin(GroupPositionInfo selectedGroup, PositionInfo leg1Position, PositionInfo leg2Position) {
        if (selectedGroup == null){
            return;
        }
        // Both legs must be calls ('C'); the leg with type 1 becomes shortCall and the one with
        // type 0 ownerCall, and two legs of the same type leave one of them null, which returns.
        if ("CNSJC".equals(selectedGroup.comboCode)) {
            if (leg1Position == null || leg2Position == null)return;
            if (!(TextUtils.equals(leg1Position.hyType, "C") && TextUtils.equals(leg2Position.hyType, "C"))){
                return;
            }
            //type 1 的腿计算保证金，type 0 的腿为另一腿
            PositionInfo ownerCall = leg1Position;
            PositionInfo shortCall = null;
            if (leg1Position.type == 1){
                shortCall = leg1Position;
                ownerCall = null;
            }else if (leg1Position.type != 0){
                ownerCall = null;
            }

            if (leg2Position.type == 1){
                shortCall = leg2Position;
            }else if (leg2Position.type == 0){
                ownerCall = leg2Position;
            }
            if (ownerCall == null || shortCall == null)return;

            String dwbzj = "0";
            // Per-unit margin is the short leg's bzj / kysl when both are nonzero, otherwise the
            // dwbzj copied from its detail reply. Example: bzj 3000 and kysl 2 give 1500.
            if (Double.parseDouble(shortCall.kysl) != 0 && Double.parseDouble(shortCall.bzj) != 0){
                dwbzj = NumberFormatter.divide(shortCall.bzj, shortCall.kysl, 2);
            }else {
                dwbzj = shortCall.dwbzj;
            }
            // Only the sq side carries margin here: the sf fields are '0' and isShowbzjsf is
            // false, while bzjsq = group kysl * dwbzjsq, e.g. 3 * 1500 = 4500.
            selectedGroup.dwbzjsf = "0";
            selectedGroup.bzjsf = "0";

            selectedGroup.dwbzjsq = dwbzj;
            selectedGroup.bzjsq =NumberFormatter.multiply(String.valueOf(selectedGroup.kysl), selectedGroup.dwbzjsq,2);
            selectedGroup.legCount = 2;
            selectedGroup.isShowbzjsf = false;
        }else if ("CXSJC".equals(selectedGroup.comboCode)){
            if (leg1Position == null || leg2Position == null)return;
            if (!(TextUtils.equals(leg1Position.hyType, "C") && TextUtils.equals(leg2Position.hyType, "C"))){
                return;
            }
            PositionInfo ownerCall = leg1Position;
            PositionInfo shortCall = null;
            if (leg1Position.type == 1){
                shortCall = leg1Position;
                ownerCall = null;
            }else if (leg1Position.type != 0){
                ownerCall = null;
            }

            if (leg2Position.type == 1){
                shortCall = leg2Position;
            }else if (leg2Position.type == 0){
                ownerCall = leg2Position;
            }
            if (ownerCall == null || shortCall == null)return;

            //行权价差 *交易单位
            String dwbzjsf1 = NumberFormatter.multiply(NumberFormatter.subtract(ownerCall.xqj, shortCall.xqj),  String.valueOf(shortCall.unit),2);
            String dwbzjsqTemp = "0";
            if (Double.parseDouble(shortCall.kysl) != 0 && Double.parseDouble(shortCall.bzj) != 0){
                dwbzjsqTemp =  NumberFormatter.divide(shortCall.bzj, shortCall.kysl,2);
            }else {
                dwbzjsqTemp =  shortCall.dwbzj;
            }

            selectedGroup.dwbzjsf =  NumberFormatter.multiply(NumberFormatter.subtract(ownerCall.xqj, shortCall.xqj),
                    String.valueOf(shortCall.unit),2);
            selectedGroup.bzjsf =NumberFormatter.multiply(selectedGroup.dwbzjsf, selectedGroup.kysl,2);

            selectedGroup.dwbzjsq = NumberFormatter.subtract(dwbzjsqTemp, dwbzjsf1);
            selectedGroup.bzjsq = NumberFormatter.multiply(selectedGroup.dwbzjsq, String.valueOf(selectedGroup.kysl),2);
            selectedGroup.legCount = 2;
            selectedGroup.isShowbzjsf = true;
        }else if ("PNSJC".equals(selectedGroup.comboCode)){
            if (leg1Position == null || leg2Position == null)return;

            if (!(TextUtils.equals(leg1Position.hyType, "P") && TextUtils.equals(leg2Position.hyType, "P"))){
                return;
            }

            PositionInfo ownerPut = leg1Position;
            PositionInfo shortPut = null;
            if (leg1Position.type == 1){
                shortPut = leg1Position;
                ownerPut = null;
            }else if (leg1Position.type != 0){
                ownerPut = null;
            }

            if (leg2Position.type == 1){
                shortPut = leg2Position;
            }else if (leg2Position.type == 0){
                ownerPut = leg2Position;
            }
            if (ownerPut == null || shortPut == null)return;

            //行权价差 *交易单位
            String dwbzjsf1 =NumberFormatter.multiply(NumberFormatter.subtract(shortPut.xqj,ownerPut.xqj),""+shortPut.unit,2);
            String dwbzjsqTemp = "0";
            if (Double.parseDouble(shortPut.kysl) != 0 && Double.parseDouble(shortPut.bzj) != 0){
                dwbzjsqTemp =NumberFormatter.divide(shortPut.bzj, shortPut.kysl, 2);
            }else {
                dwbzjsqTemp = shortPut.dwbzj;
            }

            selectedGroup.dwbzjsf =NumberFormatter.multiply(NumberFormatter.subtract(shortPut.xqj,ownerPut.xqj),""+shortPut.unit,2);
            selectedGroup.bzjsf = NumberFormatter.multiply(selectedGroup.dwbzjsf, selectedGroup.kysl, 2);

            selectedGroup.dwbzjsq = NumberFormatter.subtract(dwbzjsqTemp, dwbzjsf1);
            selectedGroup.bzjsq = NumberFormatter.multiply(selectedGroup.dwbzjsq, String.valueOf(selectedGroup.kysl),2);
            selectedGroup.legCount = 2;
            selectedGroup.isShowbzjsf = true;
        }else if ("PXSJC".equals(selectedGroup.comboCode)){
            if (leg1Position == null || leg2Position == null)return;
            if (!(TextUtils.equals(leg1Position.hyType, "P") && TextUtils.equals(leg2Position.hyType, "P"))){
                return;
            }

            // Only the short put is needed: leg 1 if its type is 1, otherwise leg 2 if its type is
            // 1; its margin then goes to the sq side with the sf fields at zero, as in CNSJC.
            PositionInfo shortPut = null;
            if (leg1Position.type == 1){
                shortPut = leg1Position;
            }else if (leg2Position.type == 1){
                shortPut = leg2Position;
            }
            if (shortPut == null)return;

            String dwbzjsL =   "0";
            if (Double.parseDouble(shortPut.kysl) != 0 && Double.parseDouble(shortPut.bzj) != 0){
                dwbzjsL =   NumberFormatter.divide(shortPut.bzj, shortPut.kysl, 2);
            }else {
                dwbzjsL =    shortPut.dwbzj;
            }

            selectedGroup.dwbzjsf = "0";
            selectedGroup.bzjsf = "0";

            selectedGroup.dwbzjsq = dwbzjsL;
            selectedGroup.bzjsq =NumberFormatter.multiply( String.valueOf(selectedGroup.kysl), selectedGroup.dwbzjsq, 2);

            selectedGroup.legCount = 2;
            selectedGroup.isShowbzjsf = false;
        }else if ("KS".equals(selectedGroup.comboCode)){
            if (leg1Position == null || leg2Position == null)return;
            // Both legs must have type 1; the 'C' leg goes to shortCall and the 'P' leg to
            // ownerPut, and the branch returns unless both are found.
            if (!(leg1Position.type == 1 && leg2Position.type == 1)){
                return;
            }
            PositionInfo ownerPut = null;
            PositionInfo shortCall = null;

            if (TextUtils.equals(leg1Position.hyType, "C")){
                shortCall = leg1Position;
            }else if (TextUtils.equals(leg1Position.hyType, "P")){
                ownerPut = leg1Position;
            }

            if (TextUtils.equals(leg2Position.hyType, "C")){
                shortCall = leg2Position;
            }else if (TextUtils.equals(leg2Position.hyType, "P")){
                ownerPut = leg2Position;
            }
            if (shortCall == null ||  ownerPut == null)return;

            // dbzj1 and dbzj2 are each leg's per-unit margin: bzj / kysl when both exceed 0,
            // otherwise that leg's dwbzj.
            double bzj1 = Double.parseDouble(leg1Position.bzj);
            double kysl1 = Double.parseDouble(leg1Position.kysl);
            double dbzj1 = 0;
            if (kysl1 > 0 && bzj1 > 0){
                dbzj1 = (bzj1 / kysl1);
            }else{
                dbzj1 = Double.valueOf(leg1Position.dwbzj);
            }

            double bzj2 = Double.parseDouble(leg2Position.bzj);
            double kysl2 = Double.parseDouble(leg2Position.kysl);
            double dbzj2 = 0;
            if (kysl2 > 0 && bzj2 > 0){
                dbzj2 = (bzj2 / kysl2);
            }else{
                dbzj2 = Double.valueOf(leg2Position.dwbzj);
            }

            // shortZrjsj is taken from the leg with the smaller per-unit margin, leg 2 when dbzj1
            // > dbzj2 and leg 1 otherwise, or from NumberFormatter.selectPrice of both when they
            // are equal.
            double shortZrjsj = 0;
            if (dbzj1 == dbzj2){
                shortZrjsj = Double.parseDouble(NumberFormatter.selectPrice(leg1Position.zrjsjPrice, leg2Position.zrjsjPrice));
            }else if(dbzj1 > dbzj2){
                shortZrjsj = Double.parseDouble(leg2Position.zrjsjPrice);
            }else {
                shortZrjsj = Double.parseDouble(leg1Position.zrjsjPrice);
            }
            // dwbzjsf = max(dbzj1, dbzj2) + leg1.unit * shortZrjsj and dwbzjsq = dbzj1 + dbzj2 -
            // dwbzjsf, so before rounding the two sum to dbzj1 + dbzj2. Example: 5000 and 4000
            // with unit 10000 and a leg 2 zrjsjPrice of 0.1 give 6000 and 3000.
            String dwbzj1 = String.valueOf(Math.max(dbzj1, dbzj2));
            dwbzj1 = NumberFormatter.add(dwbzj1, String.valueOf(leg1Position.unit * shortZrjsj), 2);

            String dwbzj2 = NumberFormatter.add(String.valueOf(dbzj1 + dbzj2 - (Math.max(dbzj1, dbzj2) + leg1Position.unit * shortZrjsj)), "0", 2);
            selectedGroup.dwbzjsf = dwbzj1;
            selectedGroup.bzjsf =NumberFormatter.multiply(selectedGroup.dwbzjsf, selectedGroup.kysl,2);

            selectedGroup.dwbzjsq = dwbzj2;
            selectedGroup.bzjsq = NumberFormatter.multiply(selectedGroup.dwbzjsq, String.valueOf(selectedGroup.kysl),2);

            selectedGroup.legCount = 2;
            selectedGroup.isShowbzjsf = true;
        }else if ("KKS".equals(selectedGroup.comboCode)){
            // Repeats the KS branch step for step, with the same checks and formulas.
            if (leg1Position == null || leg2Position == null)return;
            if (!(leg1Position.type == 1 && leg2Position.type == 1)){
                return;
            }
            PositionInfo ownerPut = null;
            PositionInfo shortCall = null;

            if (TextUtils.equals(leg1Position.hyType, "C")){
                shortCall = leg1Position;
            }else if (TextUtils.equals(leg1Position.hyType, "P")){
                ownerPut = leg1Position;
            }

            if (TextUtils.equals(leg2Position.hyType, "C")){
                shortCall = leg2Position;
            }else if (TextUtils.equals(leg2Position.hyType, "P")){
                ownerPut = leg2Position;
            }
            if (shortCall == null ||  ownerPut == null)return;

            double bzj1 = Double.parseDouble(leg1Position.bzj);
            double kysl1 = Double.parseDouble(leg1Position.kysl);
            double dbzj1 = 0;
            if (kysl1 > 0 && bzj1 > 0){
                dbzj1 = (bzj1 / kysl1);
            }else{
                dbzj1 = Double.valueOf(leg1Position.dwbzj);
            }

            double bzj2 = Double.parseDouble(leg2Position.bzj);
            double kysl2 = Double.parseDouble(leg2Position.kysl);
            double dbzj2 = 0;
            if (kysl2 > 0 && bzj2 > 0){
                dbzj2 = (bzj2 / kysl2);
            }else{
                dbzj2 = Double.valueOf(leg2Position.dwbzj);
            }

            double shortZrjsj = 0;
            if (dbzj1 == dbzj2){
                shortZrjsj = Double.parseDouble(NumberFormatter.selectPrice(leg1Position.zrjsjPrice, leg2Position.zrjsjPrice));
            }else if(dbzj1 > dbzj2){
                shortZrjsj = Double.parseDouble(leg2Position.zrjsjPrice);
            }else {
                shortZrjsj = Double.parseDouble(leg1Position.zrjsjPrice);
            }
            String dwbzj1 = String.valueOf(Math.max(dbzj1, dbzj2));
            dwbzj1 = NumberFormatter.add(dwbzj1, String.valueOf(leg1Position.unit * shortZrjsj), 2);

            String dwbzj2 = NumberFormatter.add(String.valueOf(dbzj1 + dbzj2 - (Math.max(dbzj1, dbzj2) + leg1Position.unit * shortZrjsj)), "0", 2);
            selectedGroup.dwbzjsf = dwbzj1;
            selectedGroup.bzjsf =NumberFormatter.multiply(selectedGroup.dwbzjsf, selectedGroup.kysl,2);

            selectedGroup.dwbzjsq = dwbzj2;
            selectedGroup.bzjsq = NumberFormatter.multiply(selectedGroup.dwbzjsq, String.valueOf(selectedGroup.kysl),2);

            selectedGroup.legCount = 2;
            selectedGroup.isShowbzjsf = true;
        }else if ("ZBD".equals(selectedGroup.comboCode)){
            if (leg1Position == null)return;
            if (leg1Position.bdFlag != 0)return;
            if (!(leg1Position.type == 1 && TextUtils.equals(leg1Position.hyType, "C"))){
                return;
            }

            String dwbzj = "0";
            if (Double.parseDouble(leg1Position.kysl) != 0 && Double.parseDouble(leg1Position.bzj) != 0){
                dwbzj =NumberFormatter.divide(leg1Position.bzj, leg1Position.kysl, 2);
            }else {
                dwbzj = leg1Position.dwbzj;
            }
            selectedGroup.dwbzjsf = "0";
            selectedGroup.bzjsf = "0";

            selectedGroup.dwbzjsq = dwbzj;
            selectedGroup.bzjsq =NumberFormatter.multiply( selectedGroup.dwbzjsq, String.valueOf(selectedGroup.kysl), 2);

            selectedGroup.legCount = 1;
            selectedGroup.isShowbzjsf = false;
        }else if ("ZXJ".equals(selectedGroup.comboCode)){
            if (leg1Position == null)return;

            if (leg1Position.bdFlag != 1)return;
            if (!(leg1Position.type == 1 && TextUtils.equals(leg1Position.hyType, "C"))){
                return;
            }

            if (Double.parseDouble(leg1Position.bzj) > 0 && Double.parseDouble(leg1Position.kysl) > 0){
                selectedGroup.dwbzjsf = NumberFormatter.divide(leg1Position.bzj, leg1Position.kysl, 2);
            }else {
                selectedGroup.dwbzjsf = leg1Position.dwbzj;
            }

            selectedGroup.bzjsf = NumberFormatter.multiply( selectedGroup.dwbzjsf, selectedGroup.kysl, 2);

            selectedGroup.dwbzjsq = "0";
            selectedGroup.bzjsq = "0";

            selectedGroup.legCount = 1;
            selectedGroup.isShowbzjsf = true;
        }
        // actionType 0 opens the split dialog only when group kysl is numeric and at least 1, so
        // '0' shows the no-quantity hint; 1 goes to openClosePosition; -1 does nothing, so replies
        // without a button action only update fields.
        if (actionType == 0){
            //拆分
            if (selectedGroup != null){
                if (!StringUtils.isNumeric(selectedGroup.kysl) || Double.parseDouble(selectedGroup.kysl) < 1){
                    showHintDialog("提示","无可拆分数量");
                }else{
                    showSeparateDialog(selectedGroup);
                }
            }
        }else if(actionType == 1){
            //单平
            openClosePosition();
        }
    }

    /**
     * The dialog hands a group back to submitSplitOrder, whose kysl is then sent as the split
     * quantity wtNum.
     */
    public void showSeparateDialog(GroupPositionInfo groupPositionInfo){
        SeparateDialog addDialog = SeparateDialog.newInstance(groupPositionInfo);
        addDialog.setOnSeparateListener(new SeparateDialog.OnSeparateListener() {
            @Override
            public void onSeparate(GroupPositionInfo groupPositionInfo) {
                //拆分组合持仓
                submitSplitOrder(groupPositionInfo);
            }
        });
        addDialog.show(getFragmentManager(),"SeparateDialog");
    }

}
