/*
 * Receives the result of a request to show the soft keyboard and, when that result reports the
 * keyboard shown or already shown, calls InputMethodUtils.toggleSoftInput2 with the stored
 * context.
 */
package com.sellalia.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

final class KeyboardShowReceiver extends ResultReceiver {
    Context context;

    protected KeyboardShowReceiver() {
        super(null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == InputMethodManager.RESULT_SHOWN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN) {
            InputMethodUtils.toggleSoftInput2(context);
        }
    }
}
