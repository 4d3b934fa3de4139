/*
 * Callback receiving StockListData with a position and a success flag.
 */
package listener;

import com.sellalia.common.bean.StockListData;

public interface StockDataListener {

    void onStockData(StockListData stockListData, int pos, boolean success);
}
