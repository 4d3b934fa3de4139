package com.sellalia.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.common.bean.ZxStockInfo;

/**
 * 从网页打开一只证券的行情页面（com.sellalia.hq.activity.QLTrendKlineActivity）
 * <p>
 * 与其它入口（如合约比价列表）一样，要显示的证券以 ZxStockInfo 的 JSON 存在 "hyinfo" 中，
 * 行情页从中读取。
 */
public class PageNavigator {

    private static final String TREND_KLINE_ACTIVITY = "com.sellalia.hq.activity.QLTrendKlineActivity";

    /**
     * @param name   名称（可为空）
     * @param code   证券代码，为空时不打开
     * @param market 市场
     * @param type   证券类别
     */
    public static void open(Activity activity, String name, String code, int market, int type) {
        if (activity == null || TextUtils.isEmpty(code)) {
            return;
        }
        ZxStockInfo stock = new ZxStockInfo();
        stock.name = name;
        stock.zqdm = code;
        stock.market = (byte) market;
        stock.zqlb = (byte) type;
        PreferenceHelper.getInstance(activity).putString("hyinfo", new Gson().toJson(stock));

        Intent intent = new Intent();
        intent.setClassName(activity, TREND_KLINE_ACTIVITY);
        activity.startActivity(intent);
    }
}
