package net.dramenia.hq;

import android.os.Handler;
import android.os.Message;

import net.dramenia.transport.Frame;
import net.dramenia.transport.RecordSet;
import net.dramenia.transport.TcpConnector;

import com.sellalia.common.base.BusEvent;
import com.sellalia.utils.Logger;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 行情网络: a connection to the quote server (also the certify and message servers, which speak
 * the same function 145). Requests go out as frames; every frame that comes back reaches the
 * handler set last as a Message, and to EventBus as a BusEvent of type 0: what 100 reply, 101
 * push, 102 error (obj = text), arg1 the sub-function id, arg2 the function id (145), obj the
 * decoded reply (HqReplyDecoder). When the connection fails or drops, what -100 with a tip text.
 *
 * Requests sent while the connection is still being dialled wait and go out once it is up.
 */
public abstract class HqNet extends TcpConnector {

    private static final String TAG = "HqNet";
    /** Requests kept while dialling; older ones beyond this are dropped. */
    private static final int MAX_PENDING = 64;

    protected Handler handler;

    private int serial = 0;
    /** Set by close2, cleared by the next connect: a dial that finishes after close2 is dropped. */
    private volatile boolean closed = false;
    private final List<byte[]> pending = new ArrayList<>();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Sends a 145 request; the reply comes back with this page id.
     */
    public synchronized boolean request(int sub, int pageId, RecordSet... tables) {
        return send(Frame.request(Frame.FUNC_QUOTE, sub, pageId, ++serial, tables).encode());
    }

    @Override
    public synchronized boolean send(byte[] data) {
        if (data == null) return false;
        if (connected && channel != null) {
            return super.send(data);
        }
        if (closed) {
            return false;
        }
        if (pending.size() >= MAX_PENDING) pending.remove(0);
        pending.add(data);
        return true;
    }

    /**
     * A list with no "host:port" entry to dial (such as the saved 自动连接最快站点) is reported as a
     * failed connection (-100).
     */
    @Override
    public void connectDefault(List<String> addresses) {
        closed = false;
        super.connectDefault(addresses);
        for (String address : addresses == null ? new ArrayList<String>() : addresses) {
            if (address != null && address.contains(":")) return;
        }
        getListener().onStateChanged(0);
    }

    @Override
    public void connect2(List<String> addresses, boolean failoverFlag) {
        closed = false;
        super.connect2(addresses, failoverFlag);
    }

    @Override
    public void close2() {
        closed = true;
        synchronized (this) {
            pending.clear();
        }
        super.close2();
        // Events of the closed channel no longer count as this connector's (ConnectionHandler).
        channel = null;
    }

    /**
     * True when close2 was called after the last connect.
     */
    protected boolean isClosed() {
        return closed;
    }

    /**
     * Connection state from the listener: 1 up (waiting requests go out), 0 failed or dropped.
     */
    void onStateChanged(int state, String name) {
        if (state == 1) {
            List<byte[]> out;
            synchronized (this) {
                out = new ArrayList<>(pending);
                pending.clear();
            }
            for (byte[] data : out) {
                super.send(data);
            }
            return;
        }
        connected = false;
        if (closed) return;
        synchronized (this) {
            pending.clear();
        }
        Logger.logInfo(TAG, "连接" + name + "服务器失败");
        post(-100, 0, 0, "连接" + name + "服务器失败");
    }

    /**
     * A whole frame from the listener.
     */
    void onFrame(Frame frame) {
        switch (frame.kind) {
            case Frame.KIND_REPLY:
                post(100, frame.sub, frame.func, decode(frame));
                break;
            case Frame.KIND_PUSH:
                post(101, frame.sub, frame.func, decode(frame));
                break;
            case Frame.KIND_ERROR:
                post(102, frame.sub, frame.func, frame.errorText());
                break;
            default:
                // Heartbeat answers and anything else carry nothing for the pages.
                break;
        }
    }

    /**
     * What a reply or push hands to the page (HqReplyDecoder).
     */
    protected Object decode(Frame frame) {
        return HqReplyDecoder.decode(frame);
    }

    /**
     * To the handler set last, and to EventBus as a BusEvent of type 0 (行情).
     */
    private void post(int what, int arg1, int arg2, Object obj) {
        Handler h = handler;
        if (h != null) {
            h.sendMessage(Message.obtain(h, what, arg1, arg2, obj));
        }
        EventBus.getDefault().post(new BusEvent(0, what, arg1, arg2, obj));
    }
}
