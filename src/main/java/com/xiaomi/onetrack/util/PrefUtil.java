/*
 * Reads and writes per-appId keys in one private preferences file; each key is a fixed prefix
 * followed by the appId. Every call needs AppInfo.init first, because the file is opened through
 * its context. Writes use apply, so a read straight after sees the new value at once, while disk
 * gets it later.
 */
package com.xiaomi.onetrack.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.onetrack.app.AppInfo;

/**
 * The monitor's state per appId, kept in the SharedPreferences file "onetrack_monitor".
 */
public class PrefUtil {
    private static final String PREF_NAME = "onetrack_monitor";
    private static final String SAMPLE_COUNTER = "monitor_sample_counter_";
    private static final String MONITOR_CONFIG = "monitor_config_";
    private static final String FAILED_TICKET = "failed_ticket_";

    private static SharedPreferences prefs() {
        return AppInfo.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * date * 100 + the day's lookups; 0 when none is stored.
     */
    public static long getMonitorSampleCounter(String appId) {
        // For example, day 20261215 after 3 lookups is stored as 2026121503.
        return prefs().getLong(SAMPLE_COUNTER + appId, 0);
    }

    public static void setMonitorSampleCounter(String appId, long counter) {
        prefs().edit().putLong(SAMPLE_COUNTER + appId, counter).apply();
    }

    public static String getMonitorConfig(String appId) {
        // Gives the empty string when no config is stored for the appId.
        return prefs().getString(MONITOR_CONFIG + appId, "");
    }

    public static void setMonitorConfig(String appId, String config) {
        prefs().edit().putString(MONITOR_CONFIG + appId, config).apply();
    }

    public static String getFailedTicket(String appId) {
        return prefs().getString(FAILED_TICKET + appId, "");
    }

    public static void setFailedTicket(String appId, String ticket) {
        prefs().edit().putString(FAILED_TICKET + appId, ticket).apply();
    }

    /**
     * Removes the key, so getFailedTicket then gives the empty string again.
     */
    public static void removeFailedTicket(String appId) {
        prefs().edit().remove(FAILED_TICKET + appId).apply();
    }
}
