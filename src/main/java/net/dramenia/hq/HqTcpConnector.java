package net.dramenia.hq;

import net.dramenia.transport.ConnectionHandler;
import net.dramenia.transport.NetListener;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 行情TCP连接: the connector ConnectionManager makes for the certify (1), quote (2, 6, 7) and
 * message (3) servers.
 */
public class HqTcpConnector extends HqNet {

    private final HqNetListener listener;

    public HqTcpConnector(HqNetListener listener) {
        this.listener = listener;
        listener.attach(this);
    }

    @Override
    public SimpleChannelInboundHandler createHandler(Channel channel) {
        if (isClosed()) {
            // close2 came while this address was being dialled.
            connected = false;
            channel.close();
            return null;
        }
        return ConnectionHandler.install(this, listener, channel);
    }

    @Override
    public NetListener getListener() {
        return listener;
    }
}
