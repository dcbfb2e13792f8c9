/*
 * Reads the newest earlier day of monitoring counters for one app and packs it into an
 * OTMonitorInfo; MonitorDBManager.getRequestFailedInfo runs it on MonitorExecutor. It reads
 * through the readable database without taking the dbHelper lock. It returns null when no day
 * qualifies or any query throws.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.xiaomi.onetrack.monitor.model.OTMonitorInfo;
import com.xiaomi.onetrack.util.IOUtil;
import com.xiaomi.onetrack.util.Logger;

import java.util.concurrent.Callable;

class MonitorInfoCallable implements Callable<OTMonitorInfo> {
    final MonitorDBManager manager;

    MonitorInfoCallable(MonitorDBManager manager) {
        this.manager = manager;
    }

    @Override
    public OTMonitorInfo call() throws Exception {
        return queryMonitorInfo();
    }

    /**
     * key.first is the date and key.second the app id, as getLatestKey builds the pair; both stat
     * maps are read for that same pair.
     */
    public OTMonitorInfo queryMonitorInfo() throws Exception {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.manager.dbHelper.getReadableDatabase();
            Pair<Integer, String> key = this.manager.getLatestKey(db, null);
            if (key == null) {
                return null;
            }
            return new OTMonitorInfo.Builder()
                    .date(key.first)
                    .appId(key.second)
                    .appStats(this.manager.getAppStats(db, null, key.first, key.second))
                    .eventStatus(this.manager.getEventStats(db, null, key.first, key.second))
                    .build();
        } catch (Exception e) {
            Logger.error("OTMonitorDBManager", "getMonitorInfo error: " + e.getMessage());
            return null;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }
}
