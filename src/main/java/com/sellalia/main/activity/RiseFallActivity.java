/*
 * Works in two steps over the shared quote connection. onResume requests the T menu (26),
 * showUnderlyings turns it into one radio button per underlying, and checking a button requests
 * that underlying's option chain for its first listed date (27). showAtTheMoney picks the call and
 * the put closest to at-the-money, fills the rise and fall cells, and asks the trade connection
 * for each contract's unit (252) to work out the cost per lot. Placing an order from a cell sends
 * a limit buy-to-open at the ask. Both connections report to this page's handler, so handleMessage
 * dispatches on arg1.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.common.net.HqRequests;
import app.options.core.net.HqPacket;
import net.dramenia.trade.TradeProtocol;

import com.lczq.qqb.fz.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.utils.DensityUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 涨跌宝：选一个标的，看涨买入最近到期月份的平值认购，看跌买入平值认沽（虚实度最接近 0 的合约）。
 * 每格显示合约、资金投入（每张按卖一价的权利金 × 张数）、最大收益（无限）与最大亏损（投入的权利金）；
 * 下单即以卖一价限价买入开仓。每张的合约单位取自交易的合约信息（146/252）。
 */
public class RiseFallActivity extends BaseActivity implements RiseFallCellView.OnPlaceOrderListener {

    // 最新、卖价、虚实度
    private static final List<Integer> FIELDS = Arrays.asList(5, 73, 182);

    private RadioGroup underlyingGroup;
    private RiseFallCellView riseCell;
    private RiseFallCellView fallCell;

    /**
     * The index of each entry equals the id of its RadioButton, which is how the check listener
     * maps checkedId back to an underlying.
     */
    private final List<TypeTmenu> menus = new ArrayList<>();
    /**
     * The selected underlying; null until the first menu reply has been shown.
     */
    private TypeTmenu menu;
    // 平值认购、认沽及其策略格
    private StockInfo call;
    /**
     * Kept across chain replies so that a cell is rebuilt only when the at-the-money contract
     * changes its code.
     */
    private StockInfo put;
    private RiseFallCellView.CellInfo callCell;
    private RiseFallCellView.CellInfo putCell;

    @Override
    protected void setLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_rise_fall);
    }

    @Override
    protected void initViews() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.txt_rise_fall);
        underlyingGroup = (RadioGroup) findViewById(R.id.rg_underlying);
        riseCell = (RiseFallCellView) findViewById(R.id.cell_rise);
        fallCell = (RiseFallCellView) findViewById(R.id.cell_fall);
        riseCell.setArrowState(R.color.bg_rise_red, R.color.bg_rise_red, R.mipmap.rise_fall_down, true, false);
        fallCell.setArrowState(R.color.bg_fall_green, R.color.bg_fall_green, R.mipmap.rise_fall_down, false, true);
        riseCell.listener = this;
        fallCell.listener = this;
    }

    @Override
    protected void bindListeners() {
        underlyingGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Only ids 0..size-1 are mapped back to menus; any other checkedId is ignored.
            if (checkedId >= 0 && checkedId < menus.size()) {
                menu = menus.get(checkedId);
                requestChain();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app.mHqNet != null) {
            app.mHqNet.setHandler(handler);
            // Runs on every resume, reading the market from the ini key "market"/"bd" (default 0);
            // later menu replies do not rebuild the buttons.
            HqRequests.requestTMenu(app.mHqNet, iniFile.readInt("market", "bd", 0), 0);
        }
    }

    private void requestChain() {
        // Nothing is requested without a selection, a listed date or a quote connection.
        if (menu == null || menu.dateList.isEmpty() || app.mHqNet == null) {
            return;
        }
        TypeTmenu request = new TypeTmenu();
        request.market = menu.market;
        request.code = menu.code;
        // Uses the first date in the menu's list for the chain.
        request.date = menu.dateList.get(0);
        request.startPos = 0;
        request.num = -1;
        app.mHqNet.setHandler(handler);
        HqRequests.requestTQuote(app.mHqNet, request, FIELDS, false);
    }

    @Override
    public void handleMessage(Message msg) {
        // An error reply from any function is shown as a toast with the server's text.
        if (msg.what == 102) {
            showToast(String.valueOf(msg.obj));
            return;
        }
        if (msg.what != 100) {
            return;
        }
        // Dispatch by function: 26 gives the menu, 27 the chain, 252 the contract information, and
        // 213 confirms an order, with the order number in obj.
        if (msg.arg1 == 26 && msg.obj instanceof TMenu) {
            showUnderlyings(((TMenu) msg.obj).menuList);
        } else if (msg.arg1 == 27 && msg.obj instanceof StockListData) {
            showAtTheMoney(((StockListData) msg.obj).mStockInfos);
        } else if (msg.arg1 == 252 && msg.obj instanceof HqPacket) {
            applyContractUnit((HqPacket) msg.obj);
        } else if (msg.arg1 == 213) {
            showToast("委托已提交，委托编号：" + msg.obj);
        }
    }

    /**
     * 首次收到菜单时列出各标的并选中第一个
     */
    private void showUnderlyings(List<TypeTmenu> list) {
        // Buttons are built only once, from the first non-empty menu, so button ids stay aligned
        // with the menus list; an empty menu is skipped so a later one can still fill it.
        if (!menus.isEmpty() || list.isEmpty()) {
            return;
        }
        menus.addAll(list);
        for (int i = 0; i < menus.size(); i++) {
            RadioButton button = new RadioButton(this);
            // The id is the index into menus, which the check listener reads back.
            button.setId(i);
            button.setButtonDrawable(android.R.color.transparent);
            button.setGravity(Gravity.CENTER);
            button.setPadding(DensityUtils.dp2px(this, 10), 0, DensityUtils.dp2px(this, 10), 0);
            button.setText(menus.get(i).name);
            button.setTextColor(getResources().getColorStateList(R.color.text_main_red_selector));
            underlyingGroup.addView(button, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Checking index 0 fires the listener, which selects the first underlying and requests its
        // chain.
        underlyingGroup.check(0);
    }

    /**
     * 认购、认沽中虚实度绝对值最小的各一个；换了合约才重建策略格并查询其合约单位
     */
    private void showAtTheMoney(List<StockInfo> chain) {
        StockInfo atmCall = null;
        StockInfo atmPut = null;
        for (StockInfo info : chain) {
            // stockType 0 counts as a call and any other value as a put. The strict < keeps the
            // first of equal candidates: for |xsd| values 0.8, 0.5, 0.5 the second contract wins.
            if (info.stockType == 0) {
                if (atmCall == null || Math.abs(info.xsd) < Math.abs(atmCall.xsd)) {
                    atmCall = info;
                }
            } else if (atmPut == null || Math.abs(info.xsd) < Math.abs(atmPut.xsd)) {
                atmPut = info;
            }
        }
        // If the at-the-money code is unchanged, the existing cell and its computed amount are
        // left untouched.
        if (atmCall != null && (call == null || !TextUtils.equals(call.zqdm, atmCall.zqdm))) {
            call = atmCall;
            callCell = newCell(call);
            riseCell.setCell(callCell);
            // The unit query is sent after the cell exists, so applyContractUnit has a cell to
            // update.
            queryContractUnit(call);
        }
        if (atmPut != null && (put == null || !TextUtils.equals(put.zqdm, atmPut.zqdm))) {
            put = atmPut;
            putCell = newCell(put);
            fallCell.setCell(putCell);
            queryContractUnit(put);
        }
    }

    private static RiseFallCellView.CellInfo newCell(StockInfo info) {
        RiseFallCellView.CellInfo cell = new RiseFallCellView.CellInfo();
        cell.setLabel(info.zqmc_qq);
        cell.setUnitValue(orderPrice(info).doubleValue());
        cell.setOrderNote(info.zqdm);
        return cell;
    }

    private void queryContractUnit(StockInfo info) {
        if (app.mTradeqqNet == null) {
            return;
        }
        // Uses the logged-in trading account's fund account and that market's main shareholder
        // account.
        int market = tradeMarket(info);
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.queryContractInfo(app.qqAccountInfo.mBasicInfo.ZJZH, market, info.zqdm,
                app.qqAccountInfo.getMainAccount(market));
    }

    /**
     * 合约信息应答中的合约单位：每张的资金投入 = 卖一价 × 合约单位（元，四舍五入）
     */
    private void applyContractUnit(HqPacket packet) {
        // Ignores a reply with no row or with an empty unit field.
        if (!packet.moveToRow(0) || TextUtils.isEmpty(packet.getString(TradeProtocol.F_UNIT))) {
            return;
        }
        String code = packet.getString(TradeProtocol.F_HYDM);
        // Trimmed because BigDecimal rejects surrounding spaces with a NumberFormatException.
        BigDecimal unit = new BigDecimal(packet.getString(TradeProtocol.F_UNIT).trim());
        if (call != null && TextUtils.equals(code, call.zqdm)) {
            // Amount per lot = order price × unit, rounded half-up to whole yuan. Example: a price
            // of 12345 at priceTimes 5 gives 0.12345 × 10000 = 1234.5, which rounds to 1235.
            callCell.setUnitAmount(orderPrice(call).multiply(unit).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            riseCell.setCell(callCell);
        }
        if (put != null && TextUtils.equals(code, put.zqdm)) {
            putCell.setUnitAmount(orderPrice(put).multiply(unit).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
            fallCell.setCell(putCell);
        }
    }

    @Override
    public void onPlaceOrder(RiseFallCellView.CellInfo cell) {
        // A cell is matched by identity with callCell; any other cell is treated as the put.
        StockInfo info = cell == callCell ? call : put;
        if (info == null || app.mTradeqqNet == null) {
            return;
        }
        int market = tradeMarket(info);
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        OrderBean order = new OrderBean();
        order.zjzh = basicInfo.ZJZH;
        order.tradePwd = basicInfo.PassWord;
        order.gdzh = app.qqAccountInfo.getMainAccount(market);
        order.hydm = info.zqdm;
        order.market = market;
        order.kpcFlag = 1;  // 开仓
        order.mmlb = 1;     // 买入
        order.zqType = 0;
        order.jglb = 1;     // 限价
        order.wtPrice = orderPrice(info).toPlainString();
        // The number of lots comes from the quantity chosen in the cell.
        order.wtNum = cell.getQuantity();
        app.mTradeqqNet.setHandler(handler);
        app.mTradeqqNet.sendOrder(order);
    }

    /**
     * 买入价：卖一价，没有卖一时取最新价
     */
    private static BigDecimal orderPrice(StockInfo info) {
        // Integer prices are scaled by priceTimes decimal places: 1234 with priceTimes 4 becomes
        // 0.1234. If there is no ask, the latest price is used.
        int price = info.sell != 0 ? info.sell : info.now;
        return BigDecimal.valueOf(price, info.priceTimes);
    }

    /**
     * 交易市场：上海 1，深圳 2（行情市场 18 为上海期权）
     */
    private static int tradeMarket(StockInfo info) {
        // Markets 18 and 1 map to trade market 1; every other market, including 2, maps to 2.
        return info.market == 18 || info.market == 1 ? 1 : 2;
    }
}
