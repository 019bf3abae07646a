/*
 * Builds and shows an alert with a caller-supplied message on the boot activity. Its single button
 * finishes the activity through BootMessageOkListener.
 */
package com.valvirio.android_googleplay.FFIV_GP;

import android.app.AlertDialog;

class BootMessageDialogRunnable
  implements Runnable
{
  final BootActivity activity;
  final String message;

  BootMessageDialogRunnable(BootActivity paramBootActivity, String paramString)
  {
    this.activity = paramBootActivity;
    this.message = paramString;
  }

  public void run()
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.activity);
    localBuilder.setMessage(this.message);
    // With cancelling turned off, the button is the only way out, and it always finishes the
    // activity.
    localBuilder.setCancelable(false);
    localBuilder.setPositiveButton(this.activity.getString(2131165321), new BootMessageOkListener(this));
    localBuilder.show();
  }
}
