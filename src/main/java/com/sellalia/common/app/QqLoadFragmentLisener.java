/*
 * A callback pair that reports either the loaded Fragment or a failure message to the host.
 */
package com.sellalia.common.app;

import androidx.fragment.app.Fragment;

/**
 * 宿主应用载入 SDK 页面（Fragment）的结果。
 */
public interface QqLoadFragmentLisener {
    void loadFragmentSucced(Fragment fragment);

    void loadFragmnetFaild(String msg);
}
