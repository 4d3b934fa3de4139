/*
 * Runs three steps in order: the app object's init with the application context and app id, its
 * config load, and a reset of the browsed-stock list.
 */
package com.sellalia.common.app;

/**
 * 作为 SDK 嵌入宿主时的初始化：宿主的 Application 不是 QqbApplication，这里做它的同样准备。
 */
public class SdkInitializer {

    public static void init(android.content.Context context, int appId) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.init(context.getApplicationContext(), appId);
        app.initQlmobileCfg();
        StockListManager.init();
    }
}
