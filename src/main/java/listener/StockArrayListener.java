/*
 * Callback that receives a list of StockInfo.
 */
package listener;

import com.sellalia.common.bean.StockInfo;

import java.util.List;

public interface StockArrayListener {

    void onStocks(List<StockInfo> stocks);
}
