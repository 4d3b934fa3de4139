/*
 * Netty inbound handler that passes channel events to a NetListener. Received bytes are copied
 * into an array for onReceive, activation and deactivation become states 1 and 0, and an all-idle
 * event becomes onIdle. Other events are only logged. With a null listener, every event is only
 * logged.
 */
package net.dramenia.transport;

import com.sellalia.utils.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

public abstract class NetChannelHandler extends SimpleChannelInboundHandler<ByteBuf> {

    private static final String TAG = "g";

    private NetListener listener;

    public NetChannelHandler(NetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext context, ByteBuf msg) {
        // 读取接收到的数据
        int length = msg.readableBytes();
        Logger.logInfo(TAG, "channelRead0--->length:" + length);

        // 获取数据字节
        byte[] bytes = new byte[length];
        // getBytes leaves the reader index where it is. The copy is needed because
        // SimpleChannelInboundHandler releases the buffer after channelRead0 returns.
        msg.getBytes(msg.readerIndex(), bytes, 0, length);

        if (listener != null)
            listener.onReceive(bytes);
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);

        Logger.logInfo(TAG, "channelActive");

        if (listener != null)
            listener.onStateChanged(1);
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        Logger.logInfo(TAG, "channelInactive");

        if (listener != null)
            listener.onStateChanged(0);
    }


    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // The super call dispatches ByteBuf messages to channelRead0, so this log line comes after
        // the listener already has the data.
        super.channelRead(ctx, msg);

        Logger.logInfo(TAG, "channelRead0--->msg" + msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The super call passes the exception on to the next handler; this handler does not close
        // the channel.
        super.exceptionCaught(ctx, cause);

        Logger.logInfo(TAG, "exceptionCaught");
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);
        if (evt instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) evt;
            // Only ALL_IDLE reaches the listener; reader-idle and writer-idle events are only
            // logged.
            switch (e.state()) {
                case READER_IDLE:
                    Logger.logInfo(TAG, "userEventTriggered--->READER_IDLE");
                    break;
                case WRITER_IDLE:
                    Logger.logInfo(TAG, "userEventTriggered--->WRITER_IDLE");
                    break;
                case ALL_IDLE:
                    Logger.logInfo(TAG, "userEventTriggered--->ALL_IDLE");

                    if (listener != null) {
                        listener.onIdle();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
