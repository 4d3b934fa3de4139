// Stand-in for the futures side of the broker's futures trade server ([QhIpFz]; the real server
// can't be had): the contracts a futures account may trade, priced from the quote stand-in's market.
package standin.server;

import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers the requests of a logged-in futures account (TradeServer hands them over): 146/260 期货合约
 * 行情, the contracts of futures.txt's products with their price, change and volume at the clock's
 * time. Anything else is unknown here (null).
 */
class FuturesDesk {

    static final String DEFAULT_DATA = "stubs/standin/server/futures.txt";

    /** Shares of the underlying's turnover traded in the first and the second month. */
    private static final double[] TURNOVER_SHARE = {0.04, 0.01};

    private static final class Product {
        String prefix, name;
        MarketData.Instrument underlying;
        int multiplier;
        double tick, basis;
    }

    private final MarketData market;
    private final List<Product> products = new ArrayList<>();

    FuturesDesk(MarketData market, File file) throws IOException {
        this.market = market;
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] p = line.split("\\|");
            if (!"product".equals(p[0])) continue;
            Product product = new Product();
            product.prefix = p[1];
            product.name = p[2];
            product.underlying = market.find(Integer.parseInt(p[3]), p[4]);
            if (product.underlying == null) {
                throw new IOException("futures.txt: no instrument " + p[3] + "/" + p[4] + " in the market");
            }
            product.multiplier = Integer.parseInt(p[5]);
            product.tick = Double.parseDouble(p[6]);
            product.basis = Double.parseDouble(p[7]) / 100;
            products.add(product);
        }
    }

    Frame answer(Frame request) {
        if (request.func == Frame.FUNC_TRADE && request.sub == TradeProtocol.SUB_QH_CONTRACTS) {
            return request.reply(contracts());
        }
        return null;
    }

    private RecordSet contracts() {
        RecordSet rows = new RecordSet(TradeProtocol.F_HYDM, TradeProtocol.F_HYMC, TradeProtocol.F_QH_PRICE,
                TradeProtocol.F_QH_CHANGE, TradeProtocol.F_QH_CHANGE_RATIO, TradeProtocol.F_QH_PRE_SETTLE,
                TradeProtocol.F_QH_VOLUME);
        LocalDate today = market.tradeDate();
        LocalDate prevDay = MarketData.previousTradingDay(today);
        LocalDate month = today.withDayOfMonth(1);
        if (today.isAfter(expiry(month))) month = month.plusMonths(1);
        for (Product p : products) {
            MarketData.Quote q = market.quote(p.underlying);
            for (int k = 0; k < TURNOVER_SHARE.length; k++) {
                LocalDate expiry = expiry(month.plusMonths(k));
                double price = carry(p, q.now, today, expiry);
                double preSettle = carry(p, market.prevClose(p.underlying, today), prevDay, expiry);
                double change = price - preSettle;
                long volume = Math.round(q.amount * TURNOVER_SHARE[k] / (price * p.multiplier));
                String ym = String.format(Locale.ROOT, "%02d%02d", expiry.getYear() % 100, expiry.getMonthValue());
                rows.addRow(p.prefix + ym, p.name + ym, fmt(price), fmt(change),
                        fmt(change / preSettle * 100) + "%", fmt(preSettle), volume);
            }
        }
        return rows;
    }

    /** The third Friday of the month of first. */
    private static LocalDate expiry(LocalDate first) {
        return first.with(TemporalAdjusters.dayOfWeekInMonth(3, DayOfWeek.FRIDAY));
    }

    private static double carry(Product p, double spot, LocalDate day, LocalDate expiry) {
        double f = spot * (1 + p.basis * ChronoUnit.DAYS.between(day, expiry) / 365.0);
        return Math.round(f / p.tick) * p.tick;
    }

    private static String fmt(double v) {
        if (Math.abs(v) < 0.005) v = 0;
        return String.format(Locale.ROOT, "%.2f", v);
    }
}
