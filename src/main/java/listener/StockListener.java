/*
 * Callback receiving a StockInfo with a request code and a success flag.
 */
package listener;

import com.sellalia.common.bean.StockInfo;

public interface StockListener {

    void onStock(StockInfo stockInfo, int requestCode, boolean isSuccess);
}
