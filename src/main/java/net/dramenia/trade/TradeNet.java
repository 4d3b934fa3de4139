package net.dramenia.trade;

import android.os.Handler;
import android.os.Message;

import net.dramenia.ConnectionManager;
import net.dramenia.transport.ConnectionHandler;
import net.dramenia.transport.Frame;
import net.dramenia.transport.NetListener;
import net.dramenia.transport.RecordSet;
import net.dramenia.transport.TcpConnector;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BusEvent;
import com.sellalia.utils.Logger;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import sdk.base.connect.reconnect.QqReconnectHandler;
import sdk.base.connect.reconnect.ReconnectHandler;

/**
 * 期权交易网络 (app.mTradeqqNet), and the base of the stock and futures trade nets and of the trade
 * connectors. The session object holds the handler the pages set; the bytes travel over the
 * connector that ConnectionManager dials for its net type (4 期权, 5 股票), whose replies come back
 * here: what 100 reply, 101 push, 102 error (obj = text), arg1 sub-function id, arg2 function id;
 * what 204 when the connection drops.
 */
public class TradeNet extends TcpConnector {

    private static final String TAG = "TradeNet";

    protected final QlMobileApp app;
    /** ConnectionManager's net type: 4 期权, 5 股票. */
    protected final int netType;
    protected Handler handler;
    protected int serial = 0;

    public TradeNet(QlMobileApp app) {
        this(app, 4);
    }

    protected TradeNet(QlMobileApp app, int netType) {
        this.app = app;
        this.netType = netType;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * 连接交易服务器: dials the first n addresses ("host:port|名称") at once; the first to answer
     * is used.
     */
    public void connect(String[] addrs, int n) {
        List<String> list = new ArrayList<>();
        for (int i = 0; addrs != null && i < n && i < addrs.length; i++) {
            if (addrs[i] != null) list.add(addrs[i]);
        }
        dial(list);
    }

    protected void dial(List<String> list) {
        ConnectionManager.getInstance().connectQq(list);
    }

    /**
     * The connector carrying this session's bytes, or null before the first connect.
     */
    protected TradeNet transport() {
        return ConnectionManager.getInstance().getQqOrGpNet(netType);
    }

    /**
     * 断开连接: closes the connector; no 204 follows.
     */
    public void disconnect() {
        ConnectionManager.getInstance().closeNet(netType);
    }

    /**
     * Forgets the state of the last session: request serials start again.
     */
    public void resetState() {
        serial = 0;
    }

    @Override
    public boolean isConnected() {
        TradeNet t = transport();
        return t != null && t != this && t.isConnected();
    }

    @Override
    public boolean send(byte[] data) {
        TradeNet t = transport();
        return t != null && t != this && t.send(data);
    }

    /**
     * Sends one request frame of function func.
     */
    protected synchronized boolean request(int func, int sub, int pageId, RecordSet... tables) {
        return send(Frame.request(func, sub, pageId, ++serial, tables).encode());
    }

    @Override
    public SimpleChannelInboundHandler createHandler(Channel channel) {
        return ConnectionHandler.install(this, getListener(), channel);
    }

    @Override
    public NetListener getListener() {
        return null;
    }

    /**
     * A whole frame from this session's connector.
     */
    protected void onFrame(Frame frame) {
        switch (frame.kind) {
            case Frame.KIND_REPLY:
                post(100, frame.sub, frame.func, frame.table(0));
                break;
            case Frame.KIND_PUSH:
                post(101, frame.sub, frame.func, frame.table(0));
                break;
            case Frame.KIND_ERROR:
                post(102, frame.sub, frame.func, frame.errorText());
                break;
            default:
                break;
        }
    }

    /**
     * The connector is up (state 1) or has dropped (state 0, not after disconnect).
     */
    protected void onConnectionState(int state) {
        ReconnectHandler reconnect = reconnectHandler();
        if (state == 1) {
            if (reconnect != null) reconnect.cancel();
            return;
        }
        Logger.logInfo(TAG, "交易连接断开:" + netType);
        post(204, 0, 0, "与交易服务器的连接已断开");
        if (reconnect != null && shouldReconnect()) {
            reconnect.schedule();
        }
    }

    protected boolean shouldReconnect() {
        return app.isqqReconnect && app.isTradeLogin;
    }

    /**
     * The 掉线处理 of this session, or null when it has none.
     */
    protected ReconnectHandler reconnectHandler() {
        return QqReconnectHandler.getInstance();
    }

    /**
     * To the handler set last, and to EventBus as a BusEvent of type 1 (交易).
     */
    protected void post(int what, int arg1, int arg2, Object obj) {
        Handler h = getHandler();
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, arg1, arg2, obj));
        }
        EventBus.getDefault().post(new BusEvent(1, what, arg1, arg2, obj));
    }
}
