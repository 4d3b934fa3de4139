/*
 * Reads settings from the app's TradeConfig in two ways. The constructor copies the app type,
 * agent id and server, the secure-screen flag, the broker code and the two web URLs into final
 * fields once. Every other getter reads its key from the singleton app's config on each call, so
 * it reflects the config as it is at that moment. Integer switches count as on only when the value
 * is exactly 1, and a missing key falls back to the default given in that call.
 */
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
    private final int brokerId;
    // [WebUrl]：个股网页站点、风险测评网页
    private final String baseUrl;
    private final String iniUrl;

    /**
     * The fields come from the app passed in, while the later getters go through
     * QlMobileApp.getInstance(), so the two agree only when that app is the singleton.
     */
    public QlmobileConfig(QlMobileApp app) {
        TradeConfig cfg = app.getMIniFile();
        appType = cfg.getInt("app", "appType", 0);
        agentAppId = cfg.getString("agent", "appId", "");
        agentServerIp = cfg.getString("agent", "serverIp", "");
        // Any value other than 1, such as 2, leaves secure screen off.
        secureScreen = cfg.getInt("secure", "screen", 0) == 1;
        // This is the same [login] qsdm key that BaseActivity reads directly into deviceType.
        brokerId = cfg.getInt("login", "qsdm", 0);
        baseUrl = cfg.getString("WebUrl", "baseUrl", "");
        iniUrl = cfg.getString("WebUrl", "iniUrl", "");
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

    /**
     * 券商代码（[login] qsdm）
     */
    public int getBrokerId() {
        return brokerId;
    }

    /**
     * 个股资料等网页的站点地址（WebUrlUtils 的页面路径拼在其后）
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 适当性 / 风险测评网页
     */
    public String getIniUrl() {
        return iniUrl;
    }

    // ---- 首页、行情报价、波动指数 ----

    private static TradeConfig ini() {
        // The config is fetched on each call rather than cached, so the getters follow whatever
        // config the app object holds now.
        return QlMobileApp.getInstance().getMIniFile();
    }

    /**
     * 首页新闻网页地址（[home] newsUrl），其站内链接留在首页的网页中打开
     */
    public String getNewsUrl() {
        // Each URL getter returns an empty string when its key is absent, so callers have to
        // handle an address that is not set.
        return ini().getString("home", "newsUrl", "");
    }

    /**
     * 新闻“更多”页地址
     */
    public String getNewsMoreUrl() {
        return ini().getString("home", "newsMoreUrl", "");
    }

    /**
     * 视频列表接口地址（POST {"flag":"0"}，应答见 VideoItem）
     */
    public String getVideoListUrl() {
        return ini().getString("home", "videoListUrl", "");
    }

    /**
     * 视频详情页地址，后接视频 id
     */
    public String getVideoDetailUrl() {
        return ini().getString("home", "videoDetailUrl", "");
    }

    /**
     * 视频“更多”页地址
     */
    public String getVideoMoreUrl() {
        return ini().getString("home", "videoMoreUrl", "");
    }

    /**
     * 历史行情网页地址
     */
    public String getHistoryHqUrl() {
        return ini().getString("home", "historyHqUrl", "");
    }

    /**
     * 龙虎榜网页地址
     */
    public String getLhbUrl() {
        return ini().getString("home", "lhbUrl", "");
    }

    /**
     * 波动指数第四个页签列出的指数（[bdzs] config，“市场,代码;市场,代码”）
     */
    public String getIndexConfig() {
        // The value is returned unparsed; splitting on ';' and ',' is left to the caller.
        return ini().getString("bdzs", "config", "");
    }

    /**
     * 是否开通期货（[futures] open=1）
     */
    public boolean isFuturesOpen() {
        // Futures default to off when the key is missing.
        return ini().getInt("futures", "open", 0) == 1;
    }

    /**
     * 是否开通期权（[option] open，默认开通）
     */
    public boolean isOptionOpen() {
        // Unlike most switches, the default here is 1, so a missing key means options are on, and
        // only an explicit value other than 1 turns them off.
        return ini().getInt("option", "open", 1) == 1;
    }

    /**
     * 行情、下单用独立页面（QLTrendKlineActivity、OrderActivity，[app] standalonePage=1），
     * 否则用分页签的 SubMainActivity
     */
    public boolean useStandalonePage() {
        // Only the value 1 selects the standalone pages; 0, a missing key or any other number keep
        // the tabbed page.
        return ini().getInt("app", "standalonePage", 0) == 1;
    }

    /**
     * 本应用的市场类型（[app] market）：期权、期货等市场的代码，StockViewUtils 据此判断
     */
    public int getMarketType() {
        return ini().getInt("app", "market", 0);
    }

    // ---- T型报价 ----

    /**
     * T型报价是否按期权持仓给合约标色（[txbj] positionColor=1，需已登录期权交易）
     */
    public boolean isShowPositionColor() {
        // This only reads the switch; whether the user is logged in is not checked here.
        return ini().getInt("txbj", "positionColor", 0) == 1;
    }

    // ---- 行情详情、走势与K线 ----

    /**
     * 浅色皮肤（[app] lightSkin，默认 1）：K线“设置”按钮按浅色或深色底着色
     */
    public boolean isLightSkin() {
        return ini().getInt("app", "lightSkin", 1) == 1;
    }

    /**
     * 详情页标题栏显示切换合约的左右箭头（[trendkline] arrow=1）
     */
    public boolean isArrowEnabled() {
        return ini().getInt("trendkline", "arrow", 0) == 1;
    }

    /**
     * 详情页显示快速买卖（[trendkline] fastTrade=1）
     */
    public boolean isFastTradeEnabled() {
        return ini().getInt("trendkline", "fastTrade", 0) == 1;
    }

    /**
     * 走势/K线页与K线设置、横屏页联动：离开时回到对应的周期标签（[trendkline] linked=1）
     */
    public boolean isTrendKlineLinked() {
        return ini().getInt("trendkline", "linked", 0) == 1;
    }

    /**
     * 横屏分时显示分时成交明细（[trendkline] timeTransaction=1）
     */
    public boolean isShowTimeTransaction() {
        return ini().getInt("trendkline", "timeTransaction", 0) == 1;
    }

    /**
     * 横屏页显示右侧五档、明细面板（[trendkline] detailPanel=1）
     */
    public boolean isShowDetailPanel() {
        return ini().getInt("trendkline", "detailPanel", 0) == 1;
    }

    /**
     * 分时页用新样式的五档与明细（[trendkline] newTrend=1 与 newDetail=1 同时打开）
     */
    public boolean isNewTrendStyle() {
        return ini().getInt("trendkline", "newTrend", 0) == 1;
    }

    public boolean isNewDetailStyle() {
        return ini().getInt("trendkline", "newDetail", 0) == 1;
    }

    /**
     * 皮肤编号（[app] themeId），35 时分页签文字用另一套颜色
     */
    public int getThemeId() {
        // Returns the raw number, and 0 when the key is unset; comparing it to 35 is up to
        // callers.
        return ini().getInt("app", "themeId", 0);
    }

    /**
     * 分页签详情页中股票的下单页用分页的持仓页（[sub] newPosition=1），否则用 SubjectFragment
     */
    public boolean useNewPosition() {
        return ini().getInt("sub", "newPosition", 0) == 1;
    }

    /**
     * 分页签详情页显示保证金栏（[sub] bzj=1）
     */
    public boolean isBzjEnabled() {
        return ini().getInt("sub", "bzj", 0) == 1;
    }

    // ---- AesCrypto 的密钥与向量（[aes]，各 16 个 ASCII 字符） ----

    /**
     * 默认密钥
     */
    public String c() {
        return ini().getString("aes", "defaultKey", "");
    }

    /**
     * 默认向量
     */
    public String d() {
        return ini().getString("aes", "defaultIv", "");
    }

    /**
     * 当前密钥
     */
    public String s() {
        return ini().getString("aes", "key", "");
    }

    /**
     * 当前向量
     */
    public String t() {
        return ini().getString("aes", "iv", "");
    }

    // ---- 期权交易 ----

    /**
     * 期权下单页另有“走势”“自选”两个页签（[option] extraTabs=1）
     */
    public boolean isShowExtraTabs() {
        return ini().getInt("option", "extraTabs", 0) == 1;
    }

    /**
     * 深市（市场 19）备兑开仓不可下单（[option] szCoverLimit=1）
     */
    public boolean isSzCoverLimited() {
        return ini().getInt("option", "szCoverLimit", 0) == 1;
    }

    /**
     * 持仓浮动盈亏按行情在本地计算（[option] floatProfit=1），否则用柜台给的值
     */
    public boolean isFloatProfitEnabled() {
        // Defaults to off, so without the key the counter's value is used.
        return ini().getInt("option", "floatProfit", 0) == 1;
    }
}
