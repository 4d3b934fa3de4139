/*
 * Splits today's deal amounts by direction: the deal list requested by the base card is walked
 * once, each amount goes into paid or received, and net inflow is received minus paid.
 */
package app.subject.stock.fragment;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

/**
 * 资金流水 card of StockOpenActivity's pager: the money today's deals (146/3) moved, paid for buys
 * and received for sales.
 */
public class FundFlowFragment extends StockCardFragment {

    public static FundFlowFragment newInstance() {
        return new FundFlowFragment();
    }

    @Override
    protected String title() {
        return "  资金流水";
    }

    @Override
    protected String[] labels() {
        return new String[]{"买入支出", "卖出收入", "净流入"};
    }

    @Override
    protected int querySub() {
        return TradeProtocol.SUB_GP_DEALS;
    }

    @Override
    protected void onList(RecordSet list) {
        double paid = 0;
        double received = 0;
        for (int i = 0; i < list.getRowCount(); i++) {
            list.moveToRow(i);
            double amount = number(list, DEAL_AMOUNT);
            // Only a direction code of 1 counts as a buy; any other value, including a blank field
            // read as 0, counts as received.
            if ((int) number(list, TradeProtocol.F_MMLB) == 1) {
                paid += amount;
            } else {
                received += amount;
            }
        }
        // For example, a buy of 1000 and a sale of 1500 show "1000.00", "1500.00" and "500.00";
        // net is negative when buys exceed sales.
        setValues(String.format("%.2f", paid), String.format("%.2f", received), String.format("%.2f", received - paid));
    }
}
