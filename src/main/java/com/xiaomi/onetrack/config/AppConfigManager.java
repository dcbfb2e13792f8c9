/*
 * A process-wide map from appId to the monitor part of its config. Both methods lock the one
 * instance, so setting and reading from different threads do not interleave. A later set for the
 * same appId replaces the earlier one.
 */
package com.xiaomi.onetrack.config;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The app config that the rest of the SDK received for each appId; the monitor reads its
 * monitor part from here when it does not ask the analytics app.
 */
public class AppConfigManager {
    private static final AppConfigManager sInstance = new AppConfigManager();
    private final HashMap<String, JSONObject> monitorConfigs = new HashMap<>();

    public static AppConfigManager getInstance() {
        return sInstance;
    }

    /**
     * A null config is stored as given and reads back as null, the same as never set.
     */
    public synchronized void setMonitorConfig(String appId, JSONObject monitorConfig) {
        monitorConfigs.put(appId, monitorConfig);
    }

    /**
     * Null when none was received for appId.
     */
    public synchronized JSONObject getMonitorConfig(String appId) {
        return monitorConfigs.get(appId);
    }
}
