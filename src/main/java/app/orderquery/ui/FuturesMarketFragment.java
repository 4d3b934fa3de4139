/*
 * Lists the contracts of the futures trade connection. initView adds one header cell per TITLES
 * entry after the 合约 name column. onResume points mTradeqhNet at this page's handler and requests
 * the contract list. handleMessage turns a code 100 RecordSet into rows in TITLES order and shows
 * text for codes 204, 102 and 106. bindRow colours columns by the sign of the change value.
 */
package app.orderquery.ui;

import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;
import net.dramenia.trade.TradeProtocol;

import base.app.ui.common.theme.ThemeManager;

import app.orderquery.row.OrderQueryRow;

import com.lczq.qqb.fz.R;
import com.sellalia.common.adapter.ViewHolder;

/**
 * 期货行情：登录期货交易后，列出期货交易服务器的合约（app.mTradeqhNet 的合约行情查询），名称列之后
 * 是代码、最新、涨跌、涨幅、昨结算、成交量，红涨绿跌。
 */
public class FuturesMarketFragment extends OrderQueryFragment {

    /**
     * The order must match the values added in handleMessage, and bindRow reads index 2 as the
     * change column.
     */
    private static final String[] TITLES = {"代码", "最新", "涨跌", "涨幅", "昨结算", "成交量"};

    @Override
    public void initView() {
        super.initView();
        titleView.setText("合约");
        for (String title : TITLES) {
            TextView textView = new TextView(context);
            // Each column is one fifth of the screen wide, the same width TradeQueryFragment uses.
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            textView.setText(title);
            groupLayout.addView(textView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When there is no futures trade connection, nothing is requested.
        if (app.mTradeqhNet != null) {
            app.mTradeqhNet.setHandler(handler);
            app.mTradeqhNet.queryContracts();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 204 is handled before the function filter, so its text is shown whatever arg1 and
        // arg2 hold.
        if (msg.what == 204) {
            showResult((String) msg.obj);
            return;
        }
        // Only replies to the contract query of the trade function go past this point.
        if (msg.arg2 != Frame.FUNC_TRADE || msg.arg1 != TradeProtocol.SUB_QH_CONTRACTS) {
            return;
        }
        if (msg.what == 100 && msg.obj instanceof RecordSet) {
            RecordSet packet = (RecordSet) msg.obj;
            rows.clear();
            for (int i = 0; i < packet.getRowCount(); i++) {
                packet.moveToRow(i);
                OrderQueryRow row = new OrderQueryRow();
                // The name comes first, then the six values in TITLES order: code, latest, change,
                // ratio, previous settlement and volume.
                row.name = packet.getString(TradeProtocol.F_HYMC);
                row.values.add(packet.getString(TradeProtocol.F_HYDM));
                row.values.add(packet.getString(TradeProtocol.F_QH_PRICE));
                row.values.add(packet.getString(TradeProtocol.F_QH_CHANGE));
                row.values.add(packet.getString(TradeProtocol.F_QH_CHANGE_RATIO));
                row.values.add(packet.getString(TradeProtocol.F_QH_PRE_SETTLE));
                row.values.add(packet.getString(TradeProtocol.F_QH_VOLUME));
                rows.add(row);
            }
            adapter.notifyDataSetChanged();
            if (rows.isEmpty()) {
                showResult("没有合约");
            } else {
                // Hides the progress and message area once at least one contract is listed.
                bufferLayout.setVisibility(View.GONE);
            }
        } else if (msg.what == 102 || msg.what == 106) {
            showResult((String) msg.obj);
        }
    }

    /**
     * 最新、涨跌、涨幅按涨跌着色。
     */
    @Override
    public void bindRow(ViewHolder holder, OrderQueryRow item) {
        // The sign of values[2] (涨跌) decides the colour. For example, "-0.5" is drawn as down,
        // "0.00" matches [0.]* and uses the main text colour, and "1.2" is drawn as up.
        String change = item.values.get(2);
        int color = ThemeManager.getInstance().getColor(change.startsWith("-") ? R.color.ql_price_down
                : change.matches("[0.]*") ? R.color.ql_text_main : R.color.ql_price_up);
        LinearLayout group = holder.getView(R.id.ll_group);
        // Children 1 to 3 of the group are coloured; these are latest, change and ratio only while
        // the group holds one child per value in TITLES order.
        for (int i = 1; i <= 3; i++) {
            ((TextView) group.getChildAt(i)).setTextColor(color);
        }
    }

    private void showResult(String text) {
        bufferLayout.setVisibility(View.VISIBLE);
        // The progress bar is hidden whenever a message is shown.
        rootView.findViewById(R.id.pb).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_result)).setText(text);
    }
}
