/*
 * Shows a dialog on the download activity with the error title and a caller-supplied message. Its
 * one button finishes the activity through DownloadMessageOkListener.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.AlertDialog;

class DownloadMessageDialogRunnable
  implements Runnable
{
  final DLActivity activity;
  final String message;

  DownloadMessageDialogRunnable(DLActivity paramDLActivity, String paramString)
  {
    this.activity = paramDLActivity;
    this.message = paramString;
  }

  public void run()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    localBuilder.setTitle(this.activity.getString(R.string.download_error_title));
    localBuilder.setMessage(this.message);
    // Cancelling is off, so the OK button is the only exit, and it ends the activity.
    localBuilder.setCancelable(false);
    localBuilder.setPositiveButton(this.activity.getString(R.string.ok), new DownloadMessageOkListener(this));
    localBuilder.show();
  }
}
