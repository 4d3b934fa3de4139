/*
 * Shows one query tab below the stock order page, chosen by sub_child_type. A value of 100 lists
 * positions; any other value is passed to queryToday as the query sub-type. query runs on each
 * resume and sends replies to the host fragment's handler. The host parses them and calls
 * setPositionList for positions or updateData for record replies, and both rebuild lines and call
 * show. In the cancelable tab, tapping a row opens a confirm dialog. On confirm, cancelOrder is
 * sent with that row's OrderBean and order number, and the reply again goes to the host's handler.
 */
package app.subject;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import net.dramenia.trade.TradeProtocol;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;

import app.options.core.net.HqPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 股票下单页下方的查询页签（sub_child_type 100 持仓、7 可撤委托、5 当日委托、3 当日成交）。
 * 查询的应答回到宿主页面的 handler，宿主再以 setPositionList / updateData 交回这里显示；
 * 可撤委托点一条确认后撤单，撤单结果同样由宿主处理。
 */
public class PositionFragment extends BaseFragment {

    /**
     * Set only through newInstance; query returns early while it is null.
     */
    private BaseFragment host;
    private int childType = 100;
    private byte market;
    private String stockCode;
    private ListView listView;
    private TextView resultText;
    /**
     * lines, orders and orderNos are parallel: list row i, its cancel request and its order number
     * share index i. setPositionList fills only lines, so orders stays empty in the position tab.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<OrderBean> orders = new ArrayList<>();
    private final List<String> orderNos = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static PositionFragment newInstance(BaseFragment host, Bundle bundle, byte market) {
        PositionFragment fragment = new PositionFragment();
        fragment.host = host;
        fragment.market = market;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_query;
    }

    @Override
    protected void initView() {
        // Missing arguments or a missing key keep the position tab (100).
        if (getArguments() != null) {
            childType = getArguments().getInt("sub_child_type", 100);
        }
        listView = (ListView) rootView.findViewById(R.id.lv_query);
        resultText = (TextView) rootView.findViewById(R.id.tv_result);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines);
        listView.setAdapter(adapter);
        // Only the cancelable tab reacts to taps.
        if (childType == TradeProtocol.SUB_GP_CANCELABLE) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    confirmCancel(position);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        query();
    }

    private void query() {
        // Nothing is sent without a host, a trade connection and a stock login.
        if (host == null || app.mTradegpNet == null || !app.isGpLogin) {
            return;
        }
        StockPos pos = new StockPos();
        pos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        pos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // Every query asks for market 0 from start 0 with num 50.
        pos.market = 0;
        pos.start = 0;
        pos.num = 50;
        // Replies go to the host's handler, not to this fragment; they show up here only when the
        // host passes them on.
        app.mTradegpNet.setHandler(host.handler);
        if (childType == 100) {
            app.mTradegpNet.queryPosition(pos);
        } else {
            app.mTradegpNet.queryToday(pos, childType);
        }
    }

    /**
     * 宿主页面当前下单的证券代码
     */
    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    /**
     * 持仓页签：宿主解析好的持仓
     */
    public void setPositionList(List<StockPosition> positions) {
        lines.clear();
        for (StockPosition p : positions) {
            lines.add(p.Name + " " + p.Zqdm + "\n持仓 " + p.HaveNum + "  可用 " + p.Kyye + "  成本 " + p.Cbj
                    + "  现价 " + p.Zxj + "  盈亏 " + p.totalloss);
        }
        show();
    }

    /**
     * 撤单、委托、成交页签：宿主收到的查询应答
     */
    public void updateData(HqPacket r) {
        lines.clear();
        orders.clear();
        orderNos.clear();
        for (int i = 0; i < r.getRowCount(); i++) {
            r.moveToRow(i);
            lines.add(r.getString(TradeProtocol.F_GP_NAME) + " " + r.getString(TradeProtocol.F_GP_CODE) + "  "
                    + r.getString(TradeProtocol.F_MMLB_NAME) + "\n价格 " + r.getString(TradeProtocol.F_ORDER_PRICE)
                    + "  委托 " + r.getString(TradeProtocol.F_ORDER_QTY) + "  成交 " + r.getString(TradeProtocol.F_DEAL_QTY)
                    + "  " + r.getString(TradeProtocol.F_ORDER_TIME));
            OrderBean bean = new OrderBean();
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            bean.market = r.getInt(TradeProtocol.F_MARKET);
            bean.gdzh = r.getString(TradeProtocol.F_GDZH);
            bean.hydm = r.getString(TradeProtocol.F_GP_CODE);
            orders.add(bean);
            orderNos.add(r.getString(TradeProtocol.F_GP_ORDER_NO));
        }
        show();
    }

    private void show() {
        // Data can arrive before initView has run. lines still fills, and the adapter built later
        // over the same list shows it.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        resultText.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void confirmCancel(final int index) {
        // Taps beyond the collected orders are ignored. This also covers rows from a position
        // reply, where orders is empty.
        if (index >= orders.size()) {
            return;
        }
        new AlertDialog.Builder(context).setTitle("撤单").setMessage("确定撤销委托 " + orderNos.get(index) + " ?")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The shared connection's handler is pointed at the host again right
                        // before sending, so the cancel reply reaches the host.
                        app.mTradegpNet.setHandler(host.handler);
                        app.mTradegpNet.cancelOrder(orders.get(index), orderNos.get(index));
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
