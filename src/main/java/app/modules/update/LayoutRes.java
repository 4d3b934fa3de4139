/*
 * Holds the update screen's layout id as a constant alias of the generated R value.
 */
package app.modules.update;

import com.lczq.qqb.fz.R;

/**
 * 升级模块用到的布局资源 id。
 */
public final class LayoutRes {
    public static final int opt_trade_activity_update_apk = R.layout.opt_trade_activity_update_apk;

    private LayoutRes() {
    }
}
