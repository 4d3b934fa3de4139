/*
 * Shows an option position list whose columns come from the trade config section "opt_协议行权持仓", and
 * links it to a host OrderPanel kept in a static field that newInstance sets. initData builds the
 * columns and, when the host is an OrderPanel, requests positions. The reply reaches handleMessage
 * (what 100, arg1 8, arg2 16), where fillOrderList turns each row into an OrderQueryInfo, keeps
 * the earlier selection and refreshes the adapter. Rows with no exercise profit are then sent for
 * quotes, and the quote reply fills that column through quoteHandler. The selected row goes to the
 * panel as Gson JSON, both after a load and on a tap.
 */
package app.options.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.options.core.net.HqPacket;
import app.core.common.net.HqRequests;
import core.trade.client.net.QueryResponse;

import com.google.gson.Gson;
import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.ViewHolder;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseListFragment;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.utils.Logger;
import com.sellalia.utils.MessageHandler;
import com.sellalia.utils.NumberFormatter;
import com.sellalia.utils.StringSplitUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PositionFragment extends BaseListFragment<OrderQueryInfo> {
    private static final String TAG = PositionFragment.class.getSimpleName();
    /**
     * Static, so all instances share it, and each call to newInstance overwrites it with the
     * latest host.
     */
    private static BaseFragment currentPage;

    /**
     * Replaced by a new list on each position reply, so its indices match the adapter rows of that
     * reply.
     */
    public List<OrderQueryInfo> orderList;
    /**
     * -1 means no row is selected; fillOrderList resets it and it is set again when a row is
     * selected.
     */
    private int selectedIndex_1 = -1;

    /**
     * The last tapped row, used across refreshes to find the same contract again by hydm and
     * market.
     */
    private OrderQueryInfo selectedOrder = null;

    /**
     * The trade net's handler is pointed at positionRequest before the query is sent, so the reply
     * is delivered there.
     */
    public void requestPosition() {
        AppSession.mTradeqqNet.setHandler(positionRequest);
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = AppSession.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = AppSession.qqAccountInfo.mBasicInfo.PassWord;
        tradePosition.flag = 2;
        AppSession.mTradeqqNet.queryPosition(tradePosition);
    }

    /**
     * 初始化列名
     */
    private void initColumns() {
        // "cn" gives the column count, and entries "c1".."cn" are comma-separated: field 1 is the
        // title, and field 3 is split on ':' with part 1 read as the response column index.
        tradeCfg = AppSession.getTradeCfg();
        int cnCnt = tradeCfg.getInt("opt_协议行权持仓", "cn", 0);
        for (int i = 0; i < cnCnt; i++) {
            String cfg = tradeCfg.getString("opt_协议行权持仓", "c" + (i + 1), "");

            String name = StringSplitUtils.getField(cfg, 1, ',');
            String fieldIndex = StringSplitUtils.getField(cfg, 3, ',');
            int index = StringSplitUtils.getIntField(fieldIndex, 1, ':');
            Logger.logInfo(TAG, "filedKey:" + index);
            // The first entry only names the header and sets the name column; it gets no TextView
            // and is not added to fieldKeys.
            if (i == 0) {
                hyName_1 = index;
                headerText.setText(name);
                continue;
            }

            TextView textView = new TextView(context);
            // Each other column is a quarter of the screen wide.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            textView.setText(name);
            textView.setTextColor(getResources().getColor(R.color.text_gray));
            textView.setTextSize(14);
            tableLayout.addView(textView);

            // Titles are matched exactly to remember the indices of available quantity, floating
            // profit and exercise profit, which fillOrderList and quoteHandler read.
            if (TextUtils.equals(name, "可用数量")) {
                kysl_1 = index;
            }
            if (TextUtils.equals(name, "浮动盈亏")) {
                fdyk_1 = index;
            }
            if (TextUtils.equals(name, "行权盈亏")) {
                xqyk_1 = index;
            }

            // fieldKeys stays in the same order as the TextViews added to tableLayout.
            fieldKeys.add(index);
        }
    }

    private void selectFirstAndRefresh() {
        if (getActivity() == null) return;
        // With rows present and an OrderPanel host, the row kept while filling, or else row 0,
        // is sent to the panel as JSON. selectedIndex_1 becomes that row's index.
        if (orderList.size() > 0 && (currentPage instanceof OrderPanel)) {
            int index = selectedIndex_1 != -1 ? selectedIndex_1 : 0;
            ((OrderPanel) currentPage).onPositionSelected(new Gson().toJson(orderList.get(index)));
            orderList.get(index).isSelected = true;
            selectedIndex_1 = index;
        }

        // Runs even with no rows or no OrderPanel host, so an empty reply clears the shown list.
        adapter.setData(orderList);
    }

    /**
     * Routes quote replies to quoteHandler, then asks for the five listed field ids for every
     * entry; the loop only logs.
     */
    private void requestQuotes(List<StockInfo> list) {
        AppSession.mHqNet.setHandler(quoteHandler);
        List<Integer> fieldIds = new ArrayList<>();
        fieldIds.add(9);
        fieldIds.add(10);
        fieldIds.add(19);
        fieldIds.add(170);
        fieldIds.add(188);

        for (StockInfo data : list) {
            Logger.logInfo(TAG, data.zqdm + " 市场：" + data.market);
        }

        HqRequests.requestQuotes(AppSession.mHqNet, list, fieldIds);
    }

    /**
     * For each order and each quote with the same code, the exercise price is order.xqPrice or,
     * when that is 0, the last price formatted with priceTimes. A server value in xqyk is used as
     * is, and only an empty one is computed by calcExerciseProfit. The result goes into FiledList
     * under the exercise-profit column.
     */
    private MessageHandler quoteHandler = new MessageHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.logInfo(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            // Only quote replies (what 100, arg1 36) are handled here.
            if (msg.what == 100) {
                if (msg.arg1 == 36) {
                    try {
                        List<StockInfo> stockInfoList = (List<StockInfo>) msg.obj;
                        for (OrderQueryInfo order : orderList) {
                            for (StockInfo hqData : stockInfoList) {
                                if (TextUtils.equals(hqData.zqdm, order.hydm)) {
                                    float xqjsj = order.xqPrice;
                                    if (xqjsj == 0) {
                                        String strPrice = NumberFormatter.formatPrice(hqData.zxj, hqData.priceTimes, hqData.priceTimes);
                                        try {
                                            // If the formatted price does not parse, xqjsj stays 0
                                            // for the calculation.
                                            xqjsj = Float.parseFloat(strPrice);
                                        } catch (Exception e) {
                                        }
                                    }

                                    String fdyk;
                                    if (TextUtils.isEmpty(order.xqyk)) {
                                        fdyk = calcExerciseProfit(order, xqjsj, (float) hqData.titleNow,hqData.VOLUNIT);
                                    } else {
                                        fdyk = order.xqyk;
                                    }
                                    order.FiledList.put(xqyk_1, fdyk);
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Logger.logError(TAG, e.toString());
                    }
                }
            }
        }
    };

    /**
     * Bus events arrive on the main thread, and their Message is passed straight into
     * quoteHandler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(BusEvent event) {
        if (quoteHandler != null && event.getMessage() != null) {
            quoteHandler.handleMessage(event.getMessage());
        }
    }

    /**
     * Positions are requested again each time the fragment is shown under an OrderPanel host.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.logInfo(TAG, "hidden:" + hidden);
        if (!hidden && currentPage instanceof OrderPanel) {
            requestPosition();
        }
    }

    @Override
    public void initData() {
        super.initData();

        initColumns();
        if (currentPage instanceof OrderPanel)
            requestPosition();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Logger.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // A position reply goes to fillOrderList, and an arg1 21 HqPacket is forwarded to the
        // panel's onGroupData.
        if (msg.what == 100) {
            if (msg.arg1 == 8 && msg.arg2 == 16) {
                if (msg.obj instanceof QueryResponse) {
                    fillOrderList((QueryResponse) msg.obj);
                }
            } else if (msg.arg1 == 21 && currentPage instanceof OrderPanel) {
                if (msg.obj instanceof HqPacket) {
                    ((OrderPanel) currentPage).onGroupData((HqPacket) msg.obj);
                }
            }
        }
    }

    /**
     * The host is stored in the static currentPage, not in the fragment's arguments.
     */
    public static PositionFragment newInstance(BaseFragment fragment) {
        PositionFragment fragment1 = new PositionFragment();
        currentPage = fragment;
        return fragment1;
    }



    private void fillOrderList(QueryResponse response) {
        if (getActivity() == null) return;
        int count = response.getRowCount();

        // Cleared first, so only a row in this reply that matches selectedOrder becomes selected.
        selectedIndex_1 = -1;
        orderList = new ArrayList<>();
        List<StockInfo> subList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            response.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            // Only the name and the FiledList values are trimmed; the other strings are stored as
            // read.
            info.hyName = response.getString(hyName_1).trim();

            info.FiledList.clear();
            for (int key : fieldKeys) {
                info.FiledList.put(key, response.getString(key).trim());
            }

            info.kysl = response.getString(kysl_1);
            info.fdyk = response.getString(fdyk_1);
            info.xqyk = response.getString(xqyk_1);
            info.hydm = response.getString(736);//合约代码
            info.wtPrice = response.getString(1801);//委托价格
            info.gdzh = response.getString(190);//股东代码
            info.market = response.getInt(22);
            info.hyType = response.getString(1704);//合约类型
            info.hyTypeName = response.getString(1705);//合约类型
            info.posType = response.getInt(1032);//持仓类型


            /**
             * 行权价格
             */
            info.wtPrice = response.getString(1801);
            // If parsing fails, xqPrice keeps its previous value.
            try {
                info.xqPrice = Float.parseFloat(info.wtPrice);
            } catch (Exception e) {
            }

            /**
             * 成交价格，为空时取备用字段
             */
            String cjjg = response.getString(263);
            // When column 263 is empty, 285 is used; if neither parses, cjjPrice is left
            // unchanged.
            try {
                if (TextUtils.isEmpty(cjjg))
                    cjjg = response.getString(285);
                info.cjjPrice = Float.parseFloat(cjjg);
            } catch (Exception e) {
            }


            /**
             * 持仓数量
             */
            try {
                // Read as an int first; if that throws, the string is parsed as a float, and 0 is
                // used when that fails too.
                info.hynum = response.getInt(287);
            } catch (Exception e) {
                String num = response.getString(287);
                try{
                    info.hynum = Float.parseFloat(num);
                }catch (Exception w){
                    info.hynum =0;
                }
            }

            /**
             * 保持选择的项
             */
            if (selectedOrder != null && TextUtils.equals(selectedOrder.hydm, info.hydm) && selectedOrder.market == info.market) {
                // If several rows match, each is flagged and selectedIndex_1 ends on the last one.
                info.isSelected = true;
                selectedIndex_1 = i;
            }

            orderList.add(info);
            // Only rows without a server exercise profit are queued for quotes; market 1 maps to
            // 18 and any other value to 19.
            if (TextUtils.isEmpty(info.xqyk)) {
                StockInfo hqData = new StockInfo();
                hqData.zqdm = info.hydm;
                hqData.market = info.market == 1 ? (byte) 18 : (byte) 19;
                subList.add(hqData);
            }
        }

        // The list is shown and the kept row, or else row 0, is selected before quotes are requested, so the quote reply
        // finds the new orderList.
        selectFirstAndRefresh();



        // No quote request is made when every row already has an exercise profit.
        if (subList.size() > 0)
            requestQuotes(subList);
    }

    @Override
    protected void onItemSelected(int position) {
        super.onItemSelected(position);
        // A tap on the row that is already selected does nothing.
        if (selectedIndex_1 == position) return;

        OrderQueryInfo orderInfo_ = orderList.get(position);

        if (currentPage instanceof OrderPanel) {
            ((OrderPanel) currentPage).onPositionSelected(new Gson().toJson(orderInfo_));
        }

        // The new row is flagged and remembered before the old flag is cleared, and
        // selectedIndex_1 is updated last so the old index is still available for the clearing.
        orderInfo_.isSelected = true;
        selectedOrder = orderInfo_;
        if (selectedIndex_1 != -1)
            orderList.get(selectedIndex_1).isSelected = false;

        adapter.setData(orderList);
        selectedIndex_1 = position;
    }

    @Override
    public void bindItem(ViewHolder holder, OrderQueryInfo data) {

    }
}
