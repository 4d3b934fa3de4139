/*
 * Pairs one StockInfo with its list of QQDetailResponse entries; the constructor stores both
 * references as given, and both fields stay public and mutable.
 */
package app.stockdata;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

public class QQDetailBundle {
    public  QQDetailBundle(List<QQDetailResponse> detailsIn, StockInfo stockIn)
    {
        details = detailsIn;
        stock = stockIn;
    }
    public List<QQDetailResponse> details;
    public StockInfo stock;
}
