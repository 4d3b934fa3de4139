/*
 * Callback receiving an ArrayList of StockInfo together with an int count.
 */
package listener;

import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;

public interface StockInfoListener {

    void onStockInfos(ArrayList<StockInfo> stockInfos, int count);
}
