package client.quote.common.frame.net.tcp;

/**
 * 一条网络连接（行情、交易的连接器都是）。
 */
public interface Connection {
}
