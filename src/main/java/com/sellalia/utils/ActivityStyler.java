/*
 * Both static methods, for an Activity or a Context, have empty bodies.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.content.Context;

public class ActivityStyler {

    public static void applyActivityStyle(Activity activity) {
    }

    public static void applyContextStyle(Context context) {
    }
}
