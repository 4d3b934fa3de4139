package net.dramenia.trade;

import android.os.Handler;

import net.dramenia.transport.Frame;
import net.dramenia.transport.NetListener;

import com.sellalia.common.app.QlMobileApp;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;

/**
 * 交易TCP连接: carries the bytes of one trade session (session()). Its handler is the session's,
 * so the "连接失败!" that BaseConnector and TcpConnector post reaches the page that set it.
 */
public abstract class TradeConnector extends TradeNet {

    private final TradeNetListener listener;
    /** Set by close2, cleared by the next connect: a dial that finishes after close2 is dropped. */
    private volatile boolean closed = false;
    /** State 1 came for the current connection; a dial that never got there is reported by TcpConnector. */
    private volatile boolean up = false;

    protected TradeConnector(TradeNetListener listener) {
        super(QlMobileApp.getInstance(), listener.getType());
        this.listener = listener;
        listener.attach(this);
    }

    /**
     * The trade session whose pages get this connection's replies.
     */
    protected abstract TradeNet session();

    @Override
    public Handler getHandler() {
        TradeNet session = session();
        return session != null && session != this ? session.getHandler() : handler;
    }

    @Override
    protected TradeNet transport() {
        return this;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean send(byte[] data) {
        return send(data, null);
    }

    @Override
    public void connect2(List<String> addresses, boolean failoverFlag) {
        closed = false;
        super.connect2(addresses, failoverFlag);
    }

    @Override
    public void connectDefault(List<String> addresses) {
        closed = false;
        super.connectDefault(addresses);
    }

    @Override
    public void close2() {
        closed = true;
        super.close2();
        // Events of the closed channel no longer count as this connector's (ConnectionHandler).
        channel = null;
    }

    @Override
    public SimpleChannelInboundHandler createHandler(Channel channel) {
        if (closed) {
            connected = false;
            channel.close();
            return null;
        }
        return super.createHandler(channel);
    }

    @Override
    public NetListener getListener() {
        return listener;
    }

    void onStateChanged(int state) {
        if (state == 0) {
            connected = false;
            boolean wasUp = up;
            up = false;
            // After close2, or when no address could be dialled ("连接失败!" is posted by TcpConnector).
            if (closed || !wasUp) return;
        } else {
            // handlerAdded and channelActive may both report a new channel: it counts once.
            if (up) return;
            up = true;
        }
        TradeNet session = session();
        if (session != null) {
            session.onConnectionState(state);
        }
    }

    @Override
    protected void onFrame(Frame frame) {
        TradeNet session = session();
        if (session != null && session != this) {
            session.onFrame(frame);
        } else {
            super.onFrame(frame);
        }
    }
}
