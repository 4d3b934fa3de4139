/*
 * Startup hook whose init only calls NettyBootstrap.getInstance, so that instance exists before
 * any connection needs it.
 */
package core.lib.common.startup;

import android.app.Application;

import net.dramenia.transport.NettyBootstrap;

/**
 * 启动初始化：建好网络引导（事件循环），首次连接服务器时无需再创建。
 */
public class StartupInitializer {

    public static void init(Application application) {
        NettyBootstrap.getInstance();
    }
}
