/*
 * Chooses between two 当日 queries with queryType. A value of 12 selects section opt_当日成交 and
 * sub-function 224. Any other value, including the default 10, selects opt_当日委托 and 222.
 */
package app.options.ui;

import android.os.Bundle;

import app.orderquery.row.OrderQueryRow;

import com.sellalia.common.adapter.ViewHolder;

/**
 * 当日委托（query_child_type 10，146/222，列取自 "opt_当日委托"）或当日成交（12，146/224，"opt_当日成交"）。
 */
public class TradeRecordFragment extends TradeQueryFragment {

    private int queryType = 10;

    public static TradeRecordFragment newInstance(Bundle bundle) {
        TradeRecordFragment fragment = new TradeRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing argument or missing key keeps the default 10.
            queryType = getArguments().getInt("query_child_type", 10);
        }
    }

    @Override
    protected String getSection() {
        return queryType == 12 ? "opt_当日成交" : "opt_当日委托";
    }

    @Override
    protected int getQuerySub() {
        return queryType == 12 ? 224 : 222;
    }

    public void query(int type) {
        // Columns are rebuilt only when the type really changes. For example, query(12) after 10
        // switches to the 成交 section and sub-function 224, rebuilds the header and clears rows,
        // and only then queries.
        if (type != queryType) {
            queryType = type;
            initColumns();
        }
        query();
    }

    public void refreshRecords() {
        query();
    }

    /**
     * No per-row styling is applied beyond what the base adapter does.
     */
    @Override
    public void bindRow(ViewHolder holder, OrderQueryRow item) {
    }
}
