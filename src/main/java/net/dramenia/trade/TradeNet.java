package net.dramenia.trade;

import android.os.Handler;
import android.os.Message;

import net.dramenia.ConnectionManager;
import net.dramenia.transport.ConnectionHandler;
import net.dramenia.transport.Frame;
import net.dramenia.transport.NetListener;
import net.dramenia.transport.RecordSet;
import net.dramenia.transport.TcpConnector;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BusEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.MarkBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.utils.Logger;

import app.options.core.net.HqPacket;
import core.trade.client.net.QueryResponse;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sdk.base.connect.reconnect.QqReconnectHandler;
import sdk.base.connect.reconnect.ReconnectHandler;

/**
 * 期权交易网络 (app.mTradeqqNet), and the base of the stock and futures trade nets and of the trade
 * connectors. The session object holds the handler the pages set; the bytes travel over the
 * connector that ConnectionManager dials for its net type (4 期权, 5 股票), whose replies come back
 * here: what 100 reply, 101 push, 102 error (obj = text), arg1 sub-function id, arg2 function id;
 * what 106 when a request gets no reply in time (or cannot be sent), 204 when the connection drops.
 *
 * Once connected the session sends the version check itself; its reply (100, arg1 0, arg2 146) is
 * the page's cue to log in, given to the handler only (not onto EventBus). Request fields and
 * sub-function ids: TradeProtocol.
 */
public class TradeNet extends TcpConnector {

    private static final String TAG = "TradeNet";

    /** How long a request waits for its reply before what 106. */
    private static final long REPLY_TIMEOUT_MS = 30 * 1000;
    private static final String TIMEOUT_TEXT = "接收委托服务器应答数据超时";
    private static final String NOT_CONNECTED_TEXT = "未连接交易服务器";

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "trade-reply-timer");
        t.setDaemon(true);
        return t;
    });

    /** What a reply becomes as the Message obj. */
    protected static final int AS_PACKET = 0;
    protected static final int AS_RESPONSE = 1;
    /** The order number (field 193) as a String. */
    protected static final int AS_ORDER_NO = 2;
    /** MustNumBean: field 31 and the request's page id. */
    protected static final int AS_MAX_AMOUNT = 3;
    /** Fills the account (accountInfo()) before the page hears of it. */
    protected static final int AS_LOGIN = 4;
    /** The login replayed after a reconnect: fills the account, the pages are not told. */
    protected static final int AS_RELOGIN = 5;
    /** Rows of shareholder accounts: they replace the account's list. */
    protected static final int AS_HOLDERS = 6;
    /** The version check's reply: the connection's, so only to the handler that waits on it, not onto EventBus. */
    protected static final int AS_VERSION = 7;

    protected final QlMobileApp app;
    /** ConnectionManager's net type: 4 期权, 5 股票. */
    protected final int netType;
    protected Handler handler;
    protected int serial = 0;

    /** Requests waiting for their reply, by serial. */
    private final Map<Integer, Awaited> awaiting = new ConcurrentHashMap<>();
    private List<String> lastAddresses = new ArrayList<>();
    /** The login sent last, and the last one accepted, which is replayed when the connection comes back. */
    private volatile RecordSet sentLogin;
    private volatile RecordSet lastLogin;
    private volatile boolean relogin = false;

    private static final class Awaited {
        final int func;
        final int sub;
        final int as;

        Awaited(int func, int sub, int as) {
            this.func = func;
            this.sub = sub;
            this.as = as;
        }
    }

    public TradeNet(QlMobileApp app) {
        this(app, 4);
    }

    protected TradeNet(QlMobileApp app, int netType) {
        this.app = app;
        this.netType = netType;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 连接交易服务器: dials the first n addresses ("host:port|名称") at once; the first to answer
     * is used.
     */
    public void connect(String[] addrs, int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; addrs != null && i < n && i < addrs.length; i++) {
            if (addrs[i] != null) list.add(addrs[i]);
        }
        lastAddresses = list;
        dial(list);
    }

    /**
     * Dials the addresses of the last connect(String[], int) again.
     */
    public void connect() {
        dial(new ArrayList<>(lastAddresses));
    }

    protected void dial(List<String> list) {
        ConnectionManager.getInstance().connectQq(list);
    }

    /**
     * The connector carrying this session's bytes, or null before the first connect.
     */
    protected TradeNet transport() {
        return ConnectionManager.getInstance().getQqOrGpNet(netType);
    }

    /**
     * 断开连接: closes the connector; no 204 follows.
     */
    public void disconnect() {
        ConnectionManager.getInstance().closeNet(netType);
    }

    /**
     * Forgets the state of the last session: request serials start again, replies still awaited
     * are dropped, and the login is no longer replayed after a reconnect.
     */
    public void resetState() {
        serial = 0;
        awaiting.clear();
        sentLogin = null;
        lastLogin = null;
        relogin = false;
    }

    @Override
    public boolean isConnected() {
        TradeNet t = transport();
        return t != null && t != this && t.isConnected();
    }

    @Override
    public boolean send(byte[] data) {
        TradeNet t = transport();
        return t != null && t != this && t.send(data);
    }

    /**
     * Sends one request whose reply reaches the pages decoded as as (AS_...). Without a connection,
     * or when no reply comes within REPLY_TIMEOUT_MS, the pages get what 106 instead.
     */
    protected boolean request(int func, int sub, int pageId, int as, RecordSet table) {
        final int id;
        final Awaited awaited = new Awaited(func, sub, as);
        byte[] data;
        synchronized (this) {
            id = ++serial;
            data = Frame.request(func, sub, pageId, id, table).encode();
            awaiting.put(id, awaited);
        }
        if (!send(data)) {
            awaiting.remove(id, awaited);
            if (as != AS_RELOGIN) post(106, sub, func, NOT_CONNECTED_TEXT);
            return false;
        }
        TIMER.schedule(() -> {
            if (awaiting.remove(id, awaited) && as != AS_RELOGIN) {
                Logger.logError(TAG, "应答超时:" + func + "," + sub);
                post(106, sub, func, TIMEOUT_TEXT);
            }
        }, REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return true;
    }

    /**
     * A one-row request table from (field id, value) pairs; null values travel empty.
     */
    protected static RecordSet row(Object... idsAndValues) {
        int[] ids = new int[idsAndValues.length / 2];
        Object[] values = new Object[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = (Integer) idsAndValues[2 * i];
            values[i] = idsAndValues[2 * i + 1];
        }
        return new RecordSet(ids).addRow(values);
    }

    @Override
    public SimpleChannelInboundHandler createHandler(Channel channel) {
        return ConnectionHandler.install(this, getListener(), channel);
    }

    @Override
    public NetListener getListener() {
        return null;
    }

    /**
     * A whole frame from this session's connector.
     */
    protected void onFrame(Frame frame) {
        if (frame.kind == Frame.KIND_HEARTBEAT) {
            return;
        }
        Awaited awaited = frame.kind == Frame.KIND_PUSH ? null : awaiting.remove(frame.serial);
        int as = awaited != null ? awaited.as : AS_PACKET;
        switch (frame.kind) {
            case Frame.KIND_REPLY:
                if (awaited == null) {
                    return; // its 106 has gone out already
                }
                if (frame.func == Frame.FUNC_TRADE && frame.sub == TradeProtocol.SUB_VERSION && relogin
                        && lastLogin != null && as == AS_VERSION) {
                    relogin = false;
                    request(Frame.FUNC_TRADE, TradeProtocol.SUB_LOGIN, 0, AS_RELOGIN, lastLogin);
                    return;
                }
                Object obj = decode(frame, as);
                if (as == AS_RELOGIN) return;
                if (as == AS_VERSION) {
                    Handler h = getHandler();
                    if (h != null) h.sendMessage(Message.obtain(h, 100, frame.sub, frame.func, obj));
                    return;
                }
                post(100, frame.sub, frame.func, obj);
                break;
            case Frame.KIND_PUSH:
                post(101, frame.sub, frame.func, new HqPacket(frame.table(0)));
                break;
            case Frame.KIND_ERROR:
                if (as == AS_RELOGIN) {
                    Logger.logError(TAG, "重新登录失败:" + frame.errorText());
                    return;
                }
                post(102, frame.sub, frame.func, frame.errorText());
                break;
            default:
                break;
        }
    }

    private Object decode(Frame frame, int as) {
        RecordSet table = frame.table(0);
        switch (as) {
            case AS_RESPONSE:
            case AS_VERSION:
                return new QueryResponse(table);
            case AS_ORDER_NO:
                return new QueryResponse(table).getString(TradeProtocol.D_ORDER_NO);
            case AS_MAX_AMOUNT: {
                MustNumBean bean = new MustNumBean();
                bean.mPageId = (byte) frame.pageId;
                String num = new QueryResponse(table).getString(TradeProtocol.F_KYSL);
                bean.num = num.isEmpty() ? "0" : num;
                return bean;
            }
            case AS_LOGIN:
                lastLogin = sentLogin;
                fillAccount(frame);
                return new QueryResponse(table);
            case AS_RELOGIN:
                fillAccount(frame);
                return new QueryResponse(table);
            case AS_HOLDERS: {
                AccountInfo account = accountInfo();
                if (account != null) account.gdzhList = holders(table);
                return new HqPacket(table);
            }
            default:
                return new HqPacket(table);
        }
    }

    /**
     * The account a login of this session fills: app.qqAccountInfo.
     */
    protected AccountInfo accountInfo() {
        return app.qqAccountInfo;
    }

    /**
     * 登录成功: table 0 the account, table 1 its shareholder accounts, table 2 its functions.
     */
    private void fillAccount(Frame frame) {
        AccountInfo account = accountInfo();
        if (account == null) return;
        QueryResponse r = new QueryResponse(frame.table(0));
        AccountInfo.BasicInfo b = account.mBasicInfo;
        b.ZJZH = r.getString(TradeProtocol.F_ZJZH);
        b.loginType = r.getString(TradeProtocol.F_LOGIN_TYPE);
        b.AccountHint = r.getString(TradeProtocol.F_ACCOUNT_HINT);
        b.RiskInfo = r.getString(TradeProtocol.F_RISK_INFO);
        b.MutualInfo = r.getString(TradeProtocol.F_MUTUAL_INFO);
        b.MutualBJ = r.getString(TradeProtocol.F_MUTUAL_BJ);
        b.ForceRiskBJ = r.getString(TradeProtocol.F_FORCE_RISK_BJ);
        b.QQBIniURL = r.getString(TradeProtocol.F_QQB_INI_URL);
        b.Compwdforcmodiflag = r.getString(TradeProtocol.F_COMPWD_FORCE_MODIFY);
        b.Confirmation = r.getString(TradeProtocol.F_CONFIRMATION);
        b.RiskMark = r.getString(TradeProtocol.F_RISK_MARK);
        b.LetterContentOne = r.getString(TradeProtocol.F_LETTER_ONE);
        b.LetterContentTwo = r.getString(TradeProtocol.F_LETTER_TWO);
        b.HaveCheckBox = r.getString(TradeProtocol.F_HAVE_CHECK_BOX);
        b.ElecSign = "1".equals(r.getString(TradeProtocol.F_ELEC_SIGN));
        account.gdzhList = holders(frame.table(1));
        List<AccountInfo.FunctionInfo> functions = new ArrayList<>();
        QueryResponse f = new QueryResponse(frame.table(2));
        for (int i = 0; i < f.getRowCount(); i++) {
            f.moveToRow(i);
            AccountInfo.FunctionInfo info = new AccountInfo.FunctionInfo();
            info.intFuncID = f.getInt(TradeProtocol.F_FUNC_ID);
            String[] types = f.getString(TradeProtocol.F_BS_TYPES).split(",");
            List<Integer> bs = new ArrayList<>();
            for (String t : types) {
                try {
                    bs.add(Integer.parseInt(t.trim()));
                } catch (NumberFormatException e) {
                    // an empty list
                }
            }
            info.bstypes = new int[bs.size()];
            for (int k = 0; k < bs.size(); k++) info.bstypes[k] = bs.get(k);
            functions.add(info);
        }
        account.gpFunctionList = functions;
    }

    private static List<AccountInfo.StockHolderInfo> holders(RecordSet table) {
        QueryResponse h = new QueryResponse(table);
        List<AccountInfo.StockHolderInfo> list = new ArrayList<>();
        for (int i = 0; i < h.getRowCount(); i++) {
            h.moveToRow(i);
            AccountInfo.StockHolderInfo holder = new AccountInfo.StockHolderInfo();
            holder.gdzh = h.getString(TradeProtocol.F_GDZH);
            holder.jysc = h.getInt(TradeProtocol.F_MARKET);
            holder.mainflag = "1".equals(h.getString(TradeProtocol.F_MAIN_FLAG));
            holder.hyzh = h.getString(TradeProtocol.F_HYZH);
            list.add(holder);
        }
        return list;
    }

    /**
     * The connector is up (state 1) or has dropped (state 0, not after disconnect).
     */
    protected void onConnectionState(int state) {
        ReconnectHandler reconnect = reconnectHandler();
        if (state == 1) {
            if (reconnect != null) reconnect.cancel();
            requestVersion(TradeProtocol.PROTOCOL_VERSION);
            return;
        }
        Logger.logInfo(TAG, "交易连接断开:" + netType);
        // Replies of the dropped connection will not come.
        awaiting.clear();
        post(204, 0, 0, "与交易服务器的连接已断开");
        if (reconnect != null && shouldReconnect()) {
            relogin = lastLogin != null;
            reconnect.schedule();
        }
    }

    protected boolean shouldReconnect() {
        return app.isqqReconnect && app.isTradeLogin;
    }

    /**
     * The 掉线处理 of this session, or null when it has none.
     */
    protected ReconnectHandler reconnectHandler() {
        return QqReconnectHandler.getInstance();
    }

    /**
     * To the handler set last, and to EventBus as a BusEvent of type 1 (交易).
     */
    protected void post(int what, int arg1, int arg2, Object obj) {
        Handler h = getHandler();
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, arg1, arg2, obj));
        }
        EventBus.getDefault().post(new BusEvent(1, what, arg1, arg2, obj));
    }

    // ------------------------------------------------------------------ session

    /**
     * 版本校验 (146/0); also sent by the session itself each time the connection comes up. The
     * reply, 100 with arg1 0, tells the page whose handler is set to log in.
     */
    public void requestVersion(String version) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_VERSION, 0, AS_VERSION,
                row(TradeProtocol.REQ_PROTOCOL_VERSION, version));
    }

    /**
     * 交易登录 (146/1); the reply (100, arg1 1) comes after accountInfo() is filled.
     */
    public void login(TradeLoginBean bean) {
        RecordSet login = row(
                TradeProtocol.REQ_SYSTEM, netType,
                TradeProtocol.REQ_ACCOUNT_TYPE, bean.type,
                TradeProtocol.REQ_ZJZH, bean.account,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_SAFE_TYPE, bean.safeType,
                TradeProtocol.REQ_SAFE_PASSWORD, bean.safePwd,
                TradeProtocol.REQ_ATT, bean.att,
                TradeProtocol.REQ_LOGIN_MARKET, bean.market,
                TradeProtocol.REQ_PHONE, bean.phone,
                TradeProtocol.REQ_IP, bean.ip,
                TradeProtocol.REQ_MAC, bean.mac,
                TradeProtocol.REQ_IMEI, bean.imei,
                TradeProtocol.REQ_IMSI, bean.imsi,
                TradeProtocol.REQ_ICCID, bean.iccid,
                TradeProtocol.REQ_LINE_NUMBER, bean.lineNumber,
                TradeProtocol.REQ_APP_VERSION, bean.version,
                TradeProtocol.REQ_YYB, bean.code_yyb,
                TradeProtocol.REQ_PHONE_OS, bean.phoneOs,
                TradeProtocol.REQ_FILE_VERSION, bean.fileVersion);
        sendLogin(login, bean.tradePwd);
    }

    protected void sendLogin(RecordSet login, String password) {
        AccountInfo account = accountInfo();
        if (account != null) account.mBasicInfo.PassWord = password;
        sentLogin = login;
        relogin = false;
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_LOGIN, 0, AS_LOGIN, login);
    }

    /**
     * 心跳: one heartbeat now; the connection sends the next ones whenever it has been idle for
     * ConnectionHandler.IDLE_SECONDS.
     */
    public void startHeartbeat() {
        send(Frame.heartbeat().encode());
    }

    /**
     * 修改密码 (146/25): the trade password, or with pwdType 4 the 认证口令.
     */
    public void modifyPassword(ModfiyPwdBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_MODIFY_PASSWORD, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_PASSWORD_TYPE, bean.pwdType,
                TradeProtocol.REQ_SAFE_PASSWORD, bean.pwd,
                TradeProtocol.REQ_NEW_PASSWORD, bean.newPwd));
    }

    // ------------------------------------------------------------------ 适当性 (18)

    /**
     * 确认书查询 (18/2) after a login whose Confirmation asks for it; rows of field 559.
     */
    public void sendPasswordLogin(String account, String password) {
        request(TradeProtocol.FUNC_SDX, TradeProtocol.SUB18_LETTERS, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, account,
                TradeProtocol.REQ_PASSWORD, password));
    }

    /**
     * 风险揭示交互结果 (18/3): the button the user chose.
     */
    public void sendSdx(SdxInfo info) {
        request(TradeProtocol.FUNC_SDX, TradeProtocol.SUB18_MUTUAL, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, info.zjzh,
                TradeProtocol.REQ_PASSWORD, info.tradePwd,
                TradeProtocol.REQ_MUTUAL_VALUE, info.mutualValue));
    }

    /**
     * 风险揭示留痕 (18/4), sent through TradeNetHelper.sendMark.
     */
    public void sendMark(MarkBean bean) {
        request(TradeProtocol.FUNC_SDX, TradeProtocol.SUB18_MARK, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, bean.account,
                TradeProtocol.REQ_PASSWORD, bean.password,
                TradeProtocol.REQ_MUTUAL_VALUE, bean.mutualValue,
                TradeProtocol.REQ_RISK_MARK, bean.riskMark,
                TradeProtocol.REQ_ELEC_SIGN, bean.elecSign));
    }

    /**
     * 动态测评查询 (18/0).
     */
    public void sendRiskRequest(TradeBaseBean bean) {
        request(TradeProtocol.FUNC_SDX, TradeProtocol.SUB18_ASSESS_QUERY, 0, AS_RESPONSE, base(bean));
    }

    /**
     * 动态测评确认 (18/1).
     */
    public void sendAssessRequest(TradeBaseBean bean) {
        request(TradeProtocol.FUNC_SDX, TradeProtocol.SUB18_ASSESS_CONFIRM, 0, AS_RESPONSE, base(bean));
    }

    /**
     * 访问令牌 (108/152): field 1865, which the trade home hands to the 风险测评 page.
     */
    public void queryAccessToken(TradeBaseBean bean) {
        request(TradeProtocol.FUNC_TOKEN, TradeProtocol.SUB108_ACCESS_TOKEN, 0, AS_RESPONSE, base(bean));
    }

    // ------------------------------------------------------------------ queries

    private static RecordSet base(TradeBaseBean bean) {
        return row(TradeProtocol.REQ_ZJZH, bean.zjzh, TradeProtocol.REQ_PASSWORD, bean.tradePwd);
    }

    /**
     * 资金查询 (146/217).
     */
    public void queryCapital(TradeBaseBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_CAPITAL, 0, AS_PACKET, base(bean));
    }

    /**
     * 账户信息 (16/7): the capital fields as a QueryResponse.
     */
    public void queryAccount(TradeBaseBean bean) {
        request(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_ACCOUNT, 0, AS_RESPONSE, base(bean));
    }

    /**
     * 股东账号查询 (146/215): the reply replaces qqAccountInfo's shareholder accounts.
     */
    public void queryHolderAccounts(TradeBaseBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_HOLDERS, 0, AS_HOLDERS, base(bean));
    }

    /**
     * 持仓查询: 146/218, or with flag 2 the 行权持仓 (16/8).
     */
    public void queryPosition(TradePosition bean) {
        RecordSet r = row(TradeProtocol.REQ_ZJZH, bean.zjzh, TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_FLAG, bean.flag);
        if (bean.flag == 2) {
            request(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_EXERCISE_POSITIONS, 0, AS_RESPONSE, r);
        } else {
            request(Frame.FUNC_TRADE, TradeProtocol.SUB_POSITIONS, 0, AS_PACKET, r);
        }
    }

    /**
     * 当日委托 of the trade home (146/226).
     */
    public void queryOrder(TradeBaseBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_ORDER_LIST, 0, AS_PACKET, base(bean));
    }

    /**
     * The order and deal tabs: sub 221 可撤委托, 222 当日委托 or 224 当日成交.
     */
    public void queryToday(TradeBaseBean bean, int sub) {
        request(Frame.FUNC_TRADE, sub, 0, AS_PACKET, base(bean));
    }

    /**
     * 合约信息 (146/252) of one contract.
     */
    public void queryContractInfo(String zjzh, int market, String code, String gdzh) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_CONTRACT, 0, AS_PACKET, row(
                TradeProtocol.REQ_ZJZH, zjzh,
                TradeProtocol.REQ_MARKET, market,
                TradeProtocol.REQ_CODE, code,
                TradeProtocol.REQ_GDZH, gdzh));
    }

    /**
     * 合约信息 (16/1): fields 736, 183, 184 and 1714 单位保证金.
     */
    public void queryContractInfo(QuerQqinforBean bean) {
        request(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_CONTRACT, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_GDZH, bean.gdzh,
                TradeProtocol.REQ_CODE, bean.hydm,
                TradeProtocol.REQ_NAME, bean.hymc,
                TradeProtocol.REQ_CONTRACT_ID, bean.contractID));
    }

    /**
     * 最大可委托数量 (146/212); the MustNumBean carries pageId back (21 买, 22 卖).
     */
    public void queryMaxAmount(QuMaxAmount bean, int pageId) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_MAX_AMOUNT, pageId, AS_MAX_AMOUNT, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_GDZH, bean.gdzh,
                TradeProtocol.REQ_CODE, bean.hydm,
                TradeProtocol.REQ_MMLB, bean.mmlb,
                TradeProtocol.REQ_BD_FLAG, bean.bdFlag,
                TradeProtocol.REQ_PRICE_TYPE, bean.jglb,
                TradeProtocol.REQ_FOK, bean.fokFlag,
                TradeProtocol.REQ_PRICE, bean.wtPrice));
    }

    // ------------------------------------------------------------------ orders

    protected static RecordSet order(OrderBean bean) {
        return row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_GDZH, bean.gdzh,
                TradeProtocol.REQ_CODE, bean.hydm,
                TradeProtocol.REQ_ZQ_TYPE, bean.zqType,
                TradeProtocol.REQ_MMLB, bean.mmlb,
                TradeProtocol.REQ_KPC, bean.kpcFlag,
                TradeProtocol.REQ_BD_FLAG, bean.bdFlag,
                TradeProtocol.REQ_PRICE_TYPE, bean.jglb,
                TradeProtocol.REQ_FOK, bean.fokFlag,
                TradeProtocol.REQ_PRICE, bean.wtPrice,
                TradeProtocol.REQ_QUANTITY, bean.wtNum,
                TradeProtocol.REQ_COMBO_ID, bean.ComboId);
    }

    /**
     * 期权委托 (146/213); the reply obj is the order number.
     */
    public void sendOrder(OrderBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_ORDER, 0, AS_ORDER_NO, order(bean));
    }

    /**
     * An order bean to function func, sub-function sub of the 16 family (16/3 委托, 16/134 平仓检查);
     * the reply is a QueryResponse.
     */
    public void sendRequest(int func, int sub, OrderBean bean) {
        request(func, sub, 0, AS_RESPONSE, order(bean));
    }

    /**
     * 撤单 (146/223) of an order of today.
     */
    public void cancelOrder(OrderBean bean, String orderNo) {
        cancelOrder(TradeProtocol.SUB_CANCEL, bean, orderNo);
    }

    /**
     * 撤单 with sub-function sub: 146/223 期权, 146/27 股票.
     */
    protected void cancelOrder(int sub, OrderBean bean, String orderNo) {
        RecordSet r = row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_GDZH, bean.gdzh,
                TradeProtocol.REQ_CODE, bean.hydm,
                TradeProtocol.REQ_ORDER_NO, orderNo);
        request(Frame.FUNC_TRADE, sub, 0, AS_PACKET, r);
    }

    // ------------------------------------------------------------------ 组合 (16/112-114)

    private static RecordSet combo(GroupDepositBean bean) {
        return row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.passWord,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_GDZH, bean.gdzh,
                TradeProtocol.REQ_BUSINESS_TYPE, bean.type,
                TradeProtocol.REQ_COMBO_CODE, bean.comboCode,
                TradeProtocol.REQ_COMBO_ID, bean.comboId,
                TradeProtocol.REQ_LEG1_CODE, bean.LegCode1,
                TradeProtocol.REQ_LEG1_DIRECTION, bean.LegDirect1,
                TradeProtocol.REQ_LEG2_CODE, bean.LegCode2,
                TradeProtocol.REQ_LEG2_DIRECTION, bean.LegDirect2,
                TradeProtocol.REQ_QUANTITY, bean.wtNum);
    }

    /**
     * 组合持仓明细 (16/114), of bean.comboCode or all when empty.
     */
    public void queryComboPosition(GroupDepositBean bean) {
        request(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_COMBO_POSITIONS, 0, AS_RESPONSE, combo(bean));
    }

    /**
     * 组合拆分 (16/113) of bean.wtNum combinations.
     */
    public void splitCombo(GroupDepositBean bean) {
        request(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_COMBO_SPLIT, 0, AS_RESPONSE, combo(bean));
    }

    /**
     * 组合可拆/可平数量 (16/112) of one combination, before it is split or a leg closed.
     */
    public void closeComboLeg(GroupDepositBean bean) {
        request(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_COMBO_QUANTITY, 0, AS_RESPONSE, combo(bean));
    }

    // ------------------------------------------------------------------ 银证转账、预约转账、历史查询

    /**
     * 存管银行 (146/231): name and password flags of each bank.
     */
    public void queryBanks(TradeBaseBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_BANKS, 0, AS_PACKET, base(bean));
    }

    /**
     * 银行余额 (146/232) of bankName; moneyType 0 人民币.
     */
    public void queryBankBalance(TradeBaseBean bean, String bankName, int moneyType) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_BANK_BALANCE, 0, AS_PACKET, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_BANK_NAME, bankName,
                TradeProtocol.REQ_MONEY_TYPE, moneyType));
    }

    /**
     * 银证转账 (146/233): type 1 银行转证券, 0 证券转银行.
     */
    public void transferFunds(TradeBaseBean bean, String bankName, int type, String amount, String fundPwd, String bankPwd) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_TRANSFER, 0, AS_PACKET, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_BANK_NAME, bankName,
                TradeProtocol.REQ_TRANSFER_TYPE, type,
                TradeProtocol.REQ_AMOUNT, amount,
                TradeProtocol.REQ_FUND_PASSWORD, fundPwd,
                TradeProtocol.REQ_BANK_PASSWORD, bankPwd));
    }

    /**
     * 预约转账 (146/234) on date (yyyyMMdd); the reply is a QueryResponse.
     */
    public void submitAdvanceTransfer(TradeBaseBean bean, String bankName, String date, String amount) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_ADVANCE_TRANSFER, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_BANK_NAME, bankName,
                TradeProtocol.REQ_DATE, date,
                TradeProtocol.REQ_AMOUNT, amount));
    }

    /**
     * 预约转账查询 (146/235) of one day; the reply is a QueryResponse.
     */
    public void queryAdvanceTransfer(TradeBaseBean bean, String date) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_ADVANCE_QUERY, 0, AS_RESPONSE, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_DATE, date));
    }

    /**
     * 历史委托 (146/228) or 历史成交 (146/229) from startDate to endDate (yyyyMMdd).
     */
    public void queryHistory(TradeBaseBean bean, int sub, String startDate, String endDate) {
        request(Frame.FUNC_TRADE, sub, 0, AS_PACKET, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.tradePwd,
                TradeProtocol.REQ_START_DATE, startDate,
                TradeProtocol.REQ_END_DATE, endDate));
    }
}
