/*
 * Deletes rows dated before DateUtil.getDateBefore(7) from app_stats and event_stats. It is queued
 * by removeObsoleteInfoAsync, which the MonitorDBManager constructor calls. Failures are only
 * logged.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.util.DateUtil;
import com.xiaomi.onetrack.util.Logger;

class ObsoleteInfoRemover implements Runnable {
    final MonitorDBManager manager;

    ObsoleteInfoRemover(MonitorDBManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        try {
            // Taking the same lock as the add methods keeps pruning from running between their
            // count lookup and write.
            synchronized (this.manager.dbHelper) {
                SQLiteDatabase db = this.manager.dbHelper.getWritableDatabase();
                db.delete("app_stats", "date < ?", new String[]{String.valueOf(DateUtil.getDateBefore(7))});
                db.delete("event_stats", "date < ?", new String[]{String.valueOf(DateUtil.getDateBefore(7))});
            }
        } catch (Exception e) {
            Logger.error("OTMonitorDBManager", "removeObsoleteInfo error: " + e.getMessage());
        }
    }
}
