/*
 * Singleton that holds the current Activity through a WeakReference, so it does not keep a
 * destroyed page in memory; getCurrentActivity can return null.
 */
package com.sellalia.common.service;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录当前处于前台（最近创建或恢复）的 Activity，由 AppInitializer 登记的生命周期回调更新。
 */
public class ActivityTracker {
    private static final ActivityTracker instance = new ActivityTracker();
    private WeakReference<Activity> current = new WeakReference<>(null);

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    public void setCurrentActivity(Activity activity) {
        current = new WeakReference<>(activity);
    }

    /**
     * 销毁的正是当前页面时清除记录。
     */
    public void clear(Activity activity) {
        // The comparison is by identity, so a clear for an older page leaves a newer current page
        // in place.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
