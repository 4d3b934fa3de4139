/*
 * Shows a T-shaped option quote board: a middle column between a left and a right panel, each a
 * vertical list inside a horizontal scroller whose column headers come from the saved field list.
 * When the fragment becomes visible, loadMonthData requests the quote list for the menu and expiry
 * date chosen by resolveSelectedMenu, and starts a one-minute timer that re-requests the menu so
 * the date list stays current. Replies and pushes arrive as Messages in handleMessage, which
 * replaces stockInfos and rebuilds the three adapters through loadStockData; with position
 * colouring on and a trade login, a position query follows and updatePositions tints the held
 * rows. The three lists scroll vertically in step through onScroll, and onPause stops the timer
 * and re-sends the list request with push turned off.
 */
package app.quote.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;

import app.stockdata.StockHolder;
import app.stockdata.StockRecord;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.StockRowAdapter;
import com.sellalia.common.adapter.TxbjAdapter;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.CustomListView;
import com.sellalia.common.view.LoadingHelper;
import com.sellalia.common.view.TxbjHsclView;
import com.sellalia.common.view.DatePickerDialog;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FieldNameUtils;
import com.sellalia.utils.Logger;
import com.sellalia.utils.NumberUtils;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockPanelUtils;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listens for clicks only on the month label, and for scroll events on all three lists.
 */
public class TxbjFragment2 extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = TxbjFragment2.class.getSimpleName();

    /**
     * Holds the left header cells, added by initData in reverse field order so that the left
     * header row mirrors the right one.
     */
    private LinearLayout titleLeftLayout;

    private LinearLayout titleRightLayout;

    // 日期
    private TextView monthText;
    // 标签
    private TextView riseTab, fallTab;
    /**
     * Row n of each of the three lists belongs to the same board row, which is why onScroll copies
     * one list's position to the other two.
     */
    private CustomListView leftListView;
    private CustomListView midListView;
    private CustomListView rightListView;
    // 滚动同步的基准列表
    private CustomListView anchorListView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TxbjHsclView titleLeftView;
    private TxbjHsclView leftView;
    private TxbjHsclView titleRightView;
    private TxbjHsclView rightView;

    //同步水平滚动所有的view
    protected List<TxbjHsclView> leftScrollViews = new ArrayList<>();
    /**
     * Each list holds a header scroller followed by its body scroller, added in initViews.
     * showRiseView and showFallView walk both lists with one index, so the lists must stay the
     * same length.
     */
    protected List<TxbjHsclView> rightScrollViews = new ArrayList<>();

    // 首次加载数据
    private boolean firstLoad = true;

    /**
     * Index into selectedMenu.dateList. The month picker changes it, and handleMessage remaps it
     * when the date list is replaced.
     */
    private int selectedDateIndex = 0;// 当前日期选择的是哪个位置
    /**
     * Field ids for the columns, read once in initData. Its size is columnCount, and it is passed
     * to both side adapters and with every quote request.
     */
    private List<Integer> menuTypes;
    /**
     * Menu entry picked by resolveSelectedMenu. While it is null, loadMonthData and
     * requestStockList send nothing.
     */
    private TypeTmenu selectedMenu;

    /**
     * Latest quote list, replaced as a whole on each reply or push. strategyClick and
     * strategyPairClick index it as two entries per middle row.
     */
    public CopyOnWriteArrayList<StockInfo> stockInfos = new CopyOnWriteArrayList<>();

    private TxbjAdapter leftAdapter;
    private TxbjAdapter rightAdapter;
    private StockRowAdapter midAdapter;
    /**
     * Replaced on each startRefreshTimer call. It is cancelled before a replacement is created and
     * in onPause.
     */
    private Timer refreshTimer;// 1分钟定时刷新

    // 列宽，就是一行股票中某个类型展示的单元格的宽度
    private int columnWidth;
    // 列数
    private int columnCount;
    // 滑动距离
    private int scrollOffset = 0;

    /**
     * Row cells for the left adapter, filled by StockPanelUtils.buildTxbjData in loadStockData;
     * rightRowItems plays the same role for the right adapter.
     */
    private List<SparseArray<StockItemData>> leftRowItems = new ArrayList<>();
    /**
     * Keyed by contract code in stockInfos order. The values are placeholders that updatePositions
     * colours and then copies, in the same order, into leftHoldList for the middle adapter.
     */
    private LinkedHashMap<String, StockItemData> leftHoldMap = new LinkedHashMap<>();
    private List<StockItemData> leftHoldList = new ArrayList<>();

    private List<SparseArray<StockItemData>> rightRowItems = new ArrayList<>();
    private LinkedHashMap<String, StockItemData> rightHoldMap = new LinkedHashMap<>();
    private List<StockItemData> rightHoldList = new ArrayList<>();

    private List<StockItemData> midItems = new ArrayList<>();

    //判断是不是月份变更了
    private boolean monthChanged = false;
    // 是否已暂停
    private boolean paused = false;

    /**
     * Stays -1 when the intent lacks the extra or there is no intent. In that case the tab bar
     * stays, neither panel is switched, and the middle adapter gets no row listener.
     */
    private int visibleIndex = -1;// 外部传递的 tab "visible_index" 的值

    /**
     * strategyClick and strategyPairClick forward to these listeners only when they are non-null.
     */
    private OnStockClickListener stockClickListener = null;
    private OnPairClickListener pairClickListener = null;
    /**
     * True when the last list came from a push (what 101) rather than from a request reply.
     * loadStockData passes it to midAdapter.setMode.
     */
    private boolean fromPush = false;
    /**
     * Per-side contract lists filled by buildTxbjData. The item click handlers index them by list
     * position.
     */
    public List<StockInfo> leftStockInfos = new ArrayList<>();
    public List<StockInfo> rightStockInfos = new ArrayList<>();
    /**
     * Stays -1 until the first loadStockData. After that it holds the value buildTxbjData returns,
     * which is passed to both side adapters.
     */
    public int holdCount = -1;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj_new;
    }

    /**
     * Needs initViews to have run first, because it uses the tabs, scroll view lists and list
     * views assigned there. Any visible_index of 0 or more hides the tab bar, and the listed
     * values choose the rise or the fall panel; 6, 7, 12, 13 and other values switch neither
     * panel. It then sizes the columns, builds both header rows, attaches the adapters and click
     * handlers, and wires the horizontal sync.
     */
    @Override
    public void initData() {
        DatePickerDialog.setEnabled(true);
        if (getActivity().getIntent() != null) {
            visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);
            if (visibleIndex >= 0) {// 指定了 tab 时隐藏 tab 栏
                rootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
            }

            // 设置跳转进来指定显示 第一个 tab 页
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                case 9:
                case 10: {
                    showRiseView();
                    break;
                }
                case 1:
                case 2:
                case 5:
                case 11:
                case 8: {
                    showFallView();
                    break;
                }
            }
        }

        // 标题（列名）字段
        menuTypes = AppSession.spUtils.getTFields();
        // columnCount must be set before computeColumnWidth, which derives scrollOffset from it.
        columnCount = menuTypes.size();

        // 需要获取到日期进行T型报价 接口请求
        resolveSelectedMenu();
        // 获取列宽
        computeColumnWidth();

        //反向 生成标题
        for (int i = columnCount - 1; i >= 0; i--) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, -1));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FieldNameUtils.getFieldName(menuTypes.get(i)));
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setBackgroundColor(Color.parseColor("#DE3031"));
            // For fields A, B, C the left header reads C, B, A and the right header reads A, B, C.
            // Every cell has the same columnWidth that the adapters receive.
            titleLeftLayout.addView(textView);
        }

        for (Integer fieldId : menuTypes) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, -1));
            textView.setGravity(Gravity.CENTER);
            textView.setText(FieldNameUtils.getFieldName(fieldId));
            textView.setTextColor(Color.parseColor("#FFFFFF"));
            textView.setBackgroundColor(Color.parseColor("#54A538"));
            titleRightLayout.addView(textView);
        }

        setupAdapters();
        leftListView.setAdapter(leftAdapter);
        midListView.setAdapter(midAdapter);
        rightListView.setAdapter(rightAdapter);

        leftListView.setOnItemClickListener(leftItemClick);
        rightListView.setOnItemClickListener(rightItemClick);

        leftListView.setOnItemLongClickListener(leftItemLongClick);
        rightListView.setOnItemLongClickListener(rightItemLongClick);

        // Must come after computeColumnWidth, because every scroller receives the scrollOffset
        // computed there.
        syncScrollViews();
    }

    /**
     * 读取保存的合约信息
     */
    public ZxStockInfo loadSelectedStockInfo() {
        // Returns an empty ZxStockInfo when nothing is stored under "hyinfo". onStockAction writes
        // that key whenever it acts on a contract.
        String json = AppSession.spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(json)) {
            return new ZxStockInfo();
        } else {
            return new Gson().fromJson(json, ZxStockInfo.class);
        }
    }

    /**
     * Registers this fragment as the scroll listener of all three lists. It also fills the two
     * scroll view lists in header, body order, which the show methods rely on.
     */
    @Override
    public void initViews() {
        ScrollView scrollView = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

        TextView deadDayText = rootView.findViewById(R.id.tv_deadday);

        monthText = rootView.findViewById(R.id.tv_month);
        contentLayout = rootView.findViewById(R.id.ll_content);
        progressBar = rootView.findViewById(R.id.progressBar);

        titleLeftView = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_left);
        leftView = (TxbjHsclView) rootView.findViewById(R.id.hscl_left);
        leftScrollViews.add(titleLeftView);
        leftScrollViews.add(leftView);

        titleRightView = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_right);
        rightView = (TxbjHsclView) rootView.findViewById(R.id.hscl_right);
        //同步水平滚动所有的view
        rightScrollViews.add(titleRightView);
        rightScrollViews.add(rightView);


        leftListView = rootView.findViewById(R.id.lv_left);
        midListView = rootView.findViewById(R.id.lv_mid);
        rightListView = rootView.findViewById(R.id.lv_right);
        // 列表滚动监听
        leftListView.setOnScrollListener(this);
        midListView.setOnScrollListener(this);
        rightListView.setOnScrollListener(this);

        titleLeftLayout = rootView.findViewById(R.id.ll_title_left);
        titleRightLayout = rootView.findViewById(R.id.ll_title_right);

        LinearLayout zxjLayout = (LinearLayout) rootView.findViewById(R.id.ll_zxj);

        RelativeLayout midGroupLayout = (RelativeLayout) rootView.findViewById(R.id.ll_mid_group);

        monthText.setOnClickListener(this);

        riseTab = rootView.findViewById(R.id.tv_rgu);
        fallTab = rootView.findViewById(R.id.tv_rgou);
    }

    /**
     * Only the month label is handled. The picker opens only when the selected menu has dates.
     * Choosing a date clears the middle selection and sets firstLoad, so the next reply scrolls
     * the left header and hides the progress bar again. It also re-requests the list for the new
     * date.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 选择日期弹出框
            case R.id.tv_month: {
                if (selectedMenu != null && selectedMenu.dateList != null && selectedMenu.dateList.size() != 0) {
                    // Closes any picker that is still open before a new one is created.
                    DatePickerDialog.dismissCurrent();
                    final DatePickerDialog datePickerDialog = DatePickerDialog.create(getContext(), selectedMenu, "请选择月份");
                    // The label shows the selected month and, in brackets, the days between that
                    // expiry date and today as DateUtils counts them.
                    datePickerDialog.setCurrentText(DateUtils.formatMonth(selectedMenu.dateList.get(selectedDateIndex)) + "(" + DateUtils.getDaysBetween(String.valueOf(selectedMenu.dateList.get(selectedDateIndex)), DateUtils.getToday()) + "天)");
                    datePickerDialog.setOnSelectListener(position -> {
                        if (midAdapter != null) {
                            midAdapter.clearSelection();
                        }
                        selectedDateIndex = position;
                        monthText.setText(DateUtils.formatMonth(selectedMenu.dateList.get(selectedDateIndex)));
                        monthChanged = true;
                        firstLoad = true;
                        progressBar.setVisibility(View.VISIBLE);
                        requestStockList(true);
                        LoadingHelper.setShowLoading(true);
                    });
                    // The window is dimmed to 0.7 alpha while the picker is up and restored to
                    // full alpha on dismiss.
                    datePickerDialog.setOnDismissListener(() -> setWindowAlpha(false));
                    setWindowAlpha(true);
                    datePickerDialog.show(fallTab);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    /**
     * Copies the bus event into a Message and forwards it only for type 0 with function code 145
     * and sub-function 27; every other event is dropped. The forward is a direct handleMessage
     * call on the main thread, not a queued send.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent busEvent) {
        int eventType = busEvent.getType();
        int what = busEvent.getWhat();
        int arg1 = busEvent.getArg1();
        Object data = busEvent.getData();
        Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = busEvent.getArg2();
        message.obj = data;
        message.what = what;
        switch (eventType) {
            case 0:
                switch (busEvent.getArg2()) { // FuncCode
                    case 145:
                        switch (busEvent.getArg1()) { // subFunc
                            case 27:// 行情推送
                                messageHandler.handleMessage(message);
                                break;
                        }
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns without a trade connection. Otherwise it points the trade connection's replies at
     * messageHandler and queries positions with the account and password held in AppSession.
     * handleMessage passes an HqPacket under arg1 218 to updatePositions.
     */
    public void requestPositions() {
        if (AppSession.mTradeqqNet == null) return;
        Logger.logInfo(TAG, "[146,218] 个股持仓查询");

        AppSession.mTradeqqNet.setHandler(messageHandler);
        TradePosition tradePosition = new TradePosition();

        tradePosition.zjzh = AppSession.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = AppSession.qqAccountInfo.mBasicInfo.PassWord;
        AppSession.mTradeqqNet.queryPosition(tradePosition);
    }

    /**
     * 同步滚动view
     */
    public void syncScrollViews() {
        //同时将水平滚动view的子view和HorizontalScrollViewAdapter关联,关键步骤
        titleLeftView.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, true);
        leftView.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, true);

        // Every view gets both lists and the same scrollOffset. The last argument is true for the
        // left header and body and false for the right pair.
        titleRightView.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, false);
        rightView.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, false);
    }

    /**
     * 开启定时器
     */
    private void startRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        // The first run comes after 1 s, then every 60 s, on the Timer thread rather than the main
        // thread. Each call cancels the previous Timer and creates a new one; onPause cancels the current one.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Refreshes only the menu. Its reply may replace the date list and, if the
                // selected date is gone, re-request quotes (see handleMessage case 26).
                requestMenuData();
            }
        }, 1000, 1000 * 60);
    }

    /**
     * 计算列宽
     */
    private void computeColumnWidth() {
        // Subtracts 100dp from the screen width and splits the rest into 8 columns in landscape or
        // 4 in portrait. scrollOffset spans columnCount - 4 or columnCount - 2 columns, and is
        // negative when there are fewer fields than that. Example: a 1080 px screen where 100dp is
        // 300 px gives 780 / 4 = 195 px in portrait; with 6 fields the offset is (6 - 2) * 195 =
        // 780 px. In any other orientation both values stay as they were, which is 0 at start.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横向
            columnWidth = ((screenWidth - (int) DensityUtils.dip2px(context, 100f)) / 8);
            scrollOffset = (columnCount - 4) * columnWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖向
            columnWidth = ((screenWidth - (int) DensityUtils.dip2px(context, 100f)) / 4);
            scrollOffset = (columnCount - 2) * columnWidth;
        }
    }

    /**
     * 选中一种品种
     */
    private void resolveSelectedMenu() {
        // Looks for the menu of the contract saved under "hyinfo", in this order. First it tries
        // the menu code that the data manager maps from the contract's market and code. For
        // markets 18 and 19 it then tries a menu of market 1 or 2 whose name the saved name
        // contains, and then a menu whose name contains the saved name up to 购 or 沽. For markets 1
        // and 2 it tries a menu whose code equals the saved code. Each loop keeps its last match;
        // any other market, or no match, leaves selectedMenu null.
        selectedMenu = null;
        ZxStockInfo zxStockInfo = loadSelectedStockInfo();
        if (zxStockInfo != null) {
            String stockNameKey = AppSession.getDataManager().getTMenuCode(zxStockInfo.market,
                    zxStockInfo.zqdm);

            if (StringUtils.isEmpty(stockNameKey)) {

            } else {
                if (AppSession.mTMenu != null
                        && AppSession.mTMenu.menuList != null
                        && AppSession.mTMenu.menuList.size() > 0) {
                    for (TypeTmenu menu : AppSession.mTMenu.menuList) {
                        if (StringUtils.isEmpty(menu.code)) {

                        } else {
                            if (stockNameKey.equals(menu.code)) {
                                selectedMenu = menu;
                            }
                        }
                    }
                }

            }

            // A match on the mapped code wins outright, so the name and code searches below run
            // only without one.
            if (selectedMenu != null) return;

            byte market = zxStockInfo.market;

            if (market == 18
                    || market == 19) {
                int resMarket = -1;
                if (zxStockInfo != null) {

                    byte marketHyType = zxStockInfo.market;

                    if (marketHyType == 18
                            || marketHyType == 19) {
                        if (marketHyType == 18) {
                            resMarket = 1;
                        } else if (marketHyType == 19) {
                            resMarket = 2;
                        }
                    }
                }

                if (resMarket == -1) {
                    return;
                }

                if (AppSession.mTMenu != null
                        && AppSession.mTMenu.menuList != null
                        && AppSession.mTMenu.menuList.size() > 0) {
                    for (TypeTmenu menu : AppSession.mTMenu.menuList) {
                        if (menu.market == resMarket && !StringUtils.isEmpty(menu.name) && !StringUtils.isEmpty(zxStockInfo.name) &&
                                zxStockInfo.name.trim().contains(menu.name.trim())) {
                            selectedMenu = menu;
                        }
                    }
                }
                if (selectedMenu == null && zxStockInfo != null && !StringUtils.isEmpty(zxStockInfo.name)
                        && AppSession.mTMenu != null && AppSession.mTMenu.menuList != null) {
                    // For a saved name "ABC购…" the prefix is "ABC". A name containing neither
                    // character leaves the prefix empty, and then no menu matches.
                    String finalStockName = "";
                    if (zxStockInfo.name.contains("购")) {
                        finalStockName = zxStockInfo.name.substring(0, zxStockInfo.name.indexOf("购"));
                    } else if (zxStockInfo.name.contains("沽")) {
                        finalStockName = zxStockInfo.name.substring(0, zxStockInfo.name.indexOf("沽"));
                    }
                    for (TypeTmenu menu : AppSession.mTMenu.menuList) {
                        if (menu.market == resMarket && !StringUtils.isEmpty(menu.name) && !StringUtils.isEmpty(finalStockName) &&
                                menu.name.trim().contains(finalStockName.trim())) {
                            selectedMenu = menu;
                        }
                    }
                }

            } else if (market == 1 || market == 2) {

                if (AppSession.mTMenu != null
                        && AppSession.mTMenu.menuList != null
                        && AppSession.mTMenu.menuList.size() > 0) {
                    for (TypeTmenu entity : AppSession.mTMenu.menuList) {
                        if (entity != null &&
                                entity.market == zxStockInfo.market &&
                                !StringUtils.isEmpty(entity.code) &&
                                !StringUtils.isEmpty(zxStockInfo.zqdm) &&
                                zxStockInfo.zqdm.trim().equals(entity.code.trim())) {
                            selectedMenu = entity;
                        }
                    }
                }

            }
        }
    }

    /**
     * 设置 adapter
     */
    private void setupAdapters() {

        // Both side adapters get the same fields and width; the boolean is true only for the left
        // adapter. visibleIndex 0 to 5 attaches the single-row listener to the middle adapter, 6
        // to 13 attaches the pair listener, and any other value attaches neither.
        leftAdapter = new TxbjAdapter(context, menuTypes, columnWidth, true);
        rightAdapter = new TxbjAdapter(context, menuTypes, columnWidth, false);
        midAdapter = new StockRowAdapter(context);

        switch (visibleIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: {

                midAdapter.setOnRowSelectListener(strategyClick);

                break;
            }
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: {

                midAdapter.setOnRowPairSelectListener(strategyPairClick);

                break;
            }
        }
    }

    /**
     * 请求T型菜单数据
     */
    private void requestMenuData() {
        // Runs on the timer thread. It flags the session for this board, routes replies to
        // messageHandler, and requests the menu for the market read from the ini entry
        // "market"/"bd" (0 if absent). A TMenu reply is handled in handleMessage under arg1 26.
        Logger.logInfo(TAG, "开始请求T型菜单数据");
        QlMobileApp AppSession = this.AppSession;
        AppSession.isForTxbj = true;
        if (messageHandler == null || AppSession == null ||
                AppSession.mHqNet == null) {
            return;
        }


        AppSession.mHqNet.setHandler(messageHandler);
        HqRequests.requestTMenu(AppSession.mHqNet, AppSession.getMIniFile().readInt("market", "bd", 0), 0);
    }

    /**
     * 显示涨视图
     */
    private void showRiseView() {
        // Shows the rise tab and the right panel, hides the left panel, and scrolls the right
        // header and body back to x = 0.
        riseTab.setVisibility(View.VISIBLE);
        fallTab.setVisibility(View.GONE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).setVisibility(View.GONE);
            rightScrollViews.get(i).smoothScrollTo(0, 0);
        }
    }

    /**
     * 显示跌视图
     */
    private void showFallView() {
        // Mirrors showRiseView for the left panel, except that the left header and body are
        // scrolled to scrollOffset instead of 0.
        riseTab.setVisibility(View.GONE);
        fallTab.setVisibility(View.VISIBLE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.GONE);
            leftScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).smoothScrollTo(scrollOffset, 0);
        }
    }

    /**
     * 加载月份数据
     */
    private void loadMonthData() {
        // Sends nothing without a selected menu. Otherwise it requests the list with push on,
        // shows the selected month and restarts the timer; it runs again each time the fragment
        // becomes visible.
        if (selectedMenu != null) {
            requestStockList(true);
            monthText.setText(DateUtils.formatMonth(selectedMenu.dateList.get(selectedDateIndex)));
            startRefreshTimer();
        }
    }

    /**
     * True dims the whole activity window to 0.7 alpha and false restores it to 1. It is used
     * around the month picker.
     */
    private void setWindowAlpha(boolean isBackgroundGray) {
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        if (isBackgroundGray) {
            params.alpha = 0.7f;
        } else {
            params.alpha = 1f;
        }
        getActivity().getWindow().setAttributes(params);
    }

    /**
     * 加载T型报价数据
     */
    public void loadStockData() {

        // Splits stockInfos into left, right and middle row data and per-side contract lists, then
        // hands them to the three adapters. The hold maps are cleared on every load. They are
        // refilled only when position colouring is on and the user is trade-logged-in: entries of
        // stockType 0 go left and all others right, and a position query follows. An exception is
        // logged and leaves the adapters with whatever they had already received.
        try {
            holdCount = StockPanelUtils.buildTxbjData(this.getActivity(), stockInfos, leftRowItems, rightRowItems, midItems, menuTypes, leftStockInfos, rightStockInfos);
            leftAdapter.setData(leftRowItems, holdCount);
            rightAdapter.setData(rightRowItems, holdCount);
            midAdapter.setMidData(midItems);
            midAdapter.setMode(visibleIndex, fromPush);

            leftHoldMap.clear();
            rightHoldMap.clear();
            if (AppSession.mConfigInfo.isShowPositionColor() && AppSession.isTradeLogin) {
                for (StockInfo info : stockInfos) {
                    if (info.stockType == 0) {
                        leftHoldMap.put(info.zqdm, new StockItemData());
                    } else {
                        rightHoldMap.put(info.zqdm, new StockItemData());
                    }
                }
                requestPositions();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "loadTdata--->" + e.toString());
        }
    }

    /**
     * position indexes leftStockInfos, so it relies on the order buildTxbjData filled. An
     * out-of-range position is caught and logged. A tap takes the non-trade path of onStockAction.
     */
    AdapterView.OnItemClickListener leftItemClick = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                onStockAction(false, 2, leftStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
    };

    /**
     * Same as leftItemClick, but for rightStockInfos.
     */
    AdapterView.OnItemClickListener rightItemClick = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                onStockAction(false, 2, rightStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
    };

    /**
     * A long press takes the trade path of onStockAction. Returning true consumes the press, so no
     * click follows.
     */
    AdapterView.OnItemLongClickListener leftItemLongClick = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                onStockAction(true, 4, leftStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };

    /**
     * Same as leftItemLongClick, but for rightStockInfos.
     */
    AdapterView.OnItemLongClickListener rightItemLongClick = (parent, view, position, id) -> {
        try {
            if (parent.getAdapter() instanceof TxbjAdapter) {
                onStockAction(true, 4, rightStockInfos.get(position));
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };

    /**
     * Only the list the user last touch-scrolled drives the others. The setSelectionFromTop calls
     * on the other two lists fire their own onScroll, and those return at once instead of echoing
     * back. Before the first touch scroll the anchor is null and nothing syncs. Each follower is
     * set to the anchor's first visible position and top offset, for example position 12 at -40
     * px.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view != anchorListView) {
            return;
        }
        int firstVisiblePosition = anchorListView.getFirstVisiblePosition();
        int firstItemTop = 0;
        // An empty anchor list has no child, so the offset stays 0.
        if (anchorListView.getChildAt(0) != null) {
            firstItemTop = anchorListView.getChildAt(0).getTop();
        }
        if (view == leftListView) {
            midListView.setSelectionFromTop(firstVisiblePosition, firstItemTop);
            rightListView.setSelectionFromTop(firstVisiblePosition, firstItemTop);
        }
        if (view == midListView) {
            leftListView.setSelectionFromTop(firstVisiblePosition, firstItemTop);
            rightListView.setSelectionFromTop(firstVisiblePosition, firstItemTop);
        }
        if (view == rightListView) {
            // On API 17, when the right list leads, the other two lists are moved in a Runnable
            // posted to messageHandler rather than inside this callback.
            if (Build.VERSION.SDK_INT == 17) {
                final int finalFirstItemTop = firstItemTop;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        leftListView.setSelectionFromTop(firstVisiblePosition, finalFirstItemTop);
                        midListView.setSelectionFromTop(firstVisiblePosition, finalFirstItemTop);
                    }
                });

            } else {
                leftListView.setSelectionFromTop(firstVisiblePosition, firstItemTop);
                midListView.setSelectionFromTop(firstVisiblePosition, firstItemTop);
            }
        }

    }

    /**
     * The anchor changes only when a finger starts dragging a list; fling and idle states keep the
     * current anchor.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            anchorListView = (CustomListView) view;
        }
    }

    /**
     * Dispatches on what. 100 covers replies (arg1 26 menu, 27 quote list, 218 positions), 101
     * covers pushed quote lists, and 1234 is the delayed message sent after the first list load.
     * While paused, quote lists from replies and pushes are dropped.
     */
    @Override
    public void handleMessage(Message message) {
        Logger.logInfo(TAG, "what:" + message.what + " arg1:" + message.arg1);
        switch (message.what) {
            case 100:
                switch (message.arg1) {
                    case 26: {
                        if (message.obj instanceof TMenu) {
                            TMenu menus = (TMenu) message.obj;
                            for (TypeTmenu menu : menus.menuList) {
                                // Relies on selectedMenu being set. The timer that triggers menu
                                // requests starts only from loadMonthData, after its null check.
                                if (TextUtils.equals(menu.code, selectedMenu.code)) {
                                    // Only the first expiry date is compared. When it differs, the
                                    // whole list is replaced and selectedDateIndex follows the
                                    // selected date, or falls back to the first date if it is gone.
                                    if (!TextUtils.equals(selectedMenu.dateList.get(0) + "", menu.dateList.get(0) + "")) {
                                        // Example: old dates [D1, D2, D3] with D2 selected and new
                                        // dates [D2, D3, D4] give newIndex 0, so D2 stays selected
                                        // and nothing is re-requested. Had D1 been selected,
                                        // newIndex would be -1, the index would fall to 0, and the
                                        // list would be re-requested.
                                        int newIndex = menu.dateList.indexOf(selectedMenu.dateList.get(selectedDateIndex));
                                        selectedMenu.dateList.clear();
                                        selectedMenu.dateList.addAll(menu.dateList);
                                        selectedDateIndex = newIndex >= 0 ? newIndex : 0;
                                        monthText.setText(DateUtils.formatMonth(selectedMenu.dateList.get(selectedDateIndex)));
                                        if (newIndex < 0) {
                                            requestStockList(true);
                                        }
                                        Logger.logError("===T型报价到期日更新");
                                    }
                                    break;
                                }
                            }
                        }
                        break;
                    }
                    case 27: {
                        if (paused) {
                            return;
                        }
                        if (message.obj instanceof StockListData) {
                            fromPush = false;
                            StockListData data = (StockListData) message.obj;

                            // stockInfos is replaced, not merged, and loadStockData then rebuilds
                            // every adapter from it.
                            stockInfos.clear();
                            stockInfos.addAll(data.mStockInfos);
                            loadStockData();

                            // On the first load after start or after a month change, the left
                            // header is scrolled fully right. Message 1234 is then sent 400 ms
                            // later; its case below shows the content and hides the progress bar.
                            if (firstLoad) {
                                titleLeftView.fullScroll(View.FOCUS_RIGHT);
                            }
                            if (monthChanged) {
                                monthChanged = false;
                            }
                            if (firstLoad) {
                                firstLoad = false;
                                messageHandler.sendEmptyMessageDelayed(1234, 400);
                            }

                        }
                        break;
                    }
                    case 218: {
                        if (message.obj instanceof HqPacket) {
                            HqPacket packet = (HqPacket) message.obj;
                            updatePositions(packet);
                        }
                        break;
                    }
                }
                break;
            // Pushes follow the reply path but set fromPush, which setMode receives, and
            // skip the first-load handling.
            case 101:// 推送数据
                if (message.arg1 == 27) {
                    if (paused) {
                        return;
                    }
                    if (message.obj instanceof StockListData) {
                        fromPush = true;
                        StockListData data = (StockListData) message.obj;
                        stockInfos.clear();
                        stockInfos.addAll(data.mStockInfos);
                        loadStockData();
                    }
                }
                break;
            case 1234: {
                // 停顿一下隐藏LoadAnim
                contentLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 更新持仓标记 状态
     */
    public void updatePositions(HqPacket packet) {

        // Reads each row's contract name (column 22), code (20), type (26) and available amount
        // (31). Type 0 rows go into fxMap and type 1 rows into pcMap, keyed by code, and a later
        // row with the same code replaces an earlier one. Rows of any other type still join infos
        // but contribute no amount.
        leftHoldList.clear();
        rightHoldList.clear();

        int size = packet.getRowCount();

        Map<String, PositionInfo> fxMap = new HashMap<>();
        Map<String, PositionInfo> pcMap = new HashMap<>();

        List<PositionInfo> infos = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            packet.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.hyName = packet.getString(22);
            info.hydm = packet.getString(20);
            info.type = packet.getInt(26);
            info.kysl = packet.getString(31);

            if (info.type == 0) {
                fxMap.put(info.hydm, info);
            } else if (info.type == 1) {
                pcMap.put(info.hydm, info);
            }

            infos.add(info);
        }

        StockItemData itemData;
        // For each code, the type 0 amount minus the type 1 amount picks the tint: zero gives
        // grey, positive red, negative green. Example: amounts 5 and 2 give 3, so red. Both map
        // entries are removed after the first row of a code, so later rows of that code find
        // nothing and leave the colour unchanged.
        for (PositionInfo p : infos) {
            PositionInfo fxInfo = fxMap.get(p.hydm);
            PositionInfo pcInfo = pcMap.get(p.hydm);
            int fxAmount = 0, pcAmount = 0;
            if (fxInfo != null) {
                fxAmount = NumberUtils.toInt(fxInfo.kysl);
            }
            if (pcInfo != null) {
                pcAmount = NumberUtils.toInt(pcInfo.kysl);
            }
            int bgColorId = -1;
            if (fxInfo != null || pcInfo != null) {
                int diff = fxAmount - pcAmount;
                if (diff == 0) {
                    bgColorId = getResources().getColor(R.color.gray_2);
                } else {
                    diff = fxAmount - pcAmount;
                    if (diff > 0) {
                        bgColorId = getResources().getColor(R.color.bg_rise_red);
                    } else if (diff < 0) {
                        bgColorId = getResources().getColor(R.color.bg_fall_green);
                    }
                }

                itemData = null;
                // A name containing 沽 looks up the right map and 购 the left map. A name with
                // neither, or a code with no placeholder from loadStockData, is skipped.
                if (p.hyName.contains("沽")) {
                    itemData = rightHoldMap.get(p.hydm);
                } else if (p.hyName.contains("购")) {
                    itemData = leftHoldMap.get(p.hydm);
                }
                if (itemData != null) {
                    itemData.bgColorId = bgColorId;
                }
            }
            fxMap.remove(p.hydm);
            pcMap.remove(p.hydm);
        }

        // The lists follow LinkedHashMap order, which is the order of stockInfos. They include
        // placeholders without a position, whose colour field keeps its default.
        for (Map.Entry<String, StockItemData> entry : leftHoldMap.entrySet()) {
            leftHoldList.add(entry.getValue());
        }
        for (Map.Entry<String, StockItemData> entry : rightHoldMap.entrySet()) {
            rightHoldList.add(entry.getValue());
        }

        // A hidden panel's list is not handed over; the middle adapter gets null instead.
        if (leftView.getVisibility() == View.VISIBLE) {
            midAdapter.setLeftPositionData(leftHoldList);
        } else {
            midAdapter.setLeftPositionData(null);
        }
        if (rightView.getVisibility() == View.VISIBLE) {
            midAdapter.setRightPositionData(rightHoldList);
        } else {
            midAdapter.setRightPositionData(null);
        }
    }

    /**
     * 请求品种列表
     */
    private void requestStockList(boolean isAutoPush) {
        // Sends nothing without a selected menu. Otherwise it clears the session's shared stock
        // list and sends a new menu holding only the market, the code and the date at
        // selectedDateIndex, starting at position 0, with the current fields. isAutoPush is true
        // for loads and false from onPause.
        if (selectedMenu == null) {
            return;
        }
        AppSession.mStockInfos.clear();
        TypeTmenu requestMenu = new TypeTmenu();
        requestMenu.market = selectedMenu.market;
        requestMenu.code = selectedMenu.code;
        requestMenu.date = selectedMenu.dateList.get(selectedDateIndex);
        requestMenu.startPos = 0;
        requestMenu.num = -1;

        HqRequests.requestTQuote(AppSession.mHqNet, requestMenu, menuTypes, isAutoPush);
    }

    /**
     * Rejects a missing contract or an empty code with a toast. Both paths save the contract as
     * JSON under "hyinfo", the key loadSelectedStockInfo reads. The tap path adds hytype C for
     * stockType 0 and P otherwise, then posts a sticky StockHolder. The long-press path leaves
     * hytype unset and opens the order screen, or first the login screen with request code 1 when
     * the user is not trade-logged-in.
     */
    private void onStockAction(boolean isTrade, int action, StockInfo info) {
        if (info == null || StringUtils.isEmpty(info.zqdm)) {
            TxbjFragment2.this.showToast("无合约信息");
            return;
        }

        if (!isTrade) {// 不是交易

            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.zqmc_qq;
            zxStockInfo.market = info.market;
            zxStockInfo.zqdm = info.zqdm;
            zxStockInfo.hytype = info.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = info.priceTimes;
            zxStockInfo.zqlb = info.zqlb;

            // store
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

            // 发送合约事件
            StockHolder stockHolder = new StockHolder(info);
            EventBus.getDefault().postSticky(stockHolder);
        } else {
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = info.zqmc_qq;
            zxStockInfo.market = info.market;
            zxStockInfo.zqdm = info.zqdm;
            zxStockInfo.priceTimes = info.priceTimes;
            zxStockInfo.zqlb = info.zqlb;

            // store
            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));

            if (!AppSession.isTradeLogin) {
                Intent intent = new Intent(TxbjFragment2.this.getActivity(), LoginForQQActivity.class);
                intent.putExtra("from_which_page", 2);
                TxbjFragment2.this.startActivityForResult(intent, 1);
            } else {
                startActivity(new Intent(TxbjFragment2.this.getActivity(), OrderActivity.class));
            }
        }
    }

    /**
     * Becoming visible clears paused and reloads. Becoming hidden does nothing here; pausing
     * happens in onPause.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            paused = false;
            loadMonthData();
        }
    }

    /**
     * An event of type 4 without data calls onResume, which here only runs the base class's
     * onResume.
     */
    @Override
    public void onAppEvent(AppEvent event) {
        super.onAppEvent(event);

        if (event.getType() == 4 &&
                event.getData() == null) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives sticky StockRecord events on the main thread and does nothing with them.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockRecord event) {
    }

    /**
     * Sets paused first, so replies and pushes that arrive afterwards are dropped, then cancels
     * the timer. It then re-sends the list request with isAutoPush false, which the log line
     * describes as cancelling the [145,27] push.
     */
    @Override
    public void onPause() {
        super.onPause();

        paused = true;
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        Logger.logInfo(TAG, "onPause:取消[145,27]推送");
        requestStockList(false);
    }

    /**
     * Receives the two contracts of a pair picked in the middle list. Either may be null when
     * visibleIndex has no mapping.
     */
    public interface OnPairClickListener {
        void onPairClick(StockInfo left, StockInfo right);
    }

    /**
     * stockInfos holds two entries per middle row, so row n maps to entry 2n or 2n + 1.
     * visibleIndex 0, 3 and 4 take 2n + 1, and 1, 2 and 5 take 2n; for example, row 3 gives entry
     * 7 or 6. Any other value leaves the contract null, and nothing is forwarded.
     */
    private StockRowAdapter.OnRowSelectListener strategyClick = index -> {
        Logger.logInfo(TAG, "策略index=" + index);
        StockInfo stockInfo = null;
        switch (visibleIndex) {
            case 0:
                stockInfo = stockInfos.get(index * 2 + 1);
                break;
            case 1:
            case 2:
                stockInfo = stockInfos.get(index * 2);
                break;
            case 3:
            case 4:
                stockInfo = stockInfos.get(index * 2 + 1);
                break;
            case 5:
                stockInfo = stockInfos.get(index * 2);
                break;
        }

        if (stockClickListener != null && stockInfo != null) {
            stockClickListener.onStockClick(stockInfo);
        }
    };

    /**
     * Uses the same two-per-row indexing for a pair of rows n and m. 6, 7, 12 and 13 take 2n on
     * the left and 2m + 1 on the right; 8 and 11 take 2n and 2m; 9 and 10 take 2n + 1 and 2m + 1.
     * Example: rows 2 and 5 under 6 give entries 4 and 11. Exceptions are caught and logged, and
     * the listener is called even when both contracts are null.
     */
    private StockRowAdapter.OnRowPairSelectListener strategyPairClick = (leftIndex, rightIndex) -> {
        try {
            StockInfo leftStockInfo = null;
            StockInfo rightStockInfo = null;
            switch (visibleIndex) {
                case 6:
                case 7:
                case 12:
                case 13: {
                    leftStockInfo = stockInfos.get(leftIndex * 2);
                    rightStockInfo = stockInfos.get(rightIndex * 2 + 1);
                    break;
                }
                case 8:
                case 11: {
                    leftStockInfo = stockInfos.get(leftIndex * 2);
                    rightStockInfo = stockInfos.get(rightIndex * 2);
                    break;
                }
                case 9:
                case 10: {
                    leftStockInfo = stockInfos.get(leftIndex * 2 + 1);
                    rightStockInfo = stockInfos.get(rightIndex * 2 + 1);
                    break;
                }
            }

            if (pairClickListener != null) {
                pairClickListener.onPairClick(leftStockInfo, rightStockInfo);
            }
        } catch (Exception e) {
            Logger.logError(TAG, e.toString());
        }
    };

    /**
     * Receives the single contract picked through strategyClick.
     */
    public interface OnStockClickListener {
        void onStockClick(StockInfo stock);
    }
}
