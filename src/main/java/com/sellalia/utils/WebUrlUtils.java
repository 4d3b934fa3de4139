/*
 * Builds the per-stock web page address from the configured base URL, a fixed page path and a
 * query of view type, code, market, index, name and skin.
 */
package com.sellalia.utils;

import android.net.Uri;

import com.sellalia.common.app.QlMobileApp;

/**
 * 个股网页（资讯、公告、资料等页签及深度资料页）的地址，站点为 qlmobile.cfg [WebUrl] baseUrl。
 */
public class WebUrlUtils {

    /** A股深度资料页，页面传来的参数拼在其后 */
    public static final String mobileARDeppUrl = "/stock/depp_ar.html?";
    /** 港股深度资料页 */
    public static final String mobileHkDeppUrl = "/stock/depp_hk.html?";

    private static final String STOCK_PAGE = "/stock/page.html";

    /**
     * 个股页签网页
     *
     * @param viewType 页签类型（二级菜单 fragType 1/3/4/5）
     * @param light    是否浅色皮肤
     */
    public static String buildStockUrl(int viewType, String code, int market, int index, String name, boolean light) {
        // Code and name are URI-encoded, with null sent as an empty value, while the numbers go in
        // as is; skin is light when the flag is set and dark otherwise.
        return QlMobileApp.getInstance().mConfigInfo.getBaseUrl() + STOCK_PAGE
                + "?viewType=" + viewType
                + "&code=" + Uri.encode(code == null ? "" : code)
                + "&market=" + market
                + "&index=" + index
                + "&name=" + Uri.encode(name == null ? "" : name)
                + "&skin=" + (light ? "light" : "dark");
    }
}
