package app.core.common.net;

import net.dramenia.hq.HqNet;
import net.dramenia.transport.RecordSet;

import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.StockCfgInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;

import java.util.List;

import static net.dramenia.hq.HqProtocol.*;

/**
 * 行情请求 (function 145). Each sends one request on the given connection; the reply reaches the
 * connection's handler (and EventBus) with arg1 = the sub-function, and, where the bean has one,
 * the request's page id. A null connection sends nothing.
 */
public class HqRequests {

    /** 10 单个行情, pushed (101) after the reply while this page id stays subscribed. */
    public static void requestStockInfo(HqNet net, int market, String code, int pageId) {
        if (net == null) return;
        net.request(SUB_QUOTE, pageId, new RecordSet(F_MARKET, F_ZQDM).addRow(market, code));
    }

    public static void requestStockInfo(HqNet net, int market, String code) {
        requestStockInfo(net, market, code, 0);
    }

    /** 10 with push flag 0: ends the pushes of this page id's quote; it has no answer. */
    public static void stopStockInfo(HqNet net, int pageId) {
        if (net == null) return;
        net.request(SUB_QUOTE, pageId, new RecordSet(FIELD_PUSH).addRow(0));
    }

    /** 11 代码查询 in the given markets → StockListData. */
    public static void queryCodes(HqNet net, String code, byte[] markets) {
        if (net == null) return;
        RecordSet in = new RecordSet(F_MARKET);
        for (byte m : markets) in.addRow(m);
        net.request(SUB_CODE_SEARCH, 0, new RecordSet(FIELD_TEXT).addRow(code), in);
    }

    /** 12 合约列表行情 with the field ids wanted → StockListData, then pushes. */
    public static void requestZxQuotes(HqNet net, List<ZxStockInfo> stocks, List<Integer> fieldIds) {
        if (net == null) return;
        RecordSet list = new RecordSet(F_MARKET, F_ZQDM);
        for (ZxStockInfo s : stocks) list.addRow(s.market, s.zqdm);
        net.request(SUB_BOARD, 0, list, ids(fieldIds));
    }

    /** 36 行情 of the stocks, the field ids wanted → List&lt;StockInfo&gt;. */
    public static void requestQuotes(HqNet net, List<StockInfo> stocks, List<Integer> fieldIds, int pageId) {
        if (net == null) return;
        RecordSet list = new RecordSet(F_MARKET, F_ZQDM);
        for (StockInfo s : stocks) list.addRow(s.market, s.zqdm);
        net.request(SUB_FIELDS, pageId, list, ids(fieldIds));
    }

    public static void requestQuotes(HqNet net, List<StockInfo> stocks, List<Integer> fieldIds) {
        requestQuotes(net, stocks, fieldIds, 0);
    }

    /** 14 分笔成交明细 → QQDetailList. */
    public static void requestDetail(HqNet net, QQDetailBean bean, int pageId) {
        if (net == null) return;
        net.request(SUB_TICKS, pageId, new RecordSet(F_MARKET, F_ZQDM, FIELD_COUNT)
                .addRow(bean.market, bean.code, bean.requestLen));
    }

    /** 16 权息 → QuanXiList. */
    public static void requestQuanXi(HqNet net, QuanXiBean bean, int pageId) {
        if (net == null) return;
        net.request(SUB_QUANXI, pageId, new RecordSet(F_MARKET, F_ZQDM, FIELD_TYPE, FIELD_DATE)
                .addRow(bean.market, bean.code, bean.type, bean.isReturnLastDate));
    }

    /** 26 T型报价标的菜单 of a market (0 all) → TMenu. */
    public static void requestTMenu(HqNet net, int market, int type) {
        if (net == null) return;
        net.request(SUB_TMENU, 0, new RecordSet(F_MARKET, FIELD_TYPE).addRow(market, type));
    }

    /** 29 重要通告 of a market (0 all) → List&lt;StockInfo&gt; with the tp/cq/xg/dq flags. */
    public static void requestNotices(HqNet net, int market) {
        if (net == null) return;
        net.request(SUB_NOTICE, 0, new RecordSet(F_MARKET).addRow(market));
    }

    /** 27 T型报价 of one underlying and expiry → StockListData; autoPush false ends the pushes. */
    public static void requestTQuote(HqNet net, TypeTmenu menu, List<Integer> fieldIds, boolean autoPush) {
        if (net == null) return;
        net.request(SUB_TQUOTE, 0, new RecordSet(F_MARKET, F_ZQDM, FIELD_DATE, FIELD_START, FIELD_COUNT, FIELD_PUSH)
                .addRow(menu.market, menu.code, menu.date, menu.startPos, menu.num, autoPush ? 1 : 0), ids(fieldIds));
    }

    /** 32 K线 → KLineData; the latest bar is pushed when lastdate is 0. */
    public static void requestKLine(HqNet net, KLineBean bean, int pageId) {
        if (net == null) return;
        net.request(SUB_KLINE, pageId, new RecordSet(F_MARKET, F_ZQDM, FIELD_PERIOD, FIELD_COUNT, FIELD_DATE)
                .addRow(bean.market, bean.code, bean.period, bean.num, bean.lastdate));
    }

    /** K线 for the K-line view's history loads (page id 99). */
    public static void requestKLine(HqNet net, KLineBean bean) {
        requestKLine(net, bean, 99);
    }

    /** 33 分时 → TrendData. */
    public static void requestTrend(HqNet net, TrendBean bean, int pageId) {
        if (net == null) return;
        net.request(SUB_TREND, pageId, new RecordSet(F_MARKET, F_ZQDM, FIELD_START)
                .addRow(bean.market, bean.code, bean.startTime));
    }

    /** 37 所属板块 → List&lt;StockInfo&gt;. */
    public static void requestSectors(HqNet net, Hq37Bean bean) {
        if (net == null) return;
        net.request(SUB_SECTORS, 0, new RecordSet(F_MARKET, F_ZQDM).addRow(bean.market, bean.zqdm));
    }

    /** 45 盘后交易状态 → Hq45Bean. */
    public static void requestAfterHours(HqNet net) {
        if (net == null) return;
        net.request(SUB_AFTER_HOURS, 0);
    }

    /** 46 one stock's 盘后交易状态 → Hq46Bean. */
    public static void requestAfterHoursStock(HqNet net, String code, int market) {
        if (net == null) return;
        net.request(SUB_AFTER_HOURS_STOCK, 0, new RecordSet(F_MARKET, F_ZQDM).addRow(market, code));
    }

    /** 4 科创板 / 48 创业板 / 104 沪深 盘后分时 → TrendData. */
    public static void requestAfterHoursTrend(HqNet net, int sub, TrendBean bean, int pageId) {
        if (net == null) return;
        net.request(sub, pageId, new RecordSet(F_MARKET, F_ZQDM).addRow(bean.market, bean.code));
    }

    /** 53 自选上传 ("01600000,02000001,"). */
    public static void saveZxStock(HqNet net, ZxStockBean bean) {
        if (net == null) return;
        net.request(SUB_ZX_UPLOAD, 0, new RecordSet(FIELD_TEXT).addRow(bean.codeList));
    }

    /** 56 行情列表 of a StockCfgInfo (market, stockType, sortFiled) → its table of rows. */
    public static void requestSortList(HqNet net, StockCfgInfo info) {
        if (net == null) return;
        net.request(SUB_SORT_LIST, 0, new RecordSet(F_MARKET, F_ZQLB, FIELD_ID).addRow(info.market, info.stockType, info.sortFiled));
    }

    private static RecordSet ids(List<Integer> fieldIds) {
        RecordSet t = new RecordSet(FIELD_ID);
        if (fieldIds != null) {
            for (Integer id : fieldIds) t.addRow(id);
        }
        return t;
    }
}
