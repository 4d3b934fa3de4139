/*
 * Starts an SDK found by class name through reflection: the static withApplicationToken(String) is
 * invoked first, then withConfigUrl(String) and start(Context) are invoked on each returned
 * object. All three methods are looked up on the named class. Reflection failures and exceptions
 * thrown inside those calls are printed and swallowed, so a missing class leaves the app running
 * without it.
 */
package com.sellalia.utils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SdkStarter {

    public static void startSdk(String reflectClz, String applicationToken, String configFileUrl, Context context) {
        try {
            Class<?> clz = Class.forName(reflectClz);
            if (clz != null) {
                Method appTokenMth = clz.getMethod("withApplicationToken", new Class[]{String.class});
                Object nextClz = appTokenMth.invoke(clz, applicationToken);
                Method configUrlMth = clz.getMethod("withConfigUrl", new Class[]{String.class});
                nextClz = configUrlMth.invoke(nextClz, configFileUrl);
                Method startMth = clz.getMethod("start", new Class[]{Context.class});
                startMth.invoke(nextClz, context);
            }
        } catch (ClassNotFoundException | IllegalArgumentException | SecurityException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
