/*
 * Thin wrappers over android.util.Log, so SDK code logs through one place; tags and messages pass
 * through unchanged.
 */
package com.xiaomi.onetrack.util;

import android.util.Log;

public class Logger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
