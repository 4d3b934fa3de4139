/*
 * Foreground service that only shows a low-importance notification while it runs; it does no other
 * work and cannot be bound.
 */
package com.sellalia.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.lczq.qqb.fz.R;

/**
 * 风险提示服务：配置 [HaveRiskTip] riskTip=1 时由启动页以前台服务启动，须自行调用 startForeground。
 */
public class FengXianService extends Service {
    private static final String CHANNEL_ID = "feng_xian";
    private static final int NOTIFICATION_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        Notification.Builder builder;
        // From Android O a notification channel must exist before the notification is posted.
        // Creating a channel with an existing id is harmless, so each onCreate repeats it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.risk_tip_channel), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.risk_tip_channel))
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();
        // Called in onCreate so that it happens soon after the service is started as a foreground
        // service, as the platform requires.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
