/*
 * An immutable event that carries only whether the fast order panel is open.
 */
package com.sellalia.common.app;

/**
 * 详情页快速下单面板打开或关闭
 */
public class FastTradePanelEvent {

    public final boolean open;

    public FastTradePanelEvent(boolean open) {
        this.open = open;
    }
}
