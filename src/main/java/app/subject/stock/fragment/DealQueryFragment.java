/*
 * Summarizes today's deal list: the base card requests SUB_GP_DEALS on resume and hands the reply
 * to onList, which adds up deal quantity and amount over all rows.
 */
package app.subject.stock.fragment;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

/**
 * 成交查询 card of StockOpenActivity's pager: today's deals (146/3), their count, quantity and
 * amount.
 */
public class DealQueryFragment extends StockCardFragment {

    public static DealQueryFragment newInstance() {
        return new DealQueryFragment();
    }

    @Override
    protected String title() {
        return "  当日成交";
    }

    @Override
    protected String[] labels() {
        return new String[]{"成交笔数", "成交数量", "成交金额"};
    }

    @Override
    protected int querySub() {
        return TradeProtocol.SUB_GP_DEALS;
    }

    @Override
    protected void onList(RecordSet list) {
        long quantity = 0;
        double amount = 0;
        for (int i = 0; i < list.getRowCount(); i++) {
            list.moveToRow(i);
            // Each row's quantity is truncated to a whole number before it is added; blank fields
            // count as 0.
            quantity += (long) number(list, TradeProtocol.F_DEAL_QTY);
            amount += number(list, DEAL_AMOUNT);
        }
        // The amount is printed with two decimals; for example, 1000.5 + 200.25 gives "1200.75".
        setValues(String.valueOf(list.getRowCount()), String.valueOf(quantity), String.format("%.2f", amount));
    }
}
