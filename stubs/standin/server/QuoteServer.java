// Stand-in for the broker's quote server (行情, qlmobile.cfg [HqIpFz]); the real server can't be
// had. Every answer is computed from MarketData (market.txt, a seeded price rule and the clock).
// The quote login checks the passport against the certify stand-in's signature.
package standin.server;

import net.dramenia.hq.HqProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;
import io.netty.util.concurrent.ScheduledFuture;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import static net.dramenia.hq.HqProtocol.*;
import static standin.server.MarketData.ETF;
import static standin.server.MarketData.INDEX;
import static standin.server.MarketData.Instrument;
import static standin.server.MarketData.OPTION;
import static standin.server.MarketData.Quote;
import static standin.server.MarketData.SECTOR;
import static standin.server.MarketData.STOCK;

/**
 * 行情 (function 145): login, quotes with pushes, search, lists, ticks, ex-rights, T-quote menu and
 * chain, K-lines, trends, fields, sectors, after-hours status and trend, watch-list upload, risk
 * tips (sent after a K-line reply of an instrument that has one). Subscriptions (10, 12, 27, 32)
 * live per connection and are pushed every PUSH_SECONDS until replaced, ended (10 and 27 with push
 * flag 0) or the connection closes.
 */
class QuoteServer extends FrameServer {

    static final int PUSH_SECONDS = 3;
    private static final AttributeKey<Map<String, Frame>> SUBS = AttributeKey.valueOf("standin.subs");
    private static final AttributeKey<ScheduledFuture<?>> TIMER = AttributeKey.valueOf("standin.timer");
    private static final AttributeKey<String> PASSPORT = AttributeKey.valueOf("standin.passport");

    private final MarketData market;
    /** 自选 lists uploaded (sub 53), by passport (or connection when not logged in). */
    private final Map<String, List<String>> watchLists = new ConcurrentHashMap<>();

    QuoteServer(int port, MarketData market) {
        super("行情", port);
        this.market = market;
    }

    List<String> watchList(String passport) {
        return watchLists.get(passport);
    }

    @Override
    void handle(Channel ch, Frame request) {
        if (request.func != Frame.FUNC_QUOTE) {
            send(ch, request.error("行情服务器不支持功能 " + request.func + "/" + request.sub));
            return;
        }
        synchronized (market) {
            dispatch(ch, request);
        }
    }

    private void dispatch(Channel ch, Frame request) {
        switch (request.sub) {
            case SUB_LOGIN:
                login(ch, request);
                break;
            case SUB_QUOTE:
            case SUB_BOARD:
            case SUB_TQUOTE:
            case SUB_KLINE:
                if (request.sub == SUB_QUOTE && request.table(0).hasField(FIELD_PUSH)) {
                    // a 10 with push flag 0 ends that page's quote pushes, unanswered
                    Map<String, Frame> subs = ch.attr(SUBS).get();
                    if (subs != null) subs.remove(SUB_QUOTE + "/" + request.pageId);
                    break;
                }
                Frame reply = answer(request);
                send(ch, reply);
                if (reply.kind == Frame.KIND_REPLY) {
                    subscribe(ch, request);
                    if (request.sub == SUB_KLINE) riskTip(ch, request);
                }
                break;
            case SUB_CODE_SEARCH:
            case SUB_TICKS:
            case SUB_QUANXI:
            case SUB_TMENU:
            case SUB_NOTICE:
            case SUB_TREND:
            case SUB_FIELDS:
            case SUB_SECTORS:
            case SUB_AFTER_HOURS:
            case SUB_AFTER_HOURS_STOCK:
            case SUB_KCB_TREND:
            case SUB_CYB_TREND:
            case SUB_HS_TREND:
                send(ch, answer(request));
                break;
            case SUB_ZX_UPLOAD:
                zxUpload(ch, request);
                break;
            case SUB_SORT_LIST:
                send(ch, sortList(request));
                break;
            default:
                send(ch, request.error("行情服务器不支持功能 145/" + request.sub));
        }
    }

    /** The reply (or error) to a request that has one answer computed from the market. */
    private Frame answer(Frame r) {
        RecordSet in = r.table(0);
        switch (r.sub) {
            case SUB_QUOTE: {
                Instrument i = instrument(in);
                if (i == null) return r.error("无此代码:" + in.getString(F_ZQDM));
                return r.reply(table(Collections.singletonList(fields(market.quote(i))), null));
            }
            case SUB_CODE_SEARCH:
                return search(r);
            case SUB_BOARD:
            case SUB_FIELDS:
                return list(r);
            case SUB_TICKS:
                return ticks(r);
            case SUB_QUANXI:
                return quanxi(r);
            case SUB_TMENU:
                return tmenu(r);
            case SUB_NOTICE:
                return notices(r);
            case SUB_TQUOTE:
                return tquote(r);
            case SUB_KLINE:
                return kline(r);
            case SUB_TREND:
                return trend(r);
            case SUB_SECTORS:
                return sectors(r);
            case SUB_AFTER_HOURS:
                return afterHours(r);
            case SUB_AFTER_HOURS_STOCK:
                return afterHoursStock(r);
            default:
                return afterHoursTrend(r);
        }
    }

    // ------------------------------------------------------------------ login, 53

    /** 行情登录: {passport, qsdm, version} → {trade date}, and the T型报价 menu of all markets. */
    private void login(Channel ch, Frame request) {
        RecordSet in = request.table(0);
        String passport = in.getString(FIELD_PASSPORT);
        int qsdm = in.getInt(FIELD_QSDM);
        if (!CertServer.verify(passport, qsdm)) {
            send(ch, request.error("行情登录失败:通行证无效"));
            return;
        }
        ch.attr(PASSPORT).set(passport);
        send(ch, request.reply(new RecordSet(FIELD_TRADE_DATE).addRow(MarketData.ymd(market.tradeDate())),
                menuTable(0)));
    }

    /** 自选上传: {codes "01600000,02000001,"} → {count of valid codes kept}. */
    private void zxUpload(Channel ch, Frame r) {
        String text = r.table(0).getString(FIELD_TEXT);
        List<String> kept = new ArrayList<>();
        for (String c : (text == null ? "" : text).split(",")) {
            c = c.trim();
            if (c.length() < 3) continue;
            int mkt;
            try {
                mkt = Integer.parseInt(c.substring(0, 2));
            } catch (NumberFormatException e) {
                continue;
            }
            if (market.find(mkt, c.substring(2)) != null && !kept.contains(c)) kept.add(c);
        }
        String owner = ch.attr(PASSPORT).get();
        watchLists.put(owner != null ? owner : ch.id().asLongText(), kept);
        send(ch, r.reply(new RecordSet(FIELD_COUNT).addRow(kept.size())));
    }

    // ------------------------------------------------------------------ quote fields

    private Instrument instrument(RecordSet in) {
        String code = in.getString(F_ZQDM);
        if (code == null) return null;
        Instrument i = in.hasField(F_MARKET) ? market.find(in.getInt(F_MARKET), code) : null;
        return i != null ? i : market.findCode(code);
    }

    /** Every field of a quote, by id, as the app's StockInfo holds it. */
    Map<Integer, Object> fields(Quote q) {
        Instrument i = q.ins;
        Map<Integer, Object> f = new LinkedHashMap<>();
        f.put(F_MARKET, i.market);
        f.put(F_ZQDM, i.code);
        f.put(F_ZQMC, i.name);
        // the stock order pages (股票买卖) read a stock's or an ETF's name from 合约名称 as well
        if (i.kind == STOCK || i.kind == ETF) f.put(F_ZQMC_QQ, i.name);
        f.put(F_ZQLB, i.zqlb);
        f.put(F_PRICE_TIMES, i.priceTimes);
        f.put(F_XSWS, i.priceTimes);
        f.put(F_VOLUNIT, i.kind == OPTION ? 1 : 100);
        f.put(F_UNIT, i.kind == OPTION ? 1 : 100);
        int clock = q.minute < 0 ? 915 : MarketData.clockMinutes(q.minute);
        f.put(F_HQTIME, (clock / 60) * 10000 + (clock % 60) * 100);
        // 交易状态: phase letter (C 集合竞价 before the open, T 连续交易, E 闭市 after the close), then
        // 0 not suspended and 0 no opening limit, as the pages read it (getStatusText).
        f.put(F_STATUS, q.minute < 0 ? "C00" : q.minute >= MarketData.MINUTES - 1 ? "E00" : "T00");
        f.put(F_MINUTE_COUNT, MarketData.MINUTES);
        f.put(F_SESSIONS, "09:30-11:30,13:00-15:00");
        f.put(F_YESTERDAY, i.scale(q.prev));
        f.put(F_OPEN, q.minute < 0 ? 0 : i.scale(q.open));
        f.put(F_HIGH, q.minute < 0 ? 0 : i.scale(q.high));
        f.put(F_LOW, q.minute < 0 ? 0 : i.scale(q.low));
        f.put(F_NOW, i.scale(q.now));
        f.put(F_AVERAGE, Math.round(q.average * 10000));
        f.put(F_ZD, i.scale(q.now) - i.scale(q.prev));
        f.put(F_ZF, Math.round((q.now - q.prev) / q.prev * 10000));
        f.put(F_ZF5, Math.round(q.zf5 * 10000));
        f.put(F_AMPLITUDE, q.minute < 0 ? 0 : Math.round((q.high - q.low) / q.prev * 10000));
        f.put(F_VOLUME, q.volume);
        f.put(F_AMOUNT, Math.round(q.amount * 100));
        f.put(F_REALVOL, q.realvol);
        f.put(F_NPZL, q.sellVol);
        f.put(F_WPZL, q.buyVol);
        f.put(F_LB, Math.round(q.volumeRatio * 10000));
        if (i.kind != INDEX && i.kind != SECTOR && i.kind != MarketData.VIX) {
            f.put(F_BUY, i.scale(q.bidPrice[0]));
            f.put(F_SELL, i.scale(q.askPrice[0]));
            f.put(F_UPPRICE, i.scale(q.upLimit));
            f.put(F_DOWNPRICE, i.scale(q.downLimit));
            long bid = 0, ask = 0;
            for (int k = 0; k < 5; k++) {
                f.put(F_BUY_PRICE1 + k, i.scale(q.bidPrice[k]));
                f.put(F_BUY_VOLUME1 + k, q.bidVol[k]);
                f.put(F_SELL_PRICE1 + k, i.scale(q.askPrice[k]));
                f.put(F_SELL_VOLUME1 + k, q.askVol[k]);
                bid += q.bidVol[k];
                ask += q.askVol[k];
            }
            f.put(F_WB, bid + ask == 0 ? 0 : Math.round((bid - ask) * 10000.0 / (bid + ask)));
        }
        if (i.kind == STOCK) {
            f.put(F_ZGB, Math.round(i.totalShares));
            f.put(F_LTGB, Math.round(i.floatShares));
            f.put(F_ZSZ, Math.round(i.totalShares * q.now));
            f.put(F_LTSZ, Math.round(i.floatShares * q.now));
            f.put(F_HSL, Math.round(q.volume / i.floatShares * 10000));
            f.put(F_SYL, i.eps == 0 ? 0 : Math.round(q.now / i.eps * 10000));
            f.put(F_SJ, i.bvps == 0 ? 0 : Math.round(q.now / i.bvps * 10000));
            f.put(F_KCB_STATUS, afterHoursStatus());
            f.put(F_CYB_STATUS, afterHoursStatus());
        }
        if (i.kind == INDEX) {
            int up = 0, same = 0, down = 0;
            for (Instrument s : market.all) {
                if (s.kind != STOCK || s.market != i.market) continue;
                Quote sq = market.quote(s, q.date, q.minute);
                if (sq.now > sq.prev) up++; else if (sq.now < sq.prev) down++; else same++;
            }
            f.put(F_INDEX_UP, up);
            f.put(F_INDEX_SAME, same);
            f.put(F_INDEX_DOWN, down);
        }
        if (i.kind == OPTION) {
            double s = q.underlyingNow;
            double inValue = Math.max(0, i.call ? s - i.strike : i.strike - s);
            f.put(F_ZQMC_QQ, i.name);
            f.put(F_STOCK_TYPE, i.call ? 0 : 1);
            f.put(F_ZXJ, i.scale(i.strike));
            f.put(F_DQDATE, MarketData.ymd(i.expiry));
            f.put(F_ZRJSJ, i.scale(q.prev));
            f.put(F_JRJSJ, i.scale(q.settle));
            f.put(F_CC, q.oi);
            f.put(F_ZRCC, q.prevOi);
            f.put(F_KC, q.opened);
            f.put(F_PC, q.closed);
            f.put(F_LLPRICE, i.scale(q.theo));
            f.put(F_DELTA, Math.round(q.delta * 10000));
            f.put(F_GAMMA, Math.round(q.gamma * 10000));
            f.put(F_VEGA, Math.round(q.vega * 10000));
            f.put(F_THETA, Math.round(q.theta * 10000));
            f.put(F_RHO, Math.round(q.rho * 10000));
            f.put(F_YB, Math.round(q.iv * 10000));
            f.put(F_INVALUE, i.scale(inValue));
            f.put(F_TIMEVALUE, i.scale(Math.max(0, q.now - inValue)));
            double premium = i.call ? (i.strike + q.now - s) / s : (s + q.now - i.strike) / s;
            f.put(F_YJL, Math.round(premium * 10000));
            f.put(F_GG, Math.round(s / q.now * 10000));
            f.put(F_ZSGG, Math.round(Math.abs(q.delta) * s / q.now * 10000));
            f.put(F_XSD, Math.round((i.call ? s - i.strike : i.strike - s) / i.strike * 10000));
        } else {
            f.put(F_ZRJSJ, i.scale(q.prev));
        }
        return f;
    }

    /**
     * The first ids every list row carries, so that the app can tell the rows apart; 合约名称 too, the
     * name the quote board takes for an option's or ETF's row.
     */
    private static final List<Integer> KEY_FIELDS = Arrays.asList(F_MARKET, F_ZQDM, F_ZQMC, F_ZQLB, F_PRICE_TIMES, F_ZQMC_QQ);

    /**
     * A table of the rows; columns: the key fields then the wanted ids (all fields when wanted is
     * null). An id a row lacks is left empty.
     */
    static RecordSet table(List<Map<Integer, Object>> rows, List<Integer> wanted) {
        Set<Integer> cols = new LinkedHashSet<>();
        if (wanted == null) {
            for (Map<Integer, Object> r : rows) cols.addAll(r.keySet());
        } else {
            cols.addAll(KEY_FIELDS);
            cols.addAll(wanted);
        }
        int[] ids = new int[cols.size()];
        int n = 0;
        for (int id : cols) ids[n++] = id;
        RecordSet t = new RecordSet(ids);
        for (Map<Integer, Object> r : rows) {
            Object[] values = new Object[ids.length];
            for (int c = 0; c < ids.length; c++) values[c] = r.get(ids[c]);
            t.addRow(values);
        }
        return t;
    }

    private static List<Integer> ids(RecordSet t) {
        List<Integer> ids = new ArrayList<>();
        for (int row = 0; t.moveToRow(row); row++) ids.add(t.getInt(FIELD_ID));
        return ids;
    }

    private List<Instrument> instruments(RecordSet t) {
        List<Instrument> list = new ArrayList<>();
        for (int row = 0; t.moveToRow(row); row++) {
            Instrument i = instrument(t);
            if (i != null && !list.contains(i)) list.add(i);
        }
        return list;
    }

    // ------------------------------------------------------------------ 11, 12/36, 14, 16

    /** 代码查询: {text}, table 1 {market} rows → rows of matching instruments. */
    private Frame search(Frame r) {
        String text = r.table(0).getString(FIELD_TEXT);
        if (text == null || text.trim().isEmpty()) return r.error("请输入代码");
        text = text.trim();
        Set<Integer> markets = new LinkedHashSet<>();
        RecordSet m = r.table(1);
        for (int row = 0; m.moveToRow(row); row++) markets.add(m.getInt(F_MARKET));
        List<Map<Integer, Object>> rows = new ArrayList<>();
        for (Instrument i : market.all) {
            if (!markets.isEmpty() && !markets.contains(i.market)) continue;
            if (i.code.startsWith(text) || i.name.contains(text)) {
                Map<Integer, Object> f = new LinkedHashMap<>();
                f.put(F_MARKET, i.market);
                f.put(F_ZQDM, i.code);
                f.put(F_ZQMC, i.name);
                f.put(F_ZQLB, i.zqlb);
                f.put(F_PRICE_TIMES, i.priceTimes);
                if (i.kind == OPTION) f.put(F_ZQMC_QQ, i.name);
                rows.add(f);
                if (rows.size() >= 50) break;
            }
        }
        if (rows.isEmpty()) return r.error("无此代码:" + text);
        return r.reply(table(rows, Collections.singletonList(F_ZQMC_QQ)));
    }

    /** 12 and 36: rows {market, code}, table 1 {field id} rows → a row per instrument found. */
    private Frame list(Frame r) {
        List<Instrument> list = instruments(r.table(0));
        List<Integer> wanted = ids(r.table(1));
        List<Map<Integer, Object>> rows = new ArrayList<>();
        for (Instrument i : list) rows.add(fields(market.quote(i)));
        if (rows.isEmpty() && r.sub == SUB_FIELDS) return r.error("结果集没有记录");
        return r.reply(table(rows, wanted.isEmpty() ? null : wanted));
    }

    /**
     * 分笔成交: {market, code, count} → the last count ticks, oldest first; time (HHmmss) and price
     * are differences from the tick before (the first row holds the values), as the app sums them;
     * 现手 (lots), the tick's volume, 仓差, side, 性质 and 涨跌 (from the tick before, also the first row's).
     */
    private Frame ticks(Frame r) {
        RecordSet in = r.table(0);
        Instrument i = instrument(in);
        if (i == null) return r.error("无此代码:" + in.getString(F_ZQDM));
        int count = Math.max(1, Math.min(200, in.getInt(FIELD_COUNT) == 0 ? 10 : in.getInt(FIELD_COUNT)));
        LocalDate d = market.tradeDate();
        int minute = market.currentMinute();
        List<long[]> ticks = new ArrayList<>();   // time, price, vol, cangcha, flag, change from the tick before
        double[][] p = market.path(i, d);
        for (int t = Math.max(0, minute - count); t <= minute; t++) {
            Random rnd = new Random(market.seed ^ (i.code.hashCode() * 31L + t * 977L + d.toEpochDay()));
            int n = 1 + rnd.nextInt(3);
            double from = t == 0 ? market.prevClose(i, d) : p[0][t - 1];
            long left = (long) p[1][t];
            int clock = MarketData.clockMinutes(t) - 1;
            int second = 0;
            for (int k = 1; k <= n; k++) {
                second = Math.min(59, second + 1 + rnd.nextInt(60 / n));
                double px = MarketData.round(i, from + (p[0][t] - from) * k / n);
                long v = k == n ? left : left / (n - k + 1);
                left -= v;
                long prevPx = ticks.isEmpty() ? i.scale(from) : ticks.get(ticks.size() - 1)[1];
                ticks.add(new long[]{(clock / 60) * 10000 + (clock % 60) * 100 + second, i.scale(px), Math.max(0, v),
                        i.kind == OPTION ? rnd.nextInt(21) - 10 : 0, i.scale(px) >= prevPx ? 0 : 1, i.scale(px) - prevPx});
            }
        }
        List<long[]> last = ticks.subList(Math.max(0, ticks.size() - count), ticks.size());
        RecordSet t = new RecordSet(FIELD_TIME, F_NOW, F_REALVOL, F_VOLUME, FIELD_CANGCHA, FIELD_DEAL_FLAG, FIELD_XZ, F_ZD);
        long prevTime = 0, prevPrice = 0;
        for (long[] k : last) {
            // 现手 in lots (a stock's or ETF's 100 shares), the tick's own volume, its nature
            t.addRow(k[0] - prevTime, k[1] - prevPrice, i.kind == OPTION ? k[2] : k[2] / 100, k[2], k[3], k[4],
                    i.kind == OPTION ? nature(k[2], k[3], k[4]) : 0, k[5]);
            prevTime = k[0];
            prevPrice = k[1];
        }
        return r.reply(t);
    }

    /**
     * 性质 from the tick's volume, 仓差 and side: no 仓差 多换/空换, all opened 双开, all closed 双平,
     * otherwise the buyer's (外盘) 多开/空平 or the seller's 空开/多平.
     */
    private static int nature(long volume, long cangcha, long flag) {
        if (cangcha == 0) return flag == 0 ? 1 : 6;
        if (cangcha >= volume) return 10;
        if (-cangcha >= volume) return 11;
        return cangcha > 0 ? (flag == 0 ? 2 : 7) : (flag == 0 ? 8 : 3);
    }

    /**
     * 权息: {market, code, type, last (1: only the latest row)} → the yearly cash dividends: a
     * stock's (30% of eps, paid the 2nd Friday of July), an ETF's (1% of its price, ex-dividend the
     * 3rd Monday of December and announced two weeks before), each row with the security's short
     * name (an ETF's as its options' names begin).
     */
    private Frame quanxi(Frame r) {
        RecordSet in = r.table(0);
        Instrument i = instrument(in);
        if (i == null) return r.error("无此代码:" + in.getString(F_ZQDM));
        RecordSet t = new RecordSet(F_ZQMC, FIELD_DATE, FIELD_QX_TEXT);
        LocalDate today = market.tradeDate();
        for (int y = 2020; y <= today.getYear(); y++) {
            LocalDate day = i.kind == STOCK && i.eps > 0 ? LocalDate.of(y, 7, 1).with(java.time.temporal.TemporalAdjusters.dayOfWeekInMonth(2, java.time.DayOfWeek.FRIDAY))
                    : i.kind == ETF ? exDividend(y) : null;
            if (day == null || day.isAfter(i.kind == ETF ? today.plusDays(14) : today)) break;
            double cash = i.kind == ETF ? market.prevClose(i, today) * 0.01 : i.eps * 0.3;
            // only the latest: each year's row replaces the one before
            if (in.getInt(FIELD_DATE) == 1) t = new RecordSet(F_ZQMC, FIELD_DATE, FIELD_QX_TEXT);
            t.addRow(i.shortName != null ? i.shortName : i.name, MarketData.ymd(day), String.format("10派%.2f元", cash * 10));
        }
        return r.reply(t);
    }

    /** An ETF's ex-dividend day of a year: the 3rd Monday of December. */
    private static LocalDate exDividend(int year) {
        return LocalDate.of(year, 12, 1).with(java.time.temporal.TemporalAdjusters.dayOfWeekInMonth(3, java.time.DayOfWeek.MONDAY));
    }

    // ------------------------------------------------------------------ 26, 27

    /** T型报价菜单: {market bd (0 all)} → a row per ETF with options: code, name, prev close, expiries. */
    private Frame tmenu(Frame r) {
        return r.reply(menuTable(r.table(0).getInt(F_MARKET)));
    }

    private RecordSet menuTable(int bd) {
        RecordSet t = new RecordSet(F_MARKET, F_ZQDM, F_ZQMC, F_YESTERDAY, FIELD_DATES);
        LocalDate d = market.tradeDate();
        for (Instrument i : market.all) {
            if (i.kind != ETF || i.options.isEmpty()) continue;
            if (bd != 0 && bd != i.market && bd != i.market + 17) continue;
            Set<String> dates = new LinkedHashSet<>();
            for (Instrument o : i.options) dates.add(MarketData.ymd(o.expiry));
            t.addRow(i.market, i.code, i.name, String.valueOf(market.prevClose(i, d)), String.join(",", dates));
        }
        return t;
    }

    /**
     * 重要通告: {market (0 all)} → a row per option contract: code, name, expiry and its flags: 新挂
     * when listed today, 到期 when it expires within 7 days, 除权 when its ETF's ex-dividend day
     * (quanxi) is within two weeks; no contract is suspended.
     */
    private Frame notices(Frame r) {
        int bd = r.table(0).getInt(F_MARKET);
        RecordSet t = new RecordSet(F_MARKET, F_ZQDM, F_ZQMC_QQ, F_DQDATE, F_TP, F_CQ, F_XG, F_DQ);
        LocalDate d = market.tradeDate();
        LocalDate exDay = exDividend(d.getYear());
        int exRights = exDay.isBefore(d) || exDay.isAfter(d.plusDays(14)) ? 0 : 1;
        for (Instrument o : market.all) {
            if (o.kind != OPTION || bd != 0 && bd != o.market) continue;
            t.addRow(o.market, o.code, o.name, MarketData.ymd(o.expiry), 0, exRights,
                    MarketData.listed(o).equals(d) ? 1 : 0, o.expiry.isAfter(d.plusDays(7)) ? 0 : 1);
        }
        return r.reply(t);
    }

    /**
     * T型报价: {market, code of the ETF, expiry (0 nearest), start, num (-1 all)}, table 1 {field
     * id} → the contracts of that expiry by strike, each strike's call then put.
     */
    private Frame tquote(Frame r) {
        RecordSet in = r.table(0);
        Instrument etf = instrument(in);
        if (etf == null || etf.options.isEmpty()) return r.error("无此标的:" + in.getString(F_ZQDM));
        int date = in.getInt(FIELD_DATE);
        LocalDate expiry = null;
        for (Instrument o : etf.options) {
            if (date == 0 ? expiry == null || o.expiry.isBefore(expiry) : MarketData.ymd(o.expiry).equals(String.valueOf(date))) {
                expiry = o.expiry;
            }
        }
        if (expiry == null) return r.error("无此到期月份:" + date);
        List<Instrument> chain = new ArrayList<>();
        for (Instrument o : etf.options) if (o.expiry.equals(expiry)) chain.add(o);
        chain.sort((a, b) -> a.strike != b.strike ? Double.compare(a.strike, b.strike) : Boolean.compare(b.call, a.call));
        int start = Math.max(0, in.getInt(FIELD_START));
        int num = in.getInt(FIELD_COUNT);
        List<Map<Integer, Object>> rows = new ArrayList<>();
        for (int k = start; k < chain.size() && (num < 0 || num == 0 || rows.size() < num); k++) {
            rows.add(fields(market.quote(chain.get(k))));
        }
        List<Integer> wanted = ids(r.table(1));
        if (!wanted.isEmpty()) {
            wanted = new ArrayList<>(wanted);
            wanted.addAll(Arrays.asList(F_ZQMC_QQ, F_STOCK_TYPE, F_ZXJ, F_DQDATE, F_NOW, F_YESTERDAY, F_ZRJSJ, F_VOLUNIT));
        }
        return r.reply(table(rows, wanted.isEmpty() ? null : wanted));
    }

    // ------------------------------------------------------------------ 32, 243

    /**
     * K线: {market, code, period (1 day, 2 week, 3 month, 12 year, 4/6/7/5 5/15/30/60 minutes), num,
     * lastdate (0 latest)} → bars oldest first: time (yyyyMMdd, minute bars yyMMddHHmm), open, high,
     * low, close, volume, amount, open interest, settlement.
     */
    private Frame kline(Frame r) {
        RecordSet in = r.table(0);
        Instrument i = instrument(in);
        if (i == null) return r.error("无此代码:" + in.getString(F_ZQDM));
        int period = in.getInt(FIELD_PERIOD);
        int num = Math.max(1, Math.min(1000, in.getInt(FIELD_COUNT) == 0 ? 240 : in.getInt(FIELD_COUNT)));
        int last = in.getInt(FIELD_DATE);
        List<long[]> bars = bars(i, period, num, last);
        if (bars.isEmpty()) return r.error("结果集没有记录");
        return r.reply(barTable(bars));
    }

    private static RecordSet barTable(List<long[]> bars) {
        RecordSet t = new RecordSet(FIELD_TIME, F_OPEN, F_HIGH, F_LOW, FIELD_CLOSE, F_VOLUME, F_AMOUNT, F_CC, FIELD_JSJ);
        for (long[] b : bars) t.addRow(b[0], b[1], b[2], b[3], b[4], b[5], b[6], b[7], b[8]);
        return t;
    }

    /** Bars as {time, open, high, low, close, volume, amount, oi, settle}, scaled prices. */
    List<long[]> bars(Instrument i, int period, int num, int lastdate) {
        LocalDate today = market.tradeDate();
        int nowMinute = market.currentMinute();
        LocalDate end = lastdate > 0 ? MarketData.parseYmd(lastdate) : today;
        if (end.isAfter(today)) end = today;
        LocalDate first = i.kind == OPTION ? MarketData.listed(i) : LocalDate.of(2020, 1, 2);
        int perBar = period == 4 ? 5 : period == 6 ? 15 : period == 7 ? 30 : period == 5 ? 60 : 0;
        List<long[]> out = new ArrayList<>();
        if (perBar > 0) {
            for (LocalDate d = end; out.size() < num && !d.isBefore(first); d = MarketData.previousTradingDay(d)) {
                if (!MarketData.isTradingDay(d)) continue;
                int upTo = d.equals(today) ? nowMinute : MarketData.MINUTES - 1;
                List<long[]> day = new ArrayList<>();
                double[][] p = market.path(i, d);
                for (int s = 1; s <= upTo; s += perBar) {
                    int e = Math.min(upTo, s + perBar - 1);
                    long[] b = bar(i, p, s == 1 ? 0 : s, e);
                    int clock = MarketData.clockMinutes(e);
                    b[0] = (long) (d.getYear() % 100) * 100000000L + d.getMonthValue() * 1000000L
                            + d.getDayOfMonth() * 10000L + (clock / 60) * 100 + clock % 60;
                    day.add(b);
                }
                out.addAll(0, day);
            }
        } else {
            List<long[]> days = new ArrayList<>();
            int needDays = period == 2 ? num * 5 : period == 3 ? num * 23 : period == 12 ? num * 250 : num;
            for (LocalDate d = end; days.size() < needDays && !d.isBefore(first); d = MarketData.previousTradingDay(d)) {
                if (!MarketData.isTradingDay(d)) continue;
                int upTo = d.equals(today) ? nowMinute : MarketData.MINUTES - 1;
                if (upTo < 0) continue;
                long[] b = bar(i, market.path(i, d), 0, upTo);
                b[0] = Long.parseLong(MarketData.ymd(d));
                if (i.kind == OPTION) {
                    b[8] = d.equals(today) ? i.scale(market.quote(i, d, upTo).settle) : b[4];
                    b[7] = market.quote(i, d, upTo).oi;
                }
                days.add(0, b);
            }
            if (period == 2 || period == 3 || period == 12) {
                long[] cur = null;
                String curKey = null;
                for (long[] b : days) {
                    LocalDate d = MarketData.parseYmd((int) b[0]);
                    String key = period == 12 ? "" + d.getYear()
                            : period == 3 ? d.getYear() + "-" + d.getMonthValue()
                            : d.getYear() + "-" + d.get(java.time.temporal.IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                    if (!key.equals(curKey)) {
                        cur = b.clone();
                        out.add(cur);
                        curKey = key;
                    } else {
                        cur[0] = b[0];
                        cur[2] = Math.max(cur[2], b[2]);
                        cur[3] = Math.min(cur[3], b[3]);
                        cur[4] = b[4];
                        cur[5] += b[5];
                        cur[6] += b[6];
                        cur[7] = b[7];
                        cur[8] = b[8];
                    }
                }
            } else {
                out = days;
            }
        }
        return out.size() > num ? new ArrayList<>(out.subList(out.size() - num, out.size())) : out;
    }

    private static long[] bar(Instrument i, double[][] p, int from, int to) {
        double open = p[0][from], high = open, low = open;
        long vol = 0;
        double amount = 0;
        for (int t = from; t <= to; t++) {
            high = Math.max(high, p[0][t]);
            low = Math.min(low, p[0][t]);
            vol += (long) p[1][t];
            amount += p[1][t] * p[0][t] * (i.kind == OPTION ? i.unit : 1);
        }
        return new long[]{0, i.scale(open), i.scale(high), i.scale(low), i.scale(p[0][to]), vol, Math.round(amount * 100), 0, 0};
    }

    /** 风险提示 (243) after a K-line reply: the stock's tip, or an option's coming expiry. */
    private void riskTip(Channel ch, Frame request) {
        Instrument i = instrument(request.table(0));
        if (i == null) return;
        RecordSet t = new RecordSet(F_RISK_TEXT);
        if (i.riskTip != null) t.addRow(i.riskTip);
        if (i.kind == OPTION) {
            long days = java.time.temporal.ChronoUnit.DAYS.between(market.tradeDate(), i.expiry);
            if (days <= 7) {
                t.addRow("合约" + i.name + "将于" + i.expiry + "到期，距到期" + days + "天，请注意行权及到期风险");
            }
        }
        if (t.getRowCount() > 0) {
            send(ch, new Frame(Frame.FUNC_QUOTE, SUB_RISK_TIP, Frame.KIND_REPLY, request.pageId, request.serial,
                    Collections.singletonList(t)));
        }
    }

    // ------------------------------------------------------------------ 33, 37

    /**
     * 分时: {market, code, start (HHmm, 0 from the open)} → table 0 {market, code, prev close, price
     * decimals}, table 1 a row per minute so far: time HHmm, price, average (x10^4), volume, amount,
     * open interest.
     */
    private Frame trend(Frame r) {
        RecordSet in = r.table(0);
        Instrument i = instrument(in);
        if (i == null) return r.error("无此代码:" + in.getString(F_ZQDM));
        LocalDate d = market.tradeDate();
        int minute = market.currentMinute();
        int start = in.getInt(FIELD_START);
        double[][] p = market.path(i, d);
        RecordSet head = new RecordSet(F_MARKET, F_ZQDM, F_YESTERDAY, F_PRICE_TIMES)
                .addRow(i.market, i.code, i.scale(market.prevClose(i, d)), i.priceTimes);
        RecordSet pts = new RecordSet(FIELD_TIME, F_NOW, F_AVERAGE, F_VOLUME, F_AMOUNT, F_CC);
        long volume = 0;
        double amount = 0;
        Quote q = i.kind == OPTION ? market.quote(i, d, Math.max(0, minute)) : null;
        for (int t = 0; t <= minute; t++) {
            long v = (long) p[1][t];
            volume += v;
            amount += v * p[0][t] * (i.kind == OPTION ? i.unit : 1);
            int clock = MarketData.clockMinutes(t);
            int hhmm = (clock / 60) * 100 + clock % 60;
            if (start > 0 && hhmm < start) continue;
            double avg = volume == 0 ? p[0][t] : amount / volume / (i.kind == OPTION ? i.unit : 1);
            long oi = q == null ? 0 : q.prevOi + Math.round((q.oi - q.prevOi) * (t + 1.0) / (minute + 1));
            pts.addRow(hhmm, i.scale(p[0][t]), Math.round(avg * 10000), v, Math.round(v * p[0][t] * (i.kind == OPTION ? i.unit : 1) * 100), oi);
        }
        return r.reply(head, pts);
    }

    /** 所属板块: {code, market} → a quote row per sector holding the stock. */
    private Frame sectors(Frame r) {
        Instrument i = instrument(r.table(0));
        if (i == null) return r.error("无此代码:" + r.table(0).getString(F_ZQDM));
        List<Map<Integer, Object>> rows = new ArrayList<>();
        for (Instrument s : market.all) {
            if (s.kind == SECTOR && i.kind != INDEX && s.members.contains(i.code)) rows.add(fields(market.quote(s)));
        }
        return r.reply(table(rows, null));
    }

    // ------------------------------------------------------------------ 56

    /**
     * 行情列表: {market (100 沪深, 9 板块, else that market), zqlb (0 any), sort field id (0 none)} →
     * the instruments' quote rows (现价, 涨幅, 资金流向 and the sort field), highest first; in
     * market.txt's order without a sort field.
     */
    private Frame sortList(Frame r) {
        RecordSet in = r.table(0);
        int mkt = in.getInt(F_MARKET), type = in.getInt(F_ZQLB), sort = in.getInt(FIELD_ID);
        List<Map<Integer, Object>> rows = new ArrayList<>();
        for (Instrument i : market.all) {
            boolean inMarket = mkt == 100 ? i.market == 1 || i.market == 2 : mkt == 9 ? i.kind == SECTOR : i.market == mkt;
            if (!inMarket || type != 0 && i.zqlb != type) continue;
            Quote q = market.quote(i);
            Map<Integer, Object> f = fields(q);
            f.put(F_ZJLX, moneyFlow(q));
            rows.add(f);
        }
        List<Integer> wanted = new ArrayList<>(Arrays.asList(F_NOW, F_ZF, F_ZJLX));
        if (sort != 0) {
            rows.sort((a, b) -> Double.compare(value(b.get(sort)), value(a.get(sort))));
            wanted.add(sort);
        }
        return r.reply(table(rows, wanted));
    }

    private static double value(Object v) {
        return v instanceof Number ? ((Number) v).doubleValue() : Double.NEGATIVE_INFINITY;
    }

    /** 资金流向: the day's money traded in minutes the price rose, less that of minutes it fell (元). */
    private long moneyFlow(Quote q) {
        double[][] p = market.path(q.ins, q.date);
        double flow = 0;
        for (int t = 0; t <= q.minute; t++) {
            flow += Math.signum(p[0][t] - (t == 0 ? q.prev : p[0][t - 1])) * p[1][t] * p[0][t];
        }
        return Math.round(flow);
    }

    // ------------------------------------------------------------------ 45, 46, 4/48/104

    /** 盘后固定价格交易 status: 0 not started, 1 trading (15:05-15:30), 2 ended. */
    private int afterHoursStatus() {
        LocalDateTime now = market.now();
        if (!MarketData.isTradingDay(now.toLocalDate())) return 2;
        LocalTime t = now.toLocalTime();
        if (t.isBefore(LocalTime.of(15, 5))) return 0;
        return t.isBefore(LocalTime.of(15, 30)) ? 1 : 2;
    }

    /** Minutes of after-hours trading so far (0..25). */
    private int afterHoursMinutes() {
        int status = afterHoursStatus();
        if (status == 0) return 0;
        if (status == 2) return 25;
        LocalTime t = market.now().toLocalTime();
        return Math.min(25, (t.getHour() * 60 + t.getMinute()) - (15 * 60 + 5));
    }

    /** 45: → a row per market with after-hours trading (1 科创板, 2 创业板): market, status. */
    private Frame afterHours(Frame r) {
        int status = afterHoursStatus();
        return r.reply(new RecordSet(F_MARKET, F_STATUS).addRow(1, status).addRow(2, status));
    }

    /** 46: {code, market} → status, price (the close), buy and sell amounts, volume, money. */
    private Frame afterHoursStock(Frame r) {
        Instrument i = instrument(r.table(0));
        if (i == null || i.kind != STOCK) return r.error("无盘后交易数据");
        LocalDate d = market.tradeDate();
        long[] ph = afterHoursVolume(i, d, afterHoursMinutes());
        double close = market.close(i, d);
        return r.reply(new RecordSet(F_ZQDM, F_MARKET, F_STATUS, F_PH_PRICE, F_PH_BUY, F_PH_SELL, F_PH_VOLUME, F_PH_AMOUNT)
                .addRow(i.code, i.market, afterHoursStatus(), i.scale(close), ph[1], ph[2], ph[0],
                        String.format("%.2f", ph[0] * close)));
    }

    /** {volume, buy, sell} of the first n after-hours minutes, seeded per stock and day. */
    private long[] afterHoursVolume(Instrument i, LocalDate d, int n) {
        Random rnd = new Random(market.seed ^ (i.code.hashCode() * 131L + d.toEpochDay()));
        long vol = 0, buy = 0, sell = 0;
        for (int k = 0; k < n; k++) {
            long v = 100L * rnd.nextInt(50);
            vol += v;
            buy += v + 100L * rnd.nextInt(20);
            sell += v + 100L * rnd.nextInt(20);
        }
        return new long[]{vol, buy, sell};
    }

    /**
     * 4 科创板 / 48 创业板 / 104 沪深 after-hours trend: {market, code} → a row per after-hours minute
     * so far (price stays at the close).
     */
    private Frame afterHoursTrend(Frame r) {
        Instrument i = instrument(r.table(0));
        if (i == null || i.kind != STOCK) return r.error("无盘后分时数据");
        int n = afterHoursMinutes();
        if (n == 0) return r.error("盘后交易尚未开始");
        LocalDate d = market.tradeDate();
        double close = market.close(i, d);
        RecordSet pts = new RecordSet(FIELD_TIME, F_NOW, F_AVERAGE, F_VOLUME, F_AMOUNT, F_CC);
        Random rnd = new Random(market.seed ^ (i.code.hashCode() * 131L + d.toEpochDay()));
        for (int k = 1; k <= n; k++) {
            long v = 100L * rnd.nextInt(50);
            rnd.nextInt(20);
            rnd.nextInt(20);
            int clock = 15 * 60 + 5 + k;
            pts.addRow((clock / 60) * 100 + clock % 60, i.scale(close), Math.round(close * 10000), v, Math.round(v * close * 100), 0);
        }
        RecordSet head = new RecordSet(F_MARKET, F_ZQDM, F_YESTERDAY, F_PRICE_TIMES)
                .addRow(i.market, i.code, i.scale(market.prevClose(i, d)), i.priceTimes);
        return r.reply(head, pts);
    }

    // ------------------------------------------------------------------ pushes

    /**
     * Keeps the request so that the timer pushes it again: one subscription per sub-function and
     * page id on a connection, a newer request replacing the older. 27 only with its push flag (a
     * 27 without it ends the pushes; a 10 with the flag 0 ends those, see dispatch), 32 only for
     * the latest bars.
     */
    private void subscribe(Channel ch, Frame request) {
        Map<String, Frame> subs = ch.attr(SUBS).get();
        String key = request.sub + "/" + request.pageId;
        boolean pushed = !(request.sub == SUB_TQUOTE && request.table(0).getInt(FIELD_PUSH) == 0)
                && !(request.sub == SUB_KLINE && request.table(0).getInt(FIELD_DATE) != 0);
        if (!pushed) {
            // A 27 without its push flag ends that subscription; K-line history loads never start one.
            if (subs != null && request.sub == SUB_TQUOTE) subs.remove(key);
            return;
        }
        if (subs == null) {
            subs = new ConcurrentHashMap<>();
            ch.attr(SUBS).set(subs);
            ch.attr(TIMER).set(ch.eventLoop().scheduleAtFixedRate(() -> push(ch), PUSH_SECONDS, PUSH_SECONDS, TimeUnit.SECONDS));
        }
        subs.put(key, request);
    }

    private void push(Channel ch) {
        Map<String, Frame> subs = ch.attr(SUBS).get();
        if (subs == null || !ch.isActive()) return;
        synchronized (market) {
            for (Frame request : subs.values()) {
                Frame reply = answer(request);
                if (reply.kind != Frame.KIND_REPLY) continue;
                RecordSet t = reply.table(0);
                if (request.sub == SUB_KLINE && t.getRowCount() > 0) {
                    // Only the last bar.
                    List<long[]> bars = bars(instrument(request.table(0)), request.table(0).getInt(FIELD_PERIOD), 1, 0);
                    t = barTable(bars);
                }
                send(ch, request.push(t));
            }
        }
    }

    @Override
    void closed(Channel ch) {
        ScheduledFuture<?> timer = ch.attr(TIMER).get();
        if (timer != null) timer.cancel(false);
        ch.attr(SUBS).set(null);
    }
}
