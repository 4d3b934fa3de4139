package com.sellalia.common.bean;

/**
 * 券商信息（多券商版本在登录页选择，qsdm 决定读取的 trade_server{qsdm}.ini）
 */
public class BrokersInfo {
    public int qsdm;        //券商代码
    public String qsName;   //券商名称

    /**
     * 券商相关的判断
     */
    public static class BrokersUtil {

        /**
         * 是否为"失败计数"券商：这类券商的交易连接失败不在每次失败时上报，而是在全部地址发起连接
         * 半秒后仍无成功时统一上报一次（见 BaseConnector）；其余券商每次连接失败都上报（见 TcpConnector）。
         * 本版本没有这样的券商。
         */
        public static boolean isTradeConnectionFailHandBrokers() {
            return false;
        }
    }
}
