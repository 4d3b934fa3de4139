/*
 * Lists today's cancelable stock orders and cancels one after confirmation. query sends queryToday
 * with SUB_GP_CANCELABLE on the shared trade connection, with this fragment's handler.
 * handleMessage turns a 146 list reply into OrderQueryInfo rows via showOrders. It turns a cancel
 * reply into a toast followed by a fresh query. The header and each row scroll horizontally in
 * step through bindScrollView and onScrollChanged. Taps arrive through onOrderClick, which asks
 * for confirmation and then calls cancelOrder.
 */
package app.subject;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.HistoryQueryAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.view.ConfirmDialog;
import com.sellalia.common.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 股票撤单列表 (StockWithdrawActivity, history_query_child_type 3): today's cancelable orders
 * (146/7) in HistoryQueryAdapter rows; tapping a row asks to cancel that order (146/27).
 */
public class StockWithdrawFragment extends BaseFragment
        implements OrderQueryCallback, LinkageHScrollView.OnScrollViewListener {

    /**
     * Seven header titles here, and seven COLUMNS values that go to HistoryQueryAdapter for the
     * rows.
     */
    private static final String[] TITLES = {"买卖", "委托价格", "委托数量", "成交数量", "状态", "委托时间", "委托编号"};
    private static final List<Integer> COLUMNS = Arrays.asList(20, 39, 38, 22, 41, 36, 10);

    private int childType;
    private ListView listView;
    private View bufferLayout;
    private TextView resultText;
    private HistoryQueryAdapter adapter;
    private final List<OrderQueryInfo> orders = new ArrayList<>();
    /**
     * Every scroll view bound so far, starting with the header's; a scroll in any one of them is
     * copied to the rest.
     */
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();

    public static StockWithdrawFragment newInstance(Bundle bundle) {
        StockWithdrawFragment fragment = new StockWithdrawFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_orderquery;
    }

    @Override
    protected void initViews() {
        // Missing arguments default to type 3; query sends nothing for any other type.
        childType = getArguments() == null ? 3 : getArguments().getInt("history_query_child_type", 3);
        listView = (ListView) rootView.findViewById(R.id.lv_query);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        resultText = (TextView) rootView.findViewById(R.id.tv_result);
        ((TextView) rootView.findViewById(R.id.tv_name)).setText("证券代码");
        bindScrollView((LinkageHScrollView) rootView.findViewById(R.id.lhsv));
        LinearLayout header = (LinearLayout) rootView.findViewById(R.id.ll_group);
        for (String title : TITLES) {
            TextView cell = new TextView(context);
            // Each header cell is a fifth of the screen wide, so the seven titles are wider than
            // the screen and are reached by scrolling the linked view.
            cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT));
            cell.setGravity(Gravity.CENTER);
            cell.setText(title);
            header.addView(cell);
        }
        adapter = new HistoryQueryAdapter(context, screenWidth, COLUMNS, this);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        query();
    }

    /**
     * 可撤委托 of the stock account.
     */
    private void query() {
        if (app.mTradegpNet == null || childType != 3) {
            return;
        }
        AccountInfo.BasicInfo info = app.gpAccountInfo.mBasicInfo;
        StockPos pos = new StockPos();
        pos.zjzh = info.ZJZH;
        pos.Pwd = info.PassWord;
        pos.market = 0;
        pos.start = 0;
        pos.num = 50;
        // The buffer view stays visible while the query is pending. showOrders or an error reply
        // hides it.
        bufferLayout.setVisibility(View.VISIBLE);
        resultText.setText("");
        app.mTradegpNet.setHandler(handler);
        app.mTradegpNet.queryToday(pos, TradeProtocol.SUB_GP_CANCELABLE);
    }

    @Override
    public void bindScrollView(LinkageHScrollView scrollView) {
        // A view bound twice is kept and listened to only once.
        if (!scrollViews.contains(scrollView)) {
            scrollViews.add(scrollView);
            scrollView.setOnScrollViewListener(this);
        }
    }

    @Override
    public void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Only the horizontal offset is copied; the vertical one is set to 0.
        for (LinkageHScrollView view : scrollViews) {
            if (view != scrollView) {
                view.scrollTo(x, 0);
            }
        }
    }

    /**
     * 点击一条委托: 确认后撤单
     */
    @Override
    public void onOrderClick(final OrderQueryInfo info) {
        String message = "证券代码:" + info.zqdm + "\n买卖方向:" + info.mmmc + "\n委托价格:" + info.wtPrice
                + "\n委托数量:" + info.wtNum + "\n委托编号:" + info.wtbh + "\n\n确定撤销该委托吗?";
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "撤单确认", message, "确定", "取消");
        dialog.setCallback(new ConfirmDialog.Callback() {
            @Override
            public void onOk(View v, DialogInterface d, int which) {
                d.dismiss();
                cancelOrder(info);
            }

            @Override
            public void onCancel(View v, DialogInterface d, int which) {
                d.dismiss();
            }
        });
        dialog.show();
    }

    private void cancelOrder(OrderQueryInfo info) {
        AccountInfo.BasicInfo basic = app.gpAccountInfo.mBasicInfo;
        OrderBean bean = new OrderBean();
        bean.zjzh = basic.ZJZH;
        bean.tradePwd = basic.PassWord;
        // Market, holder account and code come from the tapped row; the account and password come
        // from the logged-in stock account.
        bean.market = info.market;
        bean.gdzh = info.gdzh;
        bean.hydm = info.zqdm;
        app.mTradegpNet.setHandler(handler);
        app.mTradegpNet.cancelOrder(bean, info.wtbh);
    }

    @Override
    public void handleMessage(Message msg) {
        // Replies that arrive after the fragment is detached are ignored.
        if (!isAdded()) {
            return;
        }
        switch (msg.what) {
            case 100:
                // Only 146 replies are handled; arg1 tells the cancelable list apart from a cancel
                // result.
                if (msg.arg2 != 146) {
                    return;
                }
                if (msg.arg1 == TradeProtocol.SUB_GP_CANCELABLE && msg.obj instanceof RecordSet) {
                    showOrders((RecordSet) msg.obj);
                } else if (msg.arg1 == TradeProtocol.SUB_GP_CANCEL && msg.obj instanceof RecordSet) {
                    RecordSet r = (RecordSet) msg.obj;
                    // The cancel result's message is read from its first row. The list is then
                    // fetched again so the cancelled order drops out.
                    r.moveToRow(0);
                    showToast(r.getString(TradeProtocol.F_MESSAGE));
                    query();
                }
                break;
            case 102:
            // 102 and 106 end the wait; a String payload is shown as a toast.
            case 106:
                bufferLayout.setVisibility(View.GONE);
                if (msg.obj instanceof String) {
                    showToast((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    private void showOrders(RecordSet r) {
        // The list is rebuilt on each reply, with one OrderQueryInfo per record row.
        orders.clear();
        for (int i = 0; i < r.getRowCount(); i++) {
            r.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.market = r.getInt(TradeProtocol.F_MARKET);
            info.gdzh = r.getString(TradeProtocol.F_GDZH);
            info.zqdm = r.getString(TradeProtocol.F_GP_CODE);
            info.hyName = r.getString(TradeProtocol.F_GP_NAME);
            info.wtbh = r.getString(TradeProtocol.F_GP_ORDER_NO);
            info.wtTime = r.getString(TradeProtocol.F_ORDER_TIME);
            info.mmmc = r.getString(TradeProtocol.F_MMLB_NAME);
            info.wtPrice = r.getString(TradeProtocol.F_ORDER_PRICE);
            info.wtNum = r.getString(TradeProtocol.F_ORDER_QTY);
            info.cjNum = r.getString(TradeProtocol.F_DEAL_QTY);
            info.wtstart = r.getInt(TradeProtocol.F_STATUS);
            info.wtztname = r.getString(TradeProtocol.F_STATUS_NAME);
            info.cdsl = r.getInt(TradeProtocol.F_CANCEL_QTY);
            orders.add(info);
        }
        adapter.setData(orders);
        // An empty result keeps the buffer view but hides its progress bar and shows the no-orders
        // text; otherwise the buffer view is hidden.
        if (orders.isEmpty()) {
            bufferLayout.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pb).setVisibility(View.GONE);
            resultText.setText("暂无可撤委托");
        } else {
            bufferLayout.setVisibility(View.GONE);
        }
    }
}
