package app.subject;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;

/**
 * The page behind a HistoryQueryAdapter list: it keeps each row's scroll view in step with the
 * header and takes the tap on a row. newInstance gives the stock cancel list
 * (StockWithdrawActivity, history_query_child_type 3).
 */
public interface OrderQueryCallback {

    void bindScrollView(LinkageHScrollView scrollView);

    void onOrderClick(OrderQueryInfo info);

    static Fragment newInstance(Bundle bundle) {
        return StockWithdrawFragment.newInstance(bundle);
    }
}
