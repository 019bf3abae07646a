/*
 * Background thread that starts the license check and then polls licenseResponse every 100 ms
 * until it equals 1. After that it posts BootReadyRunnable to the UI thread.
 */
package com.valvirio.android_googleplay.FFIV_GP;

class BootWaitThread extends Thread
{
  final BootActivity activity;

  BootWaitThread(BootActivity paramBootActivity)
  {
    this.activity = paramBootActivity;
  }

  public void run()
  {
    this.activity.licenseChecker.checkAccess(this.activity);
    while (this.activity.licenseResponse != 1)
    {
      try
      {
        sleep(100L);
      }
      catch (InterruptedException localInterruptedException)
      {
      }
      // Returns without posting anything once checkingLicense is set, which BootCancelListener
      // does on cancel.
      if (this.activity.checkingLicense)
        return;
    }
    this.activity.runOnUiThread(new BootReadyRunnable(this));
  }
}
