package com.sellalia.common.app;

import com.sellalia.utils.TradeConfig;

/**
 * qlmobile.cfg 中的应用配置（应用类型、性能监测、防截屏等），创建时读取一次。
 */
public class QlmobileConfig {
    private final int appType;
    private final String agentAppId;
    private final String agentServerIp;
    private final boolean secureScreen;

    public QlmobileConfig(QlMobileApp app) {
        TradeConfig cfg = app.getMIniFile();
        appType = cfg.getInt("app", "appType", 0);
        agentAppId = cfg.getString("agent", "appId", "");
        agentServerIp = cfg.getString("agent", "serverIp", "");
        secureScreen = cfg.getInt("secure", "screen", 0) == 1;
    }

    public int getAppType() {
        return appType;
    }

    public String getAgentAppId() {
        return agentAppId;
    }

    public String getAgentServerIp() {
        return agentServerIp;
    }

    /**
     * 是否禁止截屏录屏（页面加 FLAG_SECURE）。
     */
    public boolean isSecureScreenEnabled() {
        return secureScreen;
    }
}
