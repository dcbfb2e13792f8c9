package com.zalleza.apiadapter;

import android.app.Activity;

/**
 * The adapter's lifecycle contract: version and exit-dialog queries, then init, update check and
 * exit for an activity.
 */
public interface ISdkAdapter {
    String getSdkSubVersion();

    String getChannelSdkVersion();

    boolean isShowExitDialog();

    void init(Activity activity);

    void checkUpdate(Activity activity);

    void exit(Activity activity);
}
