package app.core.protocol;

import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeProtocol;

import com.sellalia.common.bean.OrderBean;

/**
 * Trade requests that the order page sends through a net rather than by a method of its own.
 */
public class TradeRequests {

    private TradeRequests() {
    }

    /**
     * 平仓检查 (16/134) before a close order: the reply's field 2078 is "1" when field 2077 holds a
     * tip to show with the confirmation.
     */
    public static void sendCloseOrder(TradeNet net, OrderBean bean) {
        net.sendRequest(TradeProtocol.FUNC_OPTION, TradeProtocol.SUB16_CLOSE_CHECK, bean);
    }
}
