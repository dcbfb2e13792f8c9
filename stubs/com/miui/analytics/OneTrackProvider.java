/*
 * STAND-IN for the analytics app's content provider (authority com.miui.analytics.OneTrackProvider),
 * which cannot be had here. A query of .../monitorConfig?appId=..&pkg=..&sign=.. answers, in
 * column 0 of one row, the config held for appId (putMonitorConfig), and no row when it holds
 * none or the sign is not SignUtil's over "monitorConfig" + pkg + appId. Register it under
 * Robolectric with Robolectric.setupContentProvider(OneTrackProvider.class, AUTHORITY).
 */
package com.miui.analytics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.xiaomi.onetrack.crypto.SignUtil;

import java.util.HashMap;
import java.util.Map;

public class OneTrackProvider extends ContentProvider {
    public static final String AUTHORITY = "com.miui.analytics.OneTrackProvider";
    private final Map<String, String> monitorConfigs = new HashMap<>();

    public synchronized void putMonitorConfig(String appId, String config) {
        monitorConfigs.put(appId, config);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"config"});
        String appId = uri.getQueryParameter("appId");
        String sign = SignUtil.sign("monitorConfig" + uri.getQueryParameter("pkg") + appId);
        if ("monitorConfig".equals(uri.getLastPathSegment()) && sign.equals(uri.getQueryParameter("sign"))
                && monitorConfigs.containsKey(appId)) {
            cursor.addRow(new Object[]{monitorConfigs.get(appId)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
