/*
 * Downloads an APK on a background thread into a per-product directory and reports each stage to a
 * Handler using UpdateHandler message codes. startDownload spawns the worker, which writes to a
 * timestamp-named file and updates the size counters read through getTotalMb and getDownloadedMb.
 * The worker checks the flag set by cancelDownload after each chunk. The downloading flag is
 * cleared in the finally block, which allows the next start.
 */
package com.zalleza.update;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.zalleza.ex.ExUtils;
import com.zalleza.utility.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApkDownloader
{
  private static final String TAG = "BaseLib U";
  /**
   * Prevents a second concurrent download; it is set before the worker starts and cleared only
   * when the worker ends.
   */
  private boolean downloading = false;
  private boolean cancelled = false;
  public String apkFileName = "";
  private String saveDir = "";
  private int totalMb = 0;
  private int downloadedMb = 0;
  private Activity activity;
  private Handler handler;

  public ApkDownloader(Activity activity, Handler handler)
  {
    this.activity = activity;
    this.handler = handler;
    // getSaveDir reads this.activity when external storage is not mounted, so activity must be
    // assigned first.
    this.saveDir = getSaveDir();
  }

  /**
   * Does nothing while a download is already running.
   */
  public final void startDownload(final String downloadUrl,final String apkName)
  {
    if (!this.downloading) {
      this.downloading = true;
      this.cancelled = false;
      new Thread() {
        @Override
        public final void run() {
          InputStream is = null;
          FileOutputStream fos = null;
          try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    downloadUrl).openConnection();
            // Requests the uncompressed body so that getContentLength matches the bytes actually
            // read.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            int length = connection.getContentLength();
            // Whole megabytes by integer division, e.g. 5,500,000 bytes gives 5; an unknown length
            // of -1 gives 0.
            totalMb = length / 1024 / 1024;
            handler.sendMessage(handler.obtainMessage(UpdateHandler.MSG_START));
            is = connection.getInputStream();
            // download under a temporary name, renamed to apkName once complete
            apkFileName = System.currentTimeMillis() + ".apk";
            File apkFile = new File(saveDir, apkFileName);
            fos = new FileOutputStream(apkFile);
            int count = 0;
            byte[] buf = new byte[512];
            do
            {
              int numread = is.read(buf);
              count += Math.max(numread, 0);
              downloadedMb = count / 1024 / 1024;
              handler.sendMessage(handler.obtainMessage(UpdateHandler.MSG_PROGRESS));
              // read returns -1 at end of stream; only then is the file renamed to apkName and
              // MSG_FINISHED sent, so a cancelled or failed download never gets the final name.
              if (numread <= 0)
              {
                apkFile.renameTo(new File(saveDir, apkName));
                handler.sendEmptyMessage(UpdateHandler.MSG_FINISHED);
                break;
              }

              fos.write(buf, 0, numread);
            }
            while (!cancelled);

            // Reached only when the loop exits through the cancel check; the partial file is
            // removed and the flag reset before MSG_CANCELLED is sent.
            if (cancelled) {
              deleteApkFile();
              cancelled = false;
              handler.sendEmptyMessage(UpdateHandler.MSG_CANCELLED);
            }

            fos.close();
            is.close();
            return;
          } catch (Exception ex) {
            Log.e(TAG, "beginDownload ex");
            ExUtils.printThrowableInfo(ex);
            // The exception message travels as msg.obj with MSG_FAILED.
            handler.sendMessage(handler.obtainMessage(UpdateHandler.MSG_FAILED, ex.getMessage()));
            try {
              if (fos != null) fos.close();
              if (is != null) is.close();
            } catch (Exception ignored) {
            }
            deleteApkFile();
          }
          finally {
            Log.d(TAG, "download finish");
            downloading = false;
          }

        }
}.start();
    }
  }

  public final void cancelDownload()
  {
    this.cancelled = true;
  }

  public final int getDownloadedMb()
  {
    return this.downloadedMb;
  }

  public final int getTotalMb()
  {
    return this.totalMb;
  }

  /**
   * Deletes the file at the current apkFileName, which is the temporary name, not apkName.
   */
  private void deleteApkFile()
  {
    File apkFile = new File(this.saveDir, this.apkFileName);
    if (apkFile.isFile())
      apkFile.delete();
  }

  /**
   * Uses /gameApk/<product code> under external storage when it is mounted, otherwise under the
   * activity's cache directory, and creates any missing directories.
   */
  public final String getSaveDir()
  {
    String newApkDir = AppConfig.getInstance().getProductCode();
    String tmp = "/gameApk/" + newApkDir;
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      tmp = Environment.getExternalStorageDirectory() + tmp;
    } else {
      tmp = this.activity.getCacheDir() + tmp;
    }

    File file = new File(tmp);
    if (!file.exists()) {
      file.mkdirs();
    }
    Log.e("quicksdk", "path:" + tmp);
    return tmp;
  }
}
