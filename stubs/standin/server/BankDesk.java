// Stand-in for the broker's banking and history functions (银证转账, 预约转账, 历史委托/成交) and the
// option exercise (行权申报) on the trade servers: answers from the accounts TradeData keeps (cash,
// bank balance, passwords, positions) and from bank.txt (the banks' password flags and the
// accounts' past orders).
package standin.server;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The answers of TradeServer to the banking subs of 146 (231-235 转账, 228/229 历史) and to 16/20
 * 行权申报, for either system; null for any other request.
 */
class BankDesk {

    static final String DEFAULT_DATA = "stubs/standin/server/bank.txt";

    private static final DateTimeFormatter YMD = DateTimeFormatter.BASIC_ISO_DATE;

    /** 存管银行: its password flags. */
    private final Map<String, int[]> banks = new LinkedHashMap<>();
    /** 历史委托 of each account, oldest first. */
    private final List<TradeData.Order> history = new ArrayList<>();
    /** 预约转账 booked while the server runs. */
    private final List<String[]> advances = new ArrayList<>();
    private final TradeData data;
    private long nextNo = 800001;

    BankDesk(TradeData data, File file) throws IOException {
        this.data = data;
        LocalDate today = data.market.now().toLocalDate();
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\|", -1);
            switch (p[0]) {
                case "bank":
                    banks.put(p[1], new int[]{Integer.parseInt(p[2]), Integer.parseInt(p[3])});
                    break;
                case "history": {
                    TradeData.Order o = new TradeData.Order();
                    o.account = data.accounts.get(p[1]);
                    if (o.account == null) throw new IOException(file + ": no account " + p[1]);
                    o.date = today.minusDays(Long.parseLong(p[2])).format(YMD);
                    o.market = Integer.parseInt(p[3]);
                    o.code = p[4];
                    o.mmlb = Integer.parseInt(p[5]);
                    o.kpc = Integer.parseInt(p[6]);
                    o.price = Double.parseDouble(p[7]);
                    o.quantity = Long.parseLong(p[8]);
                    o.dealt = Long.parseLong(p[9]);
                    o.status = Integer.parseInt(p[10]);
                    o.cancelled = o.status == 3 ? o.quantity - o.dealt : 0;
                    o.dealPrice = o.price;
                    o.time = p[11];
                    o.dealTime = o.dealt > 0 ? p[11] : null;
                    o.no = String.valueOf(700001 + history.size());
                    TradeData.Holder h = o.account.holder(o.market);
                    o.gdzh = h == null ? "" : h.gdzh;
                    MarketData.Instrument i = data.instrument(o.account, o.market, o.code);
                    o.name = i == null ? o.code : i.name;
                    o.unit = i == null ? 1 : i.unit;
                    history.add(o);
                    break;
                }
                default:
                    throw new IOException("unknown line in " + file + ": " + line);
            }
        }
    }

    Frame answer(TradeData.Account a, Frame request, RecordSet in) throws TradeData.Refused {
        if (request.func == TradeProtocol.FUNC_OPTION && request.sub == TradeProtocol.SUB16_EXERCISE) {
            return request.reply(exercise(a, in));
        }
        if (request.func != Frame.FUNC_TRADE) return null;
        switch (request.sub) {
            case TradeProtocol.SUB_BANKS: {
                int[] flags = banks.getOrDefault(a.bankName, new int[]{0, 0});
                return request.reply(new RecordSet(TradeProtocol.F_BANK_NAME, TradeProtocol.F_BANK_FUND_PWD_FLAG,
                        TradeProtocol.F_BANK_PWD_FLAG).addRow(a.bankName, flags[0], flags[1]));
            }
            case TradeProtocol.SUB_BANK_BALANCE:
                synchronized (data) {
                    bank(a, in);
                    return request.reply(new RecordSet(TradeProtocol.F_BANK_NAME, TradeProtocol.F_BANK_BALANCE)
                            .addRow(a.bankName, TradeData.money(a.bank)));
                }
            case TradeProtocol.SUB_TRANSFER:
                return request.reply(transfer(a, in));
            case TradeProtocol.SUB_ADVANCE_TRANSFER:
                return request.reply(book(a, in));
            case TradeProtocol.SUB_ADVANCE_QUERY:
                return request.reply(advances(a, in.getString(TradeProtocol.REQ_DATE)));
            case TradeProtocol.SUB_HISTORY_ORDERS:
            case TradeProtocol.SUB_HISTORY_DEALS:
                return request.reply(history(a, request.sub == TradeProtocol.SUB_HISTORY_DEALS,
                        in.getString(TradeProtocol.REQ_START_DATE), in.getString(TradeProtocol.REQ_END_DATE)));
            default:
                return null;
        }
    }

    private void bank(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        String name = in.getString(TradeProtocol.REQ_BANK_NAME);
        if (name != null && !name.isEmpty() && !name.equals(a.bankName)) throw new TradeData.Refused("该账户未在" + name + "存管");
    }

    private static double amount(RecordSet in) throws TradeData.Refused {
        try {
            double v = Double.parseDouble(in.getString(TradeProtocol.REQ_AMOUNT));
            if (v > 0) return TradeData.round2(v);
        } catch (RuntimeException ignored) {
        }
        throw new TradeData.Refused("转账金额不正确");
    }

    /** 银证转账: type 1 银行转证券 (bank → cash), 0 证券转银行 (withdrawable cash → bank). */
    private RecordSet transfer(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        synchronized (data) {
            bank(a, in);
            int[] flags = banks.getOrDefault(a.bankName, new int[]{0, 0});
            if (flags[0] != 0 && !a.password.equals(in.getString(TradeProtocol.REQ_FUND_PASSWORD))) {
                throw new TradeData.Refused(flags[0] == 2 ? "交易密码错误" : "资金密码错误");
            }
            if (flags[1] != 0 && !a.bankPassword.equals(in.getString(TradeProtocol.REQ_BANK_PASSWORD))) {
                throw new TradeData.Refused("银行密码错误");
            }
            double amount = amount(in);
            if (in.getInt(TradeProtocol.REQ_TRANSFER_TYPE) == 1) {
                if (amount > a.bank + 1e-9) throw new TradeData.Refused("银行余额不足");
                a.bank = TradeData.round2(a.bank - amount);
                a.cash = TradeData.round2(a.cash + amount);
            } else {
                if (amount > data.available(a) + 1e-9) throw new TradeData.Refused("可取资金不足");
                a.cash = TradeData.round2(a.cash - amount);
                a.bank = TradeData.round2(a.bank + amount);
            }
            return new RecordSet(TradeProtocol.F_MESSAGE).addRow("转账成功,流水号:" + (nextNo++));
        }
    }

    /** 预约转账 (银行转证券 on a later day): booked, listed by its day. */
    private RecordSet book(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        synchronized (data) {
            String date = in.getString(TradeProtocol.REQ_DATE);
            String today = data.market.now().format(YMD);
            if (date == null || !date.matches("\\d{8}") || date.compareTo(today) <= 0) {
                throw new TradeData.Refused("预约日期须晚于今天");
            }
            double amount = amount(in);
            String no = String.valueOf(nextNo++);
            advances.add(new String[]{a.zjzh, a.bankName, date, TradeData.money(amount), "已预约", no});
            return new RecordSet(TradeProtocol.F_MESSAGE, TradeProtocol.F_DATE).addRow("预约成功,流水号:" + no, date);
        }
    }

    private RecordSet advances(TradeData.Account a, String date) {
        RecordSet t = new RecordSet(TradeProtocol.D_MARKET, TradeProtocol.D_BANK_NAME, TradeProtocol.D_TRANSFER_DATE,
                TradeProtocol.D_TRANSFER_AMOUNT, TradeProtocol.D_TRANSFER_STATUS, TradeProtocol.D_TRANSFER_NO);
        synchronized (data) {
            for (String[] b : advances) {
                if (b[0].equals(a.zjzh) && (date == null || date.isEmpty() || b[2].equals(date))) {
                    t.addRow(0, b[1], b[2], b[3], b[4], b[5]);
                }
            }
        }
        return t;
    }

    /** 历史委托 / 历史成交 from start to end (yyyyMMdd, both included), oldest first. */
    private RecordSet history(TradeData.Account a, boolean deals, String start, String end) {
        RecordSet t = new RecordSet(TradeProtocol.F_GDZH, TradeProtocol.F_MARKET, TradeProtocol.F_HYDM,
                TradeProtocol.F_HYMC, TradeProtocol.F_DATE, TradeProtocol.F_ORDER_NO, TradeProtocol.F_ORDER_TIME,
                TradeProtocol.F_MMLB_NAME, TradeProtocol.F_ORDER_PRICE, TradeProtocol.F_ORDER_QTY,
                TradeProtocol.F_DEAL_QTY, TradeProtocol.F_CANCEL_QTY, TradeProtocol.F_STATUS,
                TradeProtocol.F_STATUS_NAME, TradeProtocol.F_DEAL_PRICE, TradeProtocol.F_DEAL_AMOUNT,
                TradeProtocol.F_DEAL_TIME);
        for (TradeData.Order o : history) {
            if (o.account != a || (deals && o.dealt == 0)) continue;
            if (start != null && !start.isEmpty() && o.date.compareTo(start) < 0) continue;
            if (end != null && !end.isEmpty() && o.date.compareTo(end) > 0) continue;
            MarketData.Instrument i = data.instrument(a, o.market, o.code);
            t.addRow(o.gdzh, o.market, o.code, o.name, o.date, o.no, o.time, TradeData.sideName(o),
                    TradeData.price(i, o.price), o.quantity, o.dealt, o.cancelled, o.status, TradeData.statusName(o),
                    o.dealt == 0 ? "" : TradeData.price(i, o.dealPrice),
                    o.dealt == 0 ? "" : TradeData.money(o.dealPrice * o.dealt * o.unit),
                    o.dealTime == null ? "" : o.dealTime);
        }
        return t;
    }

    /** 行权申报: the exercised quantity of a 权利仓 is held back until settlement. */
    private RecordSet exercise(TradeData.Account a, RecordSet in) throws TradeData.Refused {
        synchronized (data) {
            int market = in.getInt(TradeProtocol.REQ_MARKET);
            String code = in.getString(TradeProtocol.REQ_CODE);
            long quantity = in.getLong(TradeProtocol.REQ_QUANTITY);
            TradeData.Position p = null;
            for (TradeData.Position q : a.positions.values()) {
                if (q.market == market && q.code.equals(code) && q.kind == 0) p = q;
            }
            if (p == null) throw new TradeData.Refused("无该合约的权利仓");
            if (quantity <= 0 || quantity > p.available() - data.inCombos(a, p)) throw new TradeData.Refused("可行权数量不足");
            p.frozen += quantity;
            return new RecordSet(TradeProtocol.D_ORDER_NO).addRow(String.format(Locale.ROOT, "%d", nextNo++));
        }
    }
}
