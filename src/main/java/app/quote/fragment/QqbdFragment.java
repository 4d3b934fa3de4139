/*
 * Shows quotes for two sets of contracts: a grid of the default contracts listed in the ini "exp"
 * section and a list of the contracts configured in mQlApp.mTMenu.menuList. Whenever the fragment
 * becomes visible, reloadData sends one quote request covering both sets plus the configured type
 * ids. Replies arrive as BusEvent type 0 with arg2 145 and are turned into Messages for
 * handleMessage. There, what 100 replaces allStocks and what 101 patches it, and both then run
 * refreshList, which rebuilds stockList for the grid and filteredStocks, ordered by sortStocks,
 * for the list. Taps open a detail, order or menu page.
 */
package app.quote.fragment;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import base.lib.core.util.text.StringUtils;

import app.core.common.net.HqRequests;
import net.dramenia.transport.TaskExecutor;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.BaseListAdapter;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.AppEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.login.LoginForQQActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.PreferenceHelper;
import com.sellalia.utils.StockViewUtils;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.TradeUtils;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QqbdFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = QqbdFragment.class.getSimpleName();
    private ListView qqbdListView;//详细列表
    private GridView zsGridView;//自选合约网格
    private TextView titleText;//标题
    private ImageView moreImage;//显示搜索图标
    private ProgressBar progressBar;
    private QqbdAdapter adapter;

    /**
     * Cleared by the first full list (what 100), which then posts 1234 to hide the progress bar.
     * Later lists leave the bar alone.
     */
    private boolean firstLoad = true;//第一次加载
    /**
     * Copy-on-write so handleMessage can remove and insert by index while a for-each walks this
     * list. The iterator reads a snapshot, so no ConcurrentModificationException is raised.
     */
    private List<StockInfo> allStocks = new CopyOnWriteArrayList<StockInfo>();//行情返回的全部合约
    /**
     * Grid contents: stocks from the latest result whose code appears in zxStocks, rebuilt on each
     * refreshList.
     */
    private List<StockInfo> stockList = new CopyOnWriteArrayList<StockInfo>();//自选中匹配到的合约
    /**
     * Handed by reference to QqbdAdapter.setData, so clearing and refilling it in refreshList
     * changes what the list shows.
     */
    private List<StockInfo> filteredStocks = new CopyOnWriteArrayList<StockInfo>();//配置的行情自选标的
    /**
     * Filled in initData from the "exp" section. sendQuoteRequest copies it before appending menu
     * entries, so it does not grow.
     */
    private List<ZxStockInfo> zxStocks = new ArrayList<>();//本地默认的自选合约
    /**
     * The configured quote types plus 30, sent with every request.
     */
    private List<Integer> menuIds = new ArrayList<>();//请求的合约类型
    private int expCount = 0;

    /*过滤掉其他合约，重置排列*/
    private List<StockInfo> sortStocks(List<StockInfo> result) {
        // Drops null entries and entries without a name. The rest are grouped by zqlb 5 versus
        // others and by market 1 versus others, then joined as market-1 zqlb-5, other zqlb-5,
        // market-1 others, remaining others, each group sorted by StockInfo's natural order.
        // 159919 is placed right after 510300 when both exist, otherwise among the other zqlb-5
        // entries. Example: 510300 and 159919 (zqlb 5, market 1 and another market) with X (market
        // 1) and Y (another market) give 510300, 159919, X, Y. Null or empty input yields an empty
        // list.
        List<StockInfo> stockInfos = new ArrayList<>();//最终返回的合约
        StockInfo spStockInfo = null, etfStockInfo = null;//510300 和 159919

        List<StockInfo> etfShStock = new ArrayList<>();//上海的ETF
        List<StockInfo> rawShStock = new ArrayList<>();//上证股票
        List<StockInfo> otherEtfStock = new ArrayList<>();//其他ETF(深圳)
        List<StockInfo> otherRelStock = new ArrayList<>();//其他合约（深圳）

        if (result != null && result.size() > 0) {

            StockInfo tmpInfo;
            for (int i = 0; i < result.size(); i++) {
                tmpInfo = result.get(i);
                if (tmpInfo != null && !StringUtils.isEmpty(tmpInfo.zqmc)) {
                    if (tmpInfo.zqlb == 5) {
                        if (tmpInfo.market == 1) {
                            etfShStock.add(tmpInfo);
                            if (tmpInfo.zqdm.equals("510300")) {
                                spStockInfo = tmpInfo;
                            }
                        } else {
                            if (tmpInfo.zqdm.trim().equals("159919")) {
                                etfStockInfo = tmpInfo;
                            } else {
                                otherEtfStock.add(tmpInfo);
                            }
                        }
                    } else {
                        if (tmpInfo.market == 1) {
                            rawShStock.add(tmpInfo);
                        } else {
                            otherRelStock.add(tmpInfo);
                        }
                    }
                }
            }
        }
        // Sorted before the insertion below, so the inserted entry keeps its place right after
        // 510300 instead of being moved by the sort.
        Collections.sort(etfShStock);

        //数据处理
        if (etfStockInfo != null) {
            if (spStockInfo != null) {
                int pos = -1;
                //上海etf查找510300位置
                StockInfo tmp;
                // When the code occurs more than once, the last matching position wins.
                for (int i = 0; i < etfShStock.size(); i++) {
                    tmp = etfShStock.get(i);
                    if (tmp != null && !StringUtils.isEmpty(tmp.zqdm)) {
                        if (TextUtils.equals("510300", tmp.zqdm)) {
                            pos = i;
                        }
                    }
                }
                // Both branches put 159919 at pos + 1. Sorted [A, 510300, B] becomes [A, 510300,
                // 159919, B], and [A, 510300] becomes [A, 510300, 159919].
                if (pos != -1) {
                    if (pos == etfShStock.size() - 1) {
                        etfShStock.add(etfStockInfo);
                    } else {
                        etfShStock.add(pos + 1, etfStockInfo);
                    }
                }
            } else {
                otherEtfStock.add(etfStockInfo);
            }
        }
        //排序
        Collections.sort(rawShStock);
        Collections.sort(otherEtfStock);
        Collections.sort(otherRelStock);
        if (etfShStock.size() > 0) {
            stockInfos.addAll(etfShStock);
        }
        if (otherEtfStock.size() > 0) {
            stockInfos.addAll(otherEtfStock);
        }
        if (rawShStock.size() > 0) {
            stockInfos.addAll(rawShStock);
        }
        if (otherRelStock.size() > 0) {
            stockInfos.addAll(otherRelStock);
        }
        return stockInfos;
    }

    private void refreshList(List<StockInfo> result) {
        // A detached fragment has no activity for the adapters, so nothing is rebuilt. Null or
        // empty input also leaves both lists as they were.
        if (getActivity() == null) {
            Log.i(TAG, TAG + ">>>notifyExp>>>return");
            return;
        } else {
            if (result == null || stockList == null || filteredStocks == null || result.size() < 1) {
                Log.i(TAG, TAG + ">>>notifyExp>>>return1");
                return;
            }
        }

        // Both lists are cleared before matching. The grid and list adapters hold these lists, so
        // an early return below still tells both that their data changed.
        stockList.clear();
        filteredStocks.clear();

        StockInfo stockInfo;
        StockInfo temp;
        TypeTmenu tMenu;

        // Menu matches are collected separately because sortStocks reorders them before they reach
        // filteredStocks.
        List<StockInfo> tmp = new CopyOnWriteArrayList<StockInfo>();

        // Refreshes the menu list that the matching loop below reads from mQlApp.mTMenu.
        TradeUtils.refreshTxbjMenu();
        for (int i = 0; i < result.size(); i++) {
            stockInfo = result.get(i);
            //默认自选
            for (ZxStockInfo info : zxStocks) {
                if (TextUtils.equals(info.zqdm, stockInfo.zqdm)) {
                    // Grid order follows the order of the quote result, not of the "exp" section.
                    // A code is skipped only when it equals the entry added just before, so
                    // consecutive repeats collapse to one.
                    if (stockList.size() == 0) {
                        stockList.add(stockInfo);
                    } else {
                        temp = stockList.get(stockList.size() - 1);
                        if (!stockInfo.zqdm.equals(temp.zqdm))
                            stockList.add(stockInfo);
                    }
                }
            }
            //配置的自选
            for (int j = 0; j < mQlApp.mTMenu.menuList.size(); j++) {
                tMenu = mQlApp.mTMenu.menuList.get(j);
                // Every menu entry with the same code adds the stock again, so a code configured
                // twice appears twice in the list.
                if (TextUtils.equals(tMenu.code, stockInfo.zqdm)) {
                    tmp.add(stockInfo);
                }
            }
        }
        Log.i(TAG, TAG + ">>>notifyExp>>>mQlApp.mTMenu.menuList:" + mQlApp.mTMenu.menuList);
        filteredStocks.addAll(sortStocks(tmp));
        // Returns without rebinding the grid when either list ended up empty.
        if (stockList.size() < 1 || filteredStocks.size() < 1) {
            Log.i(TAG, TAG + ">>>notifyExp>>>return2");
            if (zsGridView.getAdapter() != null) ((BaseAdapter) zsGridView.getAdapter()).notifyDataSetChanged();
            if (adapter != null) adapter.setData(filteredStocks);
            return;
        }
        //自选合约网格
        zsGridView.setAdapter(new BaseListAdapter<StockInfo>(getActivity(), R.layout.ql_item_qqbd, stockList) {
            @Override
            public void convert(ViewHolder holder, StockInfo item) {

                TextView tv_name = (TextView) holder.getView(R.id.tv_name);
                TextView tv_now = (TextView) holder.getView(R.id.tv_now);
                TextView tv_zdf = (TextView) holder.getView(R.id.tv_zdf);

                StockItemData itemData = StringSplitUtils.formatPrice(QqbdFragment.this.context, item.now, item.yesterday, item.priceTimes, item.priceTimes);
                StockItemData dItemData = StringSplitUtils.formatChange(QqbdFragment.this.context, item.zd, item.priceTimes, item.priceTimes, true);
                StockItemData zfItemData = StringSplitUtils.formatChange(QqbdFragment.this.context, item.zf, 2, 2, true);
                tv_name.setText(item.zqmc);

                tv_now.setText(itemData.stockItem);
                tv_now.setTextColor(itemData.colorId);

                tv_zdf.setText(dItemData.stockItem + "  " + zfItemData.stockItem + "%");
                tv_zdf.setTextColor(zfItemData.colorId);
            }
        });

        zsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes stockList, which this adapter displays. Type 2 selects
                // the page chosen in openStockDetail.
                openStockDetail(position, 2, false);
            }
        });

        if (adapter != null) {
            adapter.setData(filteredStocks);
        }
    }

    /**
     * 发送数据请求
     */
    private void sendQuoteRequest() {
        // Copied so the menu entries appended below don't build up in zxStocks across reloads.
        // Each menu entry becomes a ZxStockInfo carrying its market, code and name.
        List<ZxStockInfo> infos = new ArrayList<>(zxStocks);
        TradeUtils.refreshTxbjMenu();
        for (TypeTmenu item : mQlApp.mTMenu.menuList) {
            ZxStockInfo info = new ZxStockInfo();
            info.market = item.market;
            info.zqdm = item.code;
            info.name = item.name;
            infos.add(info);
        }
        // Without a quote connection nothing is sent and the screen keeps its current data.
        if (mQlApp.mHqNet == null) {
            Log.i(TAG, "sendRequest_145_12: mQlApp.mHqNet is null");
            return;
        }
        if (handler == null)
            createHandler();
        // When handler is null, createHandler runs first. The quote connection is then pointed at
        // this fragment's handler before the request goes out.
        mQlApp.mHqNet.setHandler(handler);
        HqRequests.requestZxQuotes(mQlApp.mHqNet, infos, menuIds);
    }

    private void reloadData() {
        TradeUtils.refreshTxbjMenu();
        sendQuoteRequest();
    }

    @Override
    public void onClick(View v) {
        // No view ids are handled.
        switch (v.getId()) {
        }
    }


    /**
     * 处理行情事件：12 直接处理，26 延迟 1 秒后处理
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BusEvent busEvent) {
        // Only events of type 0 with arg2 145 are handled. With arg1 12 the message goes straight
        // to handleMessage. With arg1 26 it goes there after a 1000 ms sleep inside the task given
        // to TaskExecutor. Cases 100 and 101 in handleMessage require arg1 12, so a delayed
        // arg1-26 message acts only when its what is 1234.
        int type = busEvent.getType();
        int what = busEvent.getWhat();
        int arg1 = busEvent.getArg1();
        Object obj = busEvent.getData();
        final Message message = new Message();
        message.arg1 = arg1;
        message.arg2 = busEvent.getArg2();
        message.obj = obj;
        message.what = what;
        Log.i(TAG, TAG + ">>>onEvent--->type:" + type + "--->[" + what + "," + arg1 + "]");
        if (type == 0) {
            if (busEvent.getArg2() == 145) {
                if (busEvent.getArg1() == 12) {
                    handleMessage(message);
                } else if (busEvent.getArg1() == 26) {
                    TaskExecutor.getInstance().execute2(() -> {
                        SystemClock.sleep(1000);
                        handleMessage(message);
                    });

                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again reloads, so quotes are requested each time the fragment is shown.
        if (!hidden) {
            reloadData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while visible; a hidden fragment waits for onHiddenChanged.
        if (!isHidden()) {
            reloadData();
        }
    }

    /**
     * Passed to StockViewUtils.setEnabled when the back button closes the hosting activity.
     */
    boolean fromOther = false;

    /**
     * 数据初始化
     */
    @Override
    public void initData() {
        // Reads menu1..menuN from the "exp" section, with "num" giving N, as comma-separated
        // fields. Field 2 is the code and field 3 the market, so "a,510050,1" gives code 510050 in
        // market 1. Empty entries are skipped.
        adapter = new QqbdAdapter();
        //构建自选
        iniFile = mQlApp.getMIniFile();
        expCount = iniFile.getInt("exp", "num", 0);
        for (int i = 0; i < expCount; i++) {
            String item = iniFile.getString("exp", "menu" + (i + 1), "");
            if (item.length() > 0) {
                String market = StringSplitUtils.getField(item, 1, ',');
                String zqdm = StringSplitUtils.getField(item, 2, ',');
                int mkt = StringSplitUtils.getIntField(item, 3, ',');

                ZxStockInfo info = new ZxStockInfo();
                info.zqdm = zqdm;
                info.market = (byte) mkt;
                zxStocks.add(info);
            }
        }
        moreImage.setImageResource(R.mipmap.qqbd_search);
        moreImage.setVisibility(View.INVISIBLE);
        titleText.setText(getResources().getString(R.string.ql_qqbd));
        //请求类型
        menuIds.clear();
        menuIds.addAll(mQlApp.spUtils.getHqTypes());
        menuIds.add(30);
        //菜单竖向更多列表
        qqbdListView.setAdapter(adapter);
        qqbdListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions index filteredStocks, the list QqbdAdapter holds after setData.
                openStockDetail(position, 2, true);
            }
        });
    }

    public void setFromOther(boolean fromOther) {
        this.fromOther = fromOther;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.i(TAG, TAG + ">>>handlerRecvMsg>>>what:" + msg.what + " arg1:" + msg.arg1 + ",obj:" + msg.obj);
        if (msg == null)
            return;
        // 100 carries a full list and 101 an update, both acted on only with arg1 12. 1234 is the
        // message posted after the first full list.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 12) {
                    if (msg.obj instanceof StockListData) {
                        StockListData stockListData = (StockListData) msg.obj;
                        allStocks.clear();
                        allStocks.addAll(stockListData.mStockInfos);
                        refreshList(allStocks);

                        if (firstLoad) {
                            firstLoad = false;
                            handler.sendEmptyMessage(1234);
                        }
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 12) {
                    if (msg.obj instanceof StockListData) {
                        // An update that arrives before any full list has nothing to patch and is
                        // dropped.
                        if (allStocks == null || allStocks.size() == 0)
                            return;
                        StockListData stockListData = (StockListData) msg.obj;
                        int i = 0;
                        // Each updated stock replaces, at the same index, every entry with equal
                        // code and market, so [A, B, C] with an update B' becomes [A, B', C].
                        // Updates for stocks not in the list are ignored.
                        for (StockInfo newInfo : stockListData.mStockInfos) {
                            i = 0;
                            for (StockInfo oldInfo : allStocks) {
                                if (oldInfo != null && TextUtils.equals(oldInfo.zqdm, newInfo.zqdm) && oldInfo.market == newInfo.market) {
                                    allStocks.remove(i);
                                    allStocks.add(i, newInfo);
                                }
                                i++;
                            }
                        }
                        refreshList(allStocks);
                    }
                }
                break;
            case 1234:
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 打开跳转界面
     * fromMenu：true 为配置菜单列表点击，false 为自选合约网格点击
     *
     * @param position index
     */
    private void openStockDetail(int position, final int type, final boolean fromMenu) {
        // A menu tap looks up the menu entry with the same code, where the last match wins, and
        // opens TxbjActivity with it as "sub_index". When nothing matches, nothing opens.
        if (fromMenu) {
            if (filteredStocks.get(position) == null)
                return;
            TypeTmenu targetMenu = null;
            StockInfo info = filteredStocks.get(position);
            for (int j = 0; j < mQlApp.mTMenu.menuList.size(); j++) {
                TypeTmenu sMenu = mQlApp.mTMenu.menuList.get(j);
                if (sMenu != null && !StringUtils.isEmpty(sMenu.code) && !StringUtils.isEmpty(info.zqdm)) {
                    if (TextUtils.equals(info.zqdm, sMenu.code)) {
                        targetMenu = sMenu;
                    }
                }
            }
            if (targetMenu != null) {
                Intent intent = new Intent(context, TxbjActivity.class);
                intent.putExtra("sub_index", targetMenu);
                context.startActivity(intent);
            }
        } else {
            if (stockList.get(position) == null)
                return;
            StockInfo mInfo = new StockInfo();
            StockInfo info = stockList.get(position);
            mInfo = info;

            // Stores the chosen contract as JSON under "hyinfo" in preferences for the next page.
            // hytype is "C" when stockType is 0 and "P" otherwise.
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.name = mInfo.zqmc_qq;
            zxStockInfo.market = mInfo.market;
            zxStockInfo.zqdm = mInfo.zqdm;
            zxStockInfo.hytype = mInfo.stockType == 0 ? "C" : "P";
            zxStockInfo.priceTimes = mInfo.priceTimes;
            zxStockInfo.zqlb = 1;

            PreferenceHelper.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
            Intent intent;
            // Both callers pass type 2, so a grid tap opens QLTrendKlineActivity when standalone
            // pages are configured and SubMainActivity with sub_index 2 otherwise. Type 4 would
            // open OrderActivity, or LoginForQQActivity with from_which_page 13 when trading is
            // not logged in.
            if (mQlApp.mConfigInfo.useStandalonePage()) {
                if (type != 4) {
                    intent = new Intent(context, QLTrendKlineActivity.class);
                } else {
                    if (!QlMobileApp.getInstance().isTradeLogin) {
                        intent = new Intent(context, LoginForQQActivity.class);
                        intent.putExtra("from_which_page", 13);
                        context.startActivity(intent);
                        return;
                    }
                    intent = new Intent(context, OrderActivity.class);
                }
            } else {
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", type);
            }
            context.startActivity(intent);
        }

    }

    @Override
    public void onAppStateChanged(AppEvent appEvent) {
        super.onAppStateChanged(appEvent);
        // App event type 4 reruns onResume, which reloads when the fragment is visible.
        if (appEvent.getType() == 4) {
            onResume();
        }
    }

    /**
     * 初始化view
     */
    @Override
    public void initView() {
        TextView mTvBack = (TextView) rootView.findViewById(R.id.tv_back);
        // The back button is shown only inside QQBDActivity. There it passes fromOther to
        // StockViewUtils and finishes the activity.
        if (getActivity() instanceof QQBDActivity) {
            mTvBack.setVisibility(View.VISIBLE);
            mTvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockViewUtils.setEnabled(fromOther);
                    if (getActivity() instanceof QLMainActivity) {
                        QLMainActivity activity = (QLMainActivity) getActivity();
                    }
                    getActivity().finish();
                }
            });
        } else {
            mTvBack.setVisibility(View.GONE);
        }
        qqbdListView = (ListView) rootView.findViewById(R.id.lv_qqbd);
        zsGridView = (GridView) rootView.findViewById(R.id.grid_zs);
        titleText = (TextView) rootView.findViewById(R.id.tv_title);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        moreImage = (ImageView) rootView.findViewById(R.id.iv_more);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_qqbd;
    }

    /**
     * 适配器
     */
    class QqbdAdapter extends BaseAdapter {
        /**
         * setData keeps the given list by reference, so after refreshList the adapter reads
         * filteredStocks directly and shows changes on the next notify.
         */
        private List<StockInfo> stocks;

        public QqbdAdapter() {
            stocks = new CopyOnWriteArrayList<StockInfo>();
        }

        protected void setData(List<StockInfo> stocks) {
            this.stocks = stocks;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return stocks == null ? 0 : stocks.size();
        }

        @Override
        public Object getItem(int position) {
            return stocks == null ? null : stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_listview_qqbd, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_listtitle);
                viewHolder.price = (TextView) convertView.findViewById(R.id.tv_listXz);
                viewHolder.change = (TextView) convertView.findViewById(R.id.tv_listtvFd);
                viewHolder.changePercent = (TextView) convertView.findViewById(R.id.tv_listtvBFFd);
                viewHolder.code = (TextView) convertView.findViewById(R.id.tv_code);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            StockInfo item = stocks.get(position);

            viewHolder.name.setText(item.zqmc);
            viewHolder.code.setText(item.zqdm);
            // Both lines get a 15 dp left padding, converted to pixels for the device.
            viewHolder.name.setPadding((int) DensityUtils.dp2px(context, 15.0F), 0, 0, 0);
            viewHolder.code.setPadding((int) DensityUtils.dp2px(context, 15.0F), 0, 0, 0);

            StockItemData ssItemData = StringSplitUtils.formatPrice(context, item.now, item.yesterday, item.priceTimes, item.priceTimes);
            viewHolder.price.setText(ssItemData.stockItem);
            viewHolder.price.setTextColor(ssItemData.colorId);

            StockItemData changeItemData = StringSplitUtils.formatChange(context, item.zd, item.priceTimes, item.priceTimes, true);
            // The change uses priceTimes decimals and the percentage two decimals. Both are
            // coloured with the change's colour.
            StockItemData changePercent = StringSplitUtils.formatChange(context, item.zf, 2, 2, true);
            viewHolder.change.setText(changeItemData.stockItem);
            viewHolder.change.setTextColor(changeItemData.colorId);
            viewHolder.changePercent.setText(changePercent.stockItem + "%");
            viewHolder.changePercent.setTextColor(changeItemData.colorId);

            return convertView;
        }

        /**
         * Inside QqbdAdapter this nested class hides the imported ViewHolder that the grid adapter
         * uses.
         */
        class ViewHolder {
            public TextView name;//标题
            public TextView price;//现在
            public TextView change;
            public TextView changePercent;
            public TextView code;
        }
    }
}
