/*
 * Immutable carrier of one flag for the sticky-tab scroll state.
 */
package com.sellalia.common.app;

/**
 * 详情页滚动越过头部（页签吸顶）或回到头部以内
 */
public class StickyNavEvent {

    public final boolean sticky;

    public StickyNavEvent(boolean sticky) {
        this.sticky = sticky;
    }
}
