/*
 * Holds the app-wide list of browsed contracts behind a lazily created singleton. init replaces
 * the singleton, so references taken earlier keep the old list. setCurrentStock adds the contract
 * when it is new and moves currentIndex to it, and indexOf matches on market plus code, or on
 * market plus name when the code is empty. The list and index are public fields that callers read
 * and write directly; only getInstance and init are synchronized.
 */
package com.sellalia.common.app;

import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览过的合约列表，详情页左右箭头在其中切换；currentIndex 为当前合约的下标。
 */
public class StockListManager {
    private static StockListManager instance;

    public List<StockInfo> stockList = new ArrayList<>();
    public int currentIndex = 0;

    public static synchronized StockListManager getInstance() {
        if (instance == null) {
            instance = new StockListManager();
        }
        return instance;
    }

    /**
     * 启动时清空列表。
     */
    public static synchronized void init() {
        instance = new StockListManager();
    }

    /**
     * 按市场和代码去重后加入列表；没有代码的（只有市场和名称）切换不到，不加入。
     */
    public void add(StockInfo stock) {
        // Duplicates are found through indexOf, so the same market and code are stored once even
        // when the objects differ.
        if (stock != null && stock.zqdm != null && !stock.zqdm.isEmpty() && indexOf(stock) < 0) {
            stockList.add(stock);
        }
    }

    /**
     * 设为当前合约：不在列表中时先加入；只有市场和名称时按名称找。
     */
    public void setCurrentStock(StockInfo stock) {
        add(stock);
        // A name-only stock is never added, but the lookup can still find an entry in the same
        // market whose zqmc or zqmc_qq equals its name; when nothing matches, currentIndex keeps
        // its old value.
        int i = indexOf(stock);
        if (i >= 0) {
            currentIndex = i;
        }
    }

    private int indexOf(StockInfo stock) {
        if (stock == null) {
            return -1;
        }
        boolean byName = stock.zqdm == null || stock.zqdm.isEmpty();
        for (int i = 0; i < stockList.size(); i++) {
            StockInfo item = stockList.get(i);
            // Entries from another market never match, even when their codes are equal.
            if (item.market != stock.market) {
                continue;
            }
            if (byName ? stock.zqmc != null && (stock.zqmc.equals(item.zqmc) || stock.zqmc.equals(item.zqmc_qq))
                    : stock.zqdm.equals(item.zqdm)) {
                return i;
            }
        }
        return -1;
    }
}
