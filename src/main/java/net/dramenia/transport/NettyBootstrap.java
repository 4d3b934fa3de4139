/*
 * Lazily created singleton that holds one NIO event loop group and one client Bootstrap with TCP
 * keepalive and the logging initializer. Every TcpConnector takes its bootstrap from here, so all
 * connections share the same threads and configuration. The constructor runs init, so both getters
 * return the objects init built unless those fields are null.
 */
package net.dramenia.transport;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class NettyBootstrap {
    private static NettyBootstrap instance;
    private EventLoopGroup eventLoopGroup = null;
    private Bootstrap bootstrap = null;

    private NettyBootstrap() {
        init();
    }

    public static NettyBootstrap getInstance() {
        if (instance == null) {
            synchronized (NettyBootstrap.class) {
                if (instance == null) {
                    // The second check under the class lock keeps two first callers from creating
                    // two event loop groups.
                    instance = new NettyBootstrap();
                }
            }
        }
        return instance;
    }

    /**
     * Calling init again replaces both the group and the bootstrap; channels opened earlier remain
     * on the previous group.
     */
    public void init() {
        eventLoopGroup = new NioEventLoopGroup();
        // 配置客户端引导类
        bootstrap = new Bootstrap()
                .group(eventLoopGroup)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .channel(NioSocketChannel.class)
                .handler(new LoggingChannelInitializer());
    }

    public Bootstrap getBootstrap() {
        if (bootstrap == null) {
            bootstrap = new Bootstrap()
                    .group(getEventLoopGroup())
                    .option(ChannelOption.SO_KEEPALIVE, true)
                    .channel(NioSocketChannel.class)
                    .handler(new LoggingChannelInitializer());
        }

        return bootstrap;
    }

    public EventLoopGroup getEventLoopGroup() {
        if (eventLoopGroup == null) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        return eventLoopGroup;
    }
}
