/*
 * Robolectric test of MonitorDBManager's daily stats tables. It writes rows through the manager,
 * reads the report back with getRequestFailedInfo and deletes it. It then runs the report's
 * queries on a second database to check that every cursor gets closed.
 */
package com.xiaomi.onetrack.monitor.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;

import com.xiaomi.onetrack.app.AppInfo;
import com.xiaomi.onetrack.monitor.model.OTMonitorInfo;
import com.xiaomi.onetrack.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MonitorDBManagerTest {

    /**
     * Counts the rows of a table, or of a table name followed by a WHERE clause, because the
     * string is pasted straight into the SQL.
     */
    private static int rows(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void statsAddUpAndTheNewestEarlierDayIsReported() {
        // AppInfo must be initialised first so that AppInfo.getContext() is available to the
        // helper and the manager.
        AppInfo.init(RuntimeEnvironment.getApplication());
        int yesterday = DateUtil.getDateBefore(1);
        int today = DateUtil.getDateBefore(0);
        SQLiteDatabase db = new MonitorDatabaseHelper(AppInfo.getContext()).getWritableDatabase();
        // These rows, eight days old, are written directly; the asserts after getRequestFailedInfo
        // expect nothing older than seven days to survive that call.
        db.execSQL("INSERT INTO app_stats (app_id, date, stage, reason, count) VALUES (?, ?, ?, ?, ?)",
                new Object[]{"app-a", DateUtil.getDateBefore(8), "upload", "timeout", 5});
        db.execSQL("INSERT INTO event_stats (app_id, date, event, count) VALUES (?, ?, ?, ?)",
                new Object[]{"app-a", DateUtil.getDateBefore(8), "click", 5});

        MonitorDBManager manager = MonitorDBManager.getInstance();
        // Rows with the same app, day, stage and reason are summed: 2 + 3 gives the 5 checked
        // below, while http_500 keeps its own count.
        manager.addAppStatsRecord("app-a", yesterday, "upload", "timeout", 2);
        manager.addAppStatsRecord("app-a", yesterday, "upload", "timeout", 3);
        manager.addAppStatsRecord("app-a", yesterday, "upload", "http_500", 1);
        manager.addEventStatsRecord("app-a", yesterday, "click", 4);
        manager.addEventStatsRecord("app-a", yesterday, "click", 1);
        // Today's rows for app-a and app-b are not reported; the newest day before today,
        // yesterday, is expected instead.
        manager.addAppStatsRecord("app-a", today, "upload", "timeout", 9);
        manager.addEventStatsRecord("app-b", today, "click", 9);

        OTMonitorInfo info = manager.getRequestFailedInfo();
        assertEquals(0, rows(db, "app_stats WHERE date < " + DateUtil.getDateBefore(7)));
        assertEquals(0, rows(db, "event_stats WHERE date < " + DateUtil.getDateBefore(7)));
        assertEquals(yesterday, info.getDate());
        assertEquals("app-a", info.getAppId());
        assertEquals(Integer.valueOf(5), info.getAppStats().get("upload").get("timeout"));
        assertEquals(Integer.valueOf(1), info.getAppStats().get("upload").get("http_500"));
        assertEquals(Integer.valueOf(5), info.getEventStatus().get("click"));

        // Deleting yesterday's app-a report leaves only today's two rows, one per table, and no
        // earlier day to report, hence the null.
        manager.deleteOTMonitorInfo(yesterday, "app-a");
        assertNull(manager.getRequestFailedInfo());
        assertEquals(2, rows(db, "app_stats") + rows(db, "event_stats"));

        // Each query of the report closes its cursor; the factory keeps them to look.
        List<Cursor> cursors = new ArrayList<>();
        File file = new File(AppInfo.getContext().getCacheDir(), "cursors.db");
        // Cursor factory that builds an ordinary SQLiteCursor but keeps a reference to it, so that
        // closing can be checked afterwards.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(file, (database, driver, table, query) -> {
            Cursor cursor = new SQLiteCursor(driver, table, query);
            cursors.add(cursor);
            return cursor;
        });
        // onCreate is called directly to build the same tables in this separate file.
        new MonitorDatabaseHelper(AppInfo.getContext()).onCreate(other);
        other.execSQL("INSERT INTO event_stats (app_id, date, event, count) VALUES (?, ?, ?, ?)",
                new Object[]{"app-a", yesterday, "click", 2});
        assertEquals("app-a", manager.getLatestKey(other, null).second);
        manager.getAppStats(other, null, yesterday, "app-a");
        assertEquals(Integer.valueOf(2), manager.getEventStats(other, null, yesterday, "app-a").get("click"));
        // The three calls produced four cursors, and every one of them must be closed.
        assertEquals(4, cursors.size());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
