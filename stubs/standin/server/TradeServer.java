// Stand-in for the broker's trade servers (期权 and 股票 on one address as [QqIpFz]/[GpIpFz] name
// it, 期货 on [QhIpFz]; the real servers can't be had): speaks the app's trade functions
// (net.dramenia.trade.TradeProtocol) over the shared framing and answers every request from the
// state TradeData keeps.
package standin.server;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A connection first passes the version check (146/0 with the protocol version), then logs in
 * (146/1, with the net type 4 期权, 5 股票 or 8 期货 saying which system); every later request must
 * carry that account and its password. Refusals are error frames with the counter's text.
 */
class TradeServer extends FrameServer {

    private static final AttributeKey<Session> SESSION = AttributeKey.valueOf("standin.trade.session");

    private static final class Session {
        boolean versionChecked;
        TradeData.Account account;
    }

    private final TradeData data;
    /** The systems this address serves (qq and gp, or qh). */
    private final List<String> systems;
    /** The futures answers, on the address that serves qh. */
    private final FuturesDesk futures;
    /** 银证转账、预约转账、历史委托与行权申报 (bank.txt, property standin.bank). */
    private final BankDesk banking;

    TradeServer(String name, int port, TradeData data, String... systems) throws java.io.IOException {
        super(name, port);
        this.data = data;
        this.systems = java.util.Arrays.asList(systems);
        // 期货: the contracts of futures.txt (property standin.futures).
        this.futures = this.systems.contains(TradeData.FUTURES) ? new FuturesDesk(data.market,
                new java.io.File(System.getProperty("standin.futures", FuturesDesk.DEFAULT_DATA))) : null;
        this.banking = new BankDesk(data, new java.io.File(System.getProperty("standin.bank", BankDesk.DEFAULT_DATA)));
    }

    private static Session session(Channel ch) {
        Session s = ch.attr(SESSION).get();
        if (s == null) {
            s = new Session();
            ch.attr(SESSION).set(s);
        }
        return s;
    }

    @Override
    void handle(Channel ch, Frame request) {
        Session s = session(ch);
        RecordSet in = request.table(0);
        try {
            Frame reply;
            if (request.func == Frame.FUNC_TRADE && request.sub == TradeProtocol.SUB_VERSION
                    && in.hasField(TradeProtocol.REQ_PROTOCOL_VERSION)) {
                if (!TradeProtocol.PROTOCOL_VERSION.equals(in.getString(TradeProtocol.REQ_PROTOCOL_VERSION))) {
                    throw new TradeData.Refused("客户端协议版本不符,请升级");
                }
                s.versionChecked = true;
                reply = request.reply(new RecordSet(TradeProtocol.REQ_PROTOCOL_VERSION).addRow(TradeProtocol.PROTOCOL_VERSION));
            } else if (request.func == Frame.FUNC_TRADE && request.sub == TradeProtocol.SUB_LOGIN) {
                reply = login(s, request, in);
            } else {
                if (s.account == null) throw new TradeData.Refused("请先登录交易");
                data.check(s.account, in.getString(TradeProtocol.REQ_ZJZH), in.getString(TradeProtocol.REQ_PASSWORD));
                reply = banking.answer(s.account, request, in);
                if (reply == null) reply = TradeData.OPTIONS.equals(s.account.system) ? options(s.account, request, in)
                        : TradeData.STOCKS.equals(s.account.system) ? stocks(s.account, request, in)
                        : futures != null ? futures.answer(request) : null;
                if (reply == null) throw new TradeData.Refused("交易服务器不支持功能 " + request.func + "/" + request.sub);
            }
            send(ch, reply);
        } catch (TradeData.Refused e) {
            send(ch, request.error(e.getMessage()));
        }
    }

    // ------------------------------------------------------------------ login

    private Frame login(Session s, Frame request, RecordSet in) throws TradeData.Refused {
        if (!s.versionChecked) throw new TradeData.Refused("请先进行版本校验");
        int net = in.getInt(TradeProtocol.REQ_SYSTEM);
        String system = net == 5 ? TradeData.STOCKS : net == 8 ? TradeData.FUTURES : TradeData.OPTIONS;
        if (!systems.contains(system)) throw new TradeData.Refused("该站点不提供此类交易");
        TradeData.Account a = data.login(system, in.getString(TradeProtocol.REQ_ZJZH),
                in.getString(TradeProtocol.REQ_PASSWORD), in.getInt(TradeProtocol.REQ_SAFE_TYPE),
                in.getString(TradeProtocol.REQ_SAFE_PASSWORD));
        s.account = a;
        int[] ids = {TradeProtocol.F_ZJZH, TradeProtocol.F_ACCOUNT_NAME, TradeProtocol.F_RISK_LEVEL,
                TradeProtocol.F_LOGIN_TYPE, TradeProtocol.F_ACCOUNT_HINT, TradeProtocol.F_RISK_INFO,
                TradeProtocol.F_MUTUAL_INFO, TradeProtocol.F_MUTUAL_BJ, TradeProtocol.F_FORCE_RISK_BJ,
                TradeProtocol.F_QQB_INI_URL, TradeProtocol.F_COMPWD_FORCE_MODIFY, TradeProtocol.F_CONFIRMATION,
                TradeProtocol.F_RISK_MARK, TradeProtocol.F_LETTER_ONE, TradeProtocol.F_LETTER_TWO,
                TradeProtocol.F_HAVE_CHECK_BOX, TradeProtocol.F_ELEC_SIGN};
        Object[] values = new Object[ids.length];
        values[0] = a.zjzh;
        values[1] = a.name;
        values[2] = a.riskLevel;
        for (int i = 3; i < ids.length; i++) values[i] = a.loginTexts.getOrDefault(ids[i], "");
        RecordSet account = new RecordSet(ids).addRow(values);
        RecordSet holders = new RecordSet(TradeProtocol.F_GDZH, TradeProtocol.F_MARKET, TradeProtocol.F_MAIN_FLAG,
                TradeProtocol.F_HYZH);
        for (TradeData.Holder h : a.holders) holders.addRow(h.gdzh, h.market, h.main ? 1 : 0, h.hyzh);
        RecordSet functions = new RecordSet(TradeProtocol.F_FUNC_ID, TradeProtocol.F_BS_TYPES);
        for (int i = 0; i < a.functions.size(); i++) functions.addRow(a.functions.get(i)[0], a.functionKinds.get(i));
        return request.reply(account, holders, functions);
    }

    // ------------------------------------------------------------------ options

    private Frame options(TradeData.Account a, Frame request, RecordSet in) throws TradeData.Refused {
        if (request.func == Frame.FUNC_TRADE) {
            switch (request.sub) {
                case TradeProtocol.SUB_MODIFY_PASSWORD:
                    data.modifyPassword(a, in.getInt(TradeProtocol.REQ_PASSWORD_TYPE),
                            in.getString(TradeProtocol.REQ_SAFE_PASSWORD), in.getString(TradeProtocol.REQ_NEW_PASSWORD));
                    return request.reply(new RecordSet(TradeProtocol.F_MESSAGE).addRow("密码修改成功"));
                case TradeProtocol.SUB_HOLDERS:
                    return request.reply(holders(a));
                case TradeProtocol.SUB_CAPITAL:
                    return request.reply(capital(a));
                case TradeProtocol.SUB_POSITIONS:
                    return request.reply(positions(a));
                case TradeProtocol.SUB_CANCELABLE:
                case TradeProtocol.SUB_ORDERS:
                case TradeProtocol.SUB_DEALS:
                case TradeProtocol.SUB_ORDER_LIST:
                    return request.reply(orders(a, request.sub, TradeProtocol.F_HYDM));
                case TradeProtocol.SUB_CANCEL:
                    return request.reply(cancel(a, in, TradeProtocol.F_CANCEL_ORDER_NO));
                case TradeProtocol.SUB_CONTRACT:
                    return request.reply(contract(a, in));
                case TradeProtocol.SUB_MAX_AMOUNT:
                    return request.reply(maxQuantity(a, in, in.getInt(TradeProtocol.REQ_MMLB), 1));
                case TradeProtocol.SUB_ORDER:
                    return request.reply(order(a, in));
                default:
                    return null;
            }
        }
        if (request.func == TradeProtocol.FUNC_OPTION) {
            switch (request.sub) {
                case TradeProtocol.SUB16_CONTRACT:
                    return request.reply(contract16(a, in));
                case TradeProtocol.SUB16_ORDER:
                    return request.reply(order(a, in));
                case TradeProtocol.SUB16_ACCOUNT:
                    return request.reply(capital(a));
                case TradeProtocol.SUB16_EXERCISE_POSITIONS:
                    return request.reply(exercisePositions(a));
                case TradeProtocol.SUB16_COMBO_QUANTITY: {
                    TradeData.Combo c = data.combo(a, in.getString(TradeProtocol.REQ_COMBO_ID));
                    return request.reply(new RecordSet(TradeProtocol.D_KBSL, TradeProtocol.D_COMBO_ID)
                            .addRow(c.quantity, c.id));
                }
                case TradeProtocol.SUB16_COMBO_SPLIT: {
                    String no = data.split(a, in.getString(TradeProtocol.REQ_COMBO_ID), in.getLong(TradeProtocol.REQ_QUANTITY));
                    return request.reply(new RecordSet(TradeProtocol.D_ORDER_NO).addRow(no));
                }
                case TradeProtocol.SUB16_COMBO_POSITIONS:
                    return request.reply(combos(a, in.getString(TradeProtocol.REQ_COMBO_CODE)));
                case TradeProtocol.SUB16_CLOSE_CHECK:
                    return request.reply(closeCheck(a, in));
                default:
                    return null;
            }
        }
        if (request.func == TradeProtocol.FUNC_SDX) {
            switch (request.sub) {
                case TradeProtocol.SUB18_ASSESS_QUERY:
                    return request.reply(new RecordSet(TradeProtocol.D_TEXT)
                            .addRow(a.loginTexts.getOrDefault(TradeProtocol.F_COMPWD_FORCE_MODIFY, "")));
                case TradeProtocol.SUB18_ASSESS_CONFIRM:
                    synchronized (data) {
                        a.assessed = true;
                    }
                    return request.reply(new RecordSet(TradeProtocol.F_MESSAGE).addRow("动态测评已确认"));
                case TradeProtocol.SUB18_LETTERS: {
                    RecordSet letters = new RecordSet(TradeProtocol.D_TEXT, TradeProtocol.D_LETTER_NO);
                    for (int i = 0; i < a.letters.size(); i++) letters.addRow(a.letters.get(i), i + 1);
                    return request.reply(letters);
                }
                case TradeProtocol.SUB18_MUTUAL:
                case TradeProtocol.SUB18_MARK:
                    return request.reply(answered(a, in));
                default:
                    return null;
            }
        }
        if (request.func == TradeProtocol.FUNC_TOKEN && request.sub == TradeProtocol.SUB108_ACCESS_TOKEN) {
            return request.reply(new RecordSet(TradeProtocol.F_ACCESS_TOKEN).addRow(accessToken(a)));
        }
        return null;
    }

    /** 访问令牌: the first 32 hex digits of SHA-256 over the account and its password. */
    private static String accessToken(TradeData.Account a) {
        try {
            byte[] h = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((a.zjzh + "|" + a.password).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%064x", new java.math.BigInteger(1, h)).substring(0, 32);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private RecordSet answered(TradeData.Account a, RecordSet in) {
        synchronized (data) {
            a.answers.add(0, in.getString(TradeProtocol.REQ_MUTUAL_VALUE));
        }
        return new RecordSet(TradeProtocol.F_MESSAGE).addRow("已记录");
    }

    private RecordSet holders(TradeData.Account a) {
        RecordSet t = new RecordSet(TradeProtocol.F_GDZH, TradeProtocol.F_MARKET, TradeProtocol.F_MAIN_FLAG,
                TradeProtocol.F_HYZH);
        for (TradeData.Holder h : a.holders) t.addRow(h.gdzh, h.market, h.main ? 1 : 0, h.hyzh);
        return t;
    }

    /** 资金: 20 余额, 21 可用, 22 可取, 23 权益, 24 冻结, 25 市值, 26 浮动盈亏, 46 已用保证金, 47 风险度 ("12.50%"). */
    private RecordSet capital(TradeData.Account a) {
        synchronized (data) {
            data.matchOpenOrders();
            double value = 0, pl = 0;
            for (TradeData.Position p : a.positions.values()) {
                if (p.quantity == 0) continue;
                value += data.value(a, p);
                pl += data.floatingPl(a, p);
            }
            double margin = data.usedMargin(a);
            double equity = a.cash + value;
            double available = data.available(a);
            return new RecordSet(TradeProtocol.F_ZJZH, TradeProtocol.F_BALANCE, TradeProtocol.F_AVAILABLE,
                    TradeProtocol.F_WITHDRAWABLE, TradeProtocol.F_EQUITY, TradeProtocol.F_FROZEN,
                    TradeProtocol.F_MARKET_VALUE, TradeProtocol.F_FLOAT_PL, TradeProtocol.F_USED_MARGIN,
                    TradeProtocol.F_RISK_RATIO)
                    .addRow(a.zjzh, TradeData.money(a.cash), TradeData.money(available),
                            TradeData.money(Math.max(0, available)), TradeData.money(equity),
                            TradeData.money(a.frozen), TradeData.money(value), TradeData.money(pl),
                            TradeData.money(margin),
                            TradeData.money(equity <= 0 ? 0 : margin / equity * 100) + "%");
        }
    }

    private RecordSet positions(TradeData.Account a) {
        RecordSet t = new RecordSet(TradeProtocol.F_ZJZH, TradeProtocol.F_GDZH, TradeProtocol.F_MARKET,
                TradeProtocol.F_HYDM, TradeProtocol.F_CONTRACT_ID, TradeProtocol.F_HYMC, TradeProtocol.F_CALL_PUT,
                TradeProtocol.F_POSITION_TYPE, TradeProtocol.F_POSITION_TYPE_NAME, TradeProtocol.F_BD_FLAG,
                TradeProtocol.F_BD_NAME, TradeProtocol.F_KYSL, TradeProtocol.F_FDYK, TradeProtocol.F_BZJ,
                TradeProtocol.F_SL, TradeProtocol.F_SZ, TradeProtocol.F_BUY_COST, TradeProtocol.F_TOTAL_LOSS,
                TradeProtocol.F_TODAY_CLOSE_PL, TradeProtocol.F_TOTAL_CLOSE_PL, TradeProtocol.F_CBJ,
                TradeProtocol.F_XJ, TradeProtocol.F_CCJJ, TradeProtocol.F_XQYK, TradeProtocol.F_BD_NUM);
        synchronized (data) {
            data.matchOpenOrders();
            for (TradeData.Position p : a.positions.values()) {
                MarketData.Instrument o = data.instrument(a, p.market, p.code);
                if (p.quantity == 0 || o == null) continue;
                TradeData.Holder h = a.holder(p.market);
                double now = data.quote(o).now;
                double avg = p.cost / p.quantity / o.unit;
                double pl = data.floatingPl(a, p);
                double margin = p.kind == 1 ? data.unitMargin(o) * (p.quantity - data.inCombos(a, p)) : 0;
                // 行权盈亏 of a 权利仓: what exercising now would gain over the premium paid
                double intrinsic = Math.max(0, (o.call ? 1 : -1) * (o.underlying == null ? 0
                        : data.quote(o.underlying).now - o.strike));
                double exercise = p.kind == 0 ? intrinsic * p.quantity * o.unit - p.cost : 0;
                t.addRow(a.zjzh, h == null ? "" : h.gdzh, p.market, p.code, contractId(o), o.name,
                        o.call ? "C" : "P", Math.min(p.kind, 1), p.kind == 0 ? "权利仓" : p.kind == 1 ? "义务仓" : "备兑仓",
                        p.kind == 2 ? 1 : 0, p.kind == 2 ? "备兑" : "非备兑",
                        p.available() - data.inCombos(a, p), TradeData.money(pl), TradeData.money(margin),
                        p.quantity, TradeData.money(Math.abs(data.value(a, p))), TradeData.money(p.cost),
                        TradeData.money(pl + p.closed), TradeData.money(p.todayClosed), TradeData.money(p.closed),
                        TradeData.price(o, avg), TradeData.price(o, now), TradeData.price(o, avg),
                        TradeData.money(exercise), 0);
            }
        }
        return t;
    }

    /** 行权持仓 (16/8): the 权利仓 with the fields of [opt_协议行权持仓]. */
    private RecordSet exercisePositions(TradeData.Account a) {
        RecordSet t = new RecordSet(TradeProtocol.D_HYDM, TradeProtocol.D_HYMC, TradeProtocol.D_STRIKE,
                TradeProtocol.D_GDZH, TradeProtocol.D_MARKET, TradeProtocol.D_CALL_PUT, TradeProtocol.D_CALL_PUT_NAME,
                TradeProtocol.D_POSITION_TYPE, TradeProtocol.D_DEAL_PRICE, TradeProtocol.D_QUANTITY,
                TradeProtocol.D_KYSL, TradeProtocol.D_FDYK, TradeProtocol.D_XQYK, TradeProtocol.D_EXPIRY);
        synchronized (data) {
            data.matchOpenOrders();
            for (TradeData.Position p : a.positions.values()) {
                MarketData.Instrument o = data.instrument(a, p.market, p.code);
                if (p.quantity == 0 || o == null || p.kind != 0) continue;
                TradeData.Holder h = a.holder(p.market);
                double intrinsic = Math.max(0, (o.call ? 1 : -1) * (data.quote(o.underlying).now - o.strike));
                t.addRow(p.code, o.name, TradeData.price(o, o.strike), h == null ? "" : h.gdzh, p.market,
                        o.call ? "C" : "P", o.call ? "认购" : "认沽", p.kind,
                        TradeData.price(o, p.cost / p.quantity / o.unit), p.quantity,
                        p.available() - data.inCombos(a, p), TradeData.money(data.floatingPl(a, p)),
                        TradeData.money(intrinsic * p.quantity * o.unit - p.cost), MarketData.ymd(o.expiry));
            }
        }
        return t;
    }

    /** Orders and deals of today: 221 可撤, 222 委托, 224 and 3 成交, 226 and 5 all, 7 可撤. */
    private RecordSet orders(TradeData.Account a, int sub, int codeField) {
        boolean deals = sub == TradeProtocol.SUB_DEALS || (sub == TradeProtocol.SUB_GP_DEALS && codeField == TradeProtocol.F_GP_CODE);
        boolean cancelable = sub == TradeProtocol.SUB_CANCELABLE || (sub == TradeProtocol.SUB_GP_CANCELABLE && codeField == TradeProtocol.F_GP_CODE);
        int noField = codeField == TradeProtocol.F_GP_CODE ? TradeProtocol.F_GP_ORDER_NO : TradeProtocol.F_ORDER_NO;
        int nameField = codeField == TradeProtocol.F_GP_CODE ? TradeProtocol.F_GP_NAME : TradeProtocol.F_HYMC;
        RecordSet t = new RecordSet(TradeProtocol.F_GDZH, TradeProtocol.F_MARKET, codeField, nameField,
                TradeProtocol.F_CALL_PUT, TradeProtocol.F_DATE, noField, TradeProtocol.F_ORDER_TIME,
                TradeProtocol.F_MMLB, TradeProtocol.F_KPC, TradeProtocol.F_MMLB_NAME, TradeProtocol.F_ORDER_PRICE,
                TradeProtocol.F_ORDER_QTY, TradeProtocol.F_DEAL_QTY, TradeProtocol.F_CANCEL_QTY,
                TradeProtocol.F_STATUS, TradeProtocol.F_STATUS_NAME, TradeProtocol.F_DEAL_PRICE,
                TradeProtocol.F_DEAL_AMOUNT, TradeProtocol.F_DEAL_NO, TradeProtocol.F_DEAL_TIME);
        for (TradeData.Order o : data.todaysOrders(a)) {
            if (deals && o.dealt == 0) continue;
            if (cancelable && o.status != 0 && o.status != 1) continue;
            MarketData.Instrument i = data.instrument(a, o.market, o.code);
            String callPut = i != null && i.kind == MarketData.OPTION ? (i.call ? "C" : "P") : "";
            t.addRow(o.gdzh, o.market, o.code, o.name, callPut, o.date, o.no, o.time, o.mmlb, o.kpc,
                    TradeData.sideName(o), o.marketPrice ? "市价" : TradeData.price(i, o.price), o.quantity,
                    o.dealt, o.cancelled, o.status, TradeData.statusName(o),
                    o.dealt == 0 ? "" : TradeData.price(i, o.dealPrice),
                    o.dealt == 0 ? "" : TradeData.money(o.dealPrice * o.dealt * o.unit),
                    o.dealNo == null ? "" : o.dealNo, o.dealTime == null ? "" : o.dealTime);
        }
        return t;
    }

    private RecordSet cancel(TradeData.Account a, RecordSet in, int noField) throws TradeData.Refused {
        TradeData.Order o = data.cancel(a, in.getString(TradeProtocol.REQ_ORDER_NO));
        return new RecordSet(TradeProtocol.F_MESSAGE, noField).addRow("撤单成功,委托编号:" + o.no, o.no);
    }

    private static String contractId(MarketData.Instrument o) {
        return o.underlying.code + (o.call ? "C" : "P") + MarketData.ymd(o.expiry).substring(2, 6) + "M"
                + String.format(java.util.Locale.ROOT, "%05d", Math.round(o.strike * 1000));
    }

    private MarketData.Instrument option(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        String code = in.getString(TradeProtocol.REQ_CODE);
        MarketData.Instrument o = data.instrument(a, in.getInt(TradeProtocol.REQ_MARKET), code);
        if (o == null) throw new TradeData.Refused("合约代码不存在:" + code);
        return o;
    }

    /** 合约信息 (252). */
    private RecordSet contract(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        MarketData.Instrument o = option(a, in);
        return new RecordSet(TradeProtocol.F_MARKET, TradeProtocol.F_HYDM, TradeProtocol.F_CONTRACT_ID,
                TradeProtocol.F_HYMC, TradeProtocol.F_CALL_PUT, TradeProtocol.F_STRIKE, TradeProtocol.F_UNDERLYING_CODE,
                TradeProtocol.F_UNDERLYING_NAME, TradeProtocol.F_ADJUST_FLAG, TradeProtocol.F_EXPIRY,
                TradeProtocol.F_UNIT_MARGIN, TradeProtocol.F_UNIT)
                .addRow(o.market - 17, o.code, contractId(o), o.name, o.call ? "C" : "P",
                        TradeData.price(o.underlying, o.strike), o.underlying.code, o.underlying.name, 0,
                        MarketData.ymd(o.expiry), TradeData.money(data.unitMargin(o)), o.unit);
    }

    /** 合约信息 (16/1). */
    private RecordSet contract16(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        MarketData.Instrument o = option(a, in);
        return new RecordSet(TradeProtocol.D_HYDM, TradeProtocol.D_UNDERLYING_CODE, TradeProtocol.D_UNDERLYING_NAME,
                TradeProtocol.D_UNIT_MARGIN)
                .addRow(o.code, o.underlying.code, o.underlying.name, TradeData.money(data.unitMargin(o)));
    }

    private RecordSet maxQuantity(TradeData.Account a, RecordSet in, int mmlb, int kpc) throws TradeData.Refused {
        long n = data.maxQuantity(a, in.getInt(TradeProtocol.REQ_MARKET), in.getString(TradeProtocol.REQ_CODE), mmlb,
                kpc, in.getString(TradeProtocol.REQ_PRICE));
        return new RecordSet(TradeProtocol.F_KYSL).addRow(n);
    }

    /**
     * 期权委托 (213 and 16/3): price types 6-13 and 20-24 are market-price kinds, sent with price 0.
     */
    private RecordSet order(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        int jglb = in.getInt(TradeProtocol.REQ_PRICE_TYPE);
        String price = in.getString(TradeProtocol.REQ_PRICE);
        boolean marketPrice = (jglb >= 6 && jglb <= 13) || (jglb >= 20 && jglb <= 24);
        TradeData.Order o = data.place(a, in.getInt(TradeProtocol.REQ_MARKET), in.getString(TradeProtocol.REQ_GDZH),
                in.getString(TradeProtocol.REQ_CODE), in.getInt(TradeProtocol.REQ_MMLB), in.getInt(TradeProtocol.REQ_KPC),
                in.getInt(TradeProtocol.REQ_BD_FLAG), marketPrice, price, in.getLong(TradeProtocol.REQ_QUANTITY),
                in.getString(TradeProtocol.REQ_COMBO_ID));
        return new RecordSet(TradeProtocol.D_ORDER_NO, TradeProtocol.F_STATUS).addRow(o.no, o.status);
    }

    /** 平仓检查 (16/134): whether the position can take the close, with a tip when not. */
    private RecordSet closeCheck(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        long want = in.getLong(TradeProtocol.REQ_QUANTITY);
        long closable = data.maxQuantity(a, in.getInt(TradeProtocol.REQ_MARKET), in.getString(TradeProtocol.REQ_CODE),
                in.getInt(TradeProtocol.REQ_MMLB), 2, in.getString(TradeProtocol.REQ_PRICE));
        boolean tip = want > closable;
        return new RecordSet(TradeProtocol.D_CLOSE_FLAG, TradeProtocol.D_CLOSE_TIP)
                .addRow(tip ? "1" : "0", tip ? "可平仓数量不足,当前可平" + closable + "张" : "");
    }

    /** 组合持仓明细 (16/114). */
    private RecordSet combos(TradeData.Account a, String code) {
        RecordSet t = new RecordSet(TradeProtocol.D_COMBO_NAME, TradeProtocol.D_MARKET, TradeProtocol.D_COMBO_CODE,
                TradeProtocol.D_COMBO_ID, TradeProtocol.D_LEG1_CODE, TradeProtocol.D_LEG1_NAME,
                TradeProtocol.D_LEG1_TYPE, TradeProtocol.D_LEG1_DIRECTION, TradeProtocol.D_LEG2_CODE,
                TradeProtocol.D_LEG2_NAME, TradeProtocol.D_LEG2_TYPE, TradeProtocol.D_LEG2_DIRECTION,
                TradeProtocol.D_COMBO_AVAILABLE, TradeProtocol.D_GDZH, TradeProtocol.D_EXPIRY);
        synchronized (data) {
            for (TradeData.Combo c : new ArrayList<>(a.combos)) {
                if (code != null && !code.isEmpty() && !code.equals(c.code)) continue;
                MarketData.Instrument l1 = data.instrument(a, c.market, c.leg1);
                MarketData.Instrument l2 = data.instrument(a, c.market, c.leg2);
                TradeData.Holder h = a.holder(c.market);
                t.addRow(c.name, c.market, c.code, c.id, c.leg1, l1 == null ? "" : l1.name,
                        l1 == null ? "" : (l1.call ? "C" : "P"), c.kind1, c.leg2 == null ? "" : c.leg2,
                        l2 == null ? "" : l2.name, l2 == null ? "" : (l2.call ? "C" : "P"), c.kind2, c.quantity,
                        h == null ? "" : h.gdzh, l1 == null ? "" : MarketData.ymd(l1.expiry));
            }
        }
        return t;
    }

    // ------------------------------------------------------------------ stocks

    private Frame stocks(TradeData.Account a, Frame request, RecordSet in) throws TradeData.Refused {
        if (request.func != Frame.FUNC_TRADE) return null;
        switch (request.sub) {
            case TradeProtocol.SUB_VERSION: {
                TradeData.Order o = stockOrder(a, in);
                return request.reply(new RecordSet(TradeProtocol.D_ORDER_NO, TradeProtocol.F_STATUS).addRow(o.no, o.status));
            }
            case TradeProtocol.SUB_MODIFY_PASSWORD:
                data.modifyPassword(a, in.getInt(TradeProtocol.REQ_PASSWORD_TYPE),
                        in.getString(TradeProtocol.REQ_SAFE_PASSWORD), in.getString(TradeProtocol.REQ_NEW_PASSWORD));
                return request.reply(new RecordSet(TradeProtocol.F_MESSAGE).addRow("密码修改成功"));
            case TradeProtocol.SUB_GP_CHECK:
                return request.reply(in.hasField(TradeProtocol.REQ_CODE) ? suitability(a, in) : stockCapital(a));
            case TradeProtocol.SUB_GP_DEALS:
            case TradeProtocol.SUB_GP_ORDERS:
            case TradeProtocol.SUB_GP_CANCELABLE:
                return request.reply(orders(a, request.sub, TradeProtocol.F_GP_CODE));
            case TradeProtocol.SUB_GP_POSITIONS:
                return request.reply(stockPositions(a, in));
            case TradeProtocol.SUB_GP_WARN:
                return request.reply(warning(a, in));
            case TradeProtocol.SUB_GP_MAX:
                return request.reply(maxQuantity(a, in, in.getInt(TradeProtocol.REQ_MMLB), 0));
            case TradeProtocol.SUB_GP_CANCEL:
                return request.reply(cancel(a, in, TradeProtocol.F_GP_ORDER_NO));
            case TradeProtocol.SUB_GP_QUESTIONS: {
                RecordSet t = new RecordSet(TradeProtocol.D_QUEST_NO, TradeProtocol.D_QUESTION);
                for (String[] q : data.questions) t.addRow(q[1], q[2]);
                return request.reply(t);
            }
            case TradeProtocol.SUB_GP_CHOICES: {
                RecordSet t = new RecordSet(TradeProtocol.D_QUEST_NO, TradeProtocol.D_CHOICE);
                for (String[] q : data.questions) {
                    for (int c = 0; c < 4; c++) t.addRow(q[1], (char) ('A' + c) + "." + q[3 + c]);
                }
                return request.reply(t);
            }
            case TradeProtocol.SUB_GP_PAPER:
                return request.reply(new RecordSet(TradeProtocol.D_PAPER_TITLE).addRow(data.paperTitle));
            case TradeProtocol.SUB_GP_SIGN:
                return request.reply(answered(a, in));
            case TradeProtocol.SUB_GP_ANSWERS: {
                int level = data.assess(a, in.getString(TradeProtocol.REQ_MUTUAL_VALUE));
                return request.reply(new RecordSet(TradeProtocol.F_RISK_LEVEL, TradeProtocol.F_MESSAGE)
                        .addRow(level, "测评完成,您的风险承受能力等级为C" + level));
            }
            default:
                return null;
        }
    }

    /** 股票委托: price type "0" 限价, "01".."06" the market-price kinds. */
    private TradeData.Order stockOrder(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        String type = in.getString(TradeProtocol.REQ_PRICE_TYPE);
        boolean marketPrice = type != null && !type.isEmpty() && !"0".equals(type);
        return data.place(a, in.getInt(TradeProtocol.REQ_MARKET), in.getString(TradeProtocol.REQ_GDZH),
                in.getString(TradeProtocol.REQ_CODE), in.getInt(TradeProtocol.REQ_MMLB), 0, 0, marketPrice,
                in.getString(TradeProtocol.REQ_PRICE), in.getLong(TradeProtocol.REQ_QUANTITY), null);
    }

    /**
     * 委托预检: a buy of a product riskier than the account's level gets a tip; one level short the
     * order may go on after it (433 empty), two or more it is only a notice (433 "1").
     */
    private RecordSet suitability(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        String code = in.getString(TradeProtocol.REQ_CODE);
        MarketData.Instrument i = data.instrument(a, in.getInt(TradeProtocol.REQ_MARKET), code);
        if (i == null) throw new TradeData.Refused("证券代码不存在:" + code);
        RecordSet t = new RecordSet(TradeProtocol.D_POP_TIP, TradeProtocol.D_NOTICE_FLAG, TradeProtocol.D_CUSTOMER_TIP,
                TradeProtocol.D_TEXT, TradeProtocol.D_PROC_FLAG, TradeProtocol.D_SRV_URL, TradeProtocol.D_PROC_STEP);
        int product = TradeData.productRisk(i);
        int level;
        synchronized (data) {
            level = a.riskLevel;
        }
        if (in.getInt(TradeProtocol.REQ_MMLB) != 1 || level >= product) {
            return t.addRow("", "", "", "", "", "", "");
        }
        String text = "您的风险承受能力等级为C" + level + ",低于" + i.name + "的风险等级R" + product
                + (product - level >= 2 ? ",不能买入。" : ",请确认是否继续委托。");
        return t.addRow(product - level >= 2 ? "1" : "", "1", "", text, "", "", String.valueOf(product));
    }

    /** 资金 (146/2 without a code): 30 总资产, 31 总盈亏, 32 市值, 33 可取, 34 可用, 35 浮动盈亏. */
    private RecordSet stockCapital(TradeData.Account a) {
        synchronized (data) {
            data.matchOpenOrders();
            double value = 0, pl = 0, closed = 0;
            for (TradeData.Position p : a.positions.values()) {
                closed += p.closed;
                if (p.quantity == 0) continue;
                value += data.value(a, p);
                pl += data.floatingPl(a, p);
            }
            double available = data.available(a);
            return new RecordSet(TradeProtocol.F_ZJZH, TradeProtocol.F_GP_TOTAL_ASSETS, TradeProtocol.F_GP_TOTAL_PL,
                    TradeProtocol.F_GP_TOTAL_VALUE, TradeProtocol.F_GP_WITHDRAWABLE, TradeProtocol.F_GP_AVAILABLE_CASH,
                    TradeProtocol.F_GP_FLOAT_PL)
                    .addRow(a.zjzh, TradeData.money(a.cash + value), TradeData.money(pl + closed),
                            TradeData.money(value), TradeData.money(Math.max(0, available)),
                            TradeData.money(available), TradeData.money(pl));
        }
    }

    /** 持仓 (146/10): 1 股东账号, 7, 8, 9, 11 持有, 12 可用, 13 成本价, 14 现价, 15 市值, 16 盈亏, 17 盈亏比例 %, 23 均价. */
    private RecordSet stockPositions(TradeData.Account a, RecordSet in) {
        int market = in.getInt(TradeProtocol.REQ_MARKET);
        int start = Math.max(0, in.getInt(TradeProtocol.REQ_START));
        int count = in.getInt(TradeProtocol.REQ_COUNT) <= 0 ? Integer.MAX_VALUE : in.getInt(TradeProtocol.REQ_COUNT);
        RecordSet t = new RecordSet(TradeProtocol.F_GP_HOLDER, TradeProtocol.F_MARKET, TradeProtocol.F_GP_CODE, TradeProtocol.F_GP_NAME,
                TradeProtocol.F_GP_HOLD, TradeProtocol.F_GP_AVAILABLE, TradeProtocol.F_GP_COST, TradeProtocol.F_GP_NOW,
                TradeProtocol.F_GP_VALUE, TradeProtocol.F_GP_PL, TradeProtocol.F_GP_PL_RATIO, TradeProtocol.F_GP_AVERAGE);
        synchronized (data) {
            data.matchOpenOrders();
            int n = 0;
            for (TradeData.Position p : a.positions.values()) {
                MarketData.Instrument i = data.instrument(a, p.market, p.code);
                if (p.quantity == 0 || i == null || (market != 0 && market != p.market)) continue;
                if (n++ < start || t.getRowCount() >= count) continue;
                TradeData.Holder h = a.holder(p.market);
                double cost = p.cost / p.quantity;
                double pl = data.floatingPl(a, p);
                t.addRow(h == null ? "" : h.gdzh, p.market, p.code, i.name, p.quantity, p.available(),
                        TradeData.price(i, cost), TradeData.price(i, data.quote(i).now),
                        TradeData.money(data.value(a, p)), TradeData.money(pl),
                        TradeData.money(p.cost == 0 ? 0 : pl / p.cost * 100), TradeData.price(i, cost));
            }
        }
        return t;
    }

    /** 风险警示 (146/19): the stock's risk tip from the quote stand-in's data, if it has one. */
    private RecordSet warning(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        String code = in.getString(TradeProtocol.REQ_CODE);
        int market = in.getInt(TradeProtocol.REQ_MARKET);
        MarketData.Instrument i = data.instrument(a, market, code);
        if (i == null) throw new TradeData.Refused("证券代码不存在:" + code);
        String tip = i.riskTip == null ? "" : i.riskTip;
        return new RecordSet(TradeProtocol.F_GP_CODE, TradeProtocol.F_MARKET, TradeProtocol.F_GP_WARN_COUNT,
                TradeProtocol.F_GP_WARN_TEXT).addRow(code, market, tip.isEmpty() ? 0 : 1, tip);
    }
}
