package sdk.base.connect.net;

import net.dramenia.trade.TradeConnector;
import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeNetListener;
import net.dramenia.trade.TradeProtocol;
import net.dramenia.transport.Frame;

import app.orderquery.request.OrderCancelRequest;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.AccountInfo;

import java.util.List;

import sdk.base.connect.reconnect.ReconnectHandler;

/**
 * 期货交易网络 (app.mTradeqhNet). ConnectionManager has no futures type, so this session keeps
 * its own connector (listener type 8). Like the other trade nets it sends the version check once
 * connected; its login travels in the futures login page's OrderCancelRequest.
 */
public class TradeQhNet extends TradeNet {

    private TradeConnector connector;
    /** The account and password of the last login, which later requests carry. */
    private String account;
    private String password;

    public TradeQhNet(QlMobileApp app) {
        super(app, 8);
    }

    @Override
    protected void dial(List<String> list) {
        if (connector != null) {
            connector.close2();
        }
        connector = new TradeConnector(new TradeNetListener(8)) {
            @Override
            protected TradeNet session() {
                return TradeQhNet.this;
            }
        };
        connector.connect2(list, false);
    }

    @Override
    protected TradeNet transport() {
        return connector;
    }

    @Override
    public void disconnect() {
        if (connector != null) {
            connector.close2();
        }
    }

    @Override
    protected ReconnectHandler reconnectHandler() {
        return null;
    }

    /**
     * The futures session fills no app account.
     */
    @Override
    protected AccountInfo accountInfo() {
        return null;
    }

    /**
     * 期货登录 (146/1): defaultAccount the account, stockCode the password, price the device id,
     * quantity the app's version name, remark the version string.
     */
    public void login(OrderCancelRequest request) {
        sendLogin(row(
                TradeProtocol.REQ_SYSTEM, netType,
                TradeProtocol.REQ_ZJZH, request.defaultAccount,
                TradeProtocol.REQ_PASSWORD, request.stockCode,
                TradeProtocol.REQ_DEVICE, request.price,
                TradeProtocol.REQ_VERSION_NAME, request.quantity,
                TradeProtocol.REQ_APP_VERSION, request.remark), request.stockCode);
        account = request.defaultAccount;
        password = request.stockCode;
    }

    /**
     * 期货合约行情 (146/260) of the logged-in account: rows 20 代码, 22 名称 and the F_QH_ fields.
     */
    public void queryContracts() {
        request(Frame.FUNC_TRADE, TradeProtocol.SUB_QH_CONTRACTS, 0, AS_PACKET,
                row(TradeProtocol.REQ_ZJZH, account, TradeProtocol.REQ_PASSWORD, password));
    }
}
