/*
 * Holds one shared instance, created on the first getInstance call and returned on every later
 * call.
 */
package com.sellalia.utils;

public class StockManager {

    private static StockManager instance;

    private StockManager() {
        new ListHolder();
        new ListHolder();
    }

    public static StockManager getInstance() {
        if (instance == null) {
            instance = new StockManager();
        }
        return instance;
    }

    public void setMode(int mode) {
    }

}
