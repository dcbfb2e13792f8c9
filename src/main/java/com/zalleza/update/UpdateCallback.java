/*
 * Receives version-check results and each stage of an APK download: start, progress, finish,
 * cancel, failure or error.
 */
package com.zalleza.update;

import com.zalleza.entity.VersionInfo;

public interface UpdateCallback
{
  void onUpdateInfo(VersionInfo info);

  void onDownloadStart();

  void onDownloadProgress();

  void onDownloadFinished();

  void onDownloadCancelled();

  void onDownloadFailed();

  void onUpdateError();
}
