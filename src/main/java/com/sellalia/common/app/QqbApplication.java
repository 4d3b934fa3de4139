/*
 * Initializes the application process. When AppStatusService.a rejects the process, onCreate stops
 * right after super.onCreate. Otherwise it sets up QlMobileApp, startup, the stock list, push and
 * themes, then turns on logging. Last, it checks the app signature and applies the context style.
 */
package com.sellalia.common.app;

import android.widget.Toast;

import androidx.multidex.MultiDexApplication;

import base.app.ui.common.theme.ThemeManager;
import com.lczq.qqb.fz.R;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.utils.BrokerInfo;
import com.sellalia.utils.ActivityStyler;
import com.sellalia.yun.YunAccountManager;
import com.tencent.bugly.crashreport.CrashReport;

public class QqbApplication extends MultiDexApplication {
    private static boolean isInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        if (!AppStatusService.a(this)) {
            return;
        }

        QlMobileApp.getInstance().init(this, 1);
        QlMobileApp.getInstance().initQlmobileCfg();
        core.lib.common.startup.StartupInitializer.init(this);
        StockListManager.init();

        YunAccountManager.getInstance().initPush(this);

        initThirdPartyServices();
        isInitialized = true;

        // Crash reporting starts only when the QSID is 63 or 29.
        if (QlMobileApp.getInstance().getQSIDFromMIniFile() == 63
                || QlMobileApp.getInstance().getQSIDFromMIniFile() == 29) {
            CrashReport.initCrashReport(getApplicationContext(), getString(R.string.ql_appid), false);
        }

        // isInitialized is always true at this point, so logging is always turned on.
        QlMobileApp.getInstance().IsPrintLog(isInitialized);

        verifySignature();

        ActivityStyler.applyContextStyle(this);
    }

    //开始做验签逻辑
    private void verifySignature() {
        // If the app's signature does not match the broker fingerprint for 220, a toast is shown
        // and the process exits.
        SignatureChecker checker = new SignatureChecker(getApplicationContext(), BrokerInfo.getBrokerFingerprint(220));
        if (!checker.isValid()) {
            Toast.makeText(getApplicationContext(), "非正常签名", Toast.LENGTH_SHORT).show();
            System.exit(0);
        }
    }

    private void initThirdPartyServices() {
        ThemeManager.getInstance().init(this);
        ThemeManager.getInstance().load();
    }

}
