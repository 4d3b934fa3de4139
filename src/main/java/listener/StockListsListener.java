/*
 * Callback with two deliveries, each tagged by an int position: a StockInfo list and a TypeTmenu
 * list.
 */
package listener;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;

import java.util.List;

public interface StockListsListener {

    void onStockList(List<StockInfo> list, int pos);

    void onTypeMenu(List<TypeTmenu> list, int pos);
}
