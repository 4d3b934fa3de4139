/*
 * Main-thread Handler whose dispatchMessage checks the bound activity before delegating, so a
 * subclass's handleMessage only runs while that page is alive and not finishing.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 绑定页面的主线程 Handler：只弱引用页面，页面已被回收或正在结束时收到的消息直接丢弃，
 * 不再交给 handleMessage。构造时页面为 null（如在 Fragment 的字段初始化里创建）则不绑定，
 * 消息照常处理。子类覆写 handleMessage 处理消息。
 */
public class MessageHandler extends Handler {

    private final WeakReference<Activity> activityRef;
    /**
     * This is recorded at construction because a cleared weak reference and one never given an
     * activity both read as null. Without this flag, an unbound handler would drop every message.
     */
    private final boolean bound;

    public MessageHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activityRef = new WeakReference<>(activity);
        this.bound = activity != null;
    }

    /**
     * 绑定的页面，已被回收时为 null
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    @Override
    public void dispatchMessage(Message msg) {
        if (bound) {
            Activity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
        }
        super.dispatchMessage(msg);
    }
}
