package net.dramenia.transport;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.timeout.IdleStateHandler;

import java.util.concurrent.TimeUnit;

/**
 * The inbound handler a connector's createHandler puts on its new channel, behind an
 * IdleStateHandler so that NetChannelHandler sees ALL_IDLE and calls the listener's onIdle.
 *
 * The channel is already active when createHandler runs, so the handler reports state 1 when it is
 * added. Events of a channel that is no longer the connector's (closed or replaced by a later
 * connect) do not reach the listener.
 */
public class ConnectionHandler extends NetChannelHandler {

    /** Seconds without reads or writes before the listener's onIdle (heartbeat). */
    public static final int IDLE_SECONDS = 30;

    private final BaseConnector owner;
    private final NetListener listener;

    private ConnectionHandler(BaseConnector owner, NetListener listener) {
        super(listener);
        this.owner = owner;
        this.listener = listener;
    }

    /**
     * Adds the idle handler and a ConnectionHandler to the channel's pipeline.
     */
    public static ConnectionHandler install(BaseConnector owner, NetListener listener, Channel channel) {
        ConnectionHandler handler = new ConnectionHandler(owner, listener);
        channel.pipeline().addLast(new IdleStateHandler(0, 0, IDLE_SECONDS, TimeUnit.SECONDS));
        channel.pipeline().addLast(handler);
        return handler;
    }

    private boolean isCurrent(ChannelHandlerContext ctx) {
        return owner.channel == ctx.channel();
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        if (ctx.channel().isActive() && isCurrent(ctx) && listener != null) {
            listener.onStateChanged(1);
        }
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, ByteBuf msg) {
        if (isCurrent(context)) {
            super.channelRead0(context, msg);
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        if (isCurrent(ctx)) {
            super.channelInactive(ctx);
        } else {
            ctx.fireChannelInactive();
        }
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        if (isCurrent(ctx)) {
            super.userEventTriggered(ctx, evt);
        } else {
            ctx.fireUserEventTriggered(evt);
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        // An I/O error ends the connection; channelInactive then reports state 0.
        ctx.close();
    }
}
