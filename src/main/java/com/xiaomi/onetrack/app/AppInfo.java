/*
 * Stores the application context taken from any context passed in; getContext returns null, and
 * getPackageName throws, until init has run.
 */
package com.xiaomi.onetrack.app;

import android.content.Context;

/**
 * The host app's context, set by the host before the monitor is used.
 */
public class AppInfo {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }
}
