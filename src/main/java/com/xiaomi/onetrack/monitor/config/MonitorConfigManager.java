/*
 * Decides per app id whether monitoring statistics and failed-event records are collected, using a
 * JSON config with "monitor", "failed" and an optional "dl" deadline. setupMonitorConfig or
 * loadLocalMonitorConfig must run for an app id first, because they store the source flag and
 * PermissionManager that the other methods read. When the flag is true, the config is cached in
 * PrefUtil and refreshed from a content provider, limited by a 30-minute age check and a daily
 * sample count. Otherwise AppConfigManager supplies it. updateCachedMonitorConfig turns the config
 * into two boolean maps, which the shouldRecord methods combine with permissions and, for
 * failures, a per-day ticket budget kept in PrefUtil.
 */
package com.xiaomi.onetrack.monitor.config;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.config.AppConfigManager;
import com.xiaomi.onetrack.crypto.SignUtil;
import com.xiaomi.onetrack.util.DateUtil;
import com.xiaomi.onetrack.util.EventUtil;
import com.xiaomi.onetrack.util.IOUtil;
import com.xiaomi.onetrack.util.Logger;
import com.xiaomi.onetrack.util.PermissionManager;
import com.xiaomi.onetrack.util.PrefUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class MonitorConfigManager {
    private static final String APP_ID_PARAM = "appId";
    private static final String DL_PARAM = "dl";
    private static final String FAILED_PARAM = "failed";
    private static final String LAST_UPDATE_TIME_KEY = "last_update_time";
    // 每个时间段内总共允许上报条数
    private static final int MAX_REPORT_TOTAL = 1000;
    private static final String MONITOR_CONFIG_NAME = "monitorConfig";
    private static final String MONITOR_CONFIG_URI = "content://com.miui.analytics.OneTrackProvider/monitorConfig";
    private static final String MONITOR_PARAM = "monitor";
    private static final String PKG_PARAM = "pkg";
    // 取样阈值
    private static final int SAMPLE_THRESHOLD = 10;
    private static final String SIGN_PARAM = "sign";
    private static final String TAG = "OTMonitorConfigManager";
    // 单个事件默认允许上报条数
    private static final int TICKET_BUCKET_SIZE = 100;
    private static MonitorConfigManager sInstance;
    /**
     * Per app id: true means the config is read from PrefUtil and refreshed through the content
     * provider, false means AppConfigManager supplies it. checkUpdateMonitorConfig and
     * loadLocalMonitorConfig unbox this value, so the app id must be registered first.
     */
    private HashMap<String, Boolean> localConfigFlags = new HashMap<>();
    /**
     * Per app id result of the "failed" switch after the deadline check; a missing entry counts as
     * false in shouldRecordEventFailed.
     */
    private HashMap<String, Boolean> recordFailedMap = new HashMap<>();
    /**
     * Per app id result of the "monitor" switch after the deadline check, read by
     * shouldRecordStats.
     */
    private HashMap<String, Boolean> recordStatsMap = new HashMap<>();
    /**
     * Per app id privacy gate; without an entry both shouldRecord methods return false.
     */
    private HashMap<String, PermissionManager> permissionMap = new HashMap<>();

    public static MonitorConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (MonitorConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorConfigManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true (fetch again) when the cached config is null, empty, lacks a readable
     * last_update_time, or was stamped 1800000 ms (30 minutes) ago or more. A fresher stamp
     * returns false.
     */
    private boolean shouldGetRemoteMonitorConfig(JSONObject monitorConfig) {
        if (monitorConfig != null) {
            if (monitorConfig.length() != 0) {
                try {
                    if (System.currentTimeMillis() - monitorConfig.getLong(LAST_UPDATE_TIME_KEY) < 1800000) {
                        return false;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, "shouldGetRemoteMonitorConfig error: " + e);
                }
            }
        }
        return true;
    }

    /**
     * The counter packs the day and the fetch count as date * 100 + n. If the stored day is today,
     * the check passes while n <= 10, so n = 0..10 allows 11 fetches per day. On a new day the
     * counter is reset to date * 100 and the check passes. Example: with today D, a stored D*100 +
     * 10 gives true and D*100 + 11 gives false.
     */
    private boolean shouldSample(String appId) {
        long counter = PrefUtil.getMonitorSampleCounter(appId);
        if (DateUtil.getCurrentDate() == counter / 100) {
            return counter % 100 <= SAMPLE_THRESHOLD;
        }
        PrefUtil.setMonitorSampleCounter(appId, DateUtil.getCurrentDate() * 100);
        return true;
    }

    /**
     * Queries the content provider with appId, the package name and a signature over
     * "monitorConfig" + package + appId. Returns the first column of the first row, or null if the
     * query throws, returns no cursor or has no rows. It is synchronized, so fetches on this
     * instance run one at a time.
     */
    private synchronized String getRemoteMonitorConfig(String appId) {
        Cursor cursor;
        String monitorConfig = null;
        cursor = null;
        try {
            Uri.Builder builder = Uri.parse(MONITOR_CONFIG_URI).buildUpon();
            builder.appendQueryParameter(APP_ID_PARAM, appId);
            builder.appendQueryParameter(PKG_PARAM, AppInfo.getPackageName());
            builder.appendQueryParameter(SIGN_PARAM, SignUtil.sign(MONITOR_CONFIG_NAME + AppInfo.getPackageName() + appId));
            cursor = AppInfo.getContext().getContentResolver().query(builder.build(), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                monitorConfig = cursor.getString(0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "getRemoteMonitorConfig error", e);
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return monitorConfig;
    }

    /**
     * Adds one to the day's fetch count, or restarts at date * 100 on a new day. It is only called
     * after shouldSample passed, so n stops at 11 and never carries into the date digits.
     */
    private void updateSampleCounter(String appId) {
        long sampleCounter = PrefUtil.getMonitorSampleCounter(appId);
        if (DateUtil.getCurrentDate() == sampleCounter / 100) {
            PrefUtil.setMonitorSampleCounter(appId, sampleCounter + 1);
        } else {
            PrefUtil.setMonitorSampleCounter(appId, DateUtil.getCurrentDate() * 100);
        }
    }

    /**
     * Derives both switches. Without a deadline (parseDate gives -1), each switch is on exactly
     * when its key equals 1; with a deadline, each also needs the deadline not yet passed.
     * Example: "monitor" 1, "failed" 1 and a past "dl" give false and false. When failed recording
     * is off, the stored ticket is removed, so a later re-enable starts from a fresh daily budget.
     * A null config throws before the maps are touched and is only logged.
     */
    public void updateCachedMonitorConfig(String appId, JSONObject remoteConfig) {
        boolean failedInTime = true;
        boolean failedEnabled = false;
        try {
            long deadline = DateUtil.parseDate(remoteConfig.optString(DL_PARAM));
            boolean recordAppStats;
            boolean recordEventFailed;
            if (deadline == -1) {
                recordAppStats = remoteConfig.optInt(MONITOR_PARAM, 0) == 1;
                if (remoteConfig.optInt(FAILED_PARAM, 0) == 1) {
                    failedEnabled = true;
                }
                recordEventFailed = failedEnabled;
            } else {
                recordAppStats = deadline >= System.currentTimeMillis() && remoteConfig.optInt(MONITOR_PARAM, 0) == 1;
                if (deadline < System.currentTimeMillis() || remoteConfig.optInt(FAILED_PARAM, 0) != 1) {
                    failedInTime = false;
                }
                recordEventFailed = failedInTime;
            }
            this.recordStatsMap.put(appId, recordAppStats);
            this.recordFailedMap.put(appId, recordEventFailed);
            Logger.debug(TAG, "updateCachedMonitorConfig, shouldRecordAppStats: " + recordAppStats + ", shouldRecordEventFailed: " + recordEventFailed);
            if (!recordEventFailed) {
                PrefUtil.removeFailedTicket(appId);
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkUpdateMonitorConfig error" + e.getMessage());
        }
    }

    /**
     * Registers the app id like setupMonitorConfig but only applies the config already available.
     * It never calls the provider or touches the sample counter. A missing, empty or unparseable
     * config leaves the switches as they were.
     */
    public void loadLocalMonitorConfig(String appId, PermissionManager permissionManager, boolean localConfigFlag) {
        this.localConfigFlags.put(appId, localConfigFlag);
        this.permissionMap.put(appId, permissionManager);
        try {
            JSONObject localConfig;
            if (this.localConfigFlags.get(appId)) {
                String local = PrefUtil.getMonitorConfig(appId);
                localConfig = !TextUtils.isEmpty(local) ? new JSONObject(local) : null;
            } else {
                localConfig = AppConfigManager.getInstance().getMonitorConfig(appId);
            }
            if (localConfig != null && localConfig.length() > 0) {
                updateCachedMonitorConfig(appId, localConfig);
            }
        } catch (Exception e) {
            Logger.error(TAG, "loadLocalMonitorConfig error: " + e);
        }
    }

    /**
     * Stores the source flag and permissions before checkUpdateMonitorConfig, which unboxes that
     * flag.
     */
    public void setupMonitorConfig(String appId, PermissionManager permissionManager, boolean localConfigFlag) {
        this.localConfigFlags.put(appId, localConfigFlag);
        this.permissionMap.put(appId, permissionManager);
        checkUpdateMonitorConfig(appId);
    }

    /**
     * For the local source, the cached string is the fallback, and a remote fetch happens only
     * when sampling and the age check both allow it. shouldSample runs first, so the counter is
     * reset on a new day even when no fetch follows. An app id with no flag entry throws on
     * unboxing and is only logged.
     */
    public void checkUpdateMonitorConfig(String appId) {
        try {
            JSONObject monitorConfig;
            if (this.localConfigFlags.get(appId)) {
                String local = PrefUtil.getMonitorConfig(appId);
                monitorConfig = !TextUtils.isEmpty(local) ? new JSONObject(local) : null;
                String remoteConfigStr;
                if (shouldSample(appId) && shouldGetRemoteMonitorConfig(monitorConfig)) {
                    remoteConfigStr = getRemoteMonitorConfig(appId);
                    Logger.debug(TAG, "checkUpdateMonitorConfig, remoteConfig: " + remoteConfigStr + ", cachedConfig: " + local);
                    // Only a non-empty reply that differs from the cached text replaces it. The
                    // reply is stamped with the current time so shouldGetRemoteMonitorConfig can
                    // throttle the next fetch; an empty reply keeps the cached config in use.
                    if (!(TextUtils.isEmpty(remoteConfigStr) || remoteConfigStr.equals(local))) {
                        monitorConfig = new JSONObject(remoteConfigStr);
                        monitorConfig.put(LAST_UPDATE_TIME_KEY, System.currentTimeMillis());
                        PrefUtil.setMonitorConfig(appId, monitorConfig.toString());
                    }
                    // Counts the attempt even when the provider returned nothing or the same
                    // config.
                    updateSampleCounter(appId);
                }
            } else {
                monitorConfig = AppConfigManager.getInstance().getMonitorConfig(appId);
            }
            // Applies whichever config is now current; with none, the previous switches stay.
            if (monitorConfig != null && monitorConfig.length() > 0) {
                updateCachedMonitorConfig(appId, monitorConfig);
            }
        } catch (Exception e) {
            Logger.error(TAG, "checkUpdateMonitorConfig error: " + e);
        }
    }

    /**
     * Returns true only for non-quality categories whose app id has a PermissionManager allowing
     * "ot_monitor" and a stats switch set to true. An unknown app id gives false.
     */
    public boolean shouldRecordStats(String appId, String category) {
        if (EventUtil.isQualityEvent(category)) {
            Logger.debug(TAG, "shouldRecordStats, not record ot_quality event");
            return false;
        } else if (this.permissionMap.get(appId) != null && this.permissionMap.get(appId).isPermitted("ot_monitor")) {
            return this.recordStatsMap.get(appId) != null && this.recordStatsMap.get(appId);
        } else {
            Logger.debug(TAG, "shouldRecordStats, privacy not permitted");
            return false;
        }
    }

    /**
     * Applies the same gates with "ot_failed" and the failed switch, plus a remaining ticket for
     * today. It only checks the budget; updateReportOTFailedTicket must be called to spend a
     * ticket.
     */
    public boolean shouldRecordEventFailed(String appId, String category) {
        if (EventUtil.isQualityEvent(category)) {
            Logger.debug(TAG, "shouldRecordEventFailed, not record ot_quality event");
            return false;
        } else if (this.permissionMap.get(appId) != null && this.permissionMap.get(appId).isPermitted("ot_failed")) {
            if (this.recordFailedMap.get(appId) != null && this.recordFailedMap.get(appId)) {
                if (hasReportOTFailedTicket(appId, category)) {
                    return true;
                }
                Logger.debug(TAG, "shouldRecordEventFailed, no ticket");
                return false;
            }
            Logger.debug(TAG, "shouldRecordEventFailed, quality config not permitted");
            return false;
        } else {
            Logger.debug(TAG, "shouldRecordEventFailed, privacy not permitted");
            return false;
        }
    }

    /**
     * The ticket is JSON holding reportTime (the day), total (remaining for the day, starting at
     * 1000) and events (remaining per category). A missing ticket or one from another day is reset
     * and passes. A category not yet in events has the full 100. Unparseable JSON, or a missing
     * events object when total is positive, throws and gives false.
     */
    private boolean hasReportOTFailedTicket(String appId, String category) {
        String recordLimit = PrefUtil.getFailedTicket(appId);
        if (TextUtils.isEmpty(recordLimit)) {
            setDefaultReportOTFailedTicket(appId);
            return true;
        }
        try {
            JSONObject limitJO = new JSONObject(recordLimit);
            long reportTime = limitJO.optLong("reportTime");
            if (DateUtil.getCurrentDate() != reportTime) {
                setDefaultReportOTFailedTicket(appId);
                return true;
            } else if (limitJO.optInt("total") <= 0) {
                return false;
            } else {
                if (limitJO.optJSONObject("events").optInt(category, TICKET_BUCKET_SIZE) <= 0) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "hasReportOTFailedTicket error: ", e);
            return false;
        }
    }

    /**
     * Starts a day's budget with a total of 1000 and an empty events map; write errors are only
     * logged.
     */
    private void setDefaultReportOTFailedTicket(String appId) {
        try {
            JSONObject limitJO = new JSONObject();
            limitJO.put("reportTime", DateUtil.getCurrentDate());
            limitJO.put("total", MAX_REPORT_TOTAL);
            limitJO.put("events", new JSONObject());
            PrefUtil.setFailedTicket(appId, limitJO.toString());
        } catch (Exception e) {
            Logger.error(TAG, "setDefaultReportOTFailedTicket error: ", e);
        }
    }

    /**
     * Spends one ticket for the category, but only if a ticket for today exists; otherwise nothing
     * changes, so hasReportOTFailedTicket must have created it. Both counters floor at zero.
     */
    public void updateReportOTFailedTicket(String appId, String category) {
        try {
            String recordLimit = PrefUtil.getFailedTicket(appId);
            if (!TextUtils.isEmpty(recordLimit)) {
                JSONObject limitJO = new JSONObject(recordLimit);
                if (limitJO.optLong("reportTime") == DateUtil.getCurrentDate()) {
                    int numberTotal = 0;
                    if (limitJO.optInt("total") > 0) {
                        numberTotal = limitJO.optInt("total") - 1;
                    }
                    limitJO.put("total", numberTotal);
                    int eventNum = limitJO.optJSONObject("events").optInt(category, -1);
                    // A category absent from events still had the default 100, so 99 remain after
                    // this use. Example: the first failure of "x" takes total from 1000 to 999 and
                    // sets events.x to 99. After 100 uses events.x is 0, and the 101st check is
                    // refused.
                    if (eventNum == -1) {
                        limitJO.getJSONObject("events").put(category, 99);
                    } else {
                        limitJO.getJSONObject("events").put(category, eventNum > 0 ? eventNum - 1 : 0);
                    }
                    PrefUtil.setFailedTicket(appId, limitJO.toString());
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "updateReportOTFailedTicket error: ", e);
        }
    }
}
