/*
 * Registers one set of activity lifecycle callbacks on the application. They keep QlMobileApp's
 * activity list, AppStatusService and the current activity in ActivityTracker in step with each
 * activity's creation and destruction. They also derive the IsBackground flag from a count of
 * started activities. init must run before the activities it should track are created.
 */
package com.sellalia.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sellalia.common.service.ActivityTracker;
import com.sellalia.common.service.AppStatusService;

/**
 * 应用级初始化：登记 Activity 生命周期，供当前页面、页面堆栈与前后台状态使用。
 */
public class AppInitializer {

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts the activities between onStart and onStop; this callback object is the only
            // one that changes it.
            private int started = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                QlMobileApp.getInstance().mActivityList.add(activity);
                AppStatusService.onCreated(activity);
                // The current activity is set on create as well as on resume, so a new activity is
                // already current while its creation is still in progress.
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                started++;
                QlMobileApp.getInstance().IsBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
                // When one page opens another, the new page starts before the old one stops, so
                // the count stays above zero and the app is not marked background. Example: A
                // started gives 1, B started gives 2, A stopped gives 1, so the app stays in the
                // foreground; only the last stop reaches 0.
                QlMobileApp.getInstance().IsBackground = started <= 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                QlMobileApp.getInstance().mActivityList.remove(activity);
                AppStatusService.onDestroyed(activity);
                ActivityTracker.getInstance().clear(activity);
            }
        });
    }
}
