/*
 * Netty implementation of connecting and sending for BaseConnector. Each address is dialed on a
 * TaskExecutor thread that blocks on sync. The first success, under the connector's lock, sets
 * connected, channel and address and calls createHandler, and any later successes are closed.
 * Failures are counted; when the count reaches addressCount, the listener gets state 0. For trade
 * types 4 and 5, each failure also posts message 102 unless the broker check leaves reporting to
 * BaseConnector's delayed check. send writes only while connected.
 */
package net.dramenia.transport;

import android.os.Handler;
import android.os.Message;

import net.dramenia.ConnectionManager;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.utils.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;

import java.net.InetSocketAddress;

/**
 * 基础连接
 */
public abstract class TcpConnector extends BaseConnector {

    private static final String TAG2 = "e";
    /**
     * Shared by all concurrent attempts of this connector; it resets on a success or when it
     * reaches addressCount.
     */
    private int connectFailCount = 0;//重新连接失败的次数

    /**
     * Called once, under the lock, with the channel of the attempt that won.
     */
    public abstract SimpleChannelInboundHandler createHandler(Channel channel);

    public void close2() {
        // Clearing the flag first makes send refuse at once and lets a later connect call dial
        // again. closeFuture only returns the future and does not wait for it.
        connected = false;
        if (channel != null) {
            channel.close();
            channel.closeFuture();
        }
    }

    @Override
    protected void connectTo(final String host, final int port) {
        TaskExecutor.getInstance().execute2(new Runnable() {
            @Override
            public void run() {
                try {
                    // 获取引导类
                    Bootstrap bootstrap = NettyBootstrap.getInstance().getBootstrap();
                    // The option is set on the shared bootstrap, so the 15 000 ms timeout applies
                    // to every connector that connects after this.
                    bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15 * 1000);

                    // 连接到远程服务器
                    ChannelFuture channelFuture = bootstrap.connect(host, port).addListener(new ChannelFutureListener() {
                        @Override
                        public void operationComplete(ChannelFuture future) {
                            // Locking on the connector serializes completion callbacks from
                            // concurrent attempts, so only one of them can set connected.
                            synchronized (TcpConnector.this) {
                            // 连接已建立
                            if (future.isSuccess() && !connected) {
                                connectFailCount = 0;
                                // Counted only with failover on; BaseConnector's delayed check
                                // treats any nonzero value as success.
                                if (failover) failCount++;
                                connected = true;

                                channel = future.channel();
                                createHandler(channel);

                                // 获取连接信息
                                java.net.SocketAddress socketAddress = future.channel().remoteAddress();
                                if (socketAddress != null && socketAddress instanceof InetSocketAddress) {
                                    InetSocketAddress inetSocketAddress = (InetSocketAddress) socketAddress;
                                    // The stored address is built from the dialed host and port,
                                    // not read from the socket address.
                                    address = host + ":" + port;
                                }

                                Logger.logInfo(TAG2, "成功连接地址:" + address);
                            } else {
                                // A success that reaches this branch arrived after another address
                                // had already won, so its channel is closed. For example, with
                                // three reachable addresses, two of them end here.
                                if (future.isSuccess()) {
                                    Logger.logInfo(TAG2, "后连接上取消连接" + future.channel().remoteAddress());
                                    future.channel().close();
                                    future.channel().closeFuture();
                                    future.cancel(true);
                                }
                            }
                            }

                        }
                    }).sync();

                } catch (Exception e) {
                    Logger.logError(TAG2, e.toString());

                    //累计失败次数
                    synchronized (TcpConnector.this) {
                    connectFailCount++;
                    // For example, with addressCount 3, the third failure sends state 0 to the
                    // listener and resets the counter to 0.
                    if (connectFailCount == addressCount) {
                        connectFailCount = 0;
                        // 所有地址均连接失败
                        NetListener netListener = getListener();
                        if (netListener != null) {
                            netListener.onStateChanged(0);
                        }
                    }
                    }
                    /**
                     * 当前是交易连接且通道未激活, 非失败计数券商时发送连接失败消息
                     */
                    if (getListener() != null) {
                        int netType = getListener().getType();
                        // This runs on every failed address, not only after all have failed, and
                        // only for trade types; the broker check keeps it from posting in the case
                        // BaseConnector already handles.
                        if (netType == 5 || netType == 4) {
                            Message message = new Message();
                            message.obj = "连接失败!";
                            message.what = 102;
                            Handler handler = ConnectionManager.getInstance().getQqOrGpNet(getListener().getType()).getHandler();
                            if (handler != null && (channel == null || !channel.isActive())
                                    && !(BrokersInfo.BrokersUtil.isTradeConnectionFailHandBrokers())) {
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean send(byte[] data) {
        return send(data, null);
    }

    /**
     * It shares the connector's monitor with the connect callback, so it never sees connected set
     * without the channel. It returns false when there is no channel, no connection or no data;
     * true only means the write was queued, and the listener receives the outcome.
     */
    public synchronized boolean send(byte[] data, ChannelFutureListener listener) {
        boolean success = channel != null && connected && data != null;
        if (success) {
            // 使用Unpooled来创建一个新的ByteBuf
            ByteBuf byteBuf = Unpooled.copiedBuffer(data);
            ChannelFuture future = channel.writeAndFlush(byteBuf);
            if (listener != null) {
                future.addListener(listener);
            }
        }
        return success;
    }
}
