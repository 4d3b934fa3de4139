/*
 * Cancelable-order list built on TradeQueryFragment; getQuerySub supplies sub-function 221 to the
 * base query. onRowsLoaded copies, from each reply row, the fields a cancel needs into orders and
 * orderNos at the same index. Tapping a row asks for confirmation and then sends the cancel. The
 * cancel reply (arg1 223) shows its message and starts a fresh query, which rebuilds both lists.
 */
package app.options.ui;

import android.os.Message;
import android.view.View;

import app.options.core.net.HqPacket;
import app.orderquery.row.OrderQueryRow;

import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 撤单：可撤委托列表（146/221），点一行确认后撤单（146/223），撤单后重新查询。
 * 列取自 tradeCfg 的 "opt_撤单"。
 */
public class OrderListFragment extends TradeQueryFragment {

    /**
     * 与 rows 一一对应的可撤委托
     */
    private List<OrderBean> orders = new ArrayList<>();
    /**
     * Order numbers at the same indexes as orders. Both lists are cleared and refilled together,
     * so an index names the same order in each.
     */
    private List<String> orderNos = new ArrayList<>();

    @Override
    protected String getSection() {
        return "opt_撤单";
    }

    @Override
    protected int getQuerySub() {
        return 221;
    }

    public void refreshOrders() {
        query();
    }

    @Override
    protected void onRowsLoaded(HqPacket result) {
        // Cleared first, so a new query replaces the lists instead of appending to them.
        orders.clear();
        orderNos.clear();
        for (int i = 0; i < result.getRowCount(); i++) {
            result.moveToRow(i);
            OrderBean bean = new OrderBean();
            // Each cancel carries the logged-in account and password, plus the row's shareholder
            // account, market and contract read by field id.
            bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            bean.gdzh = result.getString(5);
            bean.market = result.getInt(7);
            bean.hydm = result.getString(20);
            orders.add(bean);
            orderNos.add(result.getString(55));
        }
    }

    @Override
    public void bindRow(final ViewHolder holder, final OrderQueryRow item) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time, so a recycled holder cancels the row it
                // shows now. indexOf gives -1 for an item no longer in rows, and confirmCancel
                // ignores it.
                confirmCancel(rows.indexOf(item));
            }
        });
    }

    private void confirmCancel(final int index) {
        // Rejects -1 and any index beyond the orders list.
        if (index < 0 || index >= orders.size()) {
            return;
        }
        final DialogUtils dialog = new DialogUtils(context, "撤单", "确定撤销委托 " + orderNos.get(index) + " ?", null, false);
        dialog.show();
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // The handler is set right before sending, so the cancel reply reaches this
                // fragment.
                app.mTradeqqNet.setHandler(handler);
                app.mTradeqqNet.cancelOrder(orders.get(index), orderNos.get(index));
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        // The base class sees every message first, so its handling of the list query still runs
        // before the filter for cancel replies.
        super.handleMessage(msg);
        if (msg.arg1 != 223) {
            return;
        }
        if (msg.what == 100 && msg.obj instanceof HqPacket) {
            HqPacket result = (HqPacket) msg.obj;
            result.moveToRow(0);
            showMessage(result.getString(19));
            // Queries again after a successful cancel so the list is rebuilt from the server.
            query();
        } else if (msg.what == 102 && msg.obj instanceof String) {
            showMessage((String) msg.obj);
        }
    }
}
