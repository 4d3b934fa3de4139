/*
 * Static helpers about the app's process and its pages. The running list holds simple class names,
 * one entry per created Activity. Two live instances of the same page therefore give two entries,
 * and a single destroy still leaves isRunning true.
 */
package com.sellalia.common.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用状态：是否主进程、哪些页面在运行。
 */
public class AppStatusService {
    private static final List<String> running = new ArrayList<>();

    /**
     * 当前进程是否为应用主进程（进程名等于包名）；只有主进程做应用初始化。
     */
    public static boolean a(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list cannot be read, or this pid is not found in it, the process is
        // treated as the main one.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    /**
     * 简单类名为 name 的页面是否已创建且未销毁。
     */
    public static synchronized boolean isRunning(String name) {
        return running.contains(name);
    }

    public static synchronized void onCreated(Activity activity) {
        running.add(activity.getClass().getSimpleName());
    }

    public static synchronized void onDestroyed(Activity activity) {
        running.remove(activity.getClass().getSimpleName());
    }
}
