/*
 * Handles cancelling a dialog on the boot activity: it sets checkingLicense and then finishes the
 * activity.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.content.DialogInterface;

class BootCancelListener
  implements DialogInterface.OnCancelListener
{
  final BootActivity activity;

  BootCancelListener(BootActivity paramBootActivity)
  {
    this.activity = paramBootActivity;
  }

  public void onCancel(DialogInterface paramDialogInterface)
  {
    // Setting checkingLicense makes BootWaitThread's poll loop return and BootReadyRunnable skip
    // its work.
    this.activity.checkingLicense = true;
    this.activity.finish();
  }
}
