/*
 * One handler, created in the constructor and also given to the downloader, is the only path by
 * which both the version check and the download reach the game's callback. That path runs through
 * the package-private forwarders at the end of the class.
 */
package com.zalleza.update;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.zalleza.entity.VersionInfo;
import com.zalleza.net.Connect;

import org.json.JSONObject;

/**
 * The game's entry to the update: created on the main thread with the game's activity and
 * callback. checkUpdate() asks the platform server for the version info; the download runs
 * through getApkDownloader(). Every result reaches the callback on the main thread.
 */
public class UpdateManager {
    private static final String TAG = "BaseLib U";
    /**
     * Every key must be present in the server's JSON object: getString throws on a missing key,
     * and the whole check then ends as MSG_ERROR, never a partial Bundle.
     */
    private static final String[] VERSION_KEYS = {"versionCode", "versionUrl", "isMust", "updateTime", "versionName"};
    private final UpdateCallback callback;
    private final UpdateHandler handler;
    private final ApkDownloader apkDownloader;

    public UpdateManager(Activity activity, UpdateCallback callback) {
        this.callback = callback;
        this.handler = new UpdateHandler(this);
        this.apkDownloader = new ApkDownloader(activity, handler);
    }

    /**
     * Reads the server's /version off the main thread and hands its keys to the handler as
     * MSG_UPDATE_INFO, or sends MSG_ERROR when that fails.
     */
    public void checkUpdate() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // This is a blocking network call, which is why it runs on a separate thread;
                    // a reply that isn't a JSON object makes the constructor throw and lands in
                    // the catch below.
                    JSONObject version = new JSONObject(Connect.request("/version", null));
                    Bundle data = new Bundle();
                    for (String key : VERSION_KEYS) {
                        data.putString(key, version.getString(key));
                    }
                    // obtainMessage ties the message to this handler, so sendMessage delivers it
                    // on the handler's own thread rather than on this worker thread.
                    Message msg = handler.obtainMessage(UpdateHandler.MSG_UPDATE_INFO);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, "checkUpdate failed: " + e);
                    handler.sendEmptyMessage(UpdateHandler.MSG_ERROR);
                }
            }
        }.start();
    }

    public ApkDownloader getApkDownloader() {
        return apkDownloader;
    }

    /**
     * Package-private forwarders that pass each result straight to the game's callback, with no
     * filtering or reordering.
     */
    void onUpdateInfo(VersionInfo info) {
        callback.onUpdateInfo(info);
    }

    void onDownloadStart() {
        callback.onDownloadStart();
    }

    void onDownloadProgress() {
        callback.onDownloadProgress();
    }

    void onDownloadFinished() {
        callback.onDownloadFinished();
    }

    void onDownloadCancelled() {
        callback.onDownloadCancelled();
    }

    void onDownloadFailed() {
        callback.onDownloadFailed();
    }

    void onUpdateError() {
        callback.onUpdateError();
    }
}
