/*
 * Shows the download error dialog with retry and quit buttons. The activity's paused flag guards
 * it, so a dialog appears only while paused is false.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.AlertDialog;

class DownloadErrorDialogRunnable
  implements Runnable
{
  final DLActivity activity;

  DownloadErrorDialogRunnable(DLActivity paramDLActivity)
  {
    this.activity = paramDLActivity;
  }

  public void run()
  {
    // paused is set before the dialog is shown and is cleared by DownloadContinueClickListener.
    // Repeated error posts while a dialog is up therefore do nothing.
    if (!this.activity.paused)
    {
      this.activity.paused = true;
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
      localBuilder.setTitle(this.activity.getString(R.string.download_error_title));
      localBuilder.setMessage(this.activity.getString(R.string.connection_retry));
      // Cancelling is off, so the dialog ends only through retry, which resumes the download, or
      // quit, which finishes the activity.
      localBuilder.setCancelable(false);
      localBuilder.setPositiveButton(this.activity.getString(R.string.retry), new DownloadContinueClickListener(this));
      localBuilder.setNegativeButton(this.activity.getString(R.string.quit_app), new DownloadCancelClickListener(this));
      localBuilder.show();
    }
  }
}
