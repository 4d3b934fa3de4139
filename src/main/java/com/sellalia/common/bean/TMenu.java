/*
 * Holds the list of T-quote underlyings returned after login.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录成功后返回的T型报价标的菜单
 */
public class TMenu {
    public List<TypeTmenu> menuList = new ArrayList<>();
}
