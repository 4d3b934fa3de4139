// Stand-in for the broker's trade back office (the real one can't be had): the accounts of
// stubs/standin/server/trade.txt and everything that happens to them while the stand-in runs.
// Orders fill at the quote stand-in's price (MarketData) and move cash, frozen amounts, margins and
// positions; cancels release what an order froze. All of it lives in memory.
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The trade stand-in's state. Every method runs under the object's lock; the trade server calls
 * them from its connections' threads.
 */
class TradeData {

    static final String OPTIONS = "qq", STOCKS = "gp", FUTURES = "qh";

    /** One refused request: the text the error frame carries. */
    static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static final class Account {
        String system, zjzh, password, name, bankName, bankPassword, commandPassword;
        double cash, bank;
        /** Cash held back by open buy orders, and margin by open sell-to-open orders. */
        double frozen;
        int riskLevel;
        final List<Holder> holders = new ArrayList<>();
        final List<int[]> functions = new ArrayList<>();
        final List<String> functionKinds = new ArrayList<>();
        final Map<String, Position> positions = new LinkedHashMap<>();
        final List<Combo> combos = new ArrayList<>();
        final Map<Integer, String> loginTexts = new LinkedHashMap<>();
        final List<String> letters = new ArrayList<>();
        /** What the account answered to the suitability prompts (18/3, 18/4, 146/38), last first. */
        final List<String> answers = new ArrayList<>();
        boolean assessed;

        Holder holder(int market) {
            Holder first = null;
            for (Holder h : holders) {
                if (h.market != market) continue;
                if (h.main) return h;
                if (first == null) first = h;
            }
            return first;
        }
    }

    static final class Holder {
        int market;
        String gdzh, hyzh;
        boolean main;
    }

    /** A holding: market is the trade market (1 沪, 2 深); kind 0 权利/多头, 1 义务, 2 备兑 (an 义务 covered by the ETF, no margin). */
    static final class Position {
        int market, kind;
        String code;
        long quantity;
        /** Held back by open close/sell orders. */
        long frozen;
        /** Total paid (or, for 义务, received) for the quantity held. */
        double cost;
        /** Realised profit of closes today and since the start. */
        double todayClosed, closed;

        long available() {
            return quantity - frozen;
        }
    }

    static final class Combo {
        String id, code, name, leg1, leg2;
        int market, kind1, kind2;
        long quantity;
    }

    /** 委托: status 0 未成交, 1 部分成交, 2 全部成交, 3 已撤, 4 部成已撤. */
    static final class Order {
        String no, date, time, code, name, gdzh, dealNo, dealTime;
        Account account;
        int market, mmlb, kpc, kind, status;
        boolean marketPrice;
        double price, dealPrice, frozenAmount;
        long quantity, dealt, cancelled;
        /** Contract unit: 1 for stocks. */
        int unit = 1;
    }

    final MarketData market;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<String[]> questions = new ArrayList<>();
    /** SDK 方式登录: the host app's token, by token, of its fund account. */
    final Map<String, String> tokens = new LinkedHashMap<>();
    String paperTitle = "";
    private long nextOrderNo = 100001;
    private long nextDealNo = 500001;

    TradeData(File file, MarketData market) throws IOException {
        this.market = market;
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            switch (p[0]) {
                case "account": {
                    Account a = new Account();
                    a.system = p[1];
                    a.zjzh = p[2];
                    a.password = p[3];
                    a.name = p[4];
                    a.cash = Double.parseDouble(p[5]);
                    a.bankName = p[6];
                    a.bank = Double.parseDouble(p[7]);
                    a.bankPassword = p[8];
                    a.riskLevel = Integer.parseInt(p[9]);
                    a.commandPassword = "-".equals(p[10]) ? "" : p[10];
                    accounts.put(a.zjzh, a);
                    break;
                }
                case "holder": {
                    Holder h = new Holder();
                    h.market = Integer.parseInt(p[2]);
                    h.gdzh = p[3];
                    h.main = "1".equals(p[4]);
                    h.hyzh = "-".equals(p[5]) ? "" : p[5];
                    account(p[1], file).holders.add(h);
                    break;
                }
                case "function":
                    account(p[1], file).functions.add(new int[]{Integer.parseInt(p[2])});
                    account(p[1], file).functionKinds.add(p[3]);
                    break;
                case "position": {
                    Account a = account(p[1], file);
                    Position pos = position(a, Integer.parseInt(p[2]), p[3], Integer.parseInt(p[4]));
                    pos.quantity = Long.parseLong(p[5]);
                    pos.cost = Double.parseDouble(p[6]) * pos.quantity * unit(a, pos.market, pos.code);
                    break;
                }
                case "combo": {
                    Combo c = new Combo();
                    Account a = account(p[1], file);
                    c.market = Integer.parseInt(p[2]);
                    c.code = p[3];
                    c.name = p[4];
                    c.leg1 = p[5];
                    c.kind1 = Integer.parseInt(p[6]);
                    c.leg2 = p[7];
                    c.kind2 = Integer.parseInt(p[8]);
                    c.quantity = Long.parseLong(p[9]);
                    c.id = String.format(Locale.ROOT, "%s%03d", a.zjzh, a.combos.size() + 1);
                    a.combos.add(c);
                    break;
                }
                case "login":
                    account(p[1], file).loginTexts.put(Integer.parseInt(p[2]), p[3]);
                    break;
                case "letter":
                    account(p[1], file).letters.add(p[2]);
                    break;
                case "question":
                    questions.add(p);
                    break;
                case "paper":
                    paperTitle = p[1];
                    break;
                case "token":
                    tokens.put(p[1], account(p[2], file).zjzh);
                    break;
                default:
                    throw new IOException("unknown line in " + file + ": " + line);
            }
        }
    }

    private Account account(String zjzh, File file) throws IOException {
        Account a = accounts.get(zjzh);
        if (a == null) throw new IOException(file + ": no account " + zjzh + " before its lines");
        return a;
    }

    // ------------------------------------------------------------------ instruments

    boolean isOptions(Account a) {
        return OPTIONS.equals(a.system);
    }

    /** The quote stand-in's instrument of a trade market and code (options: quote market + 17). */
    MarketData.Instrument instrument(Account a, int tradeMarket, String code) {
        if (code == null) return null;
        if (isOptions(a)) {
            MarketData.Instrument i = market.find(tradeMarket + 17, code);
            return i != null && i.kind == MarketData.OPTION ? i : null;
        }
        MarketData.Instrument i = market.find(tradeMarket, code);
        return i != null && (i.kind == MarketData.STOCK || i.kind == MarketData.ETF) ? i : null;
    }

    private int unit(Account a, int tradeMarket, String code) {
        MarketData.Instrument i = instrument(a, tradeMarket, code);
        return i == null ? 1 : i.unit;
    }

    MarketData.Quote quote(MarketData.Instrument i) {
        return market.quote(i);
    }

    /** 卖出开仓 margin of one contract (上交所 formula on the previous settlement and underlying close). */
    double unitMargin(MarketData.Instrument o) {
        double settle = market.prevClose(o, market.tradeDate());
        double s = market.prevClose(o.underlying, market.tradeDate());
        double m;
        if (o.call) {
            double otm = Math.max(o.strike - s, 0);
            m = settle + Math.max(0.12 * s - otm, 0.07 * s);
        } else {
            double otm = Math.max(s - o.strike, 0);
            m = Math.min(settle + Math.max(0.12 * s - otm, 0.07 * o.strike), o.strike);
        }
        return round2(m * o.unit);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    static String price(MarketData.Instrument i, double v) {
        return String.format(Locale.ROOT, "%." + (i == null ? 3 : i.priceTimes) + "f", v);
    }

    // ------------------------------------------------------------------ sessions

    synchronized Account login(String system, String zjzh, String password, int safeType, String safePassword)
            throws Refused {
        if ((zjzh == null || zjzh.trim().isEmpty()) && password != null && !password.isEmpty()) {
            // SDK 方式: no account, the host app's token in place of the password
            Account t = accounts.get(tokens.getOrDefault(password, ""));
            if (t == null || !t.system.equals(system)) throw new Refused("登录失败:token无效");
            return t;
        }
        Account a = accounts.get(zjzh == null ? "" : zjzh.trim());
        if (a == null || !a.system.equals(system)) throw new Refused("登录失败:账号不存在");
        if (!a.password.equals(password)) throw new Refused("登录失败:交易密码错误");
        if (safeType == 4 && !a.commandPassword.equals(safePassword == null ? "" : safePassword)) {
            throw new Refused("登录失败:认证口令错误");
        }
        return a;
    }

    /** A logged-in request: its account and password must be the session's. */
    synchronized void check(Account session, String zjzh, String password) throws Refused {
        if (zjzh != null && !zjzh.isEmpty() && !zjzh.equals(session.zjzh)) throw new Refused("资金账号与登录账号不符");
        if (password != null && !session.password.equals(password) && !session.zjzh.equals(tokens.get(password))) {
            throw new Refused("交易密码错误");
        }
    }

    synchronized void modifyPassword(Account a, int type, String old, String now) throws Refused {
        if (now == null || now.isEmpty()) throw new Refused("新密码不能为空");
        if (type == 4) {
            if (!a.commandPassword.equals(old)) throw new Refused("原认证口令错误");
            a.commandPassword = now;
        } else {
            if (!a.password.equals(old)) throw new Refused("原密码错误");
            a.password = now;
        }
    }

    // ------------------------------------------------------------------ funds and positions

    static String key(int market, String code, int kind) {
        return market + ":" + code + ":" + kind;
    }

    Position position(Account a, int market, String code, int kind) {
        return a.positions.computeIfAbsent(key(market, code, kind), k -> {
            Position p = new Position();
            p.market = market;
            p.code = code;
            p.kind = kind;
            return p;
        });
    }

    Position findPosition(Account a, int market, String code, int kind) {
        Position p = a.positions.get(key(market, code, kind));
        return p == null || p.quantity == 0 ? null : p;
    }

    /** Quantity of an option position held in combinations (exempt from margin, not closable). */
    long inCombos(Account a, Position p) {
        long n = 0;
        for (Combo c : a.combos) {
            if (c.market != p.market) continue;
            if (c.leg1.equals(p.code) && c.kind1 == p.kind) n += c.quantity;
            if (c.leg2 != null && c.leg2.equals(p.code) && c.kind2 == p.kind) n += c.quantity;
        }
        return n;
    }

    /** Margin the account's 义务 positions hold. */
    double usedMargin(Account a) {
        double m = 0;
        if (!isOptions(a)) return 0;
        for (Position p : a.positions.values()) {
            if (p.kind != 1 || p.quantity == 0) continue;
            MarketData.Instrument o = instrument(a, p.market, p.code);
            if (o != null) m += unitMargin(o) * Math.max(0, p.quantity - inCombos(a, p));
        }
        return round2(m);
    }

    double available(Account a) {
        return round2(a.cash - a.frozen - usedMargin(a));
    }

    /** Value of a position at the quote's price: negative for 义务. */
    double value(Account a, Position p) {
        MarketData.Instrument i = instrument(a, p.market, p.code);
        if (i == null) return 0;
        double v = quote(i).now * p.quantity * i.unit;
        return p.kind != 0 ? -v : v;
    }

    /** 浮动盈亏 of a position. */
    double floatingPl(Account a, Position p) {
        double v = value(a, p);
        return p.kind != 0 ? p.cost + v : v - p.cost;
    }

    // ------------------------------------------------------------------ orders

    /**
     * Places an order after the checks a counter makes; it fills at once when the quote price meets
     * its limit (market-price orders always do), else it stays open until it does or is cancelled.
     * kpc: 1 开仓, 2 平仓 (stocks: 0). bdFlag 1: 备兑.
     */
    synchronized Order place(Account a, int tradeMarket, String gdzh, String code, int mmlb, int kpc, int bdFlag,
                             boolean marketPrice, String priceText, long quantity, String comboId) throws Refused {
        matchOpenOrders();
        MarketData.Instrument i = instrument(a, tradeMarket, code);
        if (i == null) throw new Refused(isOptions(a) ? "合约代码不存在:" + code : "证券代码不存在:" + code);
        Holder holder = a.holder(tradeMarket);
        if (holder == null) throw new Refused("该市场没有股东账号");
        if (gdzh != null && !gdzh.isEmpty()) {
            boolean own = false;
            for (Holder h : a.holders) own |= h.gdzh.equals(gdzh);
            if (!own) throw new Refused("股东账号不符:" + gdzh);
        } else {
            gdzh = holder.gdzh;
        }
        if (mmlb != 1 && mmlb != 2) throw new Refused("买卖类别错误");
        if (quantity <= 0) throw new Refused("委托数量必须大于0");
        MarketData.Quote q = quote(i);
        double price;
        if (marketPrice) {
            price = mmlb == 1 ? q.upLimit : q.downLimit;
        } else {
            try {
                price = Double.parseDouble(priceText == null ? "" : priceText.trim());
            } catch (NumberFormatException e) {
                throw new Refused("委托价格错误");
            }
            if (price <= 0) throw new Refused("委托价格错误");
            if (price > q.upLimit + 1e-9 || price < q.downLimit - 1e-9) {
                throw new Refused("委托价格超出涨跌停范围(" + price(i, q.downLimit) + "-" + price(i, q.upLimit) + ")");
            }
        }
        Order o = new Order();
        o.account = a;
        o.market = tradeMarket;
        o.gdzh = gdzh;
        o.code = code;
        o.name = i.name;
        o.mmlb = mmlb;
        o.kpc = isOptions(a) ? kpc : 0;
        o.marketPrice = marketPrice;
        o.price = price;
        o.quantity = quantity;
        o.unit = i.unit;
        Combo combo = null;
        if (isOptions(a)) {
            if (kpc != 1 && kpc != 2) throw new Refused("开平仓标志错误");
            if (kpc == 1 && mmlb == 2 && bdFlag == 1) throw new Refused("备兑证券可用数量不足");
            // 买开 and 卖平 hold/close 权利仓; 卖开 and 买平 义务仓 (a 备兑 买平 the 备兑仓).
            o.kind = (kpc == 1) == (mmlb == 1) ? 0 : bdFlag == 1 ? 2 : 1;
            if (kpc == 2) {
                Position p = findPosition(a, tradeMarket, code, o.kind);
                // 单腿平仓: a close naming a combination closes that much of the leg out of it
                combo = comboId == null || comboId.isEmpty() ? null : comboLeg(a, comboId, code, o.kind, quantity);
                long closable = p == null ? 0 : p.available() - inCombos(a, p) + (combo == null ? 0 : quantity);
                if (quantity > closable) throw new Refused("可平仓数量不足,可平数量为" + Math.max(0, closable) + "张");
                p.frozen += quantity;
            }
            if (mmlb == 1) {
                o.frozenAmount = round2(price * quantity * i.unit);
            } else if (kpc == 1) {
                o.frozenAmount = round2(unitMargin(i) * quantity);
            }
            if (o.frozenAmount > available(a) + 1e-9) {
                if (kpc == 2) findPosition(a, tradeMarket, code, o.kind).frozen -= quantity;
                throw new Refused((mmlb == 1 ? "可用资金不足" : "可用保证金不足") + ",可用资金" + money(available(a)));
            }
            if (combo != null) {
                // the quantity leaves the combination when the close is placed; a cancel leaves it out
                combo.quantity -= quantity;
                if (combo.quantity == 0) a.combos.remove(combo);
            }
        } else {
            o.kind = 0;
            if (mmlb == 1) {
                if (quantity % 100 != 0) throw new Refused("买入数量必须是100的整数倍");
                o.frozenAmount = round2(price * quantity);
                if (o.frozenAmount > available(a) + 1e-9) {
                    throw new Refused("可用资金不足,可用资金" + money(available(a)));
                }
            } else {
                // A stock sale may be any quantity up to the available shares, odd lots included.
                // A-share rules ask for multiples of 100, except when selling off an odd
                // remainder.
                Position p = findPosition(a, tradeMarket, code, 0);
                long sellable = p == null ? 0 : p.available();
                if (quantity > sellable) throw new Refused("可卖数量不足,可卖数量为" + sellable);
                p.frozen += quantity;
            }
        }
        a.frozen = round2(a.frozen + o.frozenAmount);
        LocalDateTime now = market.now();
        o.no = String.valueOf(nextOrderNo++);
        o.date = now.format(DateTimeFormatter.BASIC_ISO_DATE);
        o.time = now.format(DateTimeFormatter.ofPattern("HH:mm:ss"));
        orders.add(o);
        match(o);
        return o;
    }

    /** Fills the open orders whose limit the quote price now meets. */
    synchronized void matchOpenOrders() {
        for (Order o : orders) {
            if (o.status == 0) match(o);
        }
    }

    private void match(Order o) {
        MarketData.Instrument i = instrument(o.account, o.market, o.code);
        if (i == null) return;
        double now = quote(i).now;
        boolean fills = o.marketPrice || (o.mmlb == 1 ? o.price >= now - 1e-9 : o.price <= now + 1e-9);
        if (fills) fill(o, now);
    }

    private void fill(Order o, double price) {
        Account a = o.account;
        long q = o.quantity - o.dealt - o.cancelled;
        // The deal amount is only price × quantity × unit. No commission, transfer fee or stamp
        // duty is taken from cash, which real A-share trades incur.
        double amount = round2(price * q * o.unit);
        a.frozen = round2(Math.max(0, a.frozen - o.frozenAmount));
        o.frozenAmount = 0;
        Position p = position(a, o.market, o.code, o.kind);
        boolean opening = isOptions(a) ? o.kpc == 1 : o.mmlb == 1;
        if (opening) {
            // Bought shares are added to the quantity at once and can be sold the same day here.
            // On the A-share market, stocks bought today can be sold only from the next trading
            // day.
            p.quantity += q;
            p.cost = round2(p.cost + amount);
            a.cash = round2(a.cash + (o.mmlb == 1 ? -amount : amount));
        } else {
            double share = p.quantity == 0 ? 0 : p.cost * q / p.quantity;
            double pl = p.kind != 0 ? share - amount : amount - share;
            p.quantity -= q;
            p.frozen = Math.max(0, p.frozen - q);
            p.cost = round2(p.cost - share);
            p.todayClosed = round2(p.todayClosed + pl);
            p.closed = round2(p.closed + pl);
            a.cash = round2(a.cash + (o.mmlb == 1 ? -amount : amount));
        }
        o.dealt += q;
        o.dealPrice = price;
        o.status = 2;
        o.dealNo = String.valueOf(nextDealNo++);
        o.dealTime = market.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"));
    }

    /** 撤单 of an open order: what it froze comes free. */
    synchronized Order cancel(Account a, String no) throws Refused {
        matchOpenOrders();
        for (Order o : orders) {
            if (o.account != a || !o.no.equals(no)) continue;
            if (o.status != 0 && o.status != 1) throw new Refused("该委托已" + statusName(o) + ",不能撤单");
            long rest = o.quantity - o.dealt;
            o.cancelled = rest;
            o.status = o.dealt > 0 ? 4 : 3;
            a.frozen = round2(Math.max(0, a.frozen - o.frozenAmount));
            o.frozenAmount = 0;
            boolean closing = isOptions(a) ? o.kpc == 2 : o.mmlb == 2;
            if (closing) {
                Position p = findPosition(a, o.market, o.code, o.kind);
                if (p != null) p.frozen = Math.max(0, p.frozen - rest);
            }
            return o;
        }
        throw new Refused("委托编号不存在:" + no);
    }

    static String statusName(Order o) {
        switch (o.status) {
            case 0:
                return "未成交";
            case 1:
                return "部分成交";
            case 2:
                return "全部成交";
            case 3:
                return "已撤";
            default:
                return "部成已撤";
        }
    }

    static String sideName(Order o) {
        if (o.kpc == 0) return o.mmlb == 1 ? "买入" : "卖出";
        return (o.mmlb == 1 ? "买入" : "卖出") + (o.kpc == 1 ? "开仓" : "平仓");
    }

    /** The account's orders of today, oldest first. */
    synchronized List<Order> todaysOrders(Account a) {
        matchOpenOrders();
        String today = market.now().format(DateTimeFormatter.BASIC_ISO_DATE);
        List<Order> list = new ArrayList<>();
        for (Order o : orders) {
            if (o.account == a && o.date.equals(today)) list.add(o);
        }
        return list;
    }

    /** 最大可委托数量: opens by the funds (or margin), closes and sales by the position. */
    synchronized long maxQuantity(Account a, int tradeMarket, String code, int mmlb, int kpc, String priceText)
            throws Refused {
        matchOpenOrders();
        MarketData.Instrument i = instrument(a, tradeMarket, code);
        if (i == null) throw new Refused(isOptions(a) ? "合约代码不存在:" + code : "证券代码不存在:" + code);
        double price;
        try {
            price = Double.parseDouble(priceText == null ? "" : priceText.trim());
        } catch (NumberFormatException e) {
            price = 0;
        }
        MarketData.Quote q = quote(i);
        if (price <= 0) price = mmlb == 1 ? q.upLimit : q.now;
        if (isOptions(a)) {
            if (kpc == 2) {
                Position p = findPosition(a, tradeMarket, code, mmlb == 1 ? 1 : 0);
                return p == null ? 0 : Math.max(0, p.available() - inCombos(a, p));
            }
            double each = mmlb == 1 ? price * i.unit : unitMargin(i);
            return each <= 0 ? 0 : (long) Math.floor(available(a) / each + 1e-9);
        }
        if (mmlb == 1) return (long) Math.floor(available(a) / price / 100 + 1e-9) * 100;
        Position p = findPosition(a, tradeMarket, code, 0);
        return p == null ? 0 : p.available();
    }

    // ------------------------------------------------------------------ combinations

    synchronized Combo combo(Account a, String id) throws Refused {
        for (Combo c : a.combos) {
            if (c.id.equals(id)) return c;
        }
        throw new Refused("组合编码不存在:" + id);
    }

    /**
     * The combination a 单腿平仓 names, checked: the contract is one of its legs, the quantity within
     * it, and the margin the other leg needs once outside it (an 义务仓 left alone) is there.
     */
    private Combo comboLeg(Account a, String id, String code, int kind, long quantity) throws Refused {
        Combo c = combo(a, id);
        boolean first = c.leg1.equals(code) && c.kind1 == kind;
        if (!first && !(code.equals(c.leg2) && c.kind2 == kind)) throw new Refused("合约不是该组合的成分合约:" + code);
        if (quantity > c.quantity) throw new Refused("组合可平数量不足,可平数量为" + c.quantity + "张");
        String other = first ? c.leg2 : c.leg1;
        if (other != null && (first ? c.kind2 : c.kind1) == 1) {
            MarketData.Instrument o = instrument(a, c.market, other);
            double margin = o == null ? 0 : unitMargin(o) * quantity;
            if (margin > available(a) + 1e-9) throw new Refused("可用保证金不足,不能单腿平仓");
        }
        return c;
    }

    /** 组合拆分: the legs stay as single positions, now under margin again. */
    synchronized String split(Account a, String id, long quantity) throws Refused {
        Combo c = combo(a, id);
        if (quantity <= 0) throw new Refused("拆分数量必须大于0");
        if (quantity > c.quantity) throw new Refused("可拆分数量不足,可拆数量为" + c.quantity);
        Position shortLeg = findPosition(a, c.market, c.kind1 == 1 ? c.leg1 : c.leg2, 1);
        if (shortLeg != null) {
            MarketData.Instrument o = instrument(a, c.market, shortLeg.code);
            double margin = o == null ? 0 : unitMargin(o) * quantity;
            if (margin > available(a) + 1e-9) throw new Refused("可用保证金不足,不能拆分");
        }
        c.quantity -= quantity;
        if (c.quantity == 0) a.combos.remove(c);
        return String.valueOf(nextOrderNo++);
    }

    // ------------------------------------------------------------------ 适当性

    /** 产品风险等级 of a stock: 4 for *ST, 3 for 科创板 and 创业板, else 2. */
    static int productRisk(MarketData.Instrument i) {
        if (i.name.contains("ST")) return 4;
        if (i.zqlb == 21 || i.zqlb == 22) return 3;
        return 2;
    }

    /** Sets the risk level from the questionnaire's answers "题号:选项,..." (A scores 1 .. D 4). */
    synchronized int assess(Account a, String answers) throws Refused {
        int score = 0, count = 0;
        for (String part : (answers == null ? "" : answers).split(",")) {
            String[] qa = part.trim().split(":");
            if (qa.length != 2 || qa[1].trim().isEmpty()) continue;
            char c = Character.toUpperCase(qa[1].trim().charAt(0));
            if (c < 'A' || c > 'D') throw new Refused("答案选项错误:" + part);
            score += c - 'A' + 1;
            count++;
        }
        if (count < questions.size()) throw new Refused("请回答全部" + questions.size() + "道试题");
        // the mean score 1..4 maps onto the levels 1..5
        a.riskLevel = Math.max(1, Math.min(5, (int) Math.round((score / (double) count - 1) * 4 / 3) + 1));
        return a.riskLevel;
    }
}
