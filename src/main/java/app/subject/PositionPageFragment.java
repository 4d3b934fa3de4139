/*
 * Fills the three-value position summary card from app.lstStock. The values are the number of
 * positions, the sum of cjsz (formatted to two decimals, then through NumberFormatter) and the sum
 * of totalloss to two decimals. The totals are recomputed on every resume and on each bus event
 * matching the position reply.
 */
package app.subject;

import app.subject.stock.fragment.StockCardFragment;

import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.utils.NumberFormatter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 持仓概况 card of StockPositionFragment's pager: the count, market value and profit of the
 * positions the page last received (app.lstStock).
 */
public class PositionPageFragment extends StockCardFragment {

    public static PositionPageFragment newInstance() {
        return new PositionPageFragment();
    }

    @Override
    protected String title() {
        return "  持仓概况";
    }

    @Override
    protected String[] labels() {
        return new String[]{"持仓只数", "参考市值", "持仓盈亏"};
    }

    @Override
    public void onResume() {
        super.onResume();
        showTotals();
    }

    /**
     * After the page's position reply (146/10) has filled app.lstStock.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BusEvent event) {
        // Only what 100 with arg2 146 and arg1 10 counts, and only while the fragment is attached.
        if (event.getWhat() == 100 && event.getArg2() == 146 && event.getArg1() == 10 && isAdded()) {
            showTotals();
        }
    }

    private void showTotals() {
        double value = 0;
        double profit = 0;
        for (StockPosition p : app.lstStock) {
            value += parse(p.cjsz);
            profit += parse(p.totalloss);
        }
        setValues(String.valueOf(app.lstStock.size()), NumberFormatter.format(String.format("%.2f", value)),
                String.format("%.2f", profit));
    }

    /**
     * Null or non-numeric values count as 0. For example, cjsz "1200.5" and "--" sum to 1200.50.
     */
    private static double parse(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
