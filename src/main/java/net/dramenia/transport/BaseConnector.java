/*
 * Base for a client connection that dials every address in a list at once and keeps the first one
 * that succeeds. connectDefault and connect2 set the failover flag and then call connectAddresses,
 * which parses each entry into host and port and calls the subclass's asynchronous connectTo for
 * it. Subclasses set connected, channel, address and failCount from their connect callbacks, and
 * this class reads them. For trade types 4 and 5 with failover on, a delayed check posts a failure
 * message when no address has connected.
 */
package net.dramenia.transport;

import client.quote.common.frame.net.tcp.TcpConnection;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import net.dramenia.ConnectionManager;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.utils.StringSplitUtils;
import com.sellalia.utils.Logger;

import io.netty.channel.Channel;

import java.util.List;

/**
 * 基础连接
 */
public abstract class BaseConnector implements TcpConnection {

    private static final String TAG = "b";

    protected Channel channel;
    /**
     * Once true, connectAddresses dials nothing and only reports state 1 to the listener.
     */
    protected boolean connected = false;
    protected String address;
    /**
     * Counts every entry in the list, including those skipped for being empty or lacking ':'.
     */
    protected int addressCount = 0;//地址总个数
    protected boolean failover = false; //是否启动失败计数功能
    /**
     * Raised once for each successful connection, and only while failover is on; a value of 0
     * after the half-second wait means that no address connected.
     */
    protected int failCount = 0;//成功连接计数, 为0时视为连接失败

    public boolean isConnected() {
        return connected;
    }

    public abstract boolean send(byte[] data);

    /**
     * 建立连接，不启用失败计数
     */
    public void connectDefault(final List<String> addresses) {
        failover = false;

        connectAddresses(addresses);
    }

    /**
     * 建立连接，可启用失败计数
     *
     * @param failoverFlag 是否启用失败计数
     */
    public void connect2(final List<String> addresses, boolean failoverFlag) {
        failover = failoverFlag;

        connectAddresses(addresses);
    }

    protected abstract void connectTo(String ip, int port);

    public abstract NetListener getListener();

    /**
     * Copies the slice into its own array before sending; for example, offset 2 and length 4 send
     * buffer[2] through buffer[5]. The result of send is dropped, and 0 is always returned.
     */
    public int sendBytes(byte[] buffer, int offset, int length) {
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, offset, bytes, 0, length);
        send(bytes);

        return 0;
    }

    public String getAddress() {
        return address;
    }

    private void connectAddresses(final List<String> addresses) {
        if (addresses == null || addresses.size() == 0) {
            Logger.logError(TAG, "无可用连接地址");
            return;
        }

        //重置计数
        if (failover) {
            // Resetting here keeps a success from an earlier round from hiding a failure in this
            // one.
            failCount = 0;
        }
        if (!connected) {
            address = null;
            addressCount = addresses.size();//地址总个数
            String addr = null;
            for (String address : addresses) {
                // Entries that are empty or have no ':' are skipped, and a port that is not
                // numeric makes parseInt throw, which ends the loop and the method.
                if (!TextUtils.isEmpty(address) && address.contains(":")) {
                    addr = StringSplitUtils.getPart(address, 1, '|');
                    // connectTo only queues the attempt, so all valid addresses are dialed at the
                    // same time and the loop does not wait for any of them.
                    connectTo(StringSplitUtils.getAddressPart(addr, 0), Integer.parseInt(StringSplitUtils.getAddressPart(addr, 1)));
                }
            }
            /**
             * 交易连接失败统计
             */
            if ((BrokersInfo.BrokersUtil.isTradeConnectionFailHandBrokers()) &&
                    failover) {
                //获取自定义线程池执行线程操作
                TaskExecutor.getInstance().execute2(() -> {
                    //睡眠半秒以后再判断
                    SystemClock.sleep(500);
                    //统计次数为0 && listener不等于null && 当前是交易连接, 那么发送交易连接失败消息
                    if (failCount == 0 && getListener() != null) {
                        // The check runs 500 ms after dialing starts, while the connect timeout is
                        // 15 s, so an attempt that is still pending at that point also counts as
                        // failed here.
                        int netType = getListener().getType();
                        if (netType == 5 || netType == 4) {
                            Message message = new Message();
                            message.obj = "连接失败!";
                            message.what = 102;
                            Handler handler = ConnectionManager.getInstance().getQqOrGpNet(getListener().getType()).getHandler();
                            // The failure message, with what = 102, is posted only if no channel
                            // exists or the current one is inactive.
                            if (handler != null && (channel == null || !channel.isActive())) {
                                handler.sendMessage(message);
                            }
                        }
                    }
                });
            }
        } else { //连接状态更新listener状态
            // When already connected, the listener is told state 1 again instead of reconnecting.
            NetListener listener = getListener();
            if (listener != null) {
                listener.onStateChanged(1);
            }
        }
    }
}
