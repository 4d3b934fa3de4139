/*
 * Receives the result of a request to hide the soft keyboard and, when that result reports the
 * keyboard hidden or already hidden, calls InputMethodUtils.toggleSoftInput2 with the stored
 * context.
 */
package com.sellalia.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

final class KeyboardHideReceiver extends ResultReceiver {
    Context context;

    protected KeyboardHideReceiver() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
            InputMethodUtils.toggleSoftInput2(context);
        }
    }
}
