package net.dramenia.trade;

/**
 * Ids of the trade (交易) functions and of the fields they carry: function 146 (Frame.FUNC_TRADE)
 * and the families 16, 18, 48 and 108. Shared by the app's trade nets and the stand-in trade server.
 *
 * Reply fields keep the ids the pages read (146 family: 20 合约代码, 31 可用数量, 193 委托编号 ...);
 * the request fields, which no page reads, are numbered from 950 up. Values travel as text.
 */
public final class TradeProtocol {

    private TradeProtocol() {
    }

    /** Protocol version the version check sends. */
    public static final String PROTOCOL_VERSION = "20090514.01";

    /** 期权业务 families. */
    public static final int FUNC_OPTION = 16;
    /** 适当性 family. */
    public static final int FUNC_SDX = 18;
    /** 访问令牌 family. */
    public static final int FUNC_TOKEN = 108;

    // ------------------------------------------------------------------ 146: both trade systems

    /** 版本校验 (before login); on a logged-in stock session, 股票委托. */
    public static final int SUB_VERSION = 0;
    /** 登录: table 0 the account, table 1 its shareholder accounts, table 2 the function list. */
    public static final int SUB_LOGIN = 1;
    /** 修改密码 (trade password, or pwdType 4 认证口令). */
    public static final int SUB_MODIFY_PASSWORD = 25;

    // ------------------------------------------------------------------ 146: options (期权)

    /** 股东账号查询: the rows refresh the session's shareholder accounts. */
    public static final int SUB_HOLDERS = 215;
    /** 资金查询. */
    public static final int SUB_CAPITAL = 217;
    /** 持仓查询. */
    public static final int SUB_POSITIONS = 218;
    /** 可撤委托查询 (当日未完全成交、未撤的委托). */
    public static final int SUB_CANCELABLE = 221;
    /** 当日委托查询. */
    public static final int SUB_ORDERS = 222;
    /** 撤单. */
    public static final int SUB_CANCEL = 223;
    /** 当日成交查询. */
    public static final int SUB_DEALS = 224;
    /** 委托查询 of the trade home's reminders (all of today's orders). */
    public static final int SUB_ORDER_LIST = 226;
    /** 合约信息 of one contract. */
    public static final int SUB_CONTRACT = 252;
    /** 最大可委托数量; the reply's page id is the request's (21 买, 22 卖). */
    public static final int SUB_MAX_AMOUNT = 212;
    /** 期权委托; the reply obj is the order number. */
    public static final int SUB_ORDER = 213;

    // ------------------------------------------------------------------ 16: options (期权业务)

    /** 合约信息 by contract (16/1). */
    public static final int SUB16_CONTRACT = 1;
    /** 委托 (16/3), reply field 193. */
    public static final int SUB16_ORDER = 3;
    /** 账户信息 (16/7): the same fields as 资金查询. */
    public static final int SUB16_ACCOUNT = 7;
    /** 行权持仓 (16/8). */
    public static final int SUB16_EXERCISE_POSITIONS = 8;
    /** 组合可拆/可平数量 (16/112), field 825. */
    public static final int SUB16_COMBO_QUANTITY = 112;
    /** 组合拆分 (16/113), field 193. */
    public static final int SUB16_COMBO_SPLIT = 113;
    /** 组合持仓明细 (16/114). */
    public static final int SUB16_COMBO_POSITIONS = 114;
    /** 平仓检查 (16/134): 2078 "1" with a tip in 2077. */
    public static final int SUB16_CLOSE_CHECK = 134;

    // ------------------------------------------------------------------ 18: 适当性

    /** 动态测评查询 (18/0): the page then shows the login's Compwdforcmodiflag. */
    public static final int SUB18_ASSESS_QUERY = 0;
    /** 动态测评确认 (18/1). */
    public static final int SUB18_ASSESS_CONFIRM = 1;
    /** 确认书查询 (18/2): rows of field 559. */
    public static final int SUB18_LETTERS = 2;
    /** 风险揭示交互结果 (18/3). */
    public static final int SUB18_MUTUAL = 3;
    /** 风险揭示留痕 (18/4). */
    public static final int SUB18_MARK = 4;

    // ------------------------------------------------------------------ 108: 访问令牌

    /** 访问令牌 (108/152) of the 风险测评 page, field 1865. */
    public static final int SUB108_ACCESS_TOKEN = 152;
    public static final int F_ACCESS_TOKEN = 1865;

    // ------------------------------------------------------------------ 146: stocks (股票)

    /** 委托预检 (with a code) or 资金查询 (without one). */
    public static final int SUB_GP_CHECK = 2;
    /** 当日成交. */
    public static final int SUB_GP_DEALS = 3;
    /** 当日委托. */
    public static final int SUB_GP_ORDERS = 5;
    /** 可撤委托. */
    public static final int SUB_GP_CANCELABLE = 7;
    /** 持仓查询. */
    public static final int SUB_GP_POSITIONS = 10;
    /** 风险警示. */
    public static final int SUB_GP_WARN = 19;
    /** 最大可买/可卖数量. */
    public static final int SUB_GP_MAX = 26;
    /** 撤单. */
    public static final int SUB_GP_CANCEL = 27;
    /** 风险测评试题. */
    public static final int SUB_GP_QUESTIONS = 36;
    /** 试题选项 (four per question, in question order). */
    public static final int SUB_GP_CHOICES = 37;
    /** 适当性签署. */
    public static final int SUB_GP_SIGN = 38;
    /** 试卷信息. */
    public static final int SUB_GP_PAPER = 39;
    /** 提交测评答案 (mutualValue "题号:选项,..."); the reply gives the new risk level. */
    public static final int SUB_GP_ANSWERS = 40;

    // ------------------------------------------------------------------ request fields

    public static final int REQ_ZJZH = 950;
    public static final int REQ_PASSWORD = 951;
    public static final int REQ_GDZH = 952;
    public static final int REQ_MARKET = 953;
    public static final int REQ_CODE = 954;
    /** 买卖类别 1 买 2 卖. */
    public static final int REQ_MMLB = 955;
    /** 开平仓 1 开 2 平. */
    public static final int REQ_KPC = 956;
    /** 备兑标志. */
    public static final int REQ_BD_FLAG = 957;
    /** 价格类别 (options) or 报价方式 "0"/"01".."06" (stocks). */
    public static final int REQ_PRICE_TYPE = 958;
    public static final int REQ_FOK = 959;
    public static final int REQ_PRICE = 960;
    public static final int REQ_QUANTITY = 961;
    public static final int REQ_ZQ_TYPE = 962;
    public static final int REQ_COMBO_ID = 963;
    /** Protocol version of the version check. */
    public static final int REQ_PROTOCOL_VERSION = 964;
    public static final int REQ_ACCOUNT_TYPE = 965;
    /** The trade system of a login: 4 期权, 5 股票, 8 期货 (the net types). */
    public static final int REQ_SYSTEM = 966;
    public static final int REQ_SAFE_TYPE = 967;
    public static final int REQ_SAFE_PASSWORD = 968;
    public static final int REQ_APP_VERSION = 969;
    public static final int REQ_FILE_VERSION = 970;
    public static final int REQ_PHONE = 971;
    public static final int REQ_IP = 972;
    public static final int REQ_MAC = 973;
    public static final int REQ_IMEI = 974;
    public static final int REQ_IMSI = 975;
    public static final int REQ_ICCID = 976;
    public static final int REQ_LINE_NUMBER = 977;
    public static final int REQ_YYB = 978;
    public static final int REQ_PHONE_OS = 979;
    public static final int REQ_ATT = 980;
    public static final int REQ_LOGIN_MARKET = 981;
    public static final int REQ_NEW_PASSWORD = 982;
    public static final int REQ_PASSWORD_TYPE = 983;
    public static final int REQ_MUTUAL_VALUE = 984;
    public static final int REQ_PROTOCOL_INDEX = 985;
    /** 查询标志 of a position query (2 行权持仓) or the second argument of a stock request. */
    public static final int REQ_FLAG = 986;
    public static final int REQ_START = 987;
    public static final int REQ_COUNT = 988;
    /** 委托编号 of a cancel. */
    public static final int REQ_ORDER_NO = 989;
    public static final int REQ_CONTRACT_ID = 990;
    public static final int REQ_NAME = 991;
    public static final int REQ_COMBO_CODE = 992;
    public static final int REQ_LEG1_CODE = 993;
    public static final int REQ_LEG1_DIRECTION = 994;
    public static final int REQ_LEG2_CODE = 995;
    public static final int REQ_LEG2_DIRECTION = 996;
    /** 业务类型 (46 组合拆分). */
    public static final int REQ_BUSINESS_TYPE = 997;
    public static final int REQ_RISK_MARK = 998;
    public static final int REQ_ELEC_SIGN = 999;
    public static final int REQ_DEVICE = 1000;
    /** The app's version name (futures login). */
    public static final int REQ_VERSION_NAME = 1001;

    // ------------------------------------------------------------------ login reply

    public static final int F_ZJZH = 1;
    public static final int F_ACCOUNT_NAME = 2;
    /** "1": the password must be changed first. */
    public static final int F_LOGIN_TYPE = 101;
    public static final int F_ACCOUNT_HINT = 102;
    public static final int F_RISK_INFO = 103;
    public static final int F_MUTUAL_INFO = 104;
    public static final int F_MUTUAL_BJ = 105;
    public static final int F_FORCE_RISK_BJ = 106;
    public static final int F_QQB_INI_URL = 107;
    public static final int F_COMPWD_FORCE_MODIFY = 108;
    public static final int F_CONFIRMATION = 109;
    public static final int F_RISK_MARK = 110;
    public static final int F_LETTER_ONE = 111;
    public static final int F_LETTER_TWO = 112;
    public static final int F_HAVE_CHECK_BOX = 113;
    /** "1": an electronic signature is needed. */
    public static final int F_ELEC_SIGN = 114;
    /** 风险等级 1..5. */
    public static final int F_RISK_LEVEL = 115;
    /** Shareholder rows: 5 股东账号, 7 市场, 116 主账号 (1/0), 117 合约账户. */
    public static final int F_MAIN_FLAG = 116;
    public static final int F_HYZH = 117;
    /** Function rows: 118 功能号, 119 买卖类别 "1,2". */
    public static final int F_FUNC_ID = 118;
    public static final int F_BS_TYPES = 119;

    // ------------------------------------------------------------------ 146 option rows

    public static final int F_GDZH = 5;
    public static final int F_MARKET = 7;
    public static final int F_HYDM = 20;
    public static final int F_CONTRACT_ID = 21;
    public static final int F_HYMC = 22;
    /** 合约类型 "C" 认购 / "P" 认沽. */
    public static final int F_CALL_PUT = 23;
    /** Position rows: 持仓类别 0 权利, 1 义务, 2 备兑. */
    public static final int F_POSITION_TYPE = 26;
    public static final int F_POSITION_TYPE_NAME = 27;
    public static final int F_BD_FLAG = 28;
    public static final int F_BD_NAME = 29;
    public static final int F_KYSL = 31;
    public static final int F_FDYK = 32;
    public static final int F_BZJ = 33;
    public static final int F_SL = 34;
    public static final int F_SZ = 35;
    public static final int F_BUY_COST = 36;
    public static final int F_TOTAL_LOSS = 37;
    public static final int F_TODAY_CLOSE_PL = 38;
    public static final int F_TOTAL_CLOSE_PL = 39;
    public static final int F_CBJ = 40;
    public static final int F_XJ = 41;
    public static final int F_CCJJ = 48;
    public static final int F_XQYK = 52;
    public static final int F_BD_NUM = 54;
    /** Contract rows (252): 27 行权价, 28/29 标的代码/名称, 36 调整标志, 41 到期日, 42 单位保证金, 43 合约单位. */
    public static final int F_STRIKE = 27;
    public static final int F_UNDERLYING_CODE = 28;
    public static final int F_UNDERLYING_NAME = 29;
    public static final int F_ADJUST_FLAG = 36;
    public static final int F_EXPIRY = 41;
    public static final int F_UNIT_MARGIN = 42;
    public static final int F_UNIT = 43;
    /** Capital rows (217, 16/7). */
    public static final int F_BALANCE = 20;
    public static final int F_AVAILABLE = 21;
    public static final int F_WITHDRAWABLE = 22;
    public static final int F_EQUITY = 23;
    public static final int F_FROZEN = 24;
    public static final int F_MARKET_VALUE = 25;
    public static final int F_FLOAT_PL = 26;
    public static final int F_USED_MARGIN = 46;
    /** 风险度 (%), 已用保证金 / 权益. */
    public static final int F_RISK_RATIO = 47;
    /** Order and deal rows (221, 222, 224, 226). */
    public static final int F_DATE = 53;
    public static final int F_ORDER_NO = 55;
    public static final int F_ORDER_TIME = 56;
    public static final int F_MMLB = 57;
    public static final int F_KPC = 58;
    public static final int F_MMLB_NAME = 59;
    public static final int F_ORDER_PRICE = 60;
    public static final int F_ORDER_QTY = 61;
    public static final int F_DEAL_QTY = 62;
    public static final int F_CANCEL_QTY = 63;
    /** 委托状态: 0 未成交, 1 部分成交, 2 全部成交, 3 已撤, 4 部成已撤. */
    public static final int F_STATUS = 64;
    public static final int F_STATUS_NAME = 65;
    public static final int F_DEAL_PRICE = 66;
    public static final int F_DEAL_AMOUNT = 67;
    public static final int F_DEAL_NO = 68;
    public static final int F_DEAL_TIME = 69;
    /** Cancel reply: 19 text, 10 order number (also in the stock cancel reply). */
    public static final int F_MESSAGE = 19;
    public static final int F_CANCEL_ORDER_NO = 10;

    // ------------------------------------------------------------------ 146 stock rows

    /** 股东账号 of a stock position row. */
    public static final int F_GP_HOLDER = 1;
    public static final int F_GP_CODE = 8;
    public static final int F_GP_NAME = 9;
    public static final int F_GP_HOLD = 11;
    public static final int F_GP_AVAILABLE = 12;
    public static final int F_GP_COST = 13;
    public static final int F_GP_NOW = 14;
    public static final int F_GP_VALUE = 15;
    public static final int F_GP_PL = 16;
    public static final int F_GP_PL_RATIO = 17;
    public static final int F_GP_AVERAGE = 23;
    /** Stock capital (146/2 without a code). */
    public static final int F_GP_TOTAL_ASSETS = 30;
    public static final int F_GP_TOTAL_PL = 31;
    public static final int F_GP_TOTAL_VALUE = 32;
    public static final int F_GP_WITHDRAWABLE = 33;
    public static final int F_GP_AVAILABLE_CASH = 34;
    public static final int F_GP_FLOAT_PL = 35;
    /** Warning (19): 8, 7, 20 count, 19 notice. */
    public static final int F_GP_WARN_COUNT = 20;
    public static final int F_GP_WARN_TEXT = 19;
    /** Stock order and deal rows (3, 5, 7): 10 委托编号, the option row ids from 53 up for the rest. */
    public static final int F_GP_ORDER_NO = 10;

    // ------------------------------------------------------------------ 16 / 18 dictionary ids

    /** 16 family: 市场. */
    public static final int D_MARKET = 22;
    public static final int D_UNDERLYING_CODE = 183;
    public static final int D_UNDERLYING_NAME = 184;
    public static final int D_GDZH = 190;
    public static final int D_ORDER_NO = 193;
    /** 组合可用数量. */
    public static final int D_COMBO_AVAILABLE = 212;
    /** 成交价格 (the pages fall back to 285 when it is empty). */
    public static final int D_DEAL_PRICE = 263;
    public static final int D_QUANTITY = 287;
    public static final int D_COMBO_NAME = 397;
    /** 提示内容 (确认书 rows, the stock pre-check). */
    public static final int D_TEXT = 559;
    /** 测评 question number, question, choice, paper title. */
    public static final int D_QUEST_NO = 682;
    public static final int D_QUESTION = 685;
    public static final int D_CHOICE = 687;
    public static final int D_PAPER_TITLE = 693;
    public static final int D_HYDM = 736;
    /** 可拆/可平数量. */
    public static final int D_KBSL = 825;
    public static final int D_POSITION_TYPE = 1032;
    public static final int D_LEG2_DIRECTION = 1700;
    public static final int D_CALL_PUT = 1704;
    public static final int D_CALL_PUT_NAME = 1705;
    public static final int D_HYMC = 1706;
    public static final int D_KYSL = 1707;
    public static final int D_FDYK = 1708;
    public static final int D_XQYK = 1709;
    public static final int D_UNIT_MARGIN = 1714;
    public static final int D_LEG1_TYPE = 1727;
    public static final int D_LEG1_NAME = 1729;
    public static final int D_LEG2_TYPE = 1732;
    public static final int D_LEG2_NAME = 1734;
    public static final int D_COMBO_CODE = 1767;
    public static final int D_COMBO_ID = 1768;
    public static final int D_LEG1_CODE = 1769;
    public static final int D_LEG1_DIRECTION = 1770;
    public static final int D_LEG2_CODE = 1771;
    public static final int D_STRIKE = 1801;
    public static final int D_EXPIRY = 1802;
    public static final int D_LETTER_NO = 1820;
    /** Stock pre-check reply. */
    public static final int D_POP_TIP = 433;
    public static final int D_NOTICE_FLAG = 1854;
    public static final int D_CUSTOMER_TIP = 1855;
    public static final int D_PROC_FLAG = 1856;
    public static final int D_SRV_URL = 1857;
    public static final int D_PROC_STEP = 1862;
    public static final int D_CLOSE_TIP = 2077;
    public static final int D_CLOSE_FLAG = 2078;

    // ------------------------------------------------------------------ 146: futures (期货)

    /** 期货合约行情: rows 20 合约代码, 22 合约名称 and the F_QH_ fields. */
    public static final int SUB_QH_CONTRACTS = 260;
    public static final int F_QH_PRICE = 70;
    public static final int F_QH_CHANGE = 71;
    /** 涨幅, with "%". */
    public static final int F_QH_CHANGE_RATIO = 72;
    /** 昨结算. */
    public static final int F_QH_PRE_SETTLE = 73;
    public static final int F_QH_VOLUME = 74;

    // ------------------------------------------------------------------ 银证转账、预约转账、历史查询、行权

    /** 存管银行 (146/231). */
    public static final int SUB_BANKS = 231;
    /** 银行余额 (146/232). */
    public static final int SUB_BANK_BALANCE = 232;
    /** 银证转账 (146/233). */
    public static final int SUB_TRANSFER = 233;
    /** 预约转账 (146/234). */
    public static final int SUB_ADVANCE_TRANSFER = 234;
    /** 预约转账查询 (146/235). */
    public static final int SUB_ADVANCE_QUERY = 235;
    /** 历史委托 (146/228) and 历史成交 (146/229). */
    public static final int SUB_HISTORY_ORDERS = 228;
    public static final int SUB_HISTORY_DEALS = 229;
    /** 行权申报 (16/20), an OrderBean; the reply carries the order number (193). */
    public static final int SUB16_EXERCISE = 20;

    public static final int REQ_BANK_NAME = 1010;
    public static final int REQ_BANK_PASSWORD = 1011;
    public static final int REQ_FUND_PASSWORD = 1012;
    public static final int REQ_AMOUNT = 1013;
    /** 1 银行转证券, 0 证券转银行. */
    public static final int REQ_TRANSFER_TYPE = 1014;
    public static final int REQ_MONEY_TYPE = 1015;
    public static final int REQ_DATE = 1016;
    public static final int REQ_START_DATE = 1017;
    public static final int REQ_END_DATE = 1018;

    /** Bank rows (231, 232). */
    public static final int F_BANK_NAME = 80;
    /** 资金密码标志: 0 不需要, 1 资金密码, 2 交易密码. */
    public static final int F_BANK_FUND_PWD_FLAG = 81;
    /** 银行密码标志: 0 不需要, 1 查询密码, 2 取款密码. */
    public static final int F_BANK_PWD_FLAG = 82;
    public static final int F_BANK_BALANCE = 83;

    /** 预约转账 rows (235), the columns of [opt_预约转账]. */
    public static final int D_BANK_NAME = 2101;
    public static final int D_TRANSFER_DATE = 2102;
    public static final int D_TRANSFER_AMOUNT = 2103;
    public static final int D_TRANSFER_STATUS = 2104;
    public static final int D_TRANSFER_NO = 2105;
}
