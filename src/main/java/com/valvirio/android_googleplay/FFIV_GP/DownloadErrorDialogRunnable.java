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
    // paused keeps dialogs from stacking: only an error arriving while unpaused shows one.
    // Continue clears paused, and cancel finishes the activity.
    if (!this.activity.paused)
    {
      this.activity.paused = true;
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
      localBuilder.setTitle(this.activity.getString(2131165323));
      localBuilder.setMessage(this.activity.getString(2131165326));
      localBuilder.setCancelable(false);
      localBuilder.setPositiveButton(this.activity.getString(2131165318), new DownloadContinueClickListener(this));
      localBuilder.setNegativeButton(this.activity.getString(2131165319), new DownloadCancelClickListener(this));
      localBuilder.show();
    }
  }
}
