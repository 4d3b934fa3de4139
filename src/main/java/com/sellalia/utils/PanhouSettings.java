/*
 * Reads the after-hours timeshare display flag from the app-wide spUtils store, returning true
 * when the key is unset.
 */
package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;

/**
 * 盘后设置
 */
public class PanhouSettings {

    /**
     * 是否显示盘后分时，默认显示
     */
    public static boolean isShowPanhouFenshi() {
        return QlMobileApp.getInstance().spUtils.getBoolean("is_show_panhou_fenshi", true);
    }
}
