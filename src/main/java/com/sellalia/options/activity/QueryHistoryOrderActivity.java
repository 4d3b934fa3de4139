package com.sellalia.options.activity;

/**
 * 历史委托查询：期权登录页登录后（fromPage 7）打开，即查询管理页的历史委托。
 */
public class QueryHistoryOrderActivity extends OptionsQueryManageActivity {
}
