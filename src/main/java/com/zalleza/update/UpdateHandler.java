/*
 * Runs on the Handler's looper and turns integer message codes, including those sent by
 * ApkDownloader, into calls on UpdateManager. A single VersionInfo instance is filled from the
 * message Bundle and passed on for every update-info message. Each such message therefore
 * overwrites the values the previous one stored.
 */
package com.zalleza.update;

import android.os.Handler;
import android.os.Message;

import com.zalleza.entity.VersionInfo;

public final class UpdateHandler extends Handler
{
  private UpdateManager updateManager;
  private VersionInfo versionInfo;
  public static final int MSG_UPDATE_INFO = 1;
  public static final int MSG_START = 2;
  public static final int MSG_PROGRESS = 3;
  public static final int MSG_FAILED = 4;
  public static final int MSG_FINISHED = 5;
  public static final int MSG_CANCELLED = 6;
  public static final int MSG_ERROR = 7;
  public static final String MUST_UPDATE_FLAG = "1";

  public UpdateHandler(UpdateManager updateManager)
  {
    this.updateManager = updateManager;
    this.versionInfo = new VersionInfo();
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what)
    {
      case MSG_UPDATE_INFO:
        // Integer.parseInt throws NumberFormatException when versionCode is missing or
        // non-numeric, and nothing here catches it.
        this.versionInfo.setVersionCode(Integer.parseInt(msg.getData().getString("versionCode")));
        this.versionInfo.setVersionUrl( msg.getData().getString("versionUrl"));
        String isMust =  msg.getData().getString("isMust");
        // Only the exact string "1" marks the update as mandatory; null or any other value gives
        // false.
        this.versionInfo.setMust(MUST_UPDATE_FLAG.equals(isMust));
        this.versionInfo.setUpdateTime( msg.getData().getString("updateTime"));
        this.versionInfo.setVersionName( msg.getData().getString("versionName"));

        this.updateManager.onUpdateInfo(this.versionInfo);
        break;
      case MSG_START:
        updateManager.onDownloadStart();
        break;
      case MSG_PROGRESS:
        updateManager.onDownloadProgress();
        break;
      case MSG_FAILED:
        updateManager.onDownloadFailed();
        break;
      case MSG_FINISHED:
        updateManager.onDownloadFinished();
        break;
      case MSG_CANCELLED:
        updateManager.onDownloadCancelled();
        break;
      // There is no break here, so control falls into default, which only breaks.
      case MSG_ERROR:
        updateManager.onUpdateError();
    default:
      break;
    }
  }

  private void parseVersionInfo(Message msg) {
    this.versionInfo.setVersionCode(Integer.parseInt(msg.getData().getString("versionCode")));
    this.versionInfo.setVersionUrl(msg.getData().getString("versionUrl"));
    String isMust = msg.getData().getString("isMust");
    this.versionInfo.setMust(MUST_UPDATE_FLAG.equals(isMust));
    this.versionInfo.setUpdateTime(msg.getData().getString("updateTime"));
    this.versionInfo.setVersionName( msg.getData().getString("versionName"));
  }
}
