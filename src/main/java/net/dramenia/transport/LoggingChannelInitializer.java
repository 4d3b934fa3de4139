/*
 * Channel initializer set on the shared bootstrap; it appends a Netty LoggingHandler at INFO level
 * to the pipeline of each new socket channel.
 */
package net.dramenia.transport;

import com.sellalia.utils.Logger;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

public class LoggingChannelInitializer extends ChannelInitializer<SocketChannel> {

    private static final String TAG = "c";

    @Override
    protected void initChannel(SocketChannel socketChannel) {
        Logger.logInfo(TAG, "initChannel");
        //添加日志处理器
        socketChannel.pipeline().addLast(new LoggingHandler(LogLevel.INFO));
    }
}
