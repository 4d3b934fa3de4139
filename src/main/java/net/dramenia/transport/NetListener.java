/*
 * Callback contract that connectors use to report state, received bytes and idleness, and their
 * netType number.
 */
package net.dramenia.transport;

/**
 * 连接状态监听
 */
public interface NetListener {
    public String getName();

    public void onStateChanged(int state);

    public void onReceive(byte[] data);

    public void onIdle();

    public int getType();
}
