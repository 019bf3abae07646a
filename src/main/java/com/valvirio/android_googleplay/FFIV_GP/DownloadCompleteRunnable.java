/*
 * Starts MainActivity and then finishes the download activity, so the download screen is taken off
 * the back stack.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.Intent;

class DownloadCompleteRunnable
  implements Runnable
{
  final DLActivity activity;

  DownloadCompleteRunnable(DLActivity paramDLActivity)
  {
    this.activity = paramDLActivity;
  }

  public void run()
  {
    this.activity.startActivity(new Intent(this.activity, MainActivity.class));
    this.activity.finish();
  }
}
