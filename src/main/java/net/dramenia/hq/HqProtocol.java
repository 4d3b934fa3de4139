package net.dramenia.hq;

/**
 * Ids of the quote (行情) and certify (认证) functions, both function 145 (Frame.FUNC_QUOTE), and of
 * the fields they carry. Shared by the app's requests and decoders and by the stand-in servers.
 *
 * Quote fields keep the ids the app's panels use (StockPanelUtils: 2 open, 3 high, 4 low, 5 now,
 * 6 volume, 7 amount, 8 realvol, 10 zqdm, 30 zqmc, 72 buy, 73 sell, 160 cc, 163 ZRJSJ, 172-176
 * Greeks ...); the ids from 900 up are the ones the panels have no id for. Prices travel as
 * integers scaled by 10^priceTimes, as StockInfo holds them.
 */
public final class HqProtocol {

    private HqProtocol() {
    }

    // ------------------------------------------------------------------ sub-functions of 145

    /** 行情登录: passport, qsdm, version → trade date, and the T型报价 menu (as reply 26) in table 1. */
    public static final int SUB_LOGIN = 1;
    /** 认证登录: qsdm, version, device → passport, the version on offer and the server address lists. */
    public static final int SUB_CERTIFY = 2;
    /** 科创板盘后分时 (after-hours trend of a 科创板 stock). */
    public static final int SUB_KCB_TREND = 4;
    /** 单个行情, pushed (101) while subscribed. */
    public static final int SUB_QUOTE = 10;
    /** 代码查询. */
    public static final int SUB_CODE_SEARCH = 11;
    /** 合约列表行情 (期权宝典), pushed. */
    public static final int SUB_BOARD = 12;
    /** 分笔成交明细. */
    public static final int SUB_TICKS = 14;
    /** 权息. */
    public static final int SUB_QUANXI = 16;
    /** T型报价标的菜单. */
    public static final int SUB_TMENU = 26;
    /** T型报价, pushed. */
    public static final int SUB_TQUOTE = 27;
    /** 重要通告: the option contracts with their 停牌/除权/新挂/到期 flags. */
    public static final int SUB_NOTICE = 29;
    /** K线, the last bar pushed. */
    public static final int SUB_KLINE = 32;
    /** 分时走势. */
    public static final int SUB_TREND = 33;
    /** 按字段取行情. */
    public static final int SUB_FIELDS = 36;
    /** 所属板块. */
    public static final int SUB_SECTORS = 37;
    /** 行情列表 (涨跌排行、板块 …): {market, zqlb, sort field id} → rows by that field, highest first. */
    public static final int SUB_SORT_LIST = 56;
    /** 盘后交易状态 (all after-hours markets). */
    public static final int SUB_AFTER_HOURS = 45;
    /** 盘后交易状态 of one stock. */
    public static final int SUB_AFTER_HOURS_STOCK = 46;
    /** 创业板盘后分时. */
    public static final int SUB_CYB_TREND = 48;
    /** 沪深盘后分时. */
    public static final int SUB_HS_TREND = 104;
    /** 自选上传. */
    public static final int SUB_ZX_UPLOAD = 53;
    /** 风险提示 (field 24 text rows). */
    public static final int SUB_RISK_TIP = 243;
    /** 认证服务器：发送短信验证码 {phone}. */
    public static final int SUB_PHONE_CODE = 60;
    /** 认证服务器：关联交易手机号 {passport, qsdm, phone, code}. */
    public static final int SUB_PHONE_BIND = 61;
    /** 认证服务器：注销交易关联手机号 {passport, qsdm, phone}. */
    public static final int SUB_PHONE_WRITE_OFF = 62;

    // ------------------------------------------------------------------ quote field ids (panel ids)

    public static final int F_OPEN = 2;
    public static final int F_HIGH = 3;
    public static final int F_LOW = 4;
    public static final int F_NOW = 5;
    public static final int F_VOLUME = 6;
    public static final int F_AMOUNT = 7;
    public static final int F_REALVOL = 8;
    public static final int F_ZQLB = 9;
    public static final int F_ZQDM = 10;
    public static final int F_LB = 14;
    public static final int F_HSL = 15;
    public static final int F_SYL = 16;
    public static final int F_ZD = 17;
    public static final int F_AVERAGE = 18;
    public static final int F_MARKET = 19;
    public static final int F_ZF = 23;
    /** 资金流向 (净流入, 元). */
    public static final int F_ZJLX = 111;
    public static final int F_AMPLITUDE = 24;
    public static final int F_SJ = 25;
    public static final int F_ZF5 = 26;
    public static final int F_ZQMC = 30;
    public static final int F_ZQMC_QQ = 32;
    public static final int F_WB = 40;
    public static final int F_INDEX_UP = 42;
    public static final int F_INDEX_SAME = 43;
    public static final int F_INDEX_DOWN = 44;
    public static final int F_QRD = 46;
    public static final int F_NPZL = 62;
    public static final int F_UPPRICE = 70;
    public static final int F_DOWNPRICE = 71;
    public static final int F_BUY = 72;
    public static final int F_SELL = 73;
    public static final int F_WPZL = 75;
    public static final int F_LTGB = 80;
    public static final int F_ZGB = 83;
    public static final int F_LTSZ = 84;
    public static final int F_ZSZ = 85;
    public static final int F_CC = 160;
    public static final int F_ZRJSJ = 163;
    public static final int F_ZXJ = 170;
    public static final int F_LLPRICE = 171;
    public static final int F_DELTA = 172;
    public static final int F_GAMMA = 173;
    public static final int F_VEGA = 174;
    public static final int F_THETA = 175;
    public static final int F_RHO = 176;
    public static final int F_YJL = 177;
    public static final int F_INVALUE = 178;
    public static final int F_TIMEVALUE = 179;
    public static final int F_GG = 180;
    public static final int F_ZSGG = 181;
    public static final int F_XSD = 182;
    public static final int F_YB = 183;
    public static final int F_PRICE_TIMES = 188;
    public static final int F_DQDATE = 189;
    public static final int F_JRJSJ = 503;
    public static final int F_ZRCC = 504;
    public static final int F_KC = 505;
    public static final int F_PC = 506;
    /** 风险提示 text (sub 243 rows). */
    public static final int F_RISK_TEXT = 24;
    public static final int F_VOLUNIT = 90009;

    // ------------------------------------------------------------------ fields without a panel id

    /** 通行证 (pref "sjtxz"). */
    public static final int FIELD_PASSPORT = 901;
    /** 券商代码 ([login] qsdm). */
    public static final int FIELD_QSDM = 902;
    public static final int FIELD_VERSION = 903;
    public static final int FIELD_PHONE = 904;
    public static final int FIELD_IMEI = 905;
    /** Net type of an address row: 2 行情, 3 消息, 4 期权交易, 5 股票交易 (ConnectionManager's codes). */
    public static final int FIELD_NET_TYPE = 906;
    /** Address entry "host:port|名称". */
    public static final int FIELD_ADDRESS = 907;
    /** 交易日 yyyyMMdd. */
    public static final int FIELD_TRADE_DATE = 908;
    /** 认证应答的版本检查: the version on offer, its package's address, 1 when the update is forced. */
    public static final int FIELD_NEW_VERSION = 909;
    public static final int FIELD_APK_URL = 921;
    public static final int FIELD_FORCE_UPDATE = 922;

    public static final int F_YESTERDAY = 910;
    public static final int F_HQTIME = 911;
    public static final int F_STATUS = 912;
    public static final int F_KCB_STATUS = 913;
    public static final int F_CYB_STATUS = 914;
    /** 0 认购, 1 认沽. */
    public static final int F_STOCK_TYPE = 915;
    public static final int F_XSWS = 916;
    public static final int F_UNIT = 917;
    /** 分时总分钟数 (241). */
    public static final int F_MINUTE_COUNT = 918;
    /** 交易时段 "09:30-11:30,13:00-15:00". */
    public static final int F_SESSIONS = 919;
    /** 买1..买5价 are F_BUY_PRICE1 + 0..4, likewise the volumes and the sell side. */
    public static final int F_BUY_PRICE1 = 920;
    public static final int F_BUY_VOLUME1 = 925;
    public static final int F_SELL_PRICE1 = 930;
    public static final int F_SELL_VOLUME1 = 935;

    /** A search text, a field id list entry, a count, a kind code: request parameters. */
    public static final int FIELD_TEXT = 940;
    public static final int FIELD_ID = 941;
    public static final int FIELD_COUNT = 942;
    public static final int FIELD_TYPE = 943;
    public static final int FIELD_START = 944;
    /** yyyyMMdd; K-line and menu dates. */
    public static final int FIELD_DATE = 945;
    /** K-line period (KLineBean.period). */
    public static final int FIELD_PERIOD = 946;
    /** Whether the server keeps pushing (1) after the reply. */
    public static final int FIELD_PUSH = 947;
    /** Comma-separated yyyyMMdd expiries of a T-menu entry. */
    public static final int FIELD_DATES = 948;
    /** Minutes since midnight (trend points), or HHmmss (ticks). */
    public static final int FIELD_TIME = 949;
    public static final int FIELD_CLOSE = 950;
    public static final int FIELD_JSJ = 951;
    /** 仓差 of a tick. */
    public static final int FIELD_CANGCHA = 952;
    /** 0 外盘 (buy), 1 内盘 (sell) of a tick. */
    public static final int FIELD_DEAL_FLAG = 953;
    /** 性质 of a tick: 1 多换 … 11 双平 (StockDetailFragment), 0 未知. */
    public static final int FIELD_XZ = 969;
    /** 除权 text of a 权息 row. */
    public static final int FIELD_QX_TEXT = 954;
    /** 盘后 price, buy amount, sell amount, volume, money. */
    public static final int F_PH_PRICE = 955;
    public static final int F_PH_BUY = 956;
    public static final int F_PH_SELL = 957;
    public static final int F_PH_VOLUME = 958;
    public static final int F_PH_AMOUNT = 959;
    /** 短信验证码. */
    public static final int FIELD_SMS_CODE = 960;
    /** 重要通告 flags (1 有): 停牌, 除权, 新挂, 到期. */
    public static final int F_TP = 961;
    public static final int F_CQ = 962;
    public static final int F_XG = 963;
    public static final int F_DQ = 964;
}
