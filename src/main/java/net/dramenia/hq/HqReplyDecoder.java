/*
 * Turns one decoded Frame into the object a page reads, choosing the shape from frame.sub in
 * decode and handing the work to one builder per shape. Most builders read table 0, and the trend
 * builder reads table 0 as a header and table 1 as the points. Each builder walks its rows with
 * moveToRow(row) until that returns false, so an empty table gives an empty bean or list. The
 * class is static and keeps no state between calls; stock() is shared by the single-quote and list
 * cases.
 */
package net.dramenia.hq;

import app.options.core.net.HqPacket;

import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfor;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TypeTmenu;

import java.util.ArrayList;
import java.util.List;

import static net.dramenia.hq.HqProtocol.*;

/**
 * 行情应答解析: turns a quote reply or push into what the pages read from Message.obj, by
 * sub-function: 10 StockInfo; 11, 12, 27 StockListData; 14 QQDetailList; 16 QuanXiList; 26 TMenu;
 * 32 KLineData; 33 and 4/48/104 TrendData; 29, 36, 37 List&lt;StockInfo&gt;; 45 Hq45Bean; 46 Hq46Bean;
 * 243 HqPacket; the certify and login replies the whole Frame; anything else its first table. Page ids and
 * push flags are copied onto the beans that carry them.
 */
public final class HqReplyDecoder {

    /**
     * No instances: every member is static.
     */
    private HqReplyDecoder() {
    }

    /**
     * Table 0 is fetched once before the switch and reused by most cases; only the trend case asks
     * the frame for its tables again.
     */
    public static Object decode(Frame frame) {
        RecordSet t = frame.table(0);
        // Any kind other than KIND_PUSH, such as a plain reply, gives false, so beans built from a
        // reply carry isPush false.
        boolean push = frame.kind == Frame.KIND_PUSH;
        switch (frame.sub) {
            case SUB_CERTIFY:
            case SUB_LOGIN:
                // The login reply carries more than one table (its table 1 is read by menu()), so
                // the Frame itself is returned rather than table 0.
                return frame;
            case SUB_QUOTE: {
                // Only row 0 is read; an empty table makes decode return null here instead of a
                // bean.
                if (!t.moveToRow(0)) return null;
                StockInfo info = stock(t);
                info.pageId = frame.pageId;
                info.isPush = push;
                return info;
            }
            case SUB_CODE_SEARCH:
            case SUB_BOARD:
            case SUB_TQUOTE: {
                StockListData data = new StockListData();
                // stocks() already stamps page id and push flag on each row, so the list only has
                // to be copied into the bean.
                data.mStockInfos.addAll(stocks(t, frame.pageId, push));
                return data;
            }
            case SUB_NOTICE:
            case SUB_FIELDS:
            case SUB_SECTORS:
                return stocks(t, frame.pageId, push);
            case SUB_TICKS:
                return ticks(t, frame.pageId, push);
            case SUB_QUANXI: {
                QuanXiList list = new QuanXiList();
                list.pageId = frame.pageId;
                // Field F_ZQMC goes to zqmc and FIELD_DATE to data, one entry per row in table
                // order.
                for (int row = 0; t.moveToRow(row); row++) {
                    QuanXiInfor infor = new QuanXiInfor();
                    infor.zqmc = t.getString(F_ZQMC);
                    infor.data = t.getString(FIELD_DATE);
                    list.list.add(infor);
                }
                return list;
            }
            case SUB_TMENU:
                return menu(t);
            case SUB_KLINE:
                return kline(t, frame.pageId);
            case SUB_TREND:
            case SUB_KCB_TREND:
            case SUB_CYB_TREND:
            case SUB_HS_TREND:
                // Unlike the other cases this reads table 1 as well, for the points.
                return trend(frame.table(0), frame.table(1), frame.pageId);
            case SUB_AFTER_HOURS:
                return afterHours(t);
            case SUB_AFTER_HOURS_STOCK:
                return afterHoursStock(t);
            case SUB_RISK_TIP:
                return new HqPacket(t);
            default:
                // Sub-functions not listed above get the raw table 0, and callers read its columns
                // themselves.
                return t;
        }
    }

    /** 45: a row per market (1 科创板, 2 创业板) with its after-hours status. */
    private static Hq45Bean afterHours(RecordSet t) {
        Hq45Bean bean = new Hq45Bean();
        // A null table or one without rows gives a bean with default statuses. Rows for markets
        // other than 1 and 2 are skipped, and if a market repeats, its last row wins.
        for (int row = 0; t != null && t.moveToRow(row); row++) {
            int market = t.getInt(F_MARKET);
            if (market == 1) {
                bean.kcbStatus = t.getInt(F_STATUS);
            } else if (market == 2) {
                bean.cybStatus = t.getInt(F_STATUS);
            }
        }
        return bean;
    }

    /** 46: the stock's after-hours status, price, buy/sell amounts, volume and money. */
    private static Hq46Bean afterHoursStock(RecordSet t) {
        Hq46Bean bean = new Hq46Bean();
        // The bean is returned even when there is no row, so callers never get null from this
        // case.
        if (t == null || !t.moveToRow(0)) return bean;
        bean.zqdm = t.getString(F_ZQDM);
        bean.market = t.getInt(F_MARKET);
        bean.status = t.getInt(F_STATUS);
        bean.price = t.getInt(F_PH_PRICE);
        bean.buyAmount = t.getLong(F_PH_BUY);
        bean.sellAmount = t.getLong(F_PH_SELL);
        bean.volume = t.getLong(F_PH_VOLUME);
        bean.amount = t.getString(F_PH_AMOUNT);
        return bean;
    }

    private static List<StockInfo> stocks(RecordSet t, int pageId, boolean push) {
        List<StockInfo> list = new ArrayList<>();
        // Every row gets the same pageId and push flag that the frame carried.
        for (int row = 0; t.moveToRow(row); row++) {
            StockInfo info = stock(t);
            info.pageId = pageId;
            info.isPush = push;
            list.add(info);
        }
        return list;
    }

    /**
     * The current row as a StockInfo; fields the row has no column for keep their defaults.
     */
    static StockInfo stock(RecordSet t) {
        StockInfo s = new StockInfo();
        s.market = (byte) t.getInt(F_MARKET);
        s.zqdm = t.getString(F_ZQDM);
        s.zqmc = t.getString(F_ZQMC);
        s.zqmc_qq = t.getString(F_ZQMC_QQ);
        s.zqlb = (byte) t.getInt(F_ZQLB);
        s.priceTimes = (byte) t.getInt(F_PRICE_TIMES);
        // If the row has no F_XSWS column, xsws takes priceTimes, which is why priceTimes is read
        // first. In the same way unit falls back to VOLUNIT, which keeps its own default when
        // F_VOLUNIT is absent.
        s.xsws = t.hasField(F_XSWS) ? (byte) t.getInt(F_XSWS) : s.priceTimes;
        if (t.hasField(F_VOLUNIT)) s.VOLUNIT = (short) t.getInt(F_VOLUNIT);
        s.unit = t.hasField(F_UNIT) ? t.getInt(F_UNIT) : s.VOLUNIT;
        s.status = t.getString(F_STATUS);
        s.kcbStatus = t.getInt(F_KCB_STATUS);
        s.cybStatus = t.getInt(F_CYB_STATUS);
        s.hqtime = t.getInt(F_HQTIME);
        s.stockType = t.getInt(F_STOCK_TYPE);
        s.minuteCount = t.getInt(F_MINUTE_COUNT);
        // The sessions column is a comma list of start-end pairs. For example
        // "0930-1130,1300-1500" gives timeNum 2, startTime {"0930","1300"} and endTime
        // {"1130","1500"}. A part without "-" uses the same text as both start and end. A null or
        // empty column leaves timeNum and both arrays at their defaults.
        String sessions = t.getString(F_SESSIONS);
        if (sessions != null && !sessions.isEmpty()) {
            String[] parts = sessions.split(",");
            s.timeNum = parts.length;
            s.startTime = new String[parts.length];
            s.endTime = new String[parts.length];
            for (int k = 0; k < parts.length; k++) {
                String[] se = parts[k].split("-");
                s.startTime[k] = se[0];
                s.endTime[k] = se.length > 1 ? se[1] : se[0];
            }
        }
        s.now = t.getInt(F_NOW);
        // Prices arrive as integers scaled by 10^priceTimes: now 12345 with priceTimes 2 gives
        // titleNow 123.45.
        s.titleNow = s.now / Math.pow(10, s.priceTimes);
        s.yesterday = t.getInt(F_YESTERDAY);
        s.ZRJSJ = t.getInt(F_ZRJSJ);
        s.jrjsj = t.getInt(F_JRJSJ);
        s.open = t.getInt(F_OPEN);
        s.high = t.getInt(F_HIGH);
        s.low = t.getInt(F_LOW);
        s.average = t.getInt(F_AVERAGE);
        s.buy = t.getInt(F_BUY);
        s.sell = t.getInt(F_SELL);
        s.zxj = t.getInt(F_ZXJ);
        s.upprice = t.getInt(F_UPPRICE);
        s.downprice = t.getInt(F_DOWNPRICE);
        s.zd = t.getInt(F_ZD);
        s.zf = t.getInt(F_ZF);
        s.zf5 = t.getInt(F_ZF5);
        s.amplitude = t.getInt(F_AMPLITUDE);
        s.sj = t.getInt(F_SJ);
        s.syl = t.getInt(F_SYL);
        s.hsl = t.getInt(F_HSL);
        s.lb = t.getInt(F_LB);
        s.wb = t.getInt(F_WB);
        s.index_up = t.getInt(F_INDEX_UP);
        s.index_same = t.getInt(F_INDEX_SAME);
        s.index_down = t.getInt(F_INDEX_DOWN);
        s.volume = t.getLong(F_VOLUME);
        s.amount = t.getLong(F_AMOUNT);
        s.realvol = t.getLong(F_REALVOL);
        s.npzl = t.getLong(F_NPZL);
        s.wpzl = t.getLong(F_WPZL);
        s.ltgb = t.getLong(F_LTGB);
        s.zgb = t.getLong(F_ZGB);
        s.ltsz = t.getLong(F_LTSZ);
        s.zsz = t.getLong(F_ZSZ);
        // Five book levels are read by adding k to the level-1 field id, so levels 1 to 5 of each
        // column must have consecutive ids.
        for (int k = 0; k < 5; k++) {
            s.buyprice[k] = t.getInt(F_BUY_PRICE1 + k);
            s.buyvolume[k] = t.getLong(F_BUY_VOLUME1 + k);
            s.sellprice[k] = t.getInt(F_SELL_PRICE1 + k);
            s.sellvolume[k] = t.getLong(F_SELL_VOLUME1 + k);
        }
        s.cc = t.getLong(F_CC);
        s.zrcc = t.getLong(F_ZRCC);
        s.KC = t.getInt(F_KC);
        s.PC = t.getInt(F_PC);
        s.llPrice = t.getInt(F_LLPRICE);
        s.inValue = t.getInt(F_INVALUE);
        s.timeValue = t.getInt(F_TIMEVALUE);
        s.yjl = t.getInt(F_YJL);
        s.gg = t.getInt(F_GG);
        s.zsgg = t.getInt(F_ZSGG);
        s.xsd = t.getInt(F_XSD);
        s.yb = t.getInt(F_YB);
        s.Delta = t.getInt(F_DELTA);
        s.Gamma = t.getInt(F_GAMMA);
        s.Vega = t.getInt(F_VEGA);
        s.Theta = t.getInt(F_THETA);
        s.Rho = t.getInt(F_RHO);
        s.dqDate = t.getInt(F_DQDATE);
        s.tp = t.getInt(F_TP);
        s.cq = t.getInt(F_CQ);
        s.xg = t.getInt(F_XG);
        s.dq = t.getInt(F_DQ);
        return s;
    }

    /**
     * Ticks: time and price arrive as differences from the tick before, as the pages sum them; each
     * tick's own volume, its lots (现手), its nature (性质) and its change from the tick before (涨跌).
     */
    private static QQDetailList ticks(RecordSet t, int pageId, boolean push) {
        QQDetailList list = new QQDetailList();
        list.pagerId = pageId;
        for (int row = 0; t.moveToRow(row); row++) {
            QQDetailResponse d = new QQDetailResponse();
            // Values are copied as they arrive; no differences are summed here.
            d.timeHms = t.getInt(FIELD_TIME);
            d.price = t.getInt(F_NOW);
            d.realVol = t.getLong(F_REALVOL);
            d.volume_g = t.getLong(F_VOLUME);
            d.cangcha = t.getLong(FIELD_CANGCHA);
            d.flag = t.getInt(FIELD_DEAL_FLAG);
            d.xz = (byte) t.getInt(FIELD_XZ);
            d.zd = t.getInt(F_ZD);
            // The push flag goes on each tick rather than on the list.
            d.isPush = push;
            list.qqDetails.add(d);
        }
        return list;
    }

    /**
     * T型报价 menu rows (reply 26, and table 1 of the quote login reply).
     */
    public static TMenu menu(RecordSet t) {
        TMenu menu = new TMenu();
        // One TypeTmenu per row, added in row order.
        for (int row = 0; t.moveToRow(row); row++) {
            TypeTmenu item = new TypeTmenu();
            item.market = (byte) t.getInt(F_MARKET);
            item.code = t.getString(F_ZQDM);
            item.name = t.getString(F_ZQMC);
            item.yesterday = t.getDouble(F_YESTERDAY);
            // The dates column is a comma list of integers. Blank entries are skipped, so "5,,7"
            // gives dateList [5, 7]. An entry that is not a number makes parseInt throw, and
            // nothing here catches it.
            String dates = t.getString(FIELD_DATES);
            if (dates != null) {
                for (String d : dates.split(",")) {
                    if (!d.trim().isEmpty()) item.dateList.add(Integer.parseInt(d.trim()));
                }
            }
            // date is the first listed entry; with no entries it keeps its default.
            if (!item.dateList.isEmpty()) item.date = item.dateList.get(0);
            item.num = -1;
            menu.menuList.add(item);
        }
        return menu;
    }

    private static KLineData kline(RecordSet t, int pageId) {
        KLineData data = new KLineData();
        data.pagerId = pageId;
        // previousClose carries each bar's close into the next iteration.
        int previousClose = 0;
        for (int row = 0; t.moveToRow(row); row++) {
            KLineInfo k = new KLineInfo();
            k.time = t.getInt(FIELD_TIME);
            k.open = t.getInt(F_OPEN);
            k.high = t.getInt(F_HIGH);
            k.low = t.getInt(F_LOW);
            k.close = t.getInt(FIELD_CLOSE);
            // The first bar has no earlier close, so its own open stands in for yesterday. Later
            // bars take the close of the bar before: with closes 100 and 105, bar 2 gets yesterday
            // 100.
            k.yesterday = row == 0 ? k.open : previousClose;
            k.volume = t.getLong(F_VOLUME);
            k.volume_s = k.volume;
            k.amount = t.getLong(F_AMOUNT);
            k.ccl = t.getLong(F_CC);
            k.jsj = t.getInt(FIELD_JSJ);
            k.isFirstKLine = row == 0;
            previousClose = k.close;
            data.mKLineInfos.add(k);
        }
        return data;
    }

    private static TrendData trend(RecordSet head, RecordSet points, int pageId) {
        TrendData data = new TrendData();
        data.pageId = pageId;
        // The header row is optional; without it market and zqdm keep their defaults and the
        // points are still read.
        if (head.moveToRow(0)) {
            data.market = (byte) head.getInt(F_MARKET);
            data.zqdm = head.getString(F_ZQDM);
        }
        long totalVolume = 0, totalAmount = 0;
        for (int row = 0; points.moveToRow(row); row++) {
            TrendInfo p = new TrendInfo();
            p.hqTimeInt = points.getInt(FIELD_TIME);
            // The time is HHMM as an int: 930 becomes "09:30" and 1305 becomes "13:05".
            p.hqTime = String.format("%02d:%02d", p.hqTimeInt / 100, p.hqTimeInt % 100);
            p.sjc = 1;
            p.now = points.getInt(F_NOW);
            p.average = points.getInt(F_AVERAGE);
            p.volume = points.getLong(F_VOLUME);
            p.amount = points.getLong(F_AMOUNT);
            // The totals are running sums in point order: volumes 10 and 5 give totalVolume 10,
            // then 15. They are long, and so is the running sum.
            totalVolume += p.volume;
            totalAmount += p.amount;
            p.totalVolume = totalVolume;
            p.totalAmount = totalAmount;
            p.ccl = points.getLong(F_CC);
            data.mTrendInfos.add(p);
        }
        return data;
    }
}
