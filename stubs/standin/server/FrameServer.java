// Stand-in for the socket side of the broker's quote/certify servers (the real servers can't be
// had): a netty TCP server on 127.0.0.1 that speaks the framing of net.dramenia.transport.Frame,
// reassembling requests with the app's own FrameDecoder and answering heartbeats.
package standin.server;

import net.dramenia.transport.Frame;
import net.dramenia.transport.FrameDecoder;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;

/**
 * Base of the stand-in servers: one listening socket on 127.0.0.1, one FrameDecoder per
 * connection, every whole request frame handed to handle().
 */
abstract class FrameServer {

    private static final AttributeKey<FrameDecoder> DECODER = AttributeKey.valueOf("standin.decoder");

    private final String name;
    private final int port;
    private Channel listening;

    FrameServer(String name, int port) {
        this.name = name;
        this.port = port;
    }

    String getName() {
        return name;
    }

    int getPort() {
        return port;
    }

    void start(EventLoopGroup boss, EventLoopGroup workers) throws InterruptedException {
        ServerBootstrap b = new ServerBootstrap()
                .group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.attr(DECODER).set(new FrameDecoder());
                        ch.pipeline().addLast(new Inbound());
                    }
                });
        listening = b.bind(new InetSocketAddress("127.0.0.1", port)).sync().channel();
    }

    void stop() {
        if (listening != null) {
            listening.close().syncUninterruptibly();
            listening = null;
        }
    }

    /**
     * Answers one request frame (kind KIND_REQUEST); use send() to write.
     */
    abstract void handle(Channel ch, Frame request);

    /**
     * Called when a connection closes (subscriptions end).
     */
    void closed(Channel ch) {
    }

    static void send(Channel ch, Frame frame) {
        if (ch.isActive()) {
            ch.writeAndFlush(Unpooled.wrappedBuffer(frame.encode()));
        }
    }

    private final class Inbound extends ChannelInboundHandlerAdapter {
        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) {
            ByteBuf buf = (ByteBuf) msg;
            byte[] data = new byte[buf.readableBytes()];
            buf.readBytes(data);
            buf.release();
            try {
                for (Frame f : ctx.channel().attr(DECODER).get().feed(data)) {
                    if (f.kind == Frame.KIND_HEARTBEAT) {
                        send(ctx.channel(), Frame.heartbeat());
                    } else if (f.kind == Frame.KIND_REQUEST) {
                        try {
                            handle(ctx.channel(), f);
                        } catch (RuntimeException e) {
                            send(ctx.channel(), f.error(name + "处理请求出错:" + e));
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                System.err.println("[" + name + "] bad stream, closing: " + e.getMessage());
                ctx.close();
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            closed(ctx.channel());
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
