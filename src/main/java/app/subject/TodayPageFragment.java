/*
 * Summarizes today's order list: the base card requests SUB_GP_ORDERS on resume and passes the
 * EventBus reply here, where one pass over the rows yields three figures, shown in label order.
 */
package app.subject;

import app.subject.stock.fragment.StockCardFragment;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.RecordSet;

/**
 * 当日委托 card of StockPositionFragment's pager: today's orders (146/5), how many have deals and
 * how many can still be cancelled.
 */
public class TodayPageFragment extends StockCardFragment {

    public static TodayPageFragment newInstance() {
        return new TodayPageFragment();
    }

    @Override
    protected String title() {
        return "  当日委托";
    }

    @Override
    protected String[] labels() {
        return new String[]{"委托笔数", "成交笔数", "可撤笔数"};
    }

    @Override
    protected int querySub() {
        return TradeProtocol.SUB_GP_ORDERS;
    }

    @Override
    protected void onList(RecordSet list) {
        int dealt = 0;
        int open = 0;
        for (int i = 0; i < list.getRowCount(); i++) {
            list.moveToRow(i);
            // A blank or unparseable quantity reads as 0, so such a row is not counted as dealt.
            if (number(list, TradeProtocol.F_DEAL_QTY) > 0) dealt++;
            int status = (int) number(list, TradeProtocol.F_STATUS);
            if (status == 0 || status == 1) open++;
        }
        // The figures follow labels(): all rows, rows with a deal, and rows whose status truncates
        // to 0 or 1.
        setValues(String.valueOf(list.getRowCount()), String.valueOf(dealt), String.valueOf(open));
    }
}
