/*
 * An immutable event holding an int type and an optional payload; the one-argument constructor
 * leaves data null, and getState returns the same value as getType.
 */
package com.sellalia.common.app;

/**
 * 应用内事件，经 EventBus 分发。type 为事件类型（状态），data 为附带数据。
 */
public class AppEvent {
    private final int type;
    private final Object data;

    public AppEvent(int type) {
        this(type, null);
    }

    public AppEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    /**
     * 状态事件的状态值即事件类型。
     */
    public int getState() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
