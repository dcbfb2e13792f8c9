package com.zalleza.update;

import com.zalleza.entity.VersionInfo;

public abstract interface UpdateCallback
{
  public abstract void onUpdateInfo(VersionInfo info);

  public abstract void onDownloadStart();

  public abstract void onDownloadProgress();

  public abstract void onDownloadFinished();

  public abstract void onDownloadCancelled();

  public abstract void onDownloadFailed();

  public abstract void onUpdateError();
}
