package sdk.base.connect.net;

import net.dramenia.ConnectionManager;
import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.WarnBean;

import java.util.List;

import app.options.core.net.HqPacket;
import holding.HoldingStockRepository;
import sdk.base.connect.reconnect.GpReconnectHandler;
import sdk.base.connect.reconnect.ReconnectHandler;

/**
 * 股票交易网络 (app.mTradegpNet): the trade session of net type 5. Its login fills
 * app.gpAccountInfo (with the function list the suitability check reads); its requests are the
 * stock functions of 146 (TradeProtocol.SUB_GP_...).
 */
public class TradeGpNet extends TradeNet {

    public TradeGpNet(QlMobileApp app) {
        super(app, 5);
    }

    @Override
    protected void dial(List<String> list) {
        ConnectionManager.getInstance().connectGp(list);
    }

    @Override
    protected boolean shouldReconnect() {
        return app.isgpReconnect && app.isGpLogin;
    }

    @Override
    protected ReconnectHandler reconnectHandler() {
        return GpReconnectHandler.getInstance();
    }

    @Override
    protected AccountInfo accountInfo() {
        return app.gpAccountInfo;
    }

    /**
     * 当日成交 (146/3) and 持仓 (146/10) replies, whichever page asked, also become the device's
     * HoldingStock rows (2 the deals, 1 the costs) that the trend charts mark.
     */
    @Override
    protected void post(int what, int arg1, int arg2, Object obj) {
        if (what == 100 && arg2 == Frame.FUNC_TRADE && obj instanceof HqPacket) {
            if (arg1 == TradeProtocol.SUB_GP_DEALS) {
                HoldingStockRepository.getInstance().saveHoldings(2, (HqPacket) obj);
            } else if (arg1 == TradeProtocol.SUB_GP_POSITIONS) {
                HoldingStockRepository.getInstance().saveHoldings(1, (HqPacket) obj);
            }
        }
        super.post(what, arg1, arg2, obj);
    }

    /**
     * An order with the stock fields: flag the second argument the pages pass (0 委托, 1 查询),
     * priceType "0" 限价 or "01".."06" the market-price kinds.
     */
    private static RecordSet stockOrder(OrderBean bean, int flag, String priceType) {
        RecordSet r = new RecordSet(TradeProtocol.REQ_ZJZH, TradeProtocol.REQ_PASSWORD, TradeProtocol.REQ_MARKET,
                TradeProtocol.REQ_GDZH, TradeProtocol.REQ_CODE, TradeProtocol.REQ_ZQ_TYPE, TradeProtocol.REQ_MMLB,
                TradeProtocol.REQ_PRICE, TradeProtocol.REQ_QUANTITY, TradeProtocol.REQ_FLAG,
                TradeProtocol.REQ_PRICE_TYPE);
        return r.addRow(bean.zjzh, bean.tradePwd, bean.market, bean.gdzh, bean.hydm, bean.zqType, bean.mmlb,
                bean.wtPrice, bean.wtNum, flag, priceType);
    }

    /**
     * 股票委托 (146/0); the reply's field 193 is the order number.
     */
    public void placeOrder(OrderBean bean, int flag, String priceType) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_VERSION, 0, AS_RESPONSE, stockOrder(bean, flag, priceType));
    }

    /**
     * 委托预检 (146/2 with a code): the suitability tip (433, 1854-1862, 559) before the order.
     */
    public void preCheckOrder(OrderBean bean, int flag, String priceType) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_CHECK, 0, AS_RESPONSE, stockOrder(bean, flag, priceType));
    }

    /**
     * 最大可买/可卖数量 (146/26) as a MustNumBean.
     */
    public void queryMaxAmount(OrderBean bean, int flag, String priceType) {
        queryMaxAmount(bean, flag, priceType, 0);
    }

    /**
     * The same, with a page id the MustNumBean carries back (21 买, 22 卖).
     */
    public void queryMaxAmount(OrderBean bean, int flag, String priceType, int pageId) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_MAX, pageId, AS_MAX_AMOUNT, stockOrder(bean, flag, priceType));
    }

    /**
     * 资金查询 (146/2 without a code): the fields of [tra_股票持仓资金].
     */
    public void sendPositionQuery(StockBaseBean bean, int flag) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_CHECK, 0, AS_PACKET, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.Pwd,
                TradeProtocol.REQ_FLAG, flag));
    }

    private static RecordSet list(StockPos bean) {
        return row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.Pwd,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_START, bean.start,
                TradeProtocol.REQ_COUNT, bean.num);
    }

    /**
     * 持仓查询 (146/10), bean.num rows from bean.start (market 0: all).
     */
    public void queryPosition(StockPos bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_POSITIONS, 0, AS_PACKET, list(bean));
    }

    /**
     * The query tabs: sub 3 当日成交, 5 当日委托, 7 可撤委托.
     */
    public void queryToday(StockPos bean, int sub) {
        request(Frame.FUNC_TRADE, sub, 0, AS_PACKET, list(bean));
    }

    /**
     * 撤单 (146/27): field 19 the result text, 10 the order number.
     */
    public void cancelOrder(OrderBean bean, String orderNo) {
        cancelOrder(TradeProtocol.SUB_GP_CANCEL, bean, orderNo);
    }

    /**
     * 风险警示 (146/19) of a stock before trading it.
     */
    public void queryWarnInfo(WarnBean bean) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_WARN, 0, AS_PACKET, row(
                TradeProtocol.REQ_ZJZH, bean.zjzh,
                TradeProtocol.REQ_PASSWORD, bean.Pwd,
                TradeProtocol.REQ_MARKET, bean.market,
                TradeProtocol.REQ_CODE, bean.zqdm,
                TradeProtocol.REQ_MMLB, bean.mmlb));
    }

    private static RecordSet sdx(SdxInfo info) {
        return row(
                TradeProtocol.REQ_ZJZH, info.zjzh,
                TradeProtocol.REQ_PASSWORD, info.tradePwd,
                TradeProtocol.REQ_MUTUAL_VALUE, info.mutualValue,
                TradeProtocol.REQ_PROTOCOL_INDEX, info.ProtocalIndex);
    }

    /**
     * 风险测评试题 (146/36).
     */
    public void queryQuestions(SdxInfo info) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_QUESTIONS, 0, AS_RESPONSE, sdx(info));
    }

    /**
     * 试题选项 (146/37), asked once the questions (36) are in.
     */
    public void queryRiskQuestions(SdxInfo info) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_CHOICES, 0, AS_RESPONSE, sdx(info));
    }

    /**
     * 试卷信息 (146/39), asked once the choices (37) are in.
     */
    public void queryRiskAnswers(SdxInfo info) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_PAPER, 0, AS_RESPONSE, sdx(info));
    }

    /**
     * 提交测评答案 (146/40): info.mutualValue "题号:选项,...", the reply's field 115 the new risk level.
     */
    public void submitRiskAnswers(SdxInfo info) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_ANSWERS, 0, AS_RESPONSE, sdx(info));
    }

    /**
     * 适当性签署 (146/38): the button the user chose.
     */
    public void sendMutualValue(SdxInfo info) {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_GP_SIGN, 0, AS_RESPONSE, sdx(info));
    }
}
