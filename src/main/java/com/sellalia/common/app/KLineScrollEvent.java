/*
 * An immutable event carrying only a swipe direction code; values other than 0 and 1 are not
 * checked.
 */
package com.sellalia.common.app;

/**
 * K线图外横向拖动：0 向右，1 向左（详情页据此切换页签）
 */
public class KLineScrollEvent {

    private final int direction;

    public KLineScrollEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
