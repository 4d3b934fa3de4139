package core.trade.client.net;

import net.dramenia.trade.TradeNet;

import com.sellalia.common.bean.MarkBean;

/**
 * Trade requests of the login pages that go through the helper rather than the net.
 */
public class TradeNetHelper {

    private TradeNetHelper() {
    }

    /**
     * 风险揭示留痕 (18/4): the user's answer to the risk disclosure, its text and the e-signature
     * flag.
     */
    public static void sendMark(TradeNet net, MarkBean bean) {
        net.sendMark(bean);
    }
}
