/*
 * Creates the monitor's SQLite file and its two count tables the first time it is opened. No
 * column is declared unique, so one key can appear in several rows unless the writers merge them.
 */
package com.xiaomi.onetrack.monitor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The monitor's daily counts: app_stats per (app_id, date, stage, reason) and event_stats per
 * (app_id, date, event). Dates are yyyyMMdd numbers.
 */
public class MonitorDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "onetrack_monitor.db";
    private static final int DB_VERSION = 1;

    public MonitorDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE app_stats (app_id TEXT NOT NULL, date INTEGER NOT NULL, stage TEXT NOT NULL, reason TEXT NOT NULL, count INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE event_stats (app_id TEXT NOT NULL, date INTEGER NOT NULL, event TEXT NOT NULL, count INTEGER NOT NULL)");
    }

    /**
     * Version 1 is the only schema. Raising DB_VERSION runs this empty method, which leaves the
     * old tables as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
