/*
 * Option position list that only gives the base query its tradeCfg column section and sub-function
 * 218.
 */
package app.options.ui;

import app.orderquery.row.OrderQueryRow;

import com.sellalia.common.adapter.ViewHolder;

/**
 * 期权持仓列表（146/218），列取自 tradeCfg 的 "opt_期权下单持仓列表"。
 */
public class PositionListFragment extends TradeQueryFragment {

    @Override
    protected String getSection() {
        return "opt_期权下单持仓列表";
    }

    @Override
    protected int getQuerySub() {
        return 218;
    }

    /**
     * Empty, so tapping a position row does nothing here.
     */
    @Override
    public void bindRow(ViewHolder holder, OrderQueryRow item) {
    }
}
