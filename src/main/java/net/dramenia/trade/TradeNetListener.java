/*
 * Passes one trade connection's events to its attached connector: received bytes go through a
 * single decoder kept across calls, and each decoded frame is handed on; state changes are
 * forwarded, and idle periods send a heartbeat frame. Until attach is called, no event reaches a
 * connector.
 */
package net.dramenia.trade;

import net.dramenia.transport.Frame;
import net.dramenia.transport.FrameDecoder;
import net.dramenia.transport.NetListener;

import com.sellalia.utils.Logger;

/**
 * 交易连接监听: reassembles the bytes of one trade connection into frames for its connector. Type
 * is ConnectionManager's code (4 期权, 5 股票), which BaseConnector and TcpConnector use to find
 * the handler for "连接失败!".
 */
public class TradeNetListener implements NetListener {

    private static final String TAG = "TradeNetListener";

    private final int type;
    private final FrameDecoder decoder = new FrameDecoder();
    private TradeConnector connector;

    public TradeNetListener(int type) {
        this.type = type;
    }

    void attach(TradeConnector connector) {
        this.connector = connector;
    }

    @Override
    public String getName() {
        // Any type other than 5 or 4, such as 8, gets the futures name.
        return type == 5 ? "股票交易" : type == 4 ? "期权交易" : "期货交易";
    }

    @Override
    public void onStateChanged(int state) {
        // State 1 resets the decoder so buffered bytes from an earlier stream cannot join the new
        // one's first frame.
        if (state == 1) {
            decoder.reset();
        }
        if (connector != null) {
            connector.onStateChanged(state);
        }
    }

    @Override
    public void onReceive(byte[] data) {
        if (connector == null) return;
        try {
            for (Frame frame : decoder.feed(data)) {
                connector.onFrame(frame);
            }
        } catch (IllegalArgumentException e) {
            Logger.logError(TAG, getName() + "数据解析错误:" + e.getMessage());
            connector.onStateChanged(0);
            connector.close2();
        }
    }

    @Override
    public void onIdle() {
        if (connector != null) {
            connector.send(Frame.heartbeat().encode());
        }
    }

    @Override
    public int getType() {
        return type;
    }
}
