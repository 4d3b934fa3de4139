// Starts the stand-ins for the broker's servers that the app can't reach (stubs/README.md): the
// certify server, the quote server and the trade servers, on 127.0.0.1 at the ports
// src/main/assets/qlmobile.cfg names in [RzIpFz] and [HqIpFz] (a quote server on each [HqIpFz]
// address), [QqIpFz], [GpIpFz] and [QhIpFz]; and the web site (WebServer) at [WebUrl] baseUrl.
package standin.server;

import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In a test: {@code StandinServers s = StandinServers.start(); ... s.stop();}.
 * From the command line: {@code java -cp ... standin.server.StandinServers [qlmobile.cfg]} (runs
 * until killed). The config file defaults to src/main/assets/qlmobile.cfg under the working
 * directory (or the system property standin.cfg); without it the ports are 17001 and 17002. The
 * quote server's market is stubs/standin/server/market.txt (property standin.market); its clock is
 * the wall clock unless the property standin.time ("yyyyMMdd-HHmmss") gives a start. The certify
 * server's version on offer is in stubs/standin/server/cert.txt (property standin.cert).
 */
public class StandinServers {

    public static final int DEFAULT_CERT_PORT = 17001;
    public static final int DEFAULT_QUOTE_PORT = 17002;
    public static final int DEFAULT_TRADE_PORT = 17003;
    public static final int DEFAULT_FUTURES_PORT = 17005;
    /** The trade stand-in's accounts, under the working directory. */
    public static final String DEFAULT_TRADE = "stubs/standin/server/trade.txt";
    /** The quote stand-in's market data, under the working directory. */
    public static final String DEFAULT_MARKET = "stubs/standin/server/market.txt";

    private final EventLoopGroup boss = new NioEventLoopGroup(1);
    private final EventLoopGroup workers = new NioEventLoopGroup(2);
    private final List<FrameServer> servers = new ArrayList<>();
    private WebServer web;
    private final List<FrameServer> otherQuoteSites = new ArrayList<>();
    private final List<FrameServer> tradeSites = new ArrayList<>();

    private StandinServers() {
    }

    public static StandinServers start() throws IOException, InterruptedException {
        return start(new File(System.getProperty("standin.cfg", "src/main/assets/qlmobile.cfg")));
    }

    public static StandinServers start(File cfg) throws IOException, InterruptedException {
        Map<String, Map<String, String>> ini = cfg.isFile() ? readIni(cfg) : new LinkedHashMap<>();
        List<String> rz = addresses(ini, "RzIpFz");
        List<String> hq = addresses(ini, "HqIpFz");

        // What the certify server hands out: net type 2 行情, 4 期权交易, 5 股票交易.
        List<String[]> handout = new ArrayList<>();
        for (String a : hq) handout.add(new String[]{"2", a});
        for (String a : addresses(ini, "QqIpFz")) handout.add(new String[]{"4", a});
        for (String a : addresses(ini, "GpIpFz")) handout.add(new String[]{"5", a});

        StandinServers s = new StandinServers();
        try {
            s.add(new CertServer(port(rz, DEFAULT_CERT_PORT), handout,
                    new File(System.getProperty("standin.cert", CertServer.DEFAULT_DATA))));
            MarketData market = new MarketData(new File(System.getProperty("standin.market", DEFAULT_MARKET)), clock());
            s.add(new QuoteServer(port(hq, DEFAULT_QUOTE_PORT), market));
            // Further [HqIpFz] sites (连接服务器选择 picks among them) serve the same market.
            for (int i = 1; i < hq.size(); i++) {
                QuoteServer site = new QuoteServer(port(hq.subList(i, i + 1), DEFAULT_QUOTE_PORT), market);
                s.add(site);
                s.servers.remove(site);
                s.otherQuoteSites.add(site);
            }
            // The trade servers ([QqIpFz] 期权 and [GpIpFz] 股票, one server when they share a port;
            // [QhIpFz] 期货), over the accounts of trade.txt.
            TradeData trade = new TradeData(new File(System.getProperty("standin.trade", DEFAULT_TRADE)), market);
            int qq = port(addresses(ini, "QqIpFz"), DEFAULT_TRADE_PORT);
            int gp = port(addresses(ini, "GpIpFz"), DEFAULT_TRADE_PORT);
            if (qq == gp) {
                s.addTrade(new TradeServer("交易", qq, trade, TradeData.OPTIONS, TradeData.STOCKS));
            } else {
                s.addTrade(new TradeServer("期权交易", qq, trade, TradeData.OPTIONS));
                s.addTrade(new TradeServer("股票交易", gp, trade, TradeData.STOCKS));
            }
            s.addTrade(new TradeServer("期货交易", port(addresses(ini, "QhIpFz"), DEFAULT_FUTURES_PORT), trade,
                    TradeData.FUTURES));
            // The web site and HTTP APIs ([WebUrl] baseUrl; WebServer).
            s.web = new WebServer(webPort(ini), new File(System.getProperty("standin.web", WebServer.DEFAULT_DATA)));
            s.web.start();
        } catch (IOException | InterruptedException | RuntimeException e) {
            s.stop();
            throw e;
        }
        return s;
    }

    private void addTrade(FrameServer server) throws InterruptedException, IOException {
        add(server);
        servers.remove(server);
        tradeSites.add(server);
    }

    private void add(FrameServer server) throws InterruptedException, IOException {
        try {
            server.start(boss, workers);
        } catch (RuntimeException e) {
            // netty rethrows the bind failure unchecked
            throw new IOException(server.getName() + " stand-in cannot listen on 127.0.0.1:" + server.getPort(), e);
        }
        servers.add(server);
    }

    /**
     * The simulated clock: the system property standin.time ("yyyyMMdd-HHmmss") sets where it
     * starts, from which it advances with the wall clock; without it, the wall clock.
     */
    private static MarketData.Clock clock() {
        String start = System.getProperty("standin.time");
        return new MarketData.Clock(start == null || start.isEmpty() ? null
                : java.time.LocalDateTime.parse(start, java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));
    }

    public int getCertPort() {
        return servers.get(0).getPort();
    }

    public int getQuotePort() {
        return servers.get(1).getPort();
    }

    /**
     * The SMS the certify stand-in "sent" to this phone: the last verification code not yet used,
     * or null.
     */
    public String smsCode(String phone) {
        return ((CertServer) servers.get(0)).phones.smsCode(phone);
    }

    /** Whether the certify stand-in holds this phone as a 交易关联手机号. */
    public boolean isPhoneLinked(String phone) {
        return ((CertServer) servers.get(0)).phones.isLinked(phone);
    }

    /** The 自选 codes a quote stand-in last got (sub 53) from the holder of this passport, or null. */
    public java.util.List<String> watchList(String passport) {
        // the app dials every [HqIpFz] site and keeps the first that answers: look at each
        java.util.List<String> list = ((QuoteServer) servers.get(1)).watchList(passport);
        for (int i = 0; list == null && i < otherQuoteSites.size(); i++) {
            list = ((QuoteServer) otherQuoteSites.get(i)).watchList(passport);
        }
        return list;
    }

    /** The web stand-in: its port and what was posted to it. */
    public WebServer web() {
        return web;
    }

    public void stop() {
        if (web != null) web.stop();
        web = null;
        for (FrameServer s : tradeSites) s.stop();
        tradeSites.clear();
        for (FrameServer s : otherQuoteSites) s.stop();
        otherQuoteSites.clear();
        for (FrameServer s : servers) s.stop();
        servers.clear();
        boss.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
        workers.shutdownGracefully(0, 1, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
    }

    public static void main(String[] args) throws Exception {
        StandinServers s = args.length > 0 ? start(new File(args[0])) : start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("certify stand-in on 127.0.0.1:" + s.getCertPort()
                + ", quote stand-in on 127.0.0.1:" + s.getQuotePort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ qlmobile.cfg

    static Map<String, Map<String, String>> readIni(File f) throws IOException {
        Map<String, Map<String, String>> ini = new LinkedHashMap<>();
        Map<String, String> section = null;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.startsWith("\uFEFF")) line = line.substring(1);
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) continue;
            if (line.startsWith("[") && line.endsWith("]")) {
                section = new LinkedHashMap<>();
                ini.put(line.substring(1, line.length() - 1).trim(), section);
            } else if (section != null && line.contains("=")) {
                int eq = line.indexOf('=');
                section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        return ini;
    }

    /**
     * Entries ip1..ipN of a section as "host:port|名称"; the file writes them "host|port|名称" (or
     * "host:port|名称").
     */
    static List<String> addresses(Map<String, Map<String, String>> ini, String section) {
        List<String> list = new ArrayList<>();
        Map<String, String> s = ini.get(section);
        if (s == null) return list;
        int num;
        try {
            num = Integer.parseInt(s.getOrDefault("num", "0"));
        } catch (NumberFormatException e) {
            num = 0;
        }
        for (int i = 1; i <= num && i <= 100; i++) {
            String e = s.get("ip" + i);
            if (e == null || e.isEmpty()) continue;
            String[] p = e.split("\\|", -1);
            if (p[0].contains(":")) {
                list.add(p[0] + "|" + (p.length > 1 ? p[1] : ""));
            } else if (p.length >= 2) {
                list.add(p[0] + ":" + p[1] + "|" + (p.length > 2 ? p[2] : ""));
            }
        }
        return list;
    }

    /** The port of [WebUrl] baseUrl ("http://127.0.0.1:17080"), else WebServer.DEFAULT_PORT. */
    private static int webPort(Map<String, Map<String, String>> ini) {
        Map<String, String> s = ini.get("WebUrl");
        String base = s == null ? null : s.get("baseUrl");
        if (base != null) {
            java.net.URI uri = java.net.URI.create(base);
            if (uri.getPort() > 0) return uri.getPort();
        }
        return WebServer.DEFAULT_PORT;
    }

    private static int port(List<String> addrs, int fallback) {
        if (addrs.isEmpty()) return fallback;
        String hostPort = addrs.get(0).split("\\|")[0];
        try {
            return Integer.parseInt(hostPort.substring(hostPort.lastIndexOf(':') + 1).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
