package net.dramenia.hq;

import net.dramenia.transport.Frame;
import net.dramenia.transport.FrameDecoder;
import net.dramenia.transport.NetListener;

import com.sellalia.utils.Logger;

/**
 * 行情连接监听: reassembles the bytes of one quote, certify or message connection into frames and
 * hands them to the connector it belongs to. Type is ConnectionManager's code: 1 认证, 2/6/7 行情,
 * 3 消息.
 */
public class HqNetListener implements NetListener {

    private static final String TAG = "HqNetListener";

    private final int type;
    private final FrameDecoder decoder = new FrameDecoder();
    private HqNet net;

    public HqNetListener(int type) {
        this.type = type;
    }

    /**
     * Called by the connector this listener is given to.
     */
    void attach(HqNet net) {
        this.net = net;
    }

    @Override
    public String getName() {
        switch (type) {
            case 1:
                return "认证";
            case 3:
                return "消息";
            default:
                return "行情";
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (state == 1) {
            decoder.reset();
        }
        if (net != null) {
            net.onStateChanged(state, getName());
        }
    }

    @Override
    public void onReceive(byte[] data) {
        if (net == null) return;
        try {
            for (Frame frame : decoder.feed(data)) {
                net.onFrame(frame);
            }
        } catch (IllegalArgumentException e) {
            // A corrupt stream cannot be resynchronised: drop the connection.
            Logger.logError(TAG, getName() + "数据解析错误:" + e.getMessage());
            net.onStateChanged(0, getName());
            net.close2();
        }
    }

    @Override
    public void onIdle() {
        if (net != null) {
            net.send(Frame.heartbeat().encode());
        }
    }

    @Override
    public int getType() {
        return type;
    }
}
