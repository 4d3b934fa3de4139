/*
 * Wraps one StockInfo in a public field that the constructor sets.
 */
package app.stockdata;

import com.sellalia.common.bean.StockInfo;

public class StockHolder {
    public StockHolder(StockInfo stockIn) {
        stock = stockIn;
    }

    public StockInfo stock;
}
