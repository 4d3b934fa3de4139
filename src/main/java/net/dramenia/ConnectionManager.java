/*
 * Keeps one shared manager for the app's seven client connections, each known by a netType number:
 * 1 certificate, 2, 6 and 7 quote lines, 3 message, 4 QQ trade and 5 GP trade. Each connect method
 * first closes the old connector of its type through closeNet. It then builds a new one whose
 * listener carries the same number and starts it on a list of addresses, which the caller passes
 * for trade and which is read from the app's stored string lists otherwise. Certificate, quote and
 * message connectors are reused while still connected, but trade ones are rebuilt on every call.
 * The lookup methods map the same numbers back to the connectors.
 */
package net.dramenia;

import net.dramenia.hq.HqNet;
import net.dramenia.hq.HqNetListener;
import net.dramenia.hq.HqTcpConnector;
import net.dramenia.trade.TradeConnector;
import net.dramenia.trade.TradeNet;
import net.dramenia.trade.TradeNetListener;
import net.dramenia.trade.gp.GpConnector;
import net.dramenia.trade.qq.QqConnector;
import net.dramenia.transport.BaseConnector;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接网络的管理类
 **/
public class ConnectionManager {
    public static ConnectionManager instance;
    private final QlMobileApp app;
    private HqTcpConnector hqNet;
    private HqTcpConnector hqNet1;
    private HqTcpConnector hqNet2;
    private HqTcpConnector messageNet;
    private TradeConnector qqNet;
    private TradeConnector gpNet;
    private HqTcpConnector certNet;

    public int status;
    public int retryCount;

    public static int maxConnections = 20;
    public static int maxRetries = 20;

    /**
     * Both counters start at zero, and the app object is read once and kept, so the quote and
     * message connectors are later published on that same instance.
     */
    private ConnectionManager() {
        new ArrayList<>();
        status = 0;
        retryCount = 0;

        // 获取APP对象
        app = QlMobileApp.getInstance();
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    // The second null check runs under the class lock, so two threads that both
                    // saw null on first use still build only one manager.
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 连接QQ网络
     */
    public TradeConnector connectQq(List<String> listAddress) {

        // The old QQ connector is closed, and app.isqqReconnect cleared, before the field is
        // overwritten, so its channel is not left open with nothing referring to it.
        closeNet(4);
        qqNet = new QqConnector(new TradeNetListener(4));
        Logger.logDebug("Connect网络", "createQqNet");
        // Passing true turns on failCount tracking, which BaseConnector's half-second check uses
        // to report a failed trade connection for types 4 and 5.
        qqNet.connect2(listAddress, true);
        return qqNet;
    }

    /**
     * 连接GP网络
     */
    public TradeConnector connectGp(List<String> listAddress) {

        // Same sequence as connectQq, for type 5 and app.isgpReconnect.
        closeNet(5);
        gpNet = new GpConnector(new TradeNetListener(5));
        Logger.logDebug("Connect网络", "createGpNet");
        gpNet.connect2(listAddress, true);
        return gpNet;
    }

    /**
     * 连接证书网络，如果有缓存则采用，否则新建一个证书网络
     */
    public HqTcpConnector connectCert() {
        // 如果已有证书连接，且已经连接上，则复用
        if (certNet == null || !certNet.isConnected()) {
            // 关闭现有连接
            closeNet(1);

            // 证书连接的地址
            List<String> listAddress = QlMobileApp.getInstance().spUtils.getStringList("addr_attestation");

            // Listener type 1 must match case 1 in closeNet, isConnected and getNetByType, or
            // those lookups would miss this connector.
            certNet = new HqTcpConnector(new HqNetListener(1));
            Logger.logDebug("Connect网络", "createCertNet");
            certNet.connectDefault(listAddress);
        }

        return certNet;
    }

    /**
     * 连接行情网络( 如果有缓存则采用，否则新建一个行情网络 )
     */
    public synchronized HqTcpConnector connectHq() {
        // 判断网络是否可用
        if (!DeviceUtils.isNetworkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet;

        // When the device has no network, the method returns before this point with the current
        // hqNet unchanged, which may be null or disconnected.
        if (hqNet == null || !hqNet.isConnected()) {
            List<String> listAddress = QlMobileApp.getInstance().spUtils.getStringList("addr_hq");
            // With no stored addresses, the old connector is neither closed nor replaced, and it
            // is returned as it is.
            if (listAddress != null && !listAddress.isEmpty()) {
                Logger.logInfoNoTag("网络连接>>>开始创建行情连接");
                // 关闭行情连接
                closeNet(2);
                hqNet = new HqTcpConnector(new HqNetListener(2));
                // Publishing on the app object lets code outside the manager reach the current
                // quote line; the other two quote lines use mHqNet1 and mHqNet2.
                app.mHqNet = hqNet;
                hqNet.connectDefault(listAddress);
            }
        }

        return hqNet;
    }

    /**
     * 连接行情网络1
     */
    public synchronized HqTcpConnector connectHq1() {
        // 判断网络是否可用
        if (!DeviceUtils.isNetworkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet1;

        // 判断是否创建新的行情连接
        if (hqNet1 == null || !hqNet1.isConnected()) {
            List<String> listAddress = QlMobileApp.getInstance().spUtils.getStringList("addr_hq");
            if (listAddress != null && !listAddress.isEmpty()) {
                Logger.logInfoNoTag("网络连接>>>开始创建行情1连接");
                // All three quote lines read the same "addr_hq" list; they differ only in type
                // number and in the app field they are published on.
                closeNet(6);
                hqNet1 = new HqTcpConnector(new HqNetListener(6));
                app.mHqNet1 = hqNet1;
                hqNet1.connectDefault(listAddress);
            }
        }

        return hqNet1;
    }

    /**
     * 连接行情网络2
     */
    public synchronized HqTcpConnector connectHq2() {
        // 判断网络是否可用
        if (!DeviceUtils.isNetworkConnected(QlMobileApp.getInstance().getContext()))
            return hqNet2;

        // 判断是否创建新的行情连接
        if (hqNet2 == null || !hqNet2.isConnected()) {
            List<String> listAddress = QlMobileApp.getInstance().spUtils.getStringList("addr_hq");
            if (listAddress != null && !listAddress.isEmpty()) {
                Logger.logInfoNoTag("网络连接>>>开始创建行情2连接");
                closeNet(7);
                hqNet2 = new HqTcpConnector(new HqNetListener(7));
                app.mHqNet2 = hqNet2;
                hqNet2.connectDefault(listAddress);
            }
        }

        return hqNet2;
    }

    /**
     * 连接消息网络， 如果有缓存则采用，否则新建一个消息网络
     */
    public HqTcpConnector connectMessage() {
        // 如果已有消息连接，且已经连接上，则复用
        if (messageNet == null || !messageNet.isConnected()) {
            // 关闭现有连接
            closeNet(3);

            messageNet = new HqTcpConnector(new HqNetListener(3));
            app.mMessageNet = messageNet;
            Logger.logDebug("Connect网络", "createZxNet");
            // There is no empty-list check here, so with no stored addresses connectDefault only
            // logs, and the new connector stays unconnected and is returned.
            messageNet.connectDefault(app.spUtils.getStringList("addr_message"));
        }

        return messageNet;
    }

    /**
     * 关闭指定类型的网络连接
     */
    public void closeNet(int netType) {
        // Closing keeps the field's reference, so a later connect call finds it not connected and
        // replaces it; an unknown type does nothing.
        switch (netType) {
            case 1: {
                if (certNet != null)
                    certNet.close2();
                break;
            }
            case 2: {
                if (hqNet != null)
                    hqNet.close2();
                break;
            }
            case 3: {
                if (messageNet != null)
                    messageNet.close2();
                break;
            }
            case 4: {
                if (qqNet != null) {
                    qqNet.close2();
                    app.isqqReconnect = false;
                }
                break;
            }
            case 5: {
                if (gpNet != null) {
                    gpNet.close2();
                    app.isgpReconnect = false;
                }
                break;
            }
            case 6: {
                if (hqNet1 != null)
                    hqNet1.close2();
                break;
            }
            case 7: {
                if (hqNet2 != null)
                    hqNet2.close2();
                break;
            }
        }
    }

    /**
     * 获取网络连接对象
     */
    public TradeNet getQqOrGpNet(int netType) {
        // Only types 4 and 5 are trade connections; every other type gives null.
        switch (netType) {
            case 4: {
                return qqNet;
            }
            case 5: {
                return gpNet;
            }
        }
        return null;
    }

    /**
     * 当前需要的连接是否已经连接上
     */
    public boolean isConnected(int netType) {
        // An unknown type, or a type whose connector was never created, leaves this null, and the
        // result is then false.
        BaseConnector baseConnector = null;
        if (netType == 1) {
            baseConnector = certNet;
        } else if (netType == 2) {
            baseConnector = hqNet;
        } else if (netType == 3) {
            baseConnector = messageNet;
        } else if (netType == 4) {
            baseConnector = qqNet;
        } else if (netType == 5) {
            baseConnector = gpNet;
        } else if (netType == 6) {
            baseConnector = hqNet1;
        } else if (netType == 7) {
            baseConnector = hqNet2;
        }

        return baseConnector != null && baseConnector.isConnected();
    }

    /**
     * 关闭3路行情连接
     */
    public void closeHqNets() {
        // Closes the three quote lines, types 2, 6 and 7, and leaves certificate, message and
        // trade connections open.
        closeNet(2);
        closeNet(6);
        closeNet(7);
    }

    /**
     * Covers only the HqNet connectors; types 4, 5 and anything else give null, and getQqOrGpNet
     * serves the trade ones.
     */
    public HqNet getNetByType(int netType) {
        switch (netType) {
            case 1:
                return certNet;
            case 2:
                return hqNet;
            case 3:
                return messageNet;
            case 6:
                return hqNet1;
            case 7:
                return hqNet2;
            default:
                return null;
        }
    }
}
