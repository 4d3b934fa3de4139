/*
 * An immutable single-flag event; each change of the title bar display needs a new instance.
 */
package com.sellalia.common.app;

/**
 * 详情页标题栏显示涨跌幅（true）还是代码（false）
 */
public class ChangeVisibleEvent {

    public final boolean visible;

    public ChangeVisibleEvent(boolean visible) {
        this.visible = visible;
    }
}
