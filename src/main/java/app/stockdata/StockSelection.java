/*
 * Pairs a StockInfo with a selected flag; the constructor sets both, and both fields are public.
 */
package app.stockdata;

import com.sellalia.common.bean.StockInfo;

public class StockSelection {

    public StockInfo stock = null;
    public boolean selected;
    public StockSelection(StockInfo stockIn, boolean selectedIn) {
        stock = stockIn;
        selected = selectedIn;
    }
}
