/*
 * Runs on the UI thread once BootWaitThread sees licenseResponse equal to 1. Unless the check was
 * cancelled, it sets expansionReady, hides the progress dialog and opens the download activity.
 */
package com.valvirio.android_googleplay.FFIV_GP;

class BootReadyRunnable
  implements Runnable
{
  final BootWaitThread thread;

  BootReadyRunnable(BootWaitThread paramBootWaitThread)
  {
    this.thread = paramBootWaitThread;
  }

  public void run()
  {
    // Checked again here because a cancel can land after the thread's last poll.
    if (!this.thread.activity.checkingLicense)
    {
      BootActivity.expansionReady = true;
      this.thread.activity.progressDialog.hide();
      this.thread.activity.openDownloadActivity();
    }
  }
}
