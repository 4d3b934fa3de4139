/*
 * Keeps option reminder data in memory and in a LitePal Notice table, and turns both into
 * sectioned lists of ItemInfo rows for display. Quote replies arrive through onNoticeReply and the
 * setters. setTypeMenuList and addStockInfos raise dirty flags, which a ReminderSyncThread started
 * by startWorker polls every 200 ms so it can rewrite the table, messaging the handler, if set,
 * after each stock save. buildReminderItems lists market-wide notices, while buildMyReminderItems
 * matches stored notices against the account's positions, orders, options and combo positions. The
 * saves, both builders and those two setters synchronize on the single instance.
 */
package com.sellalia.common.constant;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import base.lib.core.util.text.StringUtils;

import app.core.common.net.HqRequests;
import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqProtocol;

import com.lczq.qqb.fz.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiInfor;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.utils.Logger;
import com.sellalia.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class ReminderManager {
    private static final String TAG = "c";

    private Context context = null;
    private Handler handler;
    /**
     * Today's date string from DateUtils.getCurrentDate. It is refreshed by saveTypeMenuNotices,
     * both builders and addReminder, then compared with or diffed against stored dates.
     */
    private String todayDate;

    /**
     * Per-section match counter shared by both builders. Each section resets it and removes its
     * header if it is still 0 afterwards. It counts matches, not added rows, so a header stays
     * even when every matching title was already listed.
     */
    private int matchCount = 0;

    private List<TypeTmenu> typeMenuList = new ArrayList<>();
    private List<StockInfo> stockList = new ArrayList<>();
    private List<PositionInfo> positionList = new ArrayList<>();
    private List<OptionInfo> optionList = new ArrayList<>();
    /**
     * Ex-rights entries merged by onNoticeReply. The 除权 and 备兑 sections match a notice when its
     * trimmed name contains an entry's trimmed zqmc.
     */
    List<QuanXiInfor> exRightsList = new ArrayList<>();
    private List<OrderQueryInfo> orderList = new ArrayList<>();

    private List<GroupPositionInfo> groupPositionList = new ArrayList<>();
    /**
     * The one list that both builders clear and refill. Callers receive this same object, so a
     * later build changes a list that was already handed out.
     */
    private ArrayList<ItemInfo> itemList = new ArrayList<>();

    /**
     * typeMenuDirty is raised by setTypeMenuList and stockDirty by addStockInfos with notify true.
     * The worker polls both, and each is cleared by the matching save.
     */
    private boolean typeMenuDirty = false;
    private boolean stockDirty = false;
    /**
     * Loop flag for ReminderSyncThread; stopWorker clears it and the thread leaves after its
     * current pass.
     */
    private boolean running = true;
    /**
     * When set, the exiting worker sends message 1000 to the handler.
     */
    private boolean notifyOnStop = false;

    private static ReminderManager instance;

    /**
     * What the worker sends the handler (setHandler) once it has stored the 重要通告 handed to it.
     * Saving and building are synchronized, so a list is built from a whole stored set.
     */
    public static final int NOTICES_STORED = 1001;

    /**
     * Lazily creates the single instance. The context argument is not used, because the
     * constructor takes its context from QlMobileApp.
     */
    public static ReminderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderManager(context);
        }
        return instance;
    }

    private ReminderManager(Context context) {
        this.context = QlMobileApp.getInstance().getContext();
    }

    public void initDatabase() {
        // LitePal's Connector.getDatabase opens or creates the database, so the tables exist
        // before the first save.
        Connector.getDatabase();
    }

    /**
     * 26 Notice
     */
    public synchronized void saveTypeMenuNotices(List<TypeTmenu> data) {
        try {
            // Removes the previous type-menu rows (xq = 1) before the empty check, so a null or
            // empty list also clears them.
            DataSupport.deleteAll(Notice.class,"xq = ?","1");
            if (data == null || data.size() == 0)
                return;
            todayDate = DateUtils.getCurrentDate();
            if(data == null) {
                return;
            }
            Logger.logInfo("deleteAll-------------->删除26的数据"+ DataSupport.count(Notice.class));
            if (data.size() > 0) {
                // One try covers the whole loop, so an exception on any entry stops saving every
                // entry after it.
                try {
                    // First six characters of today's date string. The first listed date whose
                    // decimal text contains them becomes the notice's data, and later dates are
                    // ignored.
                    String todayMonth = todayDate.substring(0, 6);
                    for (TypeTmenu typeTmenu : data) {
                        if (typeTmenu != null) {
                            Notice notice = new Notice();
                            notice.setName(typeTmenu.name);
                            notice.setCode(typeTmenu.code);
                            notice.setNoterday(typeTmenu.noterday);
                            notice.setYesterday(typeTmenu.yesterday);
                            // A null dateList leaves the notice's data unset.
                            if (typeTmenu.dateList != null) for (Integer date : typeTmenu.dateList) {
                                String strDate = ""+date;
                                if (strDate.contains(todayMonth)) {
                                    notice.setData(strDate);
                                    break;
                                }
                            }
                            // xq = 1 marks rows written here, so the delete in saveStockNotices
                            // keeps them and case 5 of addReminder can find them.
                            notice.setXq(1);
                            notice.save();
                        }
                    }
                } catch (Exception e) {
                    Logger.logDebug(TAG, "savaXq: "+e.getLocalizedMessage());
                }
            }
            typeMenuDirty = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 29 Notice
     */
    public synchronized void saveStockNotices(List<StockInfo> data) {
        try {
            // Every Notice row except the xq = 1 rows from saveTypeMenuNotices is removed.
            // This happens before the empty check, so a null or empty list still clears those rows.
            DataSupport.deleteAll(Notice.class, "xq <> ?", "1");
            if (data == null || data.size() == 0) {
                stockDirty = false;
                return;
            }
            Logger.logInfo(TAG, "重要通告29返回数据长度===============>" + data.size());
            Logger.logInfo("deleteAll-------------->删除不是26的数据" + DataSupport.count(Notice.class));
            if (data.size() > 0) {
                try {
                    for (StockInfo stockInfo : data) {
                        if (stockInfo != null) {
                            // Each stock row copies the xg, tp and cq flags that the builders
                            // query, plus dq, and stores dqDate as text in data. xq is left as
                            // Notice creates it.
                            Notice notice = new Notice();
                            notice.setName(stockInfo.zqmc_qq);
                            notice.setCode(stockInfo.zqdm);
                            notice.setXg(stockInfo.xg);
                            notice.setTp(stockInfo.tp);
                            notice.setDq(stockInfo.dq);
                            notice.setCq(stockInfo.cq);
                            notice.setData(stockInfo.dqDate + "");
                            notice.save();
                        }
                    }
                } catch (Exception e) {
                    Logger.logDebug(TAG, "savaNotice: "+e.getLocalizedMessage());
                }
            }
            // Empty input clears stockDirty before returning above.
            stockDirty = false;
            Logger.logInfo("数据库存储的数据-------------->" + DataSupport.count(Notice.class));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 全部期权提醒
     */
    public synchronized ArrayList<ItemInfo> buildReminderItems() {
        // Refreshed here because the 到期 window and its titles use today's date.
        todayDate = DateUtils.getCurrentDate();
        itemList.clear();
        // Without a context no string resources can be read, so the list is returned empty.
        if(context == null) {
            return itemList;
        }
        /**
         * 停牌业务合同
         */
        List<String> contents = new ArrayList<>();

        // All stored rows with tp = 1, whichever save method wrote them.
        List<Notice> allNoticeTp = DataSupport.where("tp = ? ", ""+1).find(Notice.class);
        matchCount = 0;
        // Each section adds its header first and removes it afterwards if nothing matched, so the
        // header stays ahead of its rows.
        ItemInfo headerItem = new ItemInfo(true, "停牌提醒:", true);
        itemList.add(headerItem);
        for (Notice notice : allNoticeTp) {
            String title = String.format(context.getResources().getString(R.string.sqlite_all_tp), notice.getName());
            // contents is shared by every section of this call, so a title already produced by an
            // earlier section is not added again.
            if (!contents.contains(title)) {
                contents.add(title);
                // The third ItemInfo argument is true when the notice name contains 购.
                itemList.add(new ItemInfo(false, title, notice.getName().contains("购")));
            }
            matchCount++ ;
        }
        if(matchCount == 0) {
            itemList.remove(headerItem);
        }

        /**
         * 除权调整
         */
        List<Notice> allNoticeCq = DataSupport.where("cq = ? ", ""+1).find(Notice.class);
        matchCount = 0;
        headerItem = new ItemInfo(true, "除权调整:", true);
        itemList.add(headerItem);
        // The outer loop walks ex-rights entries and the inner loop walks cq = 1 notices. A notice
        // that matches several entries gets one row per distinct title. setCqData only changes the
        // loaded object, which is not saved here.
        for (QuanXiInfor quanXiInfor : exRightsList) {
            for (Notice notice : allNoticeCq) {
                if(!StringUtils.isEmpty((CharSequence) quanXiInfor.zqmc) && !StringUtils.isEmpty((CharSequence) notice.getName())) {
                    if(notice.getName().trim().contains(quanXiInfor.zqmc.trim())) {
                        if(!isSpecialIndexName(notice.getName())) {
                            notice.setCqData(quanXiInfor.data + "");
                            String title = String.format(context.getResources().getString(R.string.sqlite_all_cq), notice.getName(), notice.getCqData());
                            if (!contents.contains(title)) {
                                contents.add(title);
                                itemList.add(new ItemInfo(false, title, notice.getName().contains("购")));
                            }
                            matchCount++;
                        }
                    }
                }
            }
        }
        if(matchCount == 0) {
            itemList.remove(headerItem);
        }


        /**
         * 到期提醒
         */
        matchCount = 0;
        headerItem = new ItemInfo(true, "到期提醒:", true);
        itemList.add(headerItem);
        for (TypeTmenu typeTmenu : typeMenuList) {
            // The window is 5 days by default and 10 for market 19 or 2. For example, a
            // daysBetween result of 7 lists the entry only for those two markets, and a negative
            // result never lists it.
            int dateSpanNum = 5;
            byte market = typeTmenu.market;
            if(market == 19 || market == 2) {
                dateSpanNum = 10;
            }
            if (DateUtils.daysBetween(String.valueOf(typeTmenu.date), todayDate) <= dateSpanNum
                    && DateUtils.daysBetween(String.valueOf(typeTmenu.date), todayDate) >= 0) {
                // The first format argument joins the trimmed name (or --- when empty), the code
                // in parentheses, and characters 5 and 6 of today's date string.
                String title = String.format(context.getResources().getString(R.string.sqlite_all_dq),
                        (StringUtils.isEmpty((CharSequence) typeTmenu.name)?"---":typeTmenu.name.trim())+
                                "("+ typeTmenu.code + ")" + todayDate.substring(4, 6),
                        typeTmenu.date + "");
                if (!contents.contains(title)) {
                    contents.add(title);
                    // Only the added row is trimmed; contents keeps the untrimmed title for the
                    // duplicate check.
                    itemList.add(new ItemInfo(false, title.trim(), false));
                }
                matchCount++;
            }
        }
        if(matchCount == 0) {
            itemList.remove(headerItem);
        }

        /**
         * 新挂合约
         */
        matchCount = 0;
        List<Notice> allNoticeXg = DataSupport.where("xg = ? ", ""+1).find(Notice.class);
        headerItem = new ItemInfo(true, "新挂合约:", true);
        itemList.add(headerItem);
        for (Notice notice : allNoticeXg) {
            // The try is per notice, so a format or missing-resource error skips only that notice,
            // and that notice is not counted.
            try {
                String title = String.format(context.getResources().getString(R.string.sqlite_all_xg), notice.getName());
                if (!contents.contains(title)) {
                    contents.add(title);
                    // Here the third argument also requires a non-empty data field.
                    itemList.add(new ItemInfo(false, title,
                            !TextUtils.isEmpty(notice.getData()) && notice.getName().contains("购")));
                }
                matchCount++;
            } catch (NumberFormatException | Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
        if(matchCount == 0) {
            itemList.remove(headerItem);
        }

        return itemList;
    }


    /**
     * 我的提醒<期权>，按持仓、委托和组合持仓生成
     */
    public synchronized ArrayList<ItemInfo> buildMyReminderItems(Boolean isLogin) {
        /**
         * 停牌业务合同
         */
        List<String> contents = new ArrayList<>();
        todayDate = DateUtils.getCurrentDate();
        itemList.clear();
        // isLogin is unboxed, so null throws NullPointerException. When it is false, the list
        // holds only a 未登录 header and a 无数据 row.
        if (!isLogin) {
            ItemInfo info = new ItemInfo(true,"未登录期权账号",true);
            itemList.add(info);
            ItemInfo itemInfo = new ItemInfo(false,"无数据",true);
            itemList.add(itemInfo);
            return itemList;
        }
        // Every stored Notice is loaded once and filtered in memory by each section below.
        List<Notice> allNotice = DataSupport.findAll(Notice.class);
        matchCount = 0;
        ItemInfo itemInfo1 = new ItemInfo(true, "停牌期权:", true);
        itemList.add(itemInfo1);
        // addReminder appends the row itself and uses contents to skip repeats. matchCount still
        // grows for a repeat.
        for (PositionInfo positionInfo : positionList) {
            Logger.logDebug(TAG, "queryMyQq: market = "+positionInfo.tradeMarket);
            for (Notice notice : allNotice) {
                if (TextUtils.equals(notice.getCode(), positionInfo.hydm) && notice.getTp() == 1) {
                    addReminder(positionInfo.tradeMarket,notice, 1, contents);
                    matchCount++;
                }
            }
        }
        if (matchCount == 0) {
            itemList.remove(itemInfo1);
        }

        /**
         除权调整
         */
        matchCount = 0;
        ItemInfo itemInfo2 = new ItemInfo(true, "除权调整:", true);
        itemList.add(itemInfo2);
        for (PositionInfo positionInfo : positionList) {
            for (QuanXiInfor quanXiInfor : exRightsList) {
                for (Notice notice : allNotice) {
                    if(!StringUtils.isEmpty((CharSequence) quanXiInfor.zqmc) && !StringUtils.isEmpty((CharSequence) notice.getName())) {
                        if(notice.getName().trim().contains(quanXiInfor.zqmc.trim())) {
                            // The code must equal the position's hydm and cq must be 1. The
                            // matched entry's data is copied into cqData for the text.
                            if (TextUtils.equals(notice.getCode(), positionInfo.hydm) && notice.getCq() == 1) {
                                notice.setCqData(quanXiInfor.data + "");
                                addReminder(positionInfo.tradeMarket, notice, 2, contents);
                                matchCount++;
                            }
                        }
                    }
                }
            }
        }
        if (matchCount == 0) {
            itemList.remove(itemInfo2);
        }

        /**
         * 备兑补足提醒
         */
        matchCount = 0;
        ItemInfo itemInfo6 = new ItemInfo(true, "备兑补足提醒:", true);
        itemList.add(itemInfo6);
        for (PositionInfo positionInfo : positionList) {
            for (QuanXiInfor quanXiInfor : exRightsList) {
                for (Notice notice : allNotice) {
                    if(!StringUtils.isEmpty((CharSequence) quanXiInfor.zqmc) && !StringUtils.isEmpty((CharSequence) notice.getName())) {
                        if(notice.getName().trim().contains(quanXiInfor.zqmc.trim())) {
                            if (TextUtils.equals(notice.getCode(), positionInfo.hydm)) {
                                // On top of the 除权 rules, the position needs bdFlag 1, hyType C in
                                // either case, and type 1. The wording then comes from addReminder
                                // case 3 and depends on the market.
                                if ((positionInfo.bdFlag == 1 && !TextUtils.isEmpty(positionInfo.hyType)
                                        && TextUtils.equals(positionInfo.hyType.toUpperCase(), "C")
                                        && positionInfo.type == 1)
                                        && notice.getCq() == 1) {
                                    notice.setCqData(quanXiInfor.data + "");
                                    addReminder(positionInfo.tradeMarket, notice, 3, contents);
                                    matchCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        if (matchCount == 0) {
            itemList.remove(itemInfo6);
        }

        /**
         * 期权到期
         */
        matchCount = 0;
        ItemInfo itemInfo3 = new ItemInfo(true, "到期提醒:", true);
        itemList.add(itemInfo3);
        for (PositionInfo positionInfo : positionList) {
            // Positions in market 19 or 2 take their expiry from optionList with a 0 to 10 day
            // window. Other positions use the stored notice's data with a 0 to 5 day window.
            if (positionInfo.tradeMarket == 19 || positionInfo.tradeMarket == 2) {
                for (OptionInfo optionInfo : optionList) {
                    if (positionInfo.hydm.equals(optionInfo.hydm)
                            && DateUtils.daysBetween(optionInfo.dqDate, todayDate) <= 10
                            && DateUtils.daysBetween(optionInfo.dqDate, todayDate) >= 0) {
                        addOptionExpiryReminder(positionInfo, optionInfo, contents);
                        matchCount++;
                    }
                }
            } else {
                for (Notice notice : allNotice) {
                    if (TextUtils.equals(notice.getCode(), positionInfo.hydm)) {
                        if (DateUtils.daysBetween(notice.getData(), todayDate) <= 5
                                && DateUtils.daysBetween(notice.getData(), todayDate) >= 0) {
                            addReminder(positionInfo.tradeMarket, notice, 5, contents);
                            matchCount++;
                        }
                    }
                }
            }
        }

        // Footnote row placed after the expiry rows. It is removed together with the header when
        // no position matched.
        ItemInfo itemInfo5 = new ItemInfo(false,"*实值合约是以合约标的昨收价计算所得.仅供参考",false);
        itemList.add(itemInfo5);
        if (matchCount == 0) {
            itemList.remove(itemInfo3);
            itemList.remove(itemInfo5);
        }

        /**
         * 行权订单
         */
        matchCount = 0;
        ItemInfo itemInfo4 = new ItemInfo(true, "行权提醒:", true);
        itemList.add(itemInfo4);
        for (OrderQueryInfo orderQueryInfo : orderList) {
            for (Notice notice : allNotice) {
                if (TextUtils.equals(notice.getCode(), orderQueryInfo.hydm)) {
                    // Only orders whose cjDate string equals today's date produce a 行权 row, one
                    // per stored notice with the same code.
                    if(todayDate.equals(orderQueryInfo.cjDate)) {
                        addReminder(orderQueryInfo.market, notice, 4, contents);
                        matchCount++;
                    }
                }
            }
        }
        if (matchCount == 0) {
            itemList.remove(itemInfo4);
        }

        /**
         * 组合策略到期
         */
        matchCount = 0;
        ItemInfo itemInfo5_5 = new ItemInfo(true, "组合策略到期自动解除追加保证金提醒:", true);
        itemList.add(itemInfo5_5);
        for (GroupPositionInfo groupPositionInfo : groupPositionList) {
            // Codes other than CNSJC, CXSJC, PNSJC and PXSJC go on only if they are KS or KKS, and
            // the continue then ends their turn. Every other code produces nothing.
            if (!TextUtils.equals("CNSJC", groupPositionInfo.comboCode)
                    && !TextUtils.equals("CXSJC", groupPositionInfo.comboCode)
                    && !TextUtils.equals("PNSJC", groupPositionInfo.comboCode)
                    && !TextUtils.equals("PXSJC", groupPositionInfo.comboCode)) {
                if (TextUtils.equals("KS", groupPositionInfo.comboCode)
                        || TextUtils.equals("KKS", groupPositionInfo.comboCode)) {
                    // The local holds dqDate as text, and daysFromToday gives its distance from
                    // today.
                    String comboCode = String.valueOf(String.valueOf(groupPositionInfo.dqDate));
                    int day = DateUtils.daysFromToday(comboCode);
                    // KS and KKS warn 0 to 3 days ahead. Day 0 shows 今 in place of the date, while
                    // day 2, for example, shows dqDate itself.
                    if (day >= 0 && day <= 3) {
                        String title ;
                        if (day != 0) {
                            title = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
                                    groupPositionInfo.comboName,
                                    groupPositionInfo.LegName1,
                                    groupPositionInfo.LegName2,
                                    groupPositionInfo.dqDate + "");
                        } else {
                            title = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
                                    groupPositionInfo.comboName,
                                    groupPositionInfo.LegName1,
                                    groupPositionInfo.LegName2,
                                    "今");
                        }
                        ItemInfo itemInfo = new ItemInfo(false, title, true);
                        if (!contents.contains(title)) {
                            contents.add(title);
                            itemList.add(itemInfo);
                        }
                        matchCount++;
                    }
                }
                continue;
            }
            String comboCode = String.valueOf(String.valueOf(groupPositionInfo.dqDate));

            int day = DateUtils.daysFromToday(comboCode);
            // The four listed codes warn 2 to 5 days ahead, with the date moved back two days. For
            // example, day 4 shows dqDate minus 2 days, and day 2 shows 今 because that shifted
            // date is today.
            if (day >= 2 && day <= 5) {
                String title = "";
                if (day != 2) {
                    title = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
                            groupPositionInfo.comboName,
                            groupPositionInfo.LegName1,
                            groupPositionInfo.LegName2,
                            DateUtils.addDays(-2, groupPositionInfo.dqDate + "", "yyyyMMdd"));
                } else {
                    title = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
                            groupPositionInfo.comboName,
                            groupPositionInfo.LegName1,
                            groupPositionInfo.LegName2,
                            "今");
                }
                ItemInfo itemInfo5_6 = new ItemInfo(false, title, true);
                if (!contents.contains(title)) {
                    contents.add(title);
                    itemList.add(itemInfo5_6);
                }
                matchCount++;
            }
        }
        if (matchCount == 0) {
            itemList.remove(itemInfo5_5);
        }
        return itemList;
    }

    /**
     * True when the name contains 波指, 溢指 or 偏指; such names are kept out of the 除权 section of
     * buildReminderItems.
     */
    private boolean isSpecialIndexName(String name) {
        if(name.contains("波指") || name.contains("溢指") || name.contains("偏指")) {
            return true;
        }
        return false;
    }

    /**
     * Formats one reminder for the notice according to position (1 停牌, 2 除权, 3 备兑, 4 行权, 5 到期),
     * with type carrying the market. It appends the row to itemList unless contents already holds
     * the same text. A position value without a case leaves content empty.
     */
    private void addReminder(int type, Notice notice, int position, List<String> contents) {
        todayDate = DateUtils.getCurrentDate();

        if(context == null) {
            return;
        }

        String content = "";
        switch (position) {
            case 1:
                content = String.format(context.getResources().getString(R.string.sqlite_my_tp), notice.getName());
                break;
            case 2:
                content = String.format(context.getResources().getString(R.string.sqlite_my_cqtz), notice.getName(), notice.getCqData());
                break;
            case 3:
                // Markets other than 19 use a different text on the 除权 day itself. Market 19
                // rewrites cqData from yyyyMMdd into yyyy年MM月dd日 form, and a parse failure leaves
                // content empty.
                if(type != 19) {
                    if(DateUtils.getCurrentDate().equals(notice.getCqData())) {
                        content = String.format(context.getResources().getString(R.string.sqlite_my_bdbz), notice.getName());
                    } else {
                        content = String.format(context.getResources().getString(R.string.sqlite_my_cqbd), notice.getName(), notice.getCqData());
                    }
                } else {
                    try {
                        Date date = parseDate(notice.getCqData());
                        String inputDate = formatDate(date);
                        content = String.format(context.getResources().getString(R.string.sqlite_my_cqbd_shenzhen), notice.getName(), inputDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4:
                content = String.format(context.getResources().getString(R.string.sqlite_my_xq), notice.getName());
                break;
            case 5:

                // With no options loaded nothing is added, though the caller still counts the
                // match.
                if(optionList == null || optionList.size() == 0) {
                    return;
                }
                // Loads the type-menu rows (xq = 1) despite the local name. The last row whose
                // code equals a matching option's zqdm supplies zqdmNoteryday.
                List<Notice> allNoticeXg = DataSupport.where("xq = ? ", ""+1).find(Notice.class);
                double zqdmNoteryday = 0;
                double HQprice = 0;
                int HYtype = 0;
                // The last option whose hydm equals the notice's code decides HYtype, which stays
                // 0 when none matches. A value of 0 or 1 gives the szqc_5 text, and any other
                // value leaves content empty.
                for (OptionInfo optionInfo : optionList) {
                    if(notice.getCode().equals(optionInfo.hydm)) {
                        for (Notice notice1 : allNoticeXg) {
                            if(notice1.getCode().equals(optionInfo.zqdm)) {
                                zqdmNoteryday = notice1.getNoterday();
                            }
                        }
                        HQprice = optionInfo.xqj;
                        HYtype = optionInfo.type;
                    }
                }
                Logger.logInfo("insen","yesterdayPrice="+zqdmNoteryday+"=HQprice="+HQprice);
                if (HYtype == 0) {
                    content = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                            notice.getName(), notice.getCode(), notice.getData());
                } else if (HYtype == 1) {
                    content = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                            notice.getName(), notice.getCode(), notice.getData());
                }

                break;
        }

        // A null contents list means nothing is added.
        if(contents != null && !contents.contains(content)) {
            contents.add(content);
            itemList.add(new ItemInfo(false, content, notice.getName().contains("购")));
        }
    }

    /**
     * Builds the 到期 text from the position's name and code and the option's dqDate, then adds it
     * once per distinct text. The 购 test falls back to an empty name when hyName is empty.
     */
    private void addOptionExpiryReminder(PositionInfo positionInfo, OptionInfo optionInfo, List<String> contents) {
        String content = "";
        content = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                positionInfo.hyName, positionInfo.hydm, optionInfo.dqDate);

        if(StringUtils.isEmpty((CharSequence) content)) {
            return;
        }

        String name = "";
        if (!StringUtils.isEmpty((CharSequence) positionInfo.hyName)) {
            name = positionInfo.hyName;
        }

        if(contents != null) {
            if(!contents.contains(content)) {
                contents.add(content);
                itemList.add(new ItemInfo(false, content, name.indexOf("购") != -1));
            }
        }
    }

    /**
     * 将字符串形式的日期转换为Date对象
     */
    private Date parseDate(String dateStr) throws ParseException {
        // SimpleDateFormat is not thread-safe, so each call builds its own formatter.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd");
        return inputFormat.parse(dateStr); // 将字符串解析为Date对象
    }

    /**
     * 将Date对象格式化为yyyy年MM月dd日格式的字符串
     */
    private String formatDate(Date date) {
        SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return outputFormat.format(date); // 将Date对象格式化为字符串
    }



    /**
     * Each call starts another thread. Calling twice without stopping runs two loops over the same
     * flags and lists.
     */
    public void startWorker() {
        running = true;
        new ReminderSyncThread().start();
    }

    /**
     * The loop sees the cleared flag at its next check, at most one 200 ms sleep later.
     */
    public void stopWorker() {
        running = false;
    }

    /**
     * Works like stopWorker, but the exiting thread also sends message 1000 if a handler is set.
     */
    public void stopWorkerAndNotify() {
        running = false;
        notifyOnStop = true;
    }

    /**
     * Synchronized so the copy never interleaves with saveTypeMenuNotices reading the list. The
     * flag makes the worker save the new rows on its next pass.
     */
    public synchronized void setTypeMenuList(List<TypeTmenu> typeMenuList) {
        this.typeMenuList.clear();
        this.typeMenuList.addAll(typeMenuList);
        typeMenuDirty = true;
    }

    /**
     * Asks the quote server for the 重要通告 (29) and, for each T型报价 underlying, its latest 权息
     * (16); the asking page hands the replies to onNoticeReply.
     */
    public void requestNotices(HqNet net) {
        HqRequests.requestNotices(net, 0);
        for (TypeTmenu menu : typeMenuList) {
            QuanXiBean bean = new QuanXiBean();
            bean.market = menu.market;
            bean.code = menu.code;
            bean.type = 1;
            bean.isReturnLastDate = 1;
            HqRequests.requestQuanXi(net, bean, 0);
        }
    }

    /**
     * A 重要通告 reply goes to the worker; a 权息 reply's rows (short name, 除权 date) replace the
     * ex-rights entries of the same name. False for any other message.
     */
    @SuppressWarnings("unchecked")
    public boolean onNoticeReply(Message msg) {
        if (msg.arg1 == HqProtocol.SUB_NOTICE && msg.obj instanceof List) {
            addStockInfos((List<StockInfo>) msg.obj, true);
            return true;
        }
        if (!(msg.obj instanceof QuanXiList)) {
            return false;
        }
        // Merge example: kept entries [A, B] and a reply [B2, C], where B2 has the same zqmc as B,
        // give [A, B2, C]. Surviving kept entries come first, followed by the reply rows in their
        // own order.
        List<QuanXiInfor> rights = ((QuanXiList) msg.obj).list;
        List<QuanXiInfor> merged = new ArrayList<>();
        for (QuanXiInfor kept : exRightsList) {
            boolean replaced = false;
            for (QuanXiInfor infor : rights) {
                // Every reply row is checked, and any equal zqmc drops the kept entry.
                // TextUtils.equals treats two nulls as equal.
                replaced |= TextUtils.equals(kept.zqmc, infor.zqmc);
            }
            if (!replaced) {
                merged.add(kept);
            }
        }
        merged.addAll(rights);
        // Copies into the same list object that the builders iterate.
        setExRightsList(merged);
        return true;
    }

    /**
     * Replaces the contents in place rather than swapping the reference.
     */
    public void setExRightsList(List<QuanXiInfor> exRightsList) {
        this.exRightsList.clear();
        this.exRightsList.addAll(exRightsList);
    }

    /**
     * Appends, so replies build up until the worker saves the whole batch and clears it. With
     * notify false the stocks are only stored, and stockDirty keeps its current value.
     */
    public synchronized void addStockInfos(List<StockInfo> stocks, boolean notify) {
        this.stockList.addAll(stocks);
        if (notify)
            stockDirty = true;
    }

    /**
     * This setter and the next three replace their list's contents in place and leave the stored
     * Notice rows untouched. The next buildMyReminderItems call reads them.
     */
    public void setOrderList(List<OrderQueryInfo> orderList) {
        this.orderList.clear();
        this.orderList.addAll(orderList);
    }

    public void setPositionList(List<PositionInfo> positionList) {
        this.positionList.clear();
        this.positionList.addAll(positionList);
    }

    public void setOptionList(List<OptionInfo> optionList) {
        this.optionList.clear();
        this.optionList.addAll(optionList);
    }

    public void setGroupPositionList(List<GroupPositionInfo> groupPositionList) {
        this.groupPositionList.clear();
        this.groupPositionList.addAll(groupPositionList);
    }

    /**
     * Background loop that persists pending data. It holds the manager's lock only inside the save
     * calls and the stock block.
     */
    class ReminderSyncThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Each pass saves type-menu rows before stock rows, and the stock save deletes all
            // Notice rows except the type-menu ones.
            while (running) {
                if (typeMenuDirty) {
                    Logger.logInfo("保存26接口数据");
                    saveTypeMenuNotices(typeMenuList);
                }
                // One worker at a time saves the batches, and none is added meanwhile.
                synchronized (ReminderManager.this) {
                    if (stockDirty) {
                        Logger.logInfo("重要通告接口数据");
                        saveStockNotices(stockList);
                        // The saved batch is emptied so the next reply starts a fresh one, and the
                        // handler gets NOTICES_STORED once per stock save.
                        if(stockList != null) {
                            stockList.clear();
                        }
                        if (handler != null)
                            handler.sendEmptyMessage(NOTICES_STORED);
                    }
                }
                try {
                    // Polling pause between passes. An interrupt ends the loop just as a cleared
                    // running flag does.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (notifyOnStop && handler != null)
                handler.sendEmptyMessage(1000);
            // Both flags are cleared on exit, so data pending at stop is not saved by a later
            // worker until a setter raises the flag again.
            stockDirty = false;
            typeMenuDirty = false;
        }
    }

    /**
     * Receives NOTICES_STORED after each stock save, and 1000 when the worker exits after
     * stopWorkerAndNotify.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Clears only the position, order and option lists. Group positions, type menus, ex-rights
     * entries and pending stocks stay as they are.
     */
    public void clearData() {
        positionList.clear();
        orderList.clear();
        optionList.clear();
    }

}
