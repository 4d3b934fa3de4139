/*
 * Declares the one callback a tab page uses to pass a page result back to its host.
 */
package com.sellalia.common.adapter;

import android.content.Intent;

/**
 * 页签页回调给宿主页面的接口。
 */
public class ItemCallbacks {

    public interface Callback {
        /**
         * 页签页收到的页面返回结果，转给宿主
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
