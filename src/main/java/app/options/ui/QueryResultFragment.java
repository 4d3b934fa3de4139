/*
 * Shows history orders or history deals in a table whose columns scroll sideways together.
 * initView picks the sub-function and column set from query_type and builds the header. initData
 * runs a first query when both dates are given, and queryByDate sends the request with this
 * fragment's handler. handleMessage keeps only replies for the chosen sub-function, and
 * fillOrderList turns their rows into OrderQueryInfo for the adapter. Every scroll view passed to
 * bindScrollView, including the header's, shares one listener that copies any scroll position to
 * the others.
 */
package app.options.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.options.core.net.HqPacket;
import app.subject.OrderQueryCallback;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.HistoryQueryAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.DensityUtils;

import net.dramenia.trade.TradeProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 期权历史委托 / 历史成交结果：参数 query_type（{@link #TYPE_ORDER} 或 {@link #TYPE_DEAL}）、
 * startdate、enddate（yyyyMMdd）。有起止日期时一进来就按它们查询，之后由 QueryDateFragment 的
 * “查询”调用 {@link #queryByDate}。
 */
public class QueryResultFragment extends BaseFragment implements OrderQueryCallback {

    public static final String TYPE_ORDER = "history_order";
    public static final String TYPE_DEAL = "history_deal";

    // 各列：HistoryQueryAdapter 的字段键与表头
    private static final List<Integer> ORDER_KEYS = Arrays.asList(35, 36, 20, 39, 38, 41, 10);
    /**
     * Titles pair by position with ORDER_KEYS, seven of each; DEAL_KEYS and DEAL_TITLES pair the
     * same way.
     */
    private static final String[] ORDER_TITLES = {"委托日期", "委托时间", "买卖", "委托价格", "委托数量", "状态", "委托编号"};
    private static final List<Integer> DEAL_KEYS = Arrays.asList(33, 25, 20, 23, 22, 24, 10);
    private static final String[] DEAL_TITLES = {"成交日期", "成交时间", "买卖", "成交价格", "成交数量", "成交金额", "委托编号"};

    private String queryType;
    /**
     * Set in initView from query_type: TYPE_DEAL selects the history-deals sub-function, and any
     * other or missing value selects history orders. Replies are matched against it.
     */
    private int querySub;
    private ListView listView;
    private TextView noDataView;
    private HistoryQueryAdapter adapter;
    private final List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Every view registered through bindScrollView, the header first; scrolling any of them moves
     * the rest.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    private final LinkageHScrollView.OnScrollViewListener scrollListener = new LinkageHScrollView.OnScrollViewListener() {
        @Override
        public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY) {
            for (LinkageHScrollView other : scrollViews) {
                // Skipping views already at x stops the echo. scrollTo on another view fires this
                // listener again for that view, but the source is already at x and is left alone,
                // so the loop ends.
                if (other != scrollView && other.getScrollX() != x) {
                    other.scrollTo(x, 0);
                }
            }
        }
    };

    public static QueryResultFragment newInstance(Bundle bundle) {
        QueryResultFragment fragment = new QueryResultFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_query_result;
    }

    @Override
    public void initView() {
        queryType = getArguments().getString("query_type");
        boolean deals = TYPE_DEAL.equals(queryType);
        querySub = deals ? TradeProtocol.SUB_HISTORY_DEALS : TradeProtocol.SUB_HISTORY_ORDERS;
        listView = mRootView.findViewById(R.id.lv_result);
        noDataView = mRootView.findViewById(R.id.tv_nodata);
        LinearLayout titleLayout = mRootView.findViewById(R.id.ll_title);
        // Each header cell is a fifth of the screen width. At 1080 px a cell is 216 px and seven
        // cells take 1512 px, wider than the screen, which is why the header sits in a horizontal
        // scroll view.
        int columnWidth = screenWidth;
        for (String title : deals ? DEAL_TITLES : ORDER_TITLES) {
            TextView tv = new TextView(mContext);
            tv.setLayoutParams(new LinearLayout.LayoutParams(columnWidth / 5, (int) DensityUtils.dpToPx(mContext, 36f)));
            tv.setGravity(Gravity.CENTER);
            tv.setText(title);
            titleLayout.addView(tv);
        }
        bindScrollView((LinkageHScrollView) mRootView.findViewById(R.id.lhsv_title));
        // The adapter gets the same column width, the key list for this type, and this fragment as
        // its callback.
        adapter = new HistoryQueryAdapter(mContext, columnWidth, deals ? DEAL_KEYS : ORDER_KEYS, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        String start = getArguments().getString("startdate");
        String end = getArguments().getString("enddate");
        // Both dates are needed; if either is missing, nothing is queried until queryByDate is
        // called.
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            queryByDate(start, end);
        }
    }

    /**
     * 按起止日期（yyyyMMdd，含两端）查询，应答到 handleMessage。
     */
    public void queryByDate(String startDate, String endDate) {
        // Returns silently, without showing loading, when there is no trade connection or
        // logged-in account.
        if (app.mTradeqqNet == null || app.qqAccountInfo == null) {
            return;
        }
        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // The handler is set before sending, so the reply on the shared connection comes to this
        // fragment.
        app.mTradeqqNet.setHandler(handler);
        showLoading("查询中...");
        app.mTradeqqNet.queryHistory(bean, querySub, startDate, endDate);
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies for other sub-functions are ignored and leave the loading indicator as it is.
        if (msg.arg1 != querySub) {
            return;
        }
        hideLoading();
        // Success needs what 100 and a packet; 102 or 106 shows the server text or a fallback; any
        // other code only hides loading.
        if (msg.what == 100 && msg.obj instanceof HqPacket) {
            fillOrderList((HqPacket) msg.obj);
        } else if (msg.what == 102 || msg.what == 106) {
            showMessage(msg.obj instanceof String ? (String) msg.obj : "查询失败");
        }
    }

    private void fillOrderList(HqPacket packet) {
        // Rebuilt from scratch on each reply, so a reply with no rows empties the table and shows
        // the no-data view.
        orderList.clear();
        for (int i = 0; i < packet.getRowCount(); i++) {
            packet.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            // Each row is read into every order and deal field, whichever type was queried.
            info.market = packet.getInt(TradeProtocol.F_MARKET);
            info.gdzh = packet.getString(TradeProtocol.F_GDZH);
            info.zqdm = packet.getString(TradeProtocol.F_HYDM);
            info.hyName = packet.getString(TradeProtocol.F_HYMC);
            info.mmmc = packet.getString(TradeProtocol.F_MMLB_NAME);
            info.wtbh = packet.getString(TradeProtocol.F_ORDER_NO);
            info.wtrq = packet.getString(TradeProtocol.F_DATE);
            info.wtTime = packet.getString(TradeProtocol.F_ORDER_TIME);
            info.wtPrice = packet.getString(TradeProtocol.F_ORDER_PRICE);
            info.wtNum = packet.getString(TradeProtocol.F_ORDER_QTY);
            info.wtstart = packet.getInt(TradeProtocol.F_STATUS);
            info.wtztname = packet.getString(TradeProtocol.F_STATUS_NAME);
            info.cdsl = packet.getInt(TradeProtocol.F_CANCEL_QTY);
            info.cjDate = packet.getString(TradeProtocol.F_DATE);
            info.cjTime = packet.getString(TradeProtocol.F_DEAL_TIME);
            info.cjNum = packet.getString(TradeProtocol.F_DEAL_QTY);
            info.cjPrice = packet.getString(TradeProtocol.F_DEAL_PRICE);
            info.cjje = packet.getString(TradeProtocol.F_DEAL_AMOUNT);
            orderList.add(info);
        }
        boolean empty = orderList.isEmpty();
        noDataView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        // The same list object is passed on every reply, after it has been refilled in place.
        adapter.setData(orderList);
    }

    @Override
    public void bindScrollView(LinkageHScrollView scrollView) {
        // A view that joins later starts at the first view's offset. The scroll is posted so it
        // runs after the view has been laid out.
        if (!scrollViews.isEmpty()) {
            final int x = scrollViews.get(0).getScrollX();
            final LinkageHScrollView sv = scrollView;
            sv.post(new Runnable() {
                @Override
                public void run() {
                    sv.scrollTo(x, 0);
                }
            });
        }
        scrollViews.add(scrollView);
        // All bound views share one listener, so scrolling any of them drives the rest.
        scrollView.setOnScrollViewListener(scrollListener);
    }

    /**
     * Empty, so tapping a history row does nothing.
     */
    @Override
    public void onOrderClick(OrderQueryInfo info) {
    }

}
