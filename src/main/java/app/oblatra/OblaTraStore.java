/*
 * Contract for saving a dictionary response and reading it back, either by fuzzy name match or by
 * market and zqdm.
 */
package app.oblatra;

import com.sellalia.common.bean.OblaTraResp;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

public interface OblaTraStore {
    void saveDict(OblaTraResp oblaTraResp);

    List<StockInfo> queryFuzzy(String queryCode, int market);

    String getSubMatterDm(int market, String zqdm);
}
