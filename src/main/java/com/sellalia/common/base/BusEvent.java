package com.sellalia.common.base;

import android.os.Message;

import com.sellalia.utils.Logger;

/**
 * 网络消息事件: every reply, push, error and connection message of the quote and trade nets is
 * also posted on EventBus as a BusEvent, with the values the handler's Message carries: type 0
 * 行情 / 1 交易, what (100 reply, 101 push, 102 error, -100, 204 ...), arg1 the sub-function id,
 * arg2 the function id (145, 146 ...), data the decoded reply.
 */
public class BusEvent {

    private final int type;
    private final int what;
    private final int arg1;
    private final int arg2;
    private final Object data;
    private boolean consumed;

    public BusEvent(int type, int what, int arg1, int arg2, Object data) {
        this.type = type;
        this.what = what;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getWhat() {
        return what;
    }

    public int getArg1() {
        return arg1;
    }

    public int getArg2() {
        return arg2;
    }

    public Object getData() {
        return data;
    }

    /**
     * The event as the handler's Message (a new one for each call).
     */
    public Message getMessage() {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = data;
        return msg;
    }

    /**
     * Marks the event as handled by a page.
     */
    public void consume() {
        consumed = true;
    }

    public void log() {
        Logger.logInfo("BusEvent", "type:" + type + " [" + what + "," + arg1 + "," + arg2 + "]"
                + (consumed ? " consumed" : "") + " data:" + data);
    }
}
