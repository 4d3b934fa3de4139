/*
 * Runs a supplied callback synchronously on the calling thread; startTransaction only forwards to
 * runCallback.
 */
package com.sellalia.utils;

public class CallbackUtils {
    public interface Callback {
        void execute();
    }

    public static void runCallback(Callback callback) {
        callback.execute();
    }

    public static void startTransaction(Callback callback) {
        runCallback(callback);
    }
}
