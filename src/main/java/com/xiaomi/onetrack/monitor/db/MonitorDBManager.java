/*
 * Keeps daily monitoring counters in two SQLite tables, each holding a running count. app_stats is
 * keyed by app id, date, stage and reason; event_stats is keyed by app id, date and event. Writers
 * add to a key's count by reading it, then updating or inserting, all under a lock on the shared
 * helper. Reading goes through MonitorInfoCallable on MonitorExecutor, which picks the newest
 * earlier day for one app and gathers its rows. deleteOTMonitorInfo drops that day so the next
 * read moves on, and creating the singleton queues ObsoleteInfoRemover to prune old rows.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.monitor.executor.MonitorExecutor;
import com.xiaomi.onetrack.monitor.model.OTMonitorInfo;
import com.xiaomi.onetrack.util.DateUtil;
import com.xiaomi.onetrack.util.IOUtil;
import com.xiaomi.onetrack.util.Logger;

import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

public class MonitorDBManager {
    /**
     * Seven days of stored counters, the same window ObsoleteInfoRemover prunes with.
     */
    public static final int MAX_STORED_DAYS = 7;
    private static final String TAG = "OTMonitorDBManager";
    private static volatile MonitorDBManager sInstance;
    /**
     * Shared by this class, MonitorInfoCallable and ObsoleteInfoRemover. Writers synchronize on
     * it, so the read-then-write in the add methods is not interleaved with another writer.
     */
    MonitorDatabaseHelper dbHelper = new MonitorDatabaseHelper(AppInfo.getContext());

    /**
     * Pruning is queued on the executor, so the first getInstance call does not wait on the
     * database.
     */
    private MonitorDBManager() {
        removeObsoleteInfoAsync();
    }

    public static MonitorDBManager getInstance() {
        if (sInstance == null) {
            synchronized (MonitorDBManager.class) {
                if (sInstance == null) {
                    sInstance = new MonitorDBManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds num to the count for one (appId, date, stage, reason) key. A row whose stored count is
     * positive is updated in place; otherwise a new row is inserted. Example: stored 3 plus num 2
     * gives 5. Lookup and write share the dbHelper lock. Errors are logged and the increment is
     * lost.
     */
    public void addAppStatsRecord(String appId, int date, String stage, String reason, int num) {
        try {
            synchronized (this.dbHelper) {
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                int countInDB = getAppStatsRecordCount(db, appId, date, stage, reason);
                Logger.debug(TAG, "addAppStatsRecord countInDB: " + countInDB);
                if (countInDB > 0) {
                    db.execSQL("UPDATE app_stats SET count = count + ? WHERE app_id = ? AND date = ? AND stage = ? AND reason = ?", new Object[]{num, appId, date, stage, reason});
                } else {
                    db.execSQL("INSERT INTO app_stats (app_id, date, stage, reason, count) VALUES (?, ?, ?, ?, ?)", new Object[]{appId, date, stage, reason, num});
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "addAppStatsRecord error: " + e.getMessage());
        }
    }

    /**
     * Same add as addAppStatsRecord, for the (appId, date, event) key of event_stats.
     */
    public void addEventStatsRecord(String appId, int date, String event, int num) {
        try {
            synchronized (this.dbHelper) {
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                int countInDB = getEventStatsRecordCount(db, appId, date, event);
                Logger.debug(TAG, "addEventStatsRecord countInDB: " + countInDB);
                if (countInDB > 0) {
                    db.execSQL("UPDATE event_stats SET count = count + ? WHERE app_id = ? AND date = ? AND event = ?", new Object[]{num, appId, date, event});
                } else {
                    db.execSQL("INSERT INTO event_stats (app_id, date, event, count) VALUES (?, ?, ?, ?)", new Object[]{appId, date, event, num});
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "addEventStatsRecord error: " + e.getMessage());
        }
    }

    /**
     * Returns the count of the first matching row, or 0 when none matches or the query fails; 0
     * makes the caller insert.
     */
    private int getAppStatsRecordCount(SQLiteDatabase db, String appId, int date, String stage, String reason) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query("app_stats", new String[]{"count"}, "app_id = ? AND date = ? AND stage = ? AND reason = ?", new String[]{appId, String.valueOf(date), stage, reason}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
            return count;
        } catch (Exception e) {
            Logger.error(TAG, "getAppStatsRecordCount error: " + e.getMessage());
            return 0;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Same lookup as getAppStatsRecordCount, on event_stats.
     */
    private int getEventStatsRecordCount(SQLiteDatabase db, String appId, int date, String event) {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.query("event_stats", new String[]{"count"}, "app_id = ? AND date = ? AND event = ?", new String[]{appId, String.valueOf(date), event}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
            }
            return count;
        } catch (Exception e) {
            Logger.error(TAG, "getEventStatsRecordCount error: " + e.getMessage());
            return 0;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Runs MonitorInfoCallable on MonitorExecutor and waits at most 10 seconds. A timeout, an
     * error or no earlier day returns null. A timed-out get does not cancel the FutureTask, so its
     * query may still finish in the background.
     */
    public OTMonitorInfo getRequestFailedInfo() {
        MonitorInfoCallable callable = new MonitorInfoCallable(this);
        try {
            FutureTask<OTMonitorInfo> task = new FutureTask<>(callable);
            MonitorExecutor.execute(task);
            OTMonitorInfo info = task.get(10, TimeUnit.SECONDS);
            if (info != null) {
                return info;
            }
        } catch (Exception e) {
            Logger.error(TAG, "getRequestFailedInfo futureTask error: " + e.getMessage());
        }
        return null;
    }

    /**
     * Picks one (date, appId) pair: the newest from app_stats, or, only when app_stats has no
     * earlier rows, the newest from event_stats. The cursor argument is not read, only
     * overwritten.
     */
    Pair<Integer, String> getLatestKey(SQLiteDatabase db, Cursor cursor)  {
        Pair<Integer, String> result = getKeyFromAppStats(db, cursor);
        if (result == null) {
            return getKeyFromEventStats(db, cursor);
        }
        return result;
    }

    /**
     * Returns the newest row dated before DateUtil.getDateBefore(0), so rows carrying that date
     * are never picked. Returns null when there is none or the query fails. Among rows with the
     * same date, any one app id may come back.
     */
    private Pair<Integer, String> getKeyFromAppStats(SQLiteDatabase db, Cursor cursor) {
        try {
            cursor = db.query("app_stats", new String[]{"app_id", "date"}, "date < ? ", new String[]{String.valueOf(DateUtil.getDateBefore(0))}, null, null, "date DESC", "1");
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            String appId = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
            int date = cursor.getInt(cursor.getColumnIndexOrThrow("date"));
            return new Pair<>(date, appId);
        } catch (Exception e) {
            Logger.error(TAG, "getKeyFromAppStats error: " + e.getMessage());
            return null;
        } finally {
            IOUtil.closeQuietly(cursor);
        }

    }

    /**
     * Mirror of getKeyFromAppStats for event_stats.
     */
    private Pair<Integer, String> getKeyFromEventStats(SQLiteDatabase db, Cursor cursor) {
        try {
            cursor = db.query("event_stats", new String[]{"app_id", "date"}, "date < ? ", new String[]{String.valueOf(DateUtil.getDateBefore(0))}, null, null, "date DESC", "1");
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            String appId = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
            int date = cursor.getInt(cursor.getColumnIndexOrThrow("date"));
            return new Pair<>(date, appId);
        } catch (Exception e) {
            Logger.error(TAG, "getKeyFromEventStats error: " + e.getMessage());
            return null;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Builds a nested map, stage then reason to count, for one app and day from rows grouped by
     * stage and reason. On error the entries read so far are returned rather than null.
     */
    HashMap<String, HashMap<String, Integer>> getAppStats(SQLiteDatabase db, Cursor cursor, int date, String appId) {
        HashMap<String, HashMap<String, Integer>> appStats = new HashMap<>();
        try {
            cursor = db.query("app_stats", new String[]{"stage", "reason", "count"}, "app_id = ? AND date = ?", new String[]{appId, String.valueOf(date)}, "stage, reason", null, null);
            while (cursor.moveToNext()) {
                String stageString = cursor.getString(cursor.getColumnIndexOrThrow("stage"));
                String reason = cursor.getString(cursor.getColumnIndexOrThrow("reason"));
                int count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                if (appStats.containsKey(stageString)) {
                    appStats.get(stageString).put(reason, count);
                } else {
                    HashMap<String, Integer> reasonData = new HashMap<>();
                    reasonData.put(reason, count);
                    appStats.put(stageString, reasonData);
                }
            }
            return appStats;
        } catch (Exception e) {
            Logger.error(TAG, "getAppStats error: " + e.getMessage());
            return appStats;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Maps each event name to its count for one app and day; a failing query yields the partial or
     * empty map.
     */
    final HashMap<String, Integer> getEventStats(SQLiteDatabase db, Cursor cursor, int date, String appId) {
        HashMap<String, Integer> eventStats = new HashMap<>();
        try {
            cursor = db.query("event_stats", new String[]{"event", "count"}, "app_id = ? AND date = ?", new String[]{appId, String.valueOf(date)}, null, null, null);
            while (cursor.moveToNext()) {
                eventStats.put(cursor.getString(cursor.getColumnIndexOrThrow("event")), cursor.getInt(cursor.getColumnIndexOrThrow("count")));
            }
            return eventStats;
        } catch (Exception e) {
            Logger.error(TAG, "getEventStats error: " + e.getMessage());
            return eventStats;
        } finally {
            IOUtil.closeQuietly(cursor);
        }
    }

    /**
     * Removes one app's rows for one day from both tables under the lock, so getLatestKey next
     * yields an earlier or different pair.
     */
    public void deleteOTMonitorInfo(int date, String appId) {
        try {
            synchronized (this.dbHelper) {
                SQLiteDatabase db = this.dbHelper.getWritableDatabase();
                db.delete("app_stats", "date = ? AND app_id = ?", new String[]{String.valueOf(date), appId});
                db.delete("event_stats", "date = ? AND app_id = ?", new String[]{String.valueOf(date), appId});
            }
        } catch (Exception e) {
            Logger.error(TAG, "deleteOTMonitorInfo error: " + e.getMessage());
        }
    }

    /**
     * Queues ObsoleteInfoRemover and returns without waiting for the deletion.
     */
    public void removeObsoleteInfoAsync() {
        MonitorExecutor.execute(new ObsoleteInfoRemover(this));
    }
}
