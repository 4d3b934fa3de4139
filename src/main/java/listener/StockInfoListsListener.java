/*
 * Callback receiving a List of StockInfo together with an int count.
 */
package listener;

import com.sellalia.common.bean.StockInfo;

import java.util.List;

public interface StockInfoListsListener {
    void onStockInfoList(List<StockInfo> stockInfoList, int count);
}
