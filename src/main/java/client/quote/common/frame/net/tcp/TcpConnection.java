package client.quote.common.frame.net.tcp;

/**
 * TCP 连接：getAddress 为已连上的 "主机:端口"，未连上时为 null。
 */
public interface TcpConnection extends Connection {

    String getAddress();
}
