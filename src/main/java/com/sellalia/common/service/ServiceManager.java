/*
 * Process-wide singleton that uploads the local watchlist code string to the quote server.
 */
package com.sellalia.common.service;

import android.content.Context;

import app.core.common.net.HqRequests;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockBean;

/**
 * 行情登录后的后台数据服务：把本地自选列表同步到行情服务器，自选页与推送按它提供行情。
 */
public class ServiceManager {
    private static ServiceManager instance;
    private final Context context;

    private ServiceManager(Context context) {
        this.context = context;
    }

    /**
     * Keeps the application context so the singleton does not hold an Activity; the context passed
     * on later calls is ignored.
     */
    public static synchronized ServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * start does nothing but run loadData, so calling either one sends the same upload.
     */
    public void start() {
        loadData();
    }

    /**
     * 上传自选代码串（功能 53）；行情连接尚未建立时不发送。
     */
    public void loadData() {
        QlMobileApp app = QlMobileApp.getInstance();
        ZxStockBean bean = new ZxStockBean();
        bean.codeList = app.getZxCodeList();
        HqRequests.saveZxStock(app.mHqNet, bean);
    }
}
