package com.sellalia.testing;

import androidx.multidex.MultiDexApplication;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.StockListManager;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.yun.YunAccountManager;

import base.app.ui.common.theme.ThemeManager;

/**
 * Tests and tries start behind the signature check: this plain Application makes the calls that
 * QqbApplication.onCreate makes before verifySignature, in the same order, and nothing else.
 */
public class BehindCheckApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        freshEventBus();
        if (!AppStatusService.a(this)) {
            return;
        }
        QlMobileApp.getInstance().init(this, 1);
        QlMobileApp.getInstance().initQlmobileCfg();
        core.lib.common.startup.StartupInitializer.init(this);
        StockListManager.init();
        YunAccountManager.getInstance().initPush(this);
        ThemeManager.getInstance().init(this);
        ThemeManager.getInstance().load();
        QlMobileApp.getInstance().IsPrintLog(true);
    }

    /**
     * Robolectric runs every test in one JVM: a new event bus for each test's application, as a new
     * process would have, so screens left from earlier tests get none of this test's events.
     */
    private static void freshEventBus() {
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
