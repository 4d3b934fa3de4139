/*
 * Constant aliases of the generated R.id values for the update screen's views, kept in a class
 * that cannot be instantiated.
 */
package app.modules.update;

import com.lczq.qqb.fz.R;

/**
 * 升级模块用到的控件 id（布局 opt_trade_activity_update_apk）。
 */
public final class IdRes {
    /**
     * Each value is taken from the generated R class, so renaming a view id in the layout means
     * renaming it here too.
     */
    public static final int tv_progress = R.id.tv_progress;
    public static final int tv_progress_precent = R.id.tv_progress_precent;
    public static final int tv_cancel = R.id.tv_cancel;
    public static final int tv_update = R.id.tv_update;
    public static final int ll_content = R.id.ll_content;
    public static final int progressBar = R.id.progressBar;
    public static final int tv_msg = R.id.tv_msg;
    public static final int iv_close = R.id.iv_close;

    private IdRes() {
    }
}
