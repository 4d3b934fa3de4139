/*
 * Turns one quote record (StockInfo) into display items (StockItemData) keyed by integer field id,
 * for quote panels and an option T-quote table. buildStockItems calls getStockItem for each
 * requested id; getStockItem chooses a base price, switches on the id to format one value and
 * swaps in a plain text-colored item on any exception, and getItemData is an alias of it.
 * buildStockItemsByType is a separate switch with its own colors and units that catches nothing.
 * buildTxbjData groups options by strike, builds both sides through buildStockItems and finds the
 * at-the-money row; getPositionChangeItem serves field 502 in both switches.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;

import base.app.ui.common.theme.ThemeManager;

import com.lczq.qqb.fz.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Panel 工具类
 */

public class StockPanelUtils {
    /**
     * @param context
     * @param stockInfo 行情数据，为空时每个字段只带默认颜色
     * @param strArr    行情字段
     * @return
     */
    public static SparseArray<StockItemData> buildStockItems(Context context, StockInfo stockInfo, List<Integer> strArr) {
        // Keyed by field id, so a repeated id in strArr just overwrites its own key, and an empty
        // list gives an empty array.
        SparseArray<StockItemData> dataSet = new SparseArray<>();
        for (int key : strArr) {
            // With no quote data getStockItem is skipped entirely, so each field gets only the
            // main text color and no text.
            if (stockInfo == null) {
                dataSet.put(key, new StockItemData(ThemeManager.getInstance().getColor(R.color.ql_text_main)));
                continue;
            }

            // Exceptions raised while formatting are caught inside getStockItem, so each id still
            // receives an entry.
            dataSet.put(key, getStockItem(context, stockInfo, key));
        }
        return dataSet;
    }

    /**
     * 行情表格数据解析封装
     *
     * @param ctx
     * @param stockInfo  行情数据
     * @param ids        行情字段
     * @return
     */
    public static SparseArray<StockItemData> buildStockItemsByType(Context ctx, StockInfo stockInfo, List<Integer> ids) {
        // Ids 9, 11, 13, 19, 507 and 508 get no key at all, while unknown ids get an empty item,
        // so result.get returns null only for the former.
        SparseArray<StockItemData> result = new SparseArray<>();
        int baseNumber = 0;
        // stockInfo must not be null: market is read here, before the loop, and nothing in this
        // method catches exceptions. Markets 1 and 2 compare prices against yesterday and all
        // others against ZRJSJ; there is no isPriceMode check as in getStockItem.
        if(stockInfo.market == 1 || stockInfo.market == 2){
            baseNumber =  stockInfo.yesterday;
        }else {
            baseNumber =  stockInfo.ZRJSJ;
        }
        // Color for fields shown as text only; price fields take their color from
        // StringSplitUtils.formatItem instead.
        int defaultColor = ctx.getResources().getColor(R.color.text_blue);

        for (Integer id : ids) {
            switch (id) {
                case 30:
                    result.put(id, new StockItemData(stockInfo.zqmc, defaultColor));
                    break;
                case 40:
                    result.put(id, StringSplitUtils.formatItem(ctx,stockInfo.wb, 2, 2));
                    break;
                case 46:
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.qrd, 4, 2, true));
                    break;
                case 62:
                    // The volume-style fields here call VOLUNIT.shortValue(), so a null VOLUNIT
                    // throws out of this method.
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.npzl, stockInfo.VOLUNIT.shortValue()), defaultColor));
                    break;
                case 75:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.wpzl, stockInfo.VOLUNIT.shortValue()), defaultColor));
                    break;
                case 80:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.ltgb, stockInfo.VOLUNIT.shortValue()), defaultColor));
                    break;
                case 160:
                case 501:
                    // Ids 160 and 501 both show the cc field.
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.cc, stockInfo.VOLUNIT.shortValue()), defaultColor));
                    break;
                case 163:
                    // Field 163 prints ZRJSJ through NumberFormatter.formatFloat with priceTimes
                    // and xsws as its format arguments and no base comparison, whereas
                    // getStockItem uses formatItemDiff for it.
                    result.put(id, new StockItemData(NumberFormatter.formatFloat((float) stockInfo.ZRJSJ, (int) stockInfo.priceTimes, (int) stockInfo.xsws), defaultColor));
                    break;
                case 72:
                    //买入价
                    int dCcprice1 = stockInfo.buy;
                    // Buy and sell prices are formatted against baseNumber, so their color follows
                    // the same market-dependent base as fields 2 to 5.
                    result.put(id, StringSplitUtils.formatItem(ctx, dCcprice1, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 73:
                    //卖出价
                    int dCcprice2 = stockInfo.sell;
                    result.put(id, StringSplitUtils.formatItem(ctx, dCcprice2, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 84:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.ltsz, stockInfo.VOLUNIT.shortValue()), defaultColor));
                    break;
                case 85:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.zsz, stockInfo.VOLUNIT.shortValue()), defaultColor));
                    break;
                case 1:
                    // Field 1 passes yesterday as the value and now as the base, the reverse order
                    // from fields 2 to 5.
                    result.put(id, StringSplitUtils.formatItem(ctx,stockInfo.yesterday, stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 2:
                    int jrkpp = stockInfo.open;
                    result.put(id, StringSplitUtils.formatItem(ctx,jrkpp, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 3:
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.high, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 4:
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.low, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 5:
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.now, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes));
                    break;
                case 6: //总量
                    // Total volume uses a fixed unit argument of 100 and Color.BLUE here, while
                    // getStockItem uses VOLUNIT and its orange default.
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.volume, 100), Color.BLUE));
                    break;
                case 7: //总额
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.amount, 100), defaultColor));
                    break;
                case 8:
                    // Field 8 scales by stockInfo.unit rather than VOLUNIT.
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.realvol, stockInfo.unit), defaultColor));
                    break;
                // These ids, like 507 and 508 below, break without a put, so they are absent from
                // the result rather than present as empty items.
                case 9:
                case 11:
                case 13:
                case 19:
                    //这些字段不填充
                    break;
                case 10:
                    result.put(id, new StockItemData(stockInfo.zqdm, defaultColor));
                    break;
                case 12:
                    result.put(id, new StockItemData(stockInfo.zqmc, defaultColor));
                    break;
                case 14: //量比
                    result.put(id, new StockItemData(NumberFormatter.formatFloat((float) stockInfo.lb, 4, 2), defaultColor));
                    break;
                case 15: //换手
                    // hsl is checked in order: 0 falls back to text computed by
                    // StockUtils.calcPercentText from volume and ltgb; Integer.MIN_VALUE, the only
                    // int whose Math.abs equals itself at that value, shows "--"; anything else
                    // goes to formatItem with 2 and 2.
                    int hsl = stockInfo.hsl;
                    //无效值用 "--"显示
                    if(hsl == 0)
                        result.put(id, new StockItemData(StockUtils.calcPercentText(stockInfo.volume,stockInfo.ltgb), defaultColor));
                    else if(Math.abs(hsl) == Integer.MIN_VALUE)
                        result.put(id, new StockItemData("--", defaultColor));
                    else
                        result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.hsl, 2, 2));
                    break;
                case 16: //市盈率
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.syl, 4, 2, true));
                    break;
                case 17:
                    result.put(id, StringSplitUtils.formatItem(ctx,stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true));
                    break;
                case 18:
                    result.put(id, new StockItemData(NumberFormatter.formatFloat((float) stockInfo.average, 4, 2) , defaultColor));
                    break;
                case 23:
                    // Field 23 uses the five-argument formatItem with 0, 2, 2, while getStockItem
                    // uses the four-argument form.
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.zf, 0, 2, 2));
                    break;
                case 24:   //振幅
                    result.put(id, new StockItemData(NumberFormatter.formatFloat((float) stockInfo.amplitude, 2, 2), defaultColor));
                    break;
                case 25:
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.sj, 4, 2, false));
                    break;
                case 26:   //5分钟涨幅
                    result.put(id, StringSplitUtils.formatItem(ctx,stockInfo.zf5, 2, 2, true));
                    break;
                case 42:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.index_up, 1), defaultColor));
                    break;
                case 43:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.index_same, 1), defaultColor));
                    break;
                case 44:
                    result.put(id, new StockItemData(NumberFormatUtils.formatVolume(stockInfo.index_down, 1), defaultColor));
                    break;
                case 502:
                    // The text and color for 502 are built as described at getPositionChangeItem.
                    result.put(id, getPositionChangeItem(ctx, stockInfo, defaultColor));
                    break;
                case 503:
                    // Field 503 compares jrjsj against now, with priceTimes and 2 as the last two
                    // arguments.
                    result.put(id, StringSplitUtils.formatItem(ctx, stockInfo.jrjsj, stockInfo.now, stockInfo.priceTimes, 2));
                    break;
                case 504:
                    // Fields 504 to 506 show raw numbers via String.valueOf, with no unit scaling.
                    result.put(id, new StockItemData(String.valueOf(stockInfo.zrcc), defaultColor));
                    break;
                case 505:
                    result.put(id, new StockItemData(String.valueOf(stockInfo.KC), defaultColor));
                    break;
                case 506:
                    result.put(id, new StockItemData(String.valueOf(stockInfo.PC), defaultColor));
                    break;
                case 507:
                case 508:
                    break;
                default:
                    // Any other id gets a default-constructed item so that its key still exists.
                    result.put(id, new StockItemData());
                    break;
            }
        }
        return result;
    }

    /**
     * 行情界面，字段table封装
     *
     * @param ctx
     * @param stockInfo
     * @param i
     * @return
     */
    public static StockItemData getStockItem(Context ctx, StockInfo stockInfo, Integer i) {
        StockItemData lItem;
        // Orange default for text-only fields; this lookup sits before the try, so a failure here
        // is not caught.
        int defaultColor = ctx.getResources().getColor(R.color.ql_orange);
        // baseNumber stays 0 when stockInfo is null; every non-default case then throws a
        // NullPointerException that the catch turns into a plain item.
        int baseNumber = 0;
        if(stockInfo != null) {
            // Markets 1 and 2, and any market and zqlb pair that StockViewUtils.isPriceMode
            // accepts, compare prices against yesterday; all others use ZRJSJ.
            if(stockInfo.market == 1 || stockInfo.market == 2)
                baseNumber = stockInfo.yesterday;
            else if(StockViewUtils.isPriceMode(stockInfo.market, stockInfo.zqlb))
                baseNumber = stockInfo.yesterday;
            else
                baseNumber = stockInfo.ZRJSJ;
        }
        try {
            // Switching on an Integer unboxes it, so a null i also throws inside the try and
            // yields the plain fallback item.
            switch (i) {
                case 40:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.wb, 2, 2);
                    break;
                case 62:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.npzl, stockInfo.VOLUNIT.shortValue()), defaultColor);
                    break;
                case 75:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.wpzl, stockInfo.VOLUNIT.shortValue()), defaultColor);
                    break;
                case 80:
                    // Field 80 uses a fixed unit of 1 here but VOLUNIT in buildStockItemsByType.
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.ltgb, 1), defaultColor);
                    break;
                case 160:
                case 501:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.cc, stockInfo.VOLUNIT.shortValue()), defaultColor);
                    break;
                case 163:
                    // Field 163 passes ZRJSJ as both the value and the reference to
                    // formatItemDiff.
                    lItem = StringSplitUtils.formatItemDiff(ctx, stockInfo.ZRJSJ, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 189:
                    // Outside markets 18 and 19, dqDate is turned into a string, read as yyyyMMdd
                    // and rewritten as yyyy-MM-dd by DateUtils, and the item keeps the no-argument
                    // constructor's color; markets 18 and 19 use StringSplitUtils.buildDateItem
                    // instead.
                    if (stockInfo.market != 19 && stockInfo.market != 18) {
                        lItem = new StockItemData();
                        lItem.stockItem = DateUtils.convertDate("yyyyMMdd", "yyyy-MM-dd", stockInfo.dqDate+"");
                    } else {
                        lItem = StringSplitUtils.buildDateItem(stockInfo.dqDate);
                    }
                    break;
                case 90006:
                    // Field 90006 compares jrjsj with ZRJSJ through formatItemDiff.
                    lItem = StringSplitUtils.formatItemDiff(ctx,stockInfo.jrjsj, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 90009:
                    // Field 90009 shows the raw VOLUNIT value in yellow.
                    lItem = new StockItemData(String.valueOf(stockInfo.VOLUNIT), ctx.getResources().getColor(R.color.ql_yellow));
                    break;
                case 502:
                    lItem = getPositionChangeItem(ctx, stockInfo, defaultColor);
                    break;
                case 1:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.yesterday, stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 2:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.open, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 3:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.high, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 4:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.low, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 5:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.now, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 6:
                    // Here volume is scaled by VOLUNIT, while amount below keeps the fixed 100.
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.volume, stockInfo.VOLUNIT.shortValue()), defaultColor);
                    break;
                case 7:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.amount, 100), defaultColor);
                    break;
                case 14:
                    lItem = new StockItemData(NumberFormatter.formatFloat((float) stockInfo.lb, 4, 2), defaultColor);
                    break;
                case 15:
                    // Same three-way hsl rule as in buildStockItemsByType.
                    int hsl = stockInfo.hsl;
                    //无效值用 "--"显示
                    if(hsl == 0)
                        lItem =  new StockItemData(StockUtils.calcPercentText(stockInfo.volume,stockInfo.ltgb), defaultColor);
                    else if(Math.abs(hsl) == Integer.MIN_VALUE)
                        lItem = new StockItemData("--", defaultColor);
                    else
                        lItem = StringSplitUtils.formatItem(ctx, stockInfo.hsl, 2, 2);
                    break;
                case 16:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.syl, 4, 2, true);
                    break;
                case 17:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
                    break;
                case 18:
                    lItem = new StockItemData(NumberFormatter.formatFloat((float) stockInfo.average, 4, 2), defaultColor);
                    break;
                case 23:
                    // Fields 23 and 24 use the four-argument formatItem here, whereas
                    // buildStockItemsByType passes a base of 0 for 23 and formats 24 as plain
                    // text.
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.zf, 2, 2);
                    break;
                case 24:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.amplitude, 2, 2);
                    break;
                case 25:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.sj, 4, 2, false);
                    break;
                case 42:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.index_up, 1), defaultColor);
                    break;
                case 43:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.index_same, 1), defaultColor);
                    break;
                case 44:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.index_down, 1), defaultColor);
                    break;
                case 68:
                    // Fields 68 and 69 are built by StockUtils.buildVolumeItem, with 4, 4 and 4, 3
                    // as the last two arguments.
                    lItem = StockUtils.buildVolumeItem(stockInfo.jjjz,4,4);
                    break;
                case 69:
                    lItem = StockUtils.buildVolumeItem(stockInfo.mnjz,4,3);
                    break;
                case 70:
                    // upprice and downprice are colored against baseNumber like the other prices.
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.upprice, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 71:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.downprice, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 72:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.buy, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 73:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.sell, baseNumber, stockInfo.priceTimes, stockInfo.priceTimes);
                    break;
                case 83:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.zgb, 1), defaultColor);
                    break;
                case 84:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.ltsz, stockInfo.VOLUNIT.shortValue()), defaultColor);
                    break;
                case 85:
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.zsz, stockInfo.VOLUNIT.shortValue()), defaultColor);
                    break;
                case 86:
                    // Field 86 passes market as an extra argument to formatVolume.
                    lItem = new StockItemData(NumberFormatUtils.formatVolume(stockInfo.kcbFX, 1, stockInfo.market), defaultColor);
                    break;
                case 171:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.llPrice, stockInfo.priceTimes, stockInfo.priceTimes, false);
                    break;
                case 172: //DELTA
                    // Fields 172 to 176 all use formatItem with 4, 4 and true.
                    lItem =  StringSplitUtils.formatItem(ctx,stockInfo.Delta, 4, 4, true);
                    break;
                case 173: //GAMMA
                    lItem =  StringSplitUtils.formatItem(ctx,stockInfo.Gamma, 4, 4, true);
                    break;
                case 174: //VEGA
                    lItem =  StringSplitUtils.formatItem(ctx,stockInfo.Vega, 4, 4, true);
                    break;
                case 175: //THETA
                    lItem =  StringSplitUtils.formatItem(ctx,stockInfo.Theta, 4, 4, true);
                    break;
                case 176: //RHO
                    lItem =  StringSplitUtils.formatItem(ctx,stockInfo.Rho, 4, 4, true);
                    break;
                case 177:
                    lItem =  StringSplitUtils.formatItem(ctx,stockInfo.yjl, 2, 2, true);
                    break;
                case 178:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.inValue, stockInfo.priceTimes, stockInfo.priceTimes, false);
                    break;
                case 179:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.timeValue, stockInfo.priceTimes, stockInfo.priceTimes, false);
                    break;
                case 180:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.gg, 4, 3, false);
                    break;
                case 181:
                    lItem = StringSplitUtils.formatItem(ctx,stockInfo.zsgg, 4, 3, true);
                    break;
                case 182:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.xsd, 2, 2);
                    break;
                case 183:
                    lItem = StringSplitUtils.formatItem(ctx, stockInfo.yb,2, 2, false);
                    break;
                default:
                    // Unknown ids get a text-colored item without reading stockInfo, so this is
                    // the only branch that succeeds with a null stockInfo.
                    lItem = new StockItemData(ThemeManager.getInstance().getColor(R.color.ql_text_main));
                    break;

            }
        }catch (Exception e){
            // Any exception from the switch, including a null stockInfo or VOLUNIT, is printed to
            // standard error and replaced by the same plain item as the default case.
            lItem = new StockItemData(ThemeManager.getInstance().getColor(R.color.ql_text_main));
            e.printStackTrace();
        }

        return lItem;
    }

    /**
     * 把一个到期月份的期权列表排成 T 型报价：按行权价（zxj）升序每价一行，认购（stockType 0）在左，
     * 认沽在右，中间为行权价。每侧的行由 buildStockItems 按 fields 生成（该侧无合约时为无文字的
     * 空项）；leftStocks/rightStocks 与行一一对应，没有合约的位置为 null。返回平值行（虚实度绝对值
     * 最小）的下标，没有数据时为 -1。
     */
    public static int buildTxbjData(Context context, List<StockInfo> stocks,
                                    List<SparseArray<StockItemData>> leftRows,
                                    List<SparseArray<StockItemData>> rightRows,
                                    List<StockItemData> midItems, List<Integer> fields,
                                    List<StockInfo> leftStocks, List<StockInfo> rightStocks) {
        // All five output lists are cleared first, so they stay index-aligned with the returned
        // row index even when stocks is null.
        leftRows.clear();
        rightRows.clear();
        midItems.clear();
        leftStocks.clear();
        rightStocks.clear();
        if (stocks == null) {
            return -1;
        }
        // TreeMap keeps strikes in ascending order, which fixes the row order; each value is a
        // two-slot array, slot 0 for stockType 0 and slot 1 for every other type.
        Map<Integer, StockInfo[]> rows = new TreeMap<>();
        for (StockInfo info : stocks) {
            // Null entries in the list are skipped and create no row.
            if (info == null) {
                continue;
            }
            StockInfo[] pair = rows.get(info.zxj);
            if (pair == null) {
                pair = new StockInfo[2];
                rows.put(info.zxj, pair);
            }
            // A later contract with the same strike and side replaces the earlier one. Example:
            // zxj 3000, 2900, 3000 with stockType 0, 1, 1 gives two rows: 2900 with only a right
            // contract, and 3000 with the first contract on the left and the third on the right.
            pair[info.stockType == 0 ? 0 : 1] = info;
        }
        // Stays -1 only when no non-null stock was given.
        int atTheMoney = -1;
        long smallest = Long.MAX_VALUE;
        int row = 0;
        for (StockInfo[] pair : rows.values()) {
            StockInfo call = pair[0];
            StockInfo put = pair[1];
            leftRows.add(buildStockItems(context, call, fields));
            rightRows.add(buildStockItems(context, put, fields));
            leftStocks.add(call);
            rightStocks.add(put);
            // A pair is created only for a real contract, so at least one side is non-null; the
            // strike and xsd come from the left side when it exists, otherwise from the right.
            StockInfo any = call != null ? call : put;
            midItems.add(new StockItemData(NumberFormatter.formatPrice((long) any.zxj, any.priceTimes, any.priceTimes),
                    ThemeManager.getInstance().getColor(R.color.ql_text_main)));
            // The strict less-than keeps the first row with the smallest distance, so on a tie the
            // lower strike wins. Example: xsd -150, 40, -40 gives distances 150, 40, 40 and
            // returns row 1.
            long moneyness = Math.abs((long) any.xsd);
            if (moneyness < smallest) {
                smallest = moneyness;
                atTheMoney = row;
            }
            row++;
        }
        return atTheMoney;
    }

    /**
     * 持仓量相对昨持仓的变化
     */
    private static StockItemData getPositionChangeItem(Context ctx, StockInfo stockInfo, int defaultColor) {
        // Computed in long. Example: cc 1500 and zrcc 1200 give 300.
        long position = stockInfo.cc - stockInfo.zrcc;

        // formatItem against a base of 0 supplies the item's color and other fields; its text is
        // then replaced by the VOLUNIT-scaled formatVolume text of the full long difference.
        StockItemData item = StringSplitUtils.formatItem(ctx, (int) position, 0, stockInfo.priceTimes, stockInfo.priceTimes);
        item.stockItem = new StockItemData(NumberFormatUtils.formatVolume(position, stockInfo.VOLUNIT.shortValue()), defaultColor).stockItem;

        return item;
    }

    /**
     * 同 getStockItem
     */
    public static StockItemData getItemData(Context ctx, StockInfo stockInfo, Integer i) {
        // Same null handling and exception fallback as getStockItem, since it only delegates.
        return getStockItem(ctx, stockInfo, i);
    }
}
