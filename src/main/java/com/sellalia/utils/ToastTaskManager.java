package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Toast 延迟显示定时任务管理器（单例模式）
 * <p>
 * 管理切换到后台提示 Toast 的延迟显示与取消。
 * </p>
 */
public class ToastTaskManager {

    private static ToastTaskManager instance;

    /** Toast 延迟定时任务列表 */
    private List<ToastTask> tasks;

    private Timer timer;

    /**
     * context and tipText are shared by every pending task, so a toast shows the text from the
     * most recent schedule or dismiss call.
     */
    private Context context;

    /** 当前 Toast 提示文字 */
    private String tipText;

    private ToastTaskManager() {
        tipText = "";
        tasks = null;
        timer = null;
        tasks = new ArrayList<>();
        timer = new Timer();
    }

    public static ToastTaskManager getInstance() {
        if (null == instance) {
            instance = new ToastTaskManager();
        }
        return instance;
    }

    /**
     * 取消定时任务列表中最后一条 Toast 任务
     *
     * @param activity 上下文
     * @param tipText  提示文字
     */
    public void dismissLatestToast(Activity activity, String tipText) {
        this.context = activity;
        this.tipText = tipText;
        // Only the newest pending task is cancelled; earlier ones still fire. tipText is updated
        // even when nothing is pending.
        if (tasks.size() > 0) {
            tasks.get(tasks.size() - 1).setEnabled(false);
            tasks.remove(tasks.size() - 1);
        }
    }

    /**
     * 延迟 500ms 显示 Toast 提示
     *
     * @param activity 上下文
     * @param tipText  提示文字
     */
    public void scheduleToast(Activity activity, String tipText) {
        this.context = activity;
        ToastTask task = new ToastTask(activity);
        tasks.add(task);
        this.tipText = tipText;
        // The delay runs on the Timer thread, and the toast itself is posted to the UI thread.
        timer.schedule(task, 500);
    }

    /**
     * 延迟 Toast 提示任务
     * <p>
     * 在 UI 线程中显示 Toast 并从任务列表中移除自身。
     * enabled 为 false 时不再显示。
     * </p>
     */
    class ToastTask extends TimerTask {

        /** 是否启用标志 */
        private boolean enabled = true;

        private Activity activity;

        public ToastTask(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enabled) {
                        Toast.makeText(context, tipText + "已经被切换到后台,不会要求你输入任何隐私信息。后台运行中请勿在任一页面输入证券资金账号、密码、身份证等重要信息", Toast.LENGTH_SHORT)
                                .show();
                        // A shown task removes itself so a later dismiss targets a still-pending
                        // one.
                        tasks.remove(ToastTask.this);
                    }
                }
            });
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

    }

}
