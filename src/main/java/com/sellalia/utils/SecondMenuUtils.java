/*
 * Builds the second-level menu of a quote screen from the app's quote configuration. getSecondMenu
 * maps the screen type to a config section and reads that section's comma-separated showview
 * string into view flags. It then reads the numbered entries c1 to cN, each giving a tab title and
 * a fragment code, and createFragment turns each code into a fragment. Without a configuration an
 * empty bean is returned.
 */
package com.sellalia.utils;

import androidx.fragment.app.Fragment;

import app.quote.fragment.DishFragment;
import app.quote.fragment.StockDetailFragment;
import app.quote.fragment.StockDishFragment;
import app.quote.fragment.StockWebViewFragment;
import app.quote.fragment.TxbjFragment2;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SecondIndexBean;

public class SecondMenuUtils {

    /**
     * 获取二级菜单
     */
    public static SecondIndexBean getSecondMenu(int type) {
        QlMobileApp application = QlMobileApp.getInstance();
        SecondIndexBean secondIndexBean = new SecondIndexBean();
        TradeConfig tradeConfig = application.getHqCfg();
        // With no configuration the bean keeps all its default flags and lists.
        if (tradeConfig == null) return secondIndexBean;

        // Types 0, 1, 2, 5, 6, 7, 8, 9, 10, 12 and 14 each have their own section; any other type,
        // including negative ones, falls through to the final else section.
        String keyName = "";
        if (type == 2) {
            keyName = "板块指数二级菜单";//板块指数
        } else if (type == 8) {
            keyName = "美股二级菜单";//美股二级菜单
        } else if (type == 0) {
            keyName = "沪深港其他指数二级菜单";//沪深港其他指数二级菜单
        } else if (type == 12) {
            keyName = "股转指数二级菜单";//股转指数二级菜单
        } else if (type == 9) {
            keyName = "新三板非指数二级菜单";//新三板非指数二级菜单
        } else if (type == 6) {
            keyName = "股指期货二级菜单";//股指期货二级菜单
        } else if (type == 10) {
            keyName = "期权二级菜单";//期权二级菜单
        } else if (type == 14) {
            keyName = "期权波动指数二级菜单";//期权波动指数二级菜单
        } else if (type == 7) {
            keyName = "国际指数二级菜单";//国际指数二级菜单
        } else if (type == 1) {
            keyName = "沪深港主要指数二级菜单";//沪深港主要指数二级菜单
        } else if (type == 5) {
            keyName = "香港非指数二级菜单_login";//香港非指数二级菜单
        } else {
            keyName = "沪深非指数二级菜单_login";//沪深非指数二级菜单
        }
        String showView = tradeConfig.getString(keyName, "showview", "");
        // Each flag is true only when the value at its position, 1 to 10, in showview is exactly
        // 1; any other value leaves it false.
        secondIndexBean.isShowIndexView = StringSplitUtils.getIntValue(showView, 1, ',') == 1;
        secondIndexBean.isShowWarningView = StringSplitUtils.getIntValue(showView, 2, ',') == 1;
        secondIndexBean.isShowQucikOrderView = StringSplitUtils.getIntValue(showView, 3, ',') == 1;
        secondIndexBean.isShowHeadView = StringSplitUtils.getIntValue(showView, 4, ',') == 1;
        secondIndexBean.isShowFiveView = StringSplitUtils.getIntValue(showView, 5, ',') == 1;
        secondIndexBean.isShowTenView = StringSplitUtils.getIntValue(showView, 6, ',') == 1;
        secondIndexBean.isShowHeadUsView = StringSplitUtils.getIntValue(showView, 7, ',') == 1;
        secondIndexBean.isShowUsDetailView = StringSplitUtils.getIntValue(showView, 8, ',') == 1;
        secondIndexBean.isShowHkSpecialView = StringSplitUtils.getIntValue(showView, 9, ',') == 1;
        secondIndexBean.isShowOptionHeadView = StringSplitUtils.getIntValue(showView, 10, ',') == 1;

        // num gives the number of tab entries; when it is absent it is 0, so no tabs are added.
        int size = tradeConfig.getInt(keyName, "num", 0);
        String value;
        for (int i = 0; i < size; ++i) {
            // Entries are named from c1 up, so num 2 reads c1 and c2; in each entry, position 1 is
            // the title and position 2 is the fragment code.
            value = tradeConfig.getString(keyName, "c" + (i + 1), "");
            String title = StringSplitUtils.getValue(value, 1, ',');
            int fragType = StringSplitUtils.getIntValue(value, 2, ',');
            secondIndexBean.mIndexTitleList.add(title);
            // The array is rebuilt on every pass, so after the loop it holds every title, and
            // titles and fragments share the same index.
            secondIndexBean.mIndexTitles = secondIndexBean.mIndexTitleList.toArray(new String[secondIndexBean.mIndexTitleList.size()]);
            // The screen type is passed along because the two dish fragments are created with it.
            secondIndexBean.mIndexFragments.add(createFragment(fragType, type));
        }
        return secondIndexBean;
    }


    /**
     * 根据type返回二级菜单的fragment
     */
    public static Fragment createFragment(int fragType, int type) {
        Fragment fragment;
        // Codes 1, 3, 4 and 5 all give a StockWebViewFragment built with that same number.
        switch (fragType) {
            case 11:
                fragment = StockDetailFragment.newInstance();
                break;
            case 2:
                fragment = StockDishFragment.newInstance(type);
                break;
            case 1:
                fragment = StockWebViewFragment.newInstance(1);
                break;
            case 3:
                fragment = StockWebViewFragment.newInstance(3);
                break;
            case 4:
                fragment = StockWebViewFragment.newInstance(4);
                break;
            case 5:
                fragment = StockWebViewFragment.newInstance(5);
                break;
            case 15:
                fragment = new TxbjFragment2();
                break;
            case 6:
                fragment = DishFragment.newInstance(type);
                break;
            // An unknown code still yields an empty Fragment, so the fragment list stays the same
            // length as the title list.
            default:
                fragment = new Fragment();
                break;
        }
        return fragment;
    }
}
