/*
 * Logs each caught error with its step under one tag; only the throwable's toString is logged, not
 * its stack trace.
 */
package com.zalleza.ex;

import android.util.Log;

/**
 * Collects the errors that the channel flow catches, tagged with the step they came from.
 */
public class ExCollector {
    private static final String TAG = "channel.ex";

    public static void reportError(Throwable throwable, ExNode node) {
        Log.e(TAG, "error in " + node + ": " + throwable);
    }
}
