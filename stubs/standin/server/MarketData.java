// Stand-in for the market the broker's quote server reports (行情源): instruments from market.txt,
// prices from a seeded rule and the clock, never canned. Used by QuoteServer (stubs/README.md).
package standin.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The price rule. Daily closes: x(d) = 0.97 x(d-1) + vol z(d), close = base e^x, z seeded by
 * (seed, code, day), walked on weekdays from 2020-01-02. A day's 241 minutes (09:30-11:30,
 * 13:01-15:00): a seeded random walk bridged from an opening gap to that day's close; minute volumes
 * follow a U-shaped profile with seeded noise. Options: Black-Scholes on their underlying's minute
 * price with a volatility smile; Greeks from the same formula. Everything a quote shows (order book,
 * ticks, K-lines, trends, after-hours) is computed from these paths at the clock's time.
 */
class MarketData {

    static final int INDEX = 0, STOCK = 1, ETF = 2, OPTION = 3, SECTOR = 4, VIX = 5;
    static final int MINUTES = 241;
    private static final LocalDate ANCHOR = LocalDate.of(2020, 1, 2);
    private static final double RATE = 0.02;
    static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    /** One instrument of market.txt (options generated from their ETF). */
    static final class Instrument {
        int kind;
        int market;
        String code;
        String name;
        int zqlb;
        int priceTimes;
        double base;
        double vol;          // daily, fraction
        double totalShares;  // shares
        double floatShares;
        double eps, bvps;
        String riskTip;
        String shortName;    // ETF short name for option names
        double iv;           // ETF: implied vol of its options
        double atm;          // ETF: the at-the-money strike its chain is listed around
        // option; volatility index: its ETF
        Instrument underlying;
        double strike;
        LocalDate expiry;
        boolean call;
        int unit = 1;
        // sector
        List<String> members = new ArrayList<>();
        List<Instrument> options = new ArrayList<>();

        double tick() {
            return Math.pow(10, -priceTimes);
        }

        long scale(double price) {
            return Math.round(price * Math.pow(10, priceTimes));
        }
    }

    /** A quote of one instrument at one minute. Prices are real numbers here. */
    static final class Quote {
        Instrument ins;
        LocalDate date;
        int minute;            // -1 before the open, 0..240
        double prev, open, high, low, now, average;
        long volume, realvol, buyVol, sellVol;
        double amount;
        double[] bidPrice = new double[5], askPrice = new double[5];
        long[] bidVol = new long[5], askVol = new long[5];
        double upLimit, downLimit;
        double zf5;            // change over the last 5 minutes, fraction
        double volumeRatio;
        // option
        long oi, prevOi, opened, closed;
        double settle;         // today's settlement after the close, else 0
        double theo, delta, gamma, vega, theta, rho, iv;
        double underlyingNow;
    }

    final long seed;
    final List<Instrument> all = new ArrayList<>();
    private final Map<String, Instrument> byKey = new LinkedHashMap<>();
    private final Map<String, double[]> closesCache = new HashMap<>();
    private final Map<String, LocalDate[]> datesCache = new HashMap<>();
    private final Clock clock;

    /** The clock: the simulated time advances with the wall clock from a start time. */
    static final class Clock {
        private final LocalDateTime start;
        private final long wallStart = System.currentTimeMillis();

        Clock(LocalDateTime start) {
            this.start = start;
        }

        LocalDateTime now() {
            return start == null ? LocalDateTime.now()
                    : start.plus(System.currentTimeMillis() - wallStart, ChronoUnit.MILLIS);
        }
    }

    MarketData(File file, Clock clock) throws IOException {
        this.clock = clock;
        long s = 1;
        int strikesPerSide = 2, expiries = 2, unit = 10000;
        List<String[]> etfs = new ArrayList<>();
        List<String[]> vixes = new ArrayList<>();
        for (String raw : lines(file)) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.startsWith("seed=")) {
                s = Long.parseLong(line.substring(5).trim());
                continue;
            }
            String[] p = line.split("\\|");
            switch (p[0]) {
                case "index": {
                    Instrument i = base(INDEX, p[1], p[2], p[3], p.length > 6 ? Integer.parseInt(p[6]) : 1, 2, p[4], p[5]);
                    i.floatShares = 2.0e10;
                    add(i);
                    break;
                }
                case "stock": {
                    Instrument i = base(STOCK, p[1], p[2], p[3], Integer.parseInt(p[4]), 2, p[5], p[6]);
                    i.totalShares = Double.parseDouble(p[7]) * 1e4;
                    i.floatShares = Double.parseDouble(p[8]) * 1e4;
                    i.eps = Double.parseDouble(p[9]);
                    i.bvps = Double.parseDouble(p[10]);
                    i.riskTip = "-".equals(p[11]) ? null : p[11];
                    add(i);
                    break;
                }
                case "etf": {
                    Instrument i = base(ETF, p[1], p[2], p[3], 5, 3, p[5], p[6]);
                    i.shortName = p[4];
                    i.iv = Double.parseDouble(p[7]) / 100;
                    i.floatShares = 3.0e10;
                    add(i);
                    etfs.add(p);
                    break;
                }
                case "options":
                    strikesPerSide = Integer.parseInt(p[1]);
                    expiries = Integer.parseInt(p[2]);
                    unit = Integer.parseInt(p[3]);
                    break;
                case "sector": {
                    Instrument i = base(SECTOR, p[1], p[2], p[3], 1, 2, "1000.00", "1");
                    for (String m : p[4].split(",")) i.members.add(m.trim());
                    add(i);
                    break;
                }
                case "vix":
                    vixes.add(p);
                    break;
                default:
                    throw new IOException("unknown line in " + file + ": " + line);
            }
        }
        this.seed = s;
        for (String[] p : etfs) {
            addOptions(find(Integer.parseInt(p[1]), p[2]), Double.parseDouble(p[8]),
                    Long.parseLong(p[9]), strikesPerSide, expiries, unit);
        }
        for (String[] p : vixes) {
            Instrument i = base(VIX, p[1], p[2], p[3], 1, 2, "20.00", "1");
            i.underlying = findCode(p[4].trim());
            if (i.underlying == null || i.underlying.kind != ETF) throw new IOException("vix of no ETF: " + p[4]);
            add(i);
        }
    }

    /** The lines of a data file; a line "include|other.txt" stands for the lines of that file, beside it. */
    private static List<String> lines(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String raw : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String line = raw.trim();
            if (line.startsWith("include|")) {
                lines.addAll(lines(new File(file.getParentFile(), line.substring("include|".length()).trim())));
            } else {
                lines.add(raw);
            }
        }
        return lines;
    }

    private static Instrument base(int kind, String market, String code, String name, int zqlb,
                                   int priceTimes, String base, String volPercent) {
        Instrument i = new Instrument();
        i.kind = kind;
        i.market = Integer.parseInt(market);
        i.code = code;
        i.name = name;
        i.zqlb = zqlb;
        i.priceTimes = priceTimes;
        i.base = Double.parseDouble(base);
        i.vol = Double.parseDouble(volPercent) / 100;
        return i;
    }

    private void add(Instrument i) {
        all.add(i);
        byKey.put(i.market + ":" + i.code, i);
    }

    /**
     * The chain of an ETF: 2n+1 strikes around its last close, calls and puts, for the 4th
     * Wednesdays of this month and the next ones (a month whose expiry has passed rolls on). Codes
     * are numbered from firstCode; the quote market of SH options is 18 (trade market 1 + 17).
     */
    private void addOptions(Instrument etf, double step, long firstCode, int perSide, int expiries, int unit) {
        LocalDate today = tradeDate();
        List<LocalDate> dates = new ArrayList<>();
        LocalDate month = today.withDayOfMonth(1);
        while (dates.size() < expiries) {
            LocalDate e = month.with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.WEDNESDAY));
            if (!e.isBefore(today)) dates.add(e);
            month = month.plusMonths(1);
        }
        // Strikes are listed around the ETF's last close, as new strikes follow the price.
        double atm = Math.round(prevClose(etf, today) / step) * step;
        etf.atm = atm;
        long code = firstCode;
        for (LocalDate expiry : dates) {
            for (int c = 0; c < 2; c++) {
                for (int k = -perSide; k <= perSide; k++) {
                    Instrument o = new Instrument();
                    o.kind = OPTION;
                    o.market = etf.market + 17;
                    o.code = String.valueOf(code++);
                    o.underlying = etf;
                    o.strike = Math.round((atm + k * step) * 1000) / 1000.0;
                    o.expiry = expiry;
                    o.call = c == 0;
                    o.unit = unit;
                    o.priceTimes = 4;
                    o.zqlb = 0;
                    o.vol = etf.vol;
                    o.iv = etf.iv + 0.6 * Math.pow(Math.log(o.strike / atm), 2);
                    o.name = etf.shortName + (o.call ? "购" : "沽") + expiry.getMonthValue() + "月"
                            + Math.round(o.strike * 1000);
                    add(o);
                    etf.options.add(o);
                }
            }
        }
    }

    Instrument find(int market, String code) {
        return byKey.get(market + ":" + code);
    }

    Instrument findCode(String code) {
        for (Instrument i : all) if (i.code.equals(code)) return i;
        return null;
    }

    /** A sector's member: the stock or fund of that code, not an index that shares it (000001). */
    private Instrument member(String code) {
        for (Instrument i : all) if (i.code.equals(code) && i.kind != INDEX) return i;
        return null;
    }

    // ------------------------------------------------------------------ calendar and clock

    LocalDateTime now() {
        return clock.now();
    }

    /**
     * Every weekday counts as a trading day in this stub. The real exchanges are also closed on
     * public holidays, so here a holiday weekday still gets a close, a minute path and live
     * quotes.
     */
    static boolean isTradingDay(LocalDate d) {
        return d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY;
    }

    static LocalDate previousTradingDay(LocalDate d) {
        LocalDate p = d.minusDays(1);
        while (!isTradingDay(p)) p = p.minusDays(1);
        return p;
    }

    /** Today if a weekday, else the last weekday. */
    LocalDate tradeDate() {
        LocalDate d = now().toLocalDate();
        while (!isTradingDay(d)) d = d.minusDays(1);
        return d;
    }

    /** Session minute of the clock: -1 before 09:30, 0..240 after, 240 after the close and on weekends. */
    int currentMinute() {
        LocalDateTime now = now();
        if (!isTradingDay(now.toLocalDate())) return MINUTES - 1;
        return minuteOf(now.toLocalTime());
    }

    static int minuteOf(LocalTime t) {
        int m = t.getHour() * 60 + t.getMinute();
        // In this stub, every time before 09:30 is -1, and the opening price only appears at
        // minute 0. The real exchanges hold an opening call auction from 09:15 to 09:25 that fixes
        // the open before continuous trading starts.
        if (m < 570) return -1;                 // 09:30
        if (m <= 690) return m - 570;           // 11:30 is 120
        if (m <= 780) return 120;               // lunch
        if (m <= 900) return 120 + (m - 780);   // 13:01 is 121, 15:00 is 240
        return MINUTES - 1;
    }

    /** Minutes since midnight of a session minute. */
    static int clockMinutes(int minute) {
        return minute <= 120 ? 570 + minute : 780 + (minute - 120);
    }

    // ------------------------------------------------------------------ daily closes

    private Random random(Instrument i, long day, int salt) {
        long h = seed * 1_000_003L + i.code.hashCode() * 7919L + day * 104_729L + salt;
        return new Random(h);
    }

    /** Close of a trading day (not after today; today's close is the end of today's path). */
    double close(Instrument i, LocalDate d) {
        if (i.kind == OPTION) return round(i, optionPrice(i, close(i.underlying, d), tau(i, d, MINUTES - 1), i.iv));
        if (i.kind == SECTOR) return sectorLevel(i, d, -1);
        if (i.kind == VIX) return vixLevel(i, d, -1);
        // by market and code: 上证指数 and 平安银行 are both 000001
        String key = i.market + ":" + i.code;
        LocalDate[] dates = datesCache.get(key);
        double[] closes = closesCache.get(key);
        if (dates == null || dates[dates.length - 1].isBefore(d)) {
            List<LocalDate> ds = new ArrayList<>();
            List<Double> cs = new ArrayList<>();
            double x = 0;
            LocalDate end = d.isAfter(tradeDate()) ? d : tradeDate();
            for (LocalDate day = ANCHOR; !day.isAfter(end); day = day.plusDays(1)) {
                if (!isTradingDay(day)) continue;
                x = 0.97 * x + i.vol * random(i, day.toEpochDay(), 0).nextGaussian();
                ds.add(day);
                cs.add(round(i, i.base * Math.exp(x)));
            }
            dates = ds.toArray(new LocalDate[0]);
            closes = new double[cs.size()];
            for (int k = 0; k < closes.length; k++) closes[k] = cs.get(k);
            datesCache.put(key, dates);
            closesCache.put(key, closes);
        }
        int idx = java.util.Arrays.binarySearch(dates, d);
        if (idx < 0) idx = -idx - 2;
        return idx < 0 ? i.base : closes[idx];
    }

    double prevClose(Instrument i, LocalDate d) {
        return close(i, previousTradingDay(d));
    }

    private double sectorLevel(Instrument sector, LocalDate d, int minute) {
        // 1000 x the members' average of price / base price.
        double sum = 0;
        int n = 0;
        for (String m : sector.members) {
            Instrument ins = member(m);
            if (ins == null) continue;
            double p = minute < 0 ? close(ins, d) : minutePrice(ins, d, minute);
            sum += p / ins.base;
            n++;
        }
        return n == 0 ? 1000 : round(sector, 1000 * sum / n);
    }

    /**
     * A volatility index: 100 x the implied volatility of its ETF's options at the money, read off
     * the chain's smile (iv + 0.6 ln(S/atm)^2) at the ETF's price S of that minute (-1: the close).
     * The smile has no term structure, so this is also its 30-day value.
     */
    private double vixLevel(Instrument vix, LocalDate d, int minute) {
        Instrument etf = vix.underlying;
        double s = minute < 0 ? close(etf, d) : minutePrice(etf, d, minute);
        double x = Math.log(s / etf.atm);
        return round(vix, 100 * (etf.iv + 0.6 * x * x));
    }

    static double round(Instrument i, double price) {
        double f = Math.pow(10, i.priceTimes);
        return Math.max(1 / f, Math.round(price * f) / f);
    }

    // ------------------------------------------------------------------ minute paths

    private final Map<String, double[][]> pathCache = new HashMap<>();

    /** [0] prices, [1] volumes of the 241 minutes of a day (options: priced from the underlying). */
    double[][] path(Instrument i, LocalDate d) {
        String key = i.market + ":" + i.code + "@" + d;
        double[][] p = pathCache.get(key);
        if (p != null) return p;
        double[] price = new double[MINUTES];
        double[] vol = new double[MINUTES];
        if (i.kind == OPTION) {
            double[] u = path(i.underlying, d)[0];
            Random r = random(i, d.toEpochDay(), 2);
            for (int t = 0; t < MINUTES; t++) {
                price[t] = round(i, optionPrice(i, u[t], tau(i, d, t), i.iv));
                vol[t] = Math.floor(20 + 400 * Math.exp(-Math.abs(Math.log(i.strike / u[t])) * 8)
                        * profile(t) * Math.exp(0.4 * r.nextGaussian()));
            }
        } else if (i.kind == VIX) {
            for (int t = 0; t < MINUTES; t++) price[t] = vixLevel(i, d, t);
        } else if (i.kind == SECTOR) {
            for (int t = 0; t < MINUTES; t++) {
                price[t] = sectorLevel(i, d, t);
                vol[t] = 0;
                for (String m : i.members) {
                    Instrument ins = member(m);
                    if (ins != null) vol[t] += path(ins, d)[1][t];
                }
            }
        } else {
            double prev = prevClose(i, d);
            double close = close(i, d);
            Random r = random(i, d.toEpochDay(), 1);
            double a = 0.25 * i.vol * r.nextGaussian();
            double b = Math.log(close / prev);
            double[] w = new double[MINUTES];
            for (int t = 1; t < MINUTES; t++) w[t] = w[t - 1] + i.vol / Math.sqrt(240) * r.nextGaussian();
            double dayVolume = i.floatShares * 0.004 * (1 + 0.5 * Math.abs(b) / i.vol) * Math.exp(0.2 * r.nextGaussian());
            double total = 0;
            for (int t = 0; t < MINUTES; t++) total += profile(t);
            for (int t = 0; t < MINUTES; t++) {
                double x = a + w[t] - (t / 240.0) * w[MINUTES - 1] + (t / 240.0) * (b - a);
                price[t] = t == MINUTES - 1 ? close : round(i, prev * Math.exp(x));
                double v = dayVolume * profile(t) / total * Math.exp(0.3 * r.nextGaussian());
                vol[t] = i.kind == INDEX ? Math.floor(v) : Math.floor(v / 100) * 100;
            }
        }
        p = new double[][]{price, vol};
        if (pathCache.size() > 4000) pathCache.clear();
        pathCache.put(key, p);
        return p;
    }

    private static double profile(int t) {
        return 1 + 1.5 * Math.exp(-t / 20.0) + 1.0 * Math.exp(-(240 - t) / 20.0);
    }

    double minutePrice(Instrument i, LocalDate d, int minute) {
        return path(i, d)[0][Math.max(0, minute)];
    }

    // ------------------------------------------------------------------ options

    /** Years to expiry (15:00 of the expiry day) from session minute t of day d. */
    double tau(Instrument o, LocalDate d, int t) {
        double days = ChronoUnit.DAYS.between(d, o.expiry) + (240 - Math.max(0, t)) / 240.0 * 0.25;
        return Math.max(days, 0.0005) / 365.0;
    }

    static double optionPrice(Instrument o, double s, double tau, double iv) {
        double k = o.strike;
        double sq = iv * Math.sqrt(tau);
        double d1 = (Math.log(s / k) + (RATE + iv * iv / 2) * tau) / sq;
        double d2 = d1 - sq;
        double p = o.call ? s * cnd(d1) - k * Math.exp(-RATE * tau) * cnd(d2)
                : k * Math.exp(-RATE * tau) * cnd(-d2) - s * cnd(-d1);
        return Math.max(p, 0.0001);
    }

    private static double cnd(double x) {
        // Abramowitz-Stegun 26.2.17
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double y = 1 - pdf(x) * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937
                + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? y : 1 - y;
    }

    private static double pdf(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    // ------------------------------------------------------------------ quotes

    Quote quote(Instrument i) {
        return quote(i, tradeDate(), currentMinute());
    }

    Quote quote(Instrument i, LocalDate d, int minute) {
        Quote q = new Quote();
        q.ins = i;
        q.date = d;
        q.minute = minute;
        q.prev = prevClose(i, d);
        double[][] p = path(i, d);
        if (minute < 0) {
            q.open = q.high = q.low = q.now = q.prev;
        } else {
            q.open = p[0][0];
            q.high = q.low = q.open;
            double amount = 0;
            long volume = 0, up = 0, down = 0;
            for (int t = 0; t <= minute; t++) {
                double px = p[0][t];
                q.high = Math.max(q.high, px);
                q.low = Math.min(q.low, px);
                long v = (long) p[1][t];
                volume += v;
                amount += v * px * (i.kind == OPTION ? i.unit : 1);
                if (t == 0 || px >= p[0][t - 1]) up += v; else down += v;
            }
            q.now = p[0][minute];
            q.volume = volume;
            q.amount = amount;
            q.buyVol = up;
            q.sellVol = down;
            q.average = volume == 0 ? q.now : amount / volume / (i.kind == OPTION ? i.unit : 1);
            q.realvol = (long) Math.max(1, p[1][minute] / Math.max(1, 1 + random(i, d.toEpochDay() * 1000 + minute, 3).nextInt(6)));
            q.zf5 = (q.now - p[0][Math.max(0, minute - 5)]) / q.prev;
            double past = 0;
            int days = 0;
            for (LocalDate back = previousTradingDay(d); days < 5; back = previousTradingDay(back), days++) {
                double[] pv = path(i, back)[1];
                for (int t = 0; t <= minute; t++) past += pv[t];
            }
            q.volumeRatio = past == 0 ? 0 : volume / (past / 5);
        }
        double tick = i.tick();
        Random r = random(i, d.toEpochDay() * 1000 + Math.max(0, minute), 4);
        double ask1 = round(i, q.now + (r.nextBoolean() ? tick : 0));
        for (int k = 0; k < 5; k++) {
            q.askPrice[k] = round(i, ask1 + k * tick);
            q.bidPrice[k] = round(i, ask1 - (k + 1) * tick);
            long lot = i.kind == OPTION ? 1 : 100;
            q.askVol[k] = lot * (1 + r.nextInt(i.kind == OPTION ? 60 : 900));
            q.bidVol[k] = lot * (1 + r.nextInt(i.kind == OPTION ? 60 : 900));
        }
        if (i.kind == STOCK || i.kind == ETF) {
            double limit = i.zqlb == 21 || i.zqlb == 22 ? 0.2 : i.name.contains("ST") ? 0.05 : 0.1;
            q.upLimit = round(i, q.prev * (1 + limit));
            q.downLimit = round(i, q.prev * (1 - limit));
        } else if (i.kind == OPTION) {
            double s0 = prevClose(i.underlying, d);
            q.upLimit = round(i, q.prev + 0.1 * s0);
            q.downLimit = round(i, Math.max(tick, q.prev - 0.1 * s0));
            optionState(q, d, minute);
        }
        if (i.kind == INDEX || i.kind == SECTOR || i.kind == VIX) {
            q.bidPrice = new double[5];
            q.askPrice = new double[5];
            q.bidVol = new long[5];
            q.askVol = new long[5];
        }
        return q;
    }

    private void optionState(Quote q, LocalDate d, int minute) {
        Instrument o = q.ins;
        double s = minute < 0 ? prevClose(o.underlying, d) : minutePrice(o.underlying, d, minute);
        q.underlyingNow = s;
        double tau = tau(o, d, minute);
        q.iv = o.iv;
        q.theo = optionPrice(o, s, tau, o.underlying.iv);
        double sq = o.iv * Math.sqrt(tau);
        double d1 = (Math.log(s / o.strike) + (RATE + o.iv * o.iv / 2) * tau) / sq;
        double d2 = d1 - sq;
        double disc = Math.exp(-RATE * tau);
        q.delta = o.call ? cnd(d1) : cnd(d1) - 1;
        q.gamma = pdf(d1) / (s * sq);
        q.vega = s * pdf(d1) * Math.sqrt(tau) / 100;
        double thetaYear = -s * pdf(d1) * o.iv / (2 * Math.sqrt(tau))
                + (o.call ? -RATE * o.strike * disc * cnd(d2) : RATE * o.strike * disc * cnd(-d2));
        q.theta = thetaYear / 365;
        q.rho = (o.call ? o.strike * tau * disc * cnd(d2) : -o.strike * tau * disc * cnd(-d2)) / 100;
        // Open interest: a seeded base that drifts day by day, plus today's opens minus closes.
        long base = 2000 + (long) (random(o, 0, 5).nextDouble() * 30000);
        long drift = 0;
        LocalDate listed = listed(o);
        for (LocalDate day = listed; day.isBefore(d); day = day.plusDays(1)) {
            if (isTradingDay(day)) drift += random(o, day.toEpochDay(), 6).nextInt(801) - 300;
        }
        q.prevOi = Math.max(0, base + drift);
        q.opened = (long) (q.volume * 0.55);
        q.closed = q.volume - q.opened;
        q.oi = Math.max(0, q.prevOi + q.opened - q.closed);
        q.settle = minute >= MINUTES - 1 && currentMinute() >= MINUTES - 1 ? q.now : 0;
    }

    /** The day an option was listed: 120 days before its expiry. */
    static LocalDate listed(Instrument o) {
        return o.expiry.minusDays(120);
    }

    static String ymd(LocalDate d) {
        return d.format(YMD);
    }

    static LocalDate parseYmd(int ymd) {
        return LocalDate.of(ymd / 10000, ymd / 100 % 100, ymd % 100);
    }
}
