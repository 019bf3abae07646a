/*
 * Timer task that on each run posts a DownloadProgressUpdateRunnable to the UI thread, which
 * rewrites the progress dialog text.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import java.util.TimerTask;

class DownloadProgressTask extends TimerTask
{
  final DLActivity activity;

  DownloadProgressTask(DLActivity paramDLActivity)
  {
    this.activity = paramDLActivity;
  }

  public void run()
  {
    this.activity.runOnUiThread(new DownloadProgressUpdateRunnable(this));
  }
}
