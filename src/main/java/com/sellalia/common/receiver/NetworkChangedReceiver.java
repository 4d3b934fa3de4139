/*
 * Listens for connectivity broadcasts and posts AppEvent 27 on the default EventBus whenever the
 * active network is connected.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellalia.common.app.AppEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络变化广播：网络恢复可用时发出事件 27，启动页据此重试登录。
 */
public class NetworkChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network counts as offline, and nothing is
        // posted. The event fires on every connected broadcast, not only on a change from offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            EventBus.getDefault().post(new AppEvent(27));
        }
    }
}
