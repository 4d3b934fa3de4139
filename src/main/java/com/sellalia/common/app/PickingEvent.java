/*
 * An immutable event telling listeners whether contract picking for the host is active.
 */
package com.sellalia.common.app;

/**
 * 正在为宿主选取合约：此时返回键只发出 SdkMarker，不恢复上一只合约
 */
public class PickingEvent {

    public final boolean picking;

    public PickingEvent(boolean picking) {
        this.picking = picking;
    }
}
